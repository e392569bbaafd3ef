package resources;

public class CaViewIds {
}
