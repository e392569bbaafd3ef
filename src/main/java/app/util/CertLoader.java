package app.util;

public class CertLoader {
}
