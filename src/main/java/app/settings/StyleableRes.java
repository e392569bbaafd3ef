package app.settings;

public class StyleableRes {
}
