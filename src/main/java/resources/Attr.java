package resources;

public class Attr {
}
