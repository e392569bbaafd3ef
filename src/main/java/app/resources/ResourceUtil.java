package app.resources;

public class ResourceUtil {
}
