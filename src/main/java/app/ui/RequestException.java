package app.ui;

/** A server request failed with a known reason (code); detail carries the server's text, if any. */
public final class RequestException extends Exception {
    public final ErrorCode code;
    public final Object detail;

    public RequestException(ErrorCode code, Object detail) {
        super(detail == null ? String.valueOf(code) : String.valueOf(detail));
        this.code = code;
        this.detail = detail;
    }
}
