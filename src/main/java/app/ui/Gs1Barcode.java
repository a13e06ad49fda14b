/*
 * Builds a GS1 string: "(01)", then a 14-digit number ending in its check digit, then the digits
 * appended by appendFormatted. Any input whose size is not 60 throws NotFoundException.
 */
package app.ui;

/**
 * Base GS1 application identifier reader.
 */
public abstract class Gs1Barcode extends DigitFormatter {

    public Gs1Barcode(BitArray information) {
        super(information);
    }

    @Override
    public final String read() throws NotFoundException {
        if (context.size != 60) {
            throw NotFoundException.getInstance();
        }

        StringBuilder buf = new StringBuilder();

        appendApplicationId(buf, 5);
        appendFormatted(buf, 45, 15);

        return buf.toString();
    }
}
