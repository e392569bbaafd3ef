package crash;

public class ErrorLogger {
}
