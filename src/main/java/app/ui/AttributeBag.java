package app.ui;

import java.util.EnumMap;
import java.util.Map;

/**
 * Holds a text together with its raw bytes, points and format, plus an optional attribute map.
 */
public final class AttributeBag {
    public final String name;
    public final byte[]  data;
    public FloatPoint[] items;
    public final BarcodeFormat type;
    public Map attributes;

    public AttributeBag(String text, byte[] rawBytes, FloatPoint[] resultPoints, BarcodeFormat format) {
        this(text, rawBytes, resultPoints, format, 0);
    }

    // The last argument is not used.
    public AttributeBag(String text, byte[] rawBytes, FloatPoint[] resultPoints, BarcodeFormat format, int reserved) {
        this.name   = text;
        this.data   = rawBytes;
        this.items  = resultPoints;
        this.type   = format;
        this.attributes = null;
    }

    public String toString() {
        return this.name;
    }

    public void setAttribute(BarcodeMetadataType key, Object value) {
        if (attributes == null) {
            attributes = new EnumMap<>(BarcodeMetadataType.class);
        }
        attributes.put(key, value);
    }

    /**
     * Adds all entries of the given map to the attributes.
     *
     * @param newMetadata The new meta-data
     */
    public void addAttributes(Map newMetadata) {
        if (newMetadata != null) {
            if (attributes == null) {
                attributes = newMetadata;
            } else {
                attributes.putAll(newMetadata);
            }
        }
    }
}
