package app.settings;

public class ColorRes {
}
