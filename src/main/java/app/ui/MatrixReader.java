package app.ui;

import android.view.View;

import com.alnoren.checker.feature.home.MainActivity;

public final class MatrixReader {
    public final Object matrix;
    public Object view;
    public Object cachedFormat;
    public boolean mirrored;

    public MatrixReader(BitMatrix bitMatrix) throws PreallocatedException {
        int dimension = bitMatrix.height;
        // Only square sizes of the form 4n + 1, at least 21, are accepted
        if (dimension < 21 || (dimension & 3) != 1) {
            throw PreallocatedException.obtain();
        }
        this.matrix = bitMatrix;
    }

    public MatrixReader(MainActivity mainActivity, View inputView, View startupView) {
        mirrored = false;
        this.matrix = mainActivity;
        this.view = inputView;
        this.cachedFormat = startupView;
    }

    public final void hideViews() {
        View view = (View) this.view;
        if (view == null) {
            return;
        }
        view.setVisibility(View.GONE);
        View secondView = (View) cachedFormat;
        if (secondView != null) {
            secondView.setVisibility(View.GONE);
        }
        mirrored = false;
    }

    // Shifts the accumulator left and appends the bit at (i, j), or at (j, i) when mirrored.
    public final int readBit(final int i, final int j, int iAcc) {
        iAcc <<= 1;
        boolean bit = true;
        BitMatrix matrix = (BitMatrix) this.matrix;
        if (this.mirrored ? !matrix.get(j, i) : !matrix.get(i, j)) {
            bit = false;
        }
        return bit ? iAcc | 1 : iAcc;
    }

    public final void transpose() {
        int i = 0;
        while (true) {
            BitMatrix matrix = (BitMatrix) this.matrix;
            if (i >= matrix.width) {
                return;
            }
            int j = i + 1;
            for (int k = j; k < matrix.height; k++) {
                if (matrix.get(i, k) != matrix.get(k, i)) {
                    matrix.flip(k, i);
                    matrix.flip(i, k);
                }
            }
            i = j;
        }
    }

    public final FormatInfo readFormatInfo() throws PreallocatedException {
        FormatInfo formatInfo = (FormatInfo) this.cachedFormat;
        if (formatInfo != null) {
            return formatInfo;
        }
        int bits = 0;
        for (int i = 0; i < 6; i++) {
            bits = readBit(i, 8, bits);
        }
        int formatBits = readBit(8, 7, readBit(8, 8, readBit(7, 8, bits)));
        for (int i = 5; i >= 0; i--) {
            formatBits = readBit(8, i, formatBits);
        }
        BitMatrix bitMatrix = (BitMatrix) this.matrix;
        int dimension = bitMatrix.height;
        int formatBits2 = 0;
        for (int i = dimension - 1; i >= dimension - 7; i--) {
            formatBits2 = readBit(8, i, formatBits2);
        }
        for (int i = dimension - 8; i < dimension; i++) {
            formatBits2 = readBit(i, 8, formatBits2);
        }
        FormatInfo formatInfo2 = FormatInfo.decode(formatBits, formatBits2);
        if (formatInfo2 == null) {
            // Retry with both bit patterns XOR-ed with 0x5412
            formatInfo2 = FormatInfo.decode(formatBits ^ 21522, formatBits2 ^ 21522);
        }
        this.cachedFormat = formatInfo2;
        if (formatInfo2 == null) {
            throw PreallocatedException.obtain();
        } else {
            return formatInfo2;
        }
    }

    public final Version readVersion() throws PreallocatedException {
        Version fromInfo = (Version) this.view;
        if (fromInfo != null) {
            return fromInfo;
        }
        BitMatrix bitMatrix = (BitMatrix) this.matrix;
        int provisionalVersion = (bitMatrix.height - 17) / 4;
        if (provisionalVersion <= 6) {
            return Version.getVersionForNumber(provisionalVersion);
        }
        int dimension = bitMatrix.height;
        int versionBits = 0;
        for (int y = 5; y >= 0; y--) {
            for (int x = dimension - 9; x >= dimension - 11; x--) {
                versionBits = readBit(x, y, versionBits);
            }
        }
        Version version = Version.decodeVersionInformation(versionBits);
        if (version != null && version.versionNumber * 4 + 17 == dimension) {
            this.view = version;
            return version;
        }
        // Second attempt with the coordinates swapped
        int versionBits2 = 0;
        for (int x = 5; x >= 0; x--) {
            for (int y = dimension - 9; y >= dimension - 11; y--) {
                versionBits2 = readBit(x, y, versionBits2);
            }
        }
        Version version2 = Version.decodeVersionInformation(versionBits2);
        if (version2 == null || version2.versionNumber * 4 + 17 != dimension) {
            throw PreallocatedException.obtain();
        }
        this.view = version2;
        return version2;
    }

    public final void applyMask() {
        FormatInfo formatInfo = (FormatInfo) this.cachedFormat;
        if (formatInfo == null) {
            return;
        }
        int dataMask = formatInfo.dataMask;
        int[] maskTable = CharsetMode.SEQUENCE;
        int mask = maskTable[dataMask];
        BitMatrix bitMatrix = (BitMatrix) this.matrix;
        int dimension = bitMatrix.height;
        for (int i = 0; i < dimension; i++) {
            for (int j = 0; j < dimension; j++) {
                if (CharsetMode.checkByRule(mask, i, j)) {
                    bitMatrix.flip(j, i);
                }
            }
        }
    }

    public final void bindClick(final int viewId, final Runnable action) {
        final View v = ((View) view).findViewById(viewId);
        if (v == null) return;
        v.setOnClickListener(new ActionClickListener2(this, action, 8));
    }
}
