package app.ui;

/** Posted step chosen by kind: 2 = next tick of an ElapsedTimer, 7 = a SearchBar's (debounced) query change. */
public final class TaskRunner implements Runnable {
    public final Object target;
    public final int kind;

    public TaskRunner(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 2:
                ((ElapsedTimer) target).tick();
                return;
            case 7: {
                SearchBar bar = (SearchBar) target;
                if (bar.queryListener != null) bar.queryListener.accept(bar.input.getText().toString());
                return;
            }
            default:
        }
    }
}
