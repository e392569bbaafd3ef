package app.ui;

public class PopOptionModel {
}
