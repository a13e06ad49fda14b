package app.ui;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;

public final class MultiFormatOneDReader extends OneDReader2 {

    public static final OneDReader[] EMPTY_READER_ARRAY = new OneDReader[0];

    public final OneDReader[] readers;

    public MultiFormatOneDReader(Map hints) {
        Collection<CodeFormat> possibleFormats = hints == null ? null :
                (Collection<CodeFormat>) hints.get(DecodeHintType.POSSIBLE_FORMATS);
        Collection<OneDReader> readers = new ArrayList<>();
        if (possibleFormats != null) {
            if (possibleFormats.contains(CodeFormat.EAN_13)) {
                readers.add(new Ean13Reader());
            } else if (possibleFormats.contains(CodeFormat.UPC_A)) {
                readers.add(new EANFamilyReader(1));
            }
            if (possibleFormats.contains(CodeFormat.EAN_8)) {
                readers.add(new EANFamilyReader(0));
            }
            if (possibleFormats.contains(CodeFormat.UPC_E)) {
                readers.add(new UPCEReader());
            }
        }
        if (readers.isEmpty()) {
            readers.add(new Ean13Reader());
            readers.add(new EANFamilyReader(0));
            readers.add(new UPCEReader());
        }
        this.readers = readers.toArray(EMPTY_READER_ARRAY);
    }

    @Override
    public final DecodeResult decodeRow(int rowNumber,
                                       BitArray row,
                                       Map hints) throws NotFoundException {
        int[] startGuardPattern = OneDReader.findStartPattern(row);
        for (OneDReader reader : readers) {
            try {
                DecodeResult result = reader.decodeRow(rowNumber, row, startGuardPattern, hints);
                String resultText = result.text;
                // An EAN-13 code with a leading zero is reported as UPC-A when that format is allowed
                if (result.format == CodeFormat.EAN_13 && resultText.charAt(0) == '0') {
                    Collection<CodeFormat> possibleFormats =
                            hints == null ? null : (Collection<CodeFormat>) hints.get(DecodeHintType.POSSIBLE_FORMATS);
                    if (possibleFormats == null || possibleFormats.contains(CodeFormat.UPC_A)) {
                        DecodeResult resultUPCA = new DecodeResult(resultText.substring(1),
                                                                               result.rawBytes,
                                                                               result.resultPoints,
                                                                               CodeFormat.UPC_A);
                        resultUPCA.addResultMetadata(result.resultMetadata);
                        return resultUPCA;
                    }
                }
                return result;
            } catch (LightweightException ignored) {
                // try the next reader
            }
        }
        throw NotFoundException.getInstance();
    }

    @Override
    public final void reset() {
        for (OneDReader reader : readers) {
            reader.reset();
        }
    }

}
