package app.util;

public class CertificateUtils {
}
