package component;

public class VersionRegistry {
}
