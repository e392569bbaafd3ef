package ui;

public class OrderViewIds {
}
