/*
 * Decodes a symbol from the request image and packages the outcome as an AttributeBag. execute
 * runs QrDetector at most twice, first with its flag off and then on, and hands each detection to
 * a fresh BlockDecoder. The first attempt that gets through stops the search. The bag carries the
 * decoded label, the raw bytes, the detected points and the AZTEC format. It also holds metadata
 * for byte segments, the error-correction level, the total of corrected errors and a symbology
 * identifier. reset keeps no state and does nothing.
 */
package app.ui;

import java.util.List;
import java.util.Map;

public final class CodeReader implements BarcodeReader {
    @Override
    public final void reset() {
    }

    @Override
    public final AttributeBag execute(BaseRequest request, Map hints) {
        try {
            QrDetector detector = new QrDetector(request.getImage());
            DecodeResult result = null;
            // points and detectorErrors are overwritten by the second attempt when it runs, so the
            // bag reflects the attempt that produced the result.
            int detectorErrors = 0;
            FloatPoint[] points = null;
            CachedException formatError;
            NotFoundException notFoundError;
            try {
                DetectionResult detection = detector.detect(false);
                points = (FloatPoint[]) detection.points;
                detectorErrors = detection.errorsCorrected;
                result = new BlockDecoder().decode(detection);
                formatError = null;
                notFoundError = null;
            } catch (NotFoundException e) {
                notFoundError = e;
                formatError = null;
            } catch (CachedException e) {
                formatError = e;
                notFoundError = null;
            }
            // Second attempt with the detector flag set; the first failure wins if both fail
            if (result == null) {
                try {
                    DetectionResult detection = detector.detect(true);
                    points = (FloatPoint[]) detection.points;
                    detectorErrors = detection.errorsCorrected;
                    result = new BlockDecoder().decode(detection);
                } catch (NotFoundException | CachedException e) {
                    // The first attempt's error takes priority. For example, a NotFoundException
                    // from the first pass followed by a CachedException from the second throws the
                    // NotFoundException; e is thrown only when the first pass recorded neither.
                    if (notFoundError != null) {
                        throw notFoundError;
                    }
                    if (formatError != null) {
                        throw formatError;
                    }
                    throw e;
                }
            }
            if (hints != null) {
                // The callback hint is the only hint read here, and only when a hint map is given.
                CharsetMode.requireNull(hints.get(DecodeHint.NEED_RESULT_POINT_CALLBACK));
            }
            BarcodeFormat barcodeFormat = BarcodeFormat.AZTEC;
            System.currentTimeMillis();
            byte[] data = result.data;
            String str = result.label;
            AttributeBag attributeBag = new AttributeBag(str, data, points, barcodeFormat, 0);
            List uri = result.children;
            if (uri != null) {
                attributeBag.setAttribute(MetadataKey.BYTE_SEGMENTS, uri);
            }
            String dataVersion = result.uri;
            if (dataVersion != null) {
                attributeBag.setAttribute(MetadataKey.ERROR_CORRECTION_LEVEL, dataVersion);
            }
            // The reported count adds the decoder's typeCode to the detector's count: 2 plus 1
            // gives ERRORS_CORRECTED = 3. A null typeCode throws on intValue.
            int num = result.typeCode.intValue();
            attributeBag.setAttribute(MetadataKey.ERRORS_CORRECTED, Integer.valueOf(num + detectorErrors));
            // Concatenating with an empty string stores result.kind in its string form.
            attributeBag.setAttribute(MetadataKey.SYMBOLOGY_IDENTIFIER, "" + result.kind);
            return attributeBag;
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    // Rethrows checked exceptions without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
