package app.resources2;

public class AttrIds {
}
