package di;

public class ComponentSpec {
}
