package di;

public class ComponentDependency {
}
