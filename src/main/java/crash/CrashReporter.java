package crash;

public class CrashReporter {
}
