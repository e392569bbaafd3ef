package app.util;

public class SignDataBuilder {
}
