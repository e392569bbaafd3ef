package app.expandable;

/**
 * A point of a price diagram: its place on the time axis, and the close, high, low and volume as
 * ratios of the diagram's range (-1 to 1 around the reference price, 0 to 1 for the volume), all
 * zero until set.
 */
public class DiagramPoint {
  public int timeIndex = 0;
  public float closeRatio = 0.0f;
  public float highRatio = 0.0f;
  public float lowRatio = 0.0f;
  public float volumeRatio = 0.0f;
}
