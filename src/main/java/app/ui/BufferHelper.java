package app.ui;

import com.google.zxing.common.CharacterSetECI;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

/**
 * Two roles: reads numeric fields out of the data bits of an RSS Expanded symbol (readBits), and collects the
 * text of a PDF417 symbol (builder), where single characters are bytes in the charset of the last ECI (append, setEci).
 */
public final class BufferHelper {
    public final BitArray information;
    public final Object builder;
    public final ByteArrayOutputStream pending = new ByteArrayOutputStream();
    public Charset charset = StandardCharsets.ISO_8859_1;

    public BufferHelper(BitArray information) {
        this.information = information;
        this.builder = null;
    }

    public BufferHelper() {
        this.information = null;
        this.builder = new StringBuilder();
    }

    // The unsigned value of bits [start, start + count), most significant bit first
    public int readBits(int start, int count) {
        int value = 0;
        for (int i = 0; i < count; i++) {
            if (information.get(start + i)) {
                value |= 1 << (count - i - 1);
            }
        }
        return value;
    }

    public void append(char value) {
        pending.write(value & 0xff);
    }

    // Bytes read so far are text in the old charset; the following ones in the charset of this ECI value
    public void setEci(int value) throws CachedException {
        flush();
        try {
            CharacterSetECI eci = CharacterSetECI.getCharacterSetECIByValue(value);
            if (eci == null) {
                throw CachedException.getInstance();
            }
            charset = eci.getCharset();
        } catch (com.google.zxing.FormatException e) {
            throw CachedException.getInstance();
        }
    }

    public void flush() {
        if (pending.size() > 0) {
            ((StringBuilder) builder).append(new String(pending.toByteArray(), charset));
            pending.reset();
        }
    }

    @Override
    public String toString() {
        flush();
        return builder.toString();
    }
}
