package resource;

public class ColorResource {
}
