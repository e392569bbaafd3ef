package app.ui;

public class PriceDetailAdapter {
}
