package app.ui;

/**
 * Encapsulates a type of hint that a caller may pass to a barcode image decoding routine.
 */
public enum DecodeHint {

  OTHER,

  /**
   * DataMatrixReader only checks that this key is present; its value is ignored.
   */
  PURE_BARCODE,

  POSSIBLE_FORMATS,

  TRY_HARDER,

  CHARACTER_SET,

  ALLOWED_LENGTHS,

  ASSUME_CODE_39_CHECK_DIGIT,

  ASSUME_GS1,

  RETURN_CODABAR_START_END,

  NEED_RESULT_POINT_CALLBACK,

  ALLOWED_EAN_EXTENSIONS,

  ALSO_INVERTED
}
