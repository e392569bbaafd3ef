package app.settings;

public class ResStyle {
}
