/*
 * Holds a BitMatrix with four corner points and integer bounds derived from them. When one pair of
 * corners is missing, the constructor places that pair at an edge of the matrix so the bounds can
 * still be computed. With neither pair complete it throws NotFoundException.
 */
package app.ui;

public final class PointBox {

  public final BitMatrix matrix;
  public final FloatPoint topLeft;
  public final FloatPoint topRight;
  public final FloatPoint bottomLeft;
  public final FloatPoint bottomRight;
  public final int minX; public final int maxX; public final int minY; public final int maxY;

  /**
   * Copies every field by reference, so the new box shares the matrix and the point objects with
   * the original.
   */
  public PointBox(PointBox box) {
    this.matrix = box.matrix;
    this.topLeft = box.topLeft;
    this.topRight = box.topRight;
    this.bottomLeft = box.bottomLeft;
    this.bottomRight = box.bottomRight;
    this.minX = box.minX;
    this.maxX = box.maxX;
    this.minY = box.minY;
    this.maxY = box.maxY;
  }

  public PointBox(BitMatrix matrix, FloatPoint topLeft, FloatPoint topRight, FloatPoint bottomLeft, FloatPoint bottomRight) throws NotFoundException {
    // The top pair lies on the low-x side and the bottom pair on the high-x side, as the bounds
    // below show. A pair counts as missing if either of its points is null.
    boolean left = topLeft == null || topRight == null;
    boolean bottom = bottomLeft == null || bottomRight == null;

    if (left && bottom) {
      throw NotFoundException.getInstance();
    } else {
      if (left) {
        // A missing top pair goes to x = 0 and keeps each bottom point's y. For example,
        // bottomLeft (40, 10) and bottomRight (42, 60) give topLeft (0, 10) and topRight (0, 60).
        topLeft = new FloatPoint(0.0F, bottomLeft.posY);
        topRight = new FloatPoint(0.0F, bottomRight.posY);
      } else {
        if (bottom) {
          bottomLeft = new FloatPoint((float)(matrix.width - 1), topLeft.posY);
          bottomRight = new FloatPoint((float)(matrix.width - 1), topRight.posY);
        }
      }

      this.matrix = matrix;
      this.topLeft = topLeft;
      this.topRight = topRight;
      this.bottomLeft = bottomLeft;
      this.bottomRight = bottomRight;
      // Bounds are truncated to int. With the example above they come out as minX 0, maxX 42, minY
      // 10 and maxY 60.
      this.minX = (int)Math.min(topLeft.posX, topRight.posX);
      this.maxX = (int)Math.max(bottomLeft.posX, bottomRight.posX);
      this.minY = (int)Math.min(topLeft.posY, bottomLeft.posY);
      this.maxY = (int)Math.max(topRight.posY, bottomRight.posY);
    }
  }
}
