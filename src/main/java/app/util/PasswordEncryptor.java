package app.util;

public class PasswordEncryptor {
}
