package app.ui;

public abstract class ResultBase {
}
