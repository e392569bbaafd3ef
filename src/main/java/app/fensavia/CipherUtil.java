package app.fensavia;

public class CipherUtil {
}
