/*
 * Decodes an Aztec symbol from a binary image. It detects the symbol with detect(false), decodes
 * it, and on failure tries again with detect(true). The result is then packed with its corner
 * points and metadata. If both attempts fail, the caller sees the earliest error that was
 * recorded.
 */
package app.ui;

import java.util.List;
import java.util.Map;

/**
 * Adapts {@link Detector} to the common {@link Validator} interface.
 */
public final class BarcodeReaderAdapter implements Validator {
    @Override
    public final DecodeResult decode(BinaryBitmap image, Map hints)
        throws NotFoundException, CachedException {

        BitMatrix matrix = image.getBlackMatrix();
        Detector detector = new Detector(matrix);
        // The first attempt's errors are kept so that, if the retry also fails, the caller gets
        // the first attempt's error rather than the second's.
        NotFoundException notFound = null;
        CachedException format = null;
        DecoderResult decoderResult = null;
        FloatPoint[] points = null;
        int totalLines = 0;
        try {
            DetectionResult detectionResult = detector.detect(false);
            points = detectionResult.points;
            totalLines = detectionResult.lineIndex;
            decoderResult = new DecodeResultFactory().decode(detectionResult);
        } catch (NotFoundException e) {
            notFound = e;
        } catch (CachedException e) {
            format = e;
        }
        // The retry runs only when the first attempt gave no decoded result; either exception type
        // ends the first attempt.
        if (decoderResult == null) {
            try {
                // Try again in the other detection mode
                DetectionResult detectionResult = detector.detect(true);
                points = detectionResult.points;
                totalLines = detectionResult.lineIndex;
                decoderResult = new DecodeResultFactory().decode(detectionResult);
            } catch (NotFoundException | CachedException e) {
                // Error precedence: the first attempt's not-found error, then its format error,
                // and only then the retry's own exception.
                if (notFound != null) {
                    // Prefer to re-throw the first error
                    throw notFound;
                }
                if (format != null) {
                    throw format;
                }
                throw e;
            }
        }

        if (hints != null) {
            Object needResultPointCallback = hints.get(DecodeHint.NEED_RESULT_POINT_CALLBACK);
            CharsetMode.requireNull(needResultPointCallback);
        }

        BarcodeFormat format2 = BarcodeFormat.AZTEC;
        System.currentTimeMillis();

        // The points come from whichever detection attempt succeeded, and the format is always
        // AZTEC.
        DecodeResult resultToReturn = new DecodeResult(decoderResult.text,
                decoderResult.rawBytes,
                points,
                format2, 0);

        List<byte[]> byteSegments = decoderResult.byteSegments;
        if (byteSegments != null) {
            resultToReturn.putResultMetadata(ResultMetadataKey.BYTE_SEGMENTS, byteSegments);
        }
        String ecLevel = decoderResult.ecLevel;
        if (ecLevel != null) {
            resultToReturn.putResultMetadata(ResultMetadataKey.ERROR_CORRECTION_LEVEL,
                ecLevel);
        }
        // The ERRORS_CORRECTED value is the detection's lineIndex plus the decoder's
        // errorsCorrected; for example, 2 + 3 stores 5.
        totalLines += decoderResult.errorsCorrected;
        resultToReturn.putResultMetadata(ResultMetadataKey.ERRORS_CORRECTED,
                totalLines);
        resultToReturn.putResultMetadata(ResultMetadataKey.SYMBOLOGY_IDENTIFIER,
                "" + decoderResult.symbologyModifier);
        return resultToReturn;
    }

    /**
     * Nothing is kept between decode calls, so there is nothing to clear.
     */
    @Override
    public final void reset() {
        // do nothing
    }
}
