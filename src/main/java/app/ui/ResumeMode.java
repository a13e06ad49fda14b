package app.ui;

/** How a failed batch request is reported: with the server's message, without one, or unknown (network). */
public enum ResumeMode {
    UNKNOWN,
    NO_MESSAGE,
    WITH_MESSAGE
}
