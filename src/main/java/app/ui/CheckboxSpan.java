package app.ui;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.style.ReplacementSpan;

/**
 * A {@link ReplacementSpan} that draws a small square in the given color with a white border,
 * vertically centered on the text, followed by a small gap.
 */
public final class CheckboxSpan extends ReplacementSpan {

    public final int color;
    public final int boxSize;

    public CheckboxSpan(int color, int boxSize) {
        this.color = color;
        this.boxSize = boxSize;
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        // boxSize plus a small gap before the following text.
        return boxSize + 6;
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
        Paint.Style prevStyle = paint.getStyle();
        int prevColor = paint.getColor();
        float prevStroke = paint.getStrokeWidth();

        float left = x + 2;
        float textCenterY = y + (paint.ascent() + paint.descent()) / 2f;
        float top2 = textCenterY - boxSize / 2f;

        // fill
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(color);
        canvas.drawRect(left, top2, left + boxSize, top2 + boxSize, paint);

        // border on top
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2f);
        paint.setColor(Color.WHITE);
        canvas.drawRect(left, top2, left + boxSize, top2 + boxSize, paint);

        // restore
        paint.setStyle(prevStyle);
        paint.setColor(prevColor);
        paint.setStrokeWidth(prevStroke);
    }
}
