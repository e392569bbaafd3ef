package app.util;

public class ByteUtil {
}
