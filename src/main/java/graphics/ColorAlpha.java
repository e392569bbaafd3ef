package graphics;

public class ColorAlpha {
}
