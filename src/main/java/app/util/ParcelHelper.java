package app.util;

public class ParcelHelper {
}
