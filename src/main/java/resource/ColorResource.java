package resource;

/**
 * Skin color keys of the ability (radar) diagram, looked up with SkinUtility.getColor.
 */
public final class ColorResource {
    public static final String diagramOuterLine = "diagramOuterLine";
    public static final String diagramInnerLine = "diagramInnerLine";
    public static final String diagramCenter = "diagramCenter";
    public static final String diagramValue = "diagramValue";
    public static final String diagramText = "diagramText";
}
