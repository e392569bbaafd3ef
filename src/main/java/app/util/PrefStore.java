package app.util;

public class PrefStore {
}
