package gesture;

public class GestureHelper {
}
