package app.ui;

public final class BoundingBox {
    public final BitMatrix image;
    public final FloatPoint topLeft;
    public final FloatPoint bottomLeft;
    public final FloatPoint topRight;
    public final FloatPoint bottomRight;
    public final int minX;
    public final int maxX;
    public final int minY;
    public final int maxY;

    public BoundingBox(BitMatrix bitMatrix, FloatPoint topLeft, FloatPoint bottomLeft, FloatPoint topRight, FloatPoint bottomRight) throws NotFoundException {
        boolean rightMissing = false;
        boolean leftMissing = topLeft == null || bottomLeft == null;
        if (topRight == null || bottomRight == null) {
            rightMissing = true;
        }
        if (leftMissing && rightMissing) {
            throw NotFoundException.getInstance();
        }
        // A missing side is replaced by the matching image edge
        if (leftMissing) {
            topLeft = new FloatPoint(0.0f, topRight.posY);
            bottomLeft = new FloatPoint(0.0f, bottomRight.posY);
        } else if (rightMissing) {
            topRight = new FloatPoint(bitMatrix.width - 1, topLeft.posY);
            bottomRight = new FloatPoint(bitMatrix.width - 1, bottomLeft.posY);
        }
        this.image = bitMatrix;
        this.topLeft = topLeft;
        this.bottomLeft = bottomLeft;
        this.topRight = topRight;
        this.bottomRight = bottomRight;
        this.minX = (int) Math.min(topLeft.posX, bottomLeft.posX);
        this.maxX = (int) Math.max(topRight.posX, bottomRight.posX);
        this.minY = (int) Math.min(topLeft.posY, topRight.posY);
        this.maxY = (int) Math.max(bottomLeft.posY, bottomRight.posY);
    }

    public BoundingBox(BoundingBox boundingBox) {
        this.image = boundingBox.image;
        this.topLeft = boundingBox.topLeft;
        this.bottomLeft = boundingBox.bottomLeft;
        this.topRight = boundingBox.topRight;
        this.bottomRight = boundingBox.bottomRight;
        this.minX = boundingBox.minX;
        this.maxX = boundingBox.maxX;
        this.minY = boundingBox.minY;
        this.maxY = boundingBox.maxY;
    }
}
