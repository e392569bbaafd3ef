package themes;

public class ThemedContextWrapper {
}
