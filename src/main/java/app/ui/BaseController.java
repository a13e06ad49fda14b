package app.ui;

public abstract class BaseController {
    public final CroppedBitImage presenter;

    public BaseController(CroppedBitImage presenter) {
        this.presenter = presenter;
    }
}
