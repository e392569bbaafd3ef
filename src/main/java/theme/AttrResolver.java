package theme;

public class AttrResolver {
}
