package app.ui;

public class HeaderSpinnerAdapter {
}
