package component;

public class VersionEntry {
}
