package app.ui;

/** Immutable entry text paired with its error kind. */
public final class ResultItem {
    public final String text;
    public final ErrorKind type;

    public ResultItem(String text, ErrorKind type) {
        this.text = text;
        this.type = type;
    }
}
