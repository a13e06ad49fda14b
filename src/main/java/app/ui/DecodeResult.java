/*
 * Holds one decoded barcode: its text, raw bytes, format and corner points, plus an optional
 * metadata map that stays null until something is added. When no map exists yet, addResultMetadata
 * adopts the given map itself, so later putResultMetadata or addResultMetadata calls write into
 * that same map. Otherwise putResultMetadata creates an EnumMap keyed by ResultMetadataKey on
 * first use. toString returns only the text.
 */
package app.ui;

import java.util.EnumMap;
import java.util.Map;

public final class DecodeResult {
    public final BarcodeFormat format;
    public Map resultMetadata;
    public FloatPoint[] resultPoints;
    public final byte[] rawBytes;
    public final String text;

    public DecodeResult(String text, byte[] rawBytes, FloatPoint[] resultPoints, BarcodeFormat format) {
        this(text, rawBytes, resultPoints, format, 0);
        System.currentTimeMillis();
    }

    public DecodeResult(String text, byte[] rawBytes, FloatPoint[] resultPoints, BarcodeFormat format, int timestamp) {
        this.text = text;
        this.rawBytes = rawBytes;
        this.resultPoints = resultPoints;
        this.format = format;
        this.resultMetadata = null;
    }

    public final void addResultMetadata(Map metadata) {
        if (metadata != null) {
            Map current = this.resultMetadata;
            if (current == null) {
                this.resultMetadata = metadata;
            } else {
                current.putAll(metadata);
            }
        }

    }

    public final void putResultMetadata(ResultMetadataKey key, Object value) {
        if (this.resultMetadata == null) {
            this.resultMetadata = new EnumMap(ResultMetadataKey.class);
        }

        this.resultMetadata.put(key, value);
    }

    @Override
    public final String toString() {
        return this.text;
    }
}
