package app.ui;

public class PopOptionFields {
}
