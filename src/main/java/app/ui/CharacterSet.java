/*
 * Enum of three character set constants: NUMERIC, ALPHA and ISO_IEC_646.
 */
package app.ui;

public enum CharacterSet {
    NUMERIC, ALPHA, ISO_IEC_646;
}
