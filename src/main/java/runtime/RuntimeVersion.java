package runtime;

public class RuntimeVersion {
}
