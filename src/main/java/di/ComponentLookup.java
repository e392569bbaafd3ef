package di;

public class ComponentLookup {
}
