package app.expandable;

/**
 * A position index plus the left, top, right and bottom edges, all zero until set.
 */
public class DiagramPoint {
  public int position = 0;
  public float left = 0.0f;
  public float top = 0.0f;
  public float right = 0.0f;
  public float bottom = 0.0f;
}
