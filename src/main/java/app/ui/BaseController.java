package app.ui;

public abstract class BaseController {
    public final CroppedBitImage presenter;

    public BaseController(CroppedBitImage presenter) {
        this.presenter = presenter;
    }

    public abstract BitArray getBlackRow(int y, BitArray row) throws NotFoundException;

    public abstract BitMatrix getBlackMatrix() throws NotFoundException;
}
