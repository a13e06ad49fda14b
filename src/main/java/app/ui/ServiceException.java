package app.ui;

public final class ServiceException extends Exception {
    public final ResumeMode kind;

    public ServiceException(ResumeMode kind, String message) {
        super(message);
        this.kind = kind;
    }
}
