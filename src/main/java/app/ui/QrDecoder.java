/*
 * Reads format and version bits from a square BitMatrix and caches each once it decodes; it can
 * also unmask the data cells and transpose the matrix in place. When mirrored is set, every bit
 * read swaps its coordinates. A second constructor puts an activity and two views into the same
 * fields, and hideViews and bindClick work on those. The matrix methods cast the fields and need
 * an instance built from a BitMatrix.
 */
package app.ui;

import android.view.View;

import com.alnoren.checker.feature.home.MainActivity;

public final class QrDecoder {

  public final Object matrix; // BitMatrix, or the hosting activity when built with views
  public Object cachedVersion; // Version, or the first view
  public Object cachedFormat; // FormatInfo, or the second view
  public boolean mirrored = false;

  /**
   * Accepts only heights of at least 21 that leave remainder 1 when divided by 4, such as 21, 25
   * or 45.
   */
  public QrDecoder(BitMatrix matrix) throws CachedException {
    int dimension = matrix.height;
    if (dimension >= 21 && (dimension & 3) == 1) {
      this.matrix = matrix;
    } else {
      throw CachedException.getInstance();
    }
  }

  public QrDecoder(MainActivity parent, View purchaseButton, View unused) {
    this.matrix = parent;
    this.cachedVersion = purchaseButton;
    this.cachedFormat = unused;
  }

  /**
   * Shifts the accumulator left and appends the bit at (i, j), or at (j, i) when mirrored. For
   * example, 0b101 and a set cell give 0b1011.
   */
  public final int readBit(int i, int j, int bits) {
    boolean mirrored = this.mirrored;
    BitMatrix codewords = (BitMatrix) this.matrix;
    boolean bit = mirrored ? codewords.get(j, i) : codewords.get(i, j);
    return !bit ? bits << 1 : bits << 1 | 1;
  }

  public final Version readVersion() throws CachedException {
    Version cached = (Version) this.cachedVersion;
    if (cached != null) {
      return cached;
    }

    int dimension = ((BitMatrix) this.matrix).height;
    // The version follows from the size: 45 gives (45 − 17) / 4 = 7. Versions up to 6 are returned
    // from the size alone and are never cached.
    int provisionalVersion = (dimension - 17) / 4;
    if (provisionalVersion <= 6) {
      return Version.getVersionForNumber(provisionalVersion);
    }

    final int range = 5;
    final int lowest = dimension - 11;
    int versionBits = 0;
    // Collects 18 bits: rows i from 5 down to 0, each read at three columns from dimension − 9
    // down to dimension − 11 (36 to 34 for size 45).
    int i = range;

    while (i >= 0) {
      for (int j = dimension - 9; j >= lowest; j--) {
        versionBits = readBit(j, i, versionBits);
      }

      i--;
    }

    Version parsedVersion = Version.decodeVersionInformation(versionBits);
    // A decode is kept only if its version matches the size. Otherwise the swapped copy is tried,
    // and if both fail the method throws.
    if (parsedVersion != null && parsedVersion.versionNumber * 4 + 17 == dimension) {
      this.cachedVersion = parsedVersion;
      return parsedVersion;
    } else {
      // Second copy of the version bits, with the axes swapped
      versionBits = 0;
      i = range;

      while (i >= 0) {
        for (int j = dimension - 9; j >= lowest; j--) {
          versionBits = readBit(i, j, versionBits);
        }
        i--;
      }

      parsedVersion = Version.decodeVersionInformation(versionBits);
      if (parsedVersion != null && parsedVersion.versionNumber * 4 + 17 == dimension) {
        this.cachedVersion = parsedVersion;
        return parsedVersion;
      } else {
        throw CachedException.getInstance();
      }
    }
  }

  public final void hideViews() {
    Object view = this.cachedVersion;
    if (view == null) {
      return;
    } else {
      ((View) view).setVisibility(View.GONE);
      view = this.cachedFormat;
      if (view != null) {
        ((View) view).setVisibility(View.GONE);
      }
      mirrored = false;
    }
  }

  public final void bindClick(int id, Runnable callback) {
    View view = ((View) cachedVersion).findViewById(id);
    if (view == null) {
      return;
    }
    view.setOnClickListener(new TwoTargetClickListener(this, callback, 8));
  }

  public final FormatInfo readFormat() throws CachedException {
    FormatInfo cached = (FormatInfo) this.cachedFormat;
    if (cached != null) {
      return cached;
    } else {
      // Read the first copy of the format bits
      int formatInfoBits1 = 0;

      int i;
      // The first copy has 15 bits: six along one axis, three around cell (8, 8), then six along
      // the other axis.
      for (i = 0; i < 6; i++) {
        formatInfoBits1 = readBit(i, 8, formatInfoBits1);
      }

      // .. and skip a bit in the timing pattern ...
      formatInfoBits1 = readBit(8, 7, readBit(8, 8, readBit(7, 8, formatInfoBits1)));

      // .. and the remaining six bits
      for (i = 5; i >= 0; i--) {
        formatInfoBits1 = readBit(8, i, formatInfoBits1);
      }

      int dimension = ((BitMatrix) matrix).height;
      int formatInfoBits2 = 0;
      // Read the second copy of the format bits
      int j = dimension - 7;

      // The second copy takes seven bits from (8, dimension − 1) down to (8, dimension − 7), then
      // eight from (dimension − 8, 8) up to (dimension − 1, 8).
      for (i = dimension - 1; i >= j; i--) {
        formatInfoBits2 = readBit(8, i, formatInfoBits2);
      }

      for (i = dimension - 8; i < dimension; i++) {
        formatInfoBits2 = readBit(i, 8, formatInfoBits2);
      }

      FormatInfo info = FormatInfo.decode(formatInfoBits1, formatInfoBits2);
      if (info == null) {
        // retry with the format mask removed
        info = FormatInfo.decode(formatInfoBits1 ^ 21522, formatInfoBits2 ^ 21522);
      }

      // A null result is stored too, so the cache stays empty and the next call reads the bits
      // again.
      this.cachedFormat = info;
      if (info != null) {
        return (FormatInfo) this.cachedFormat;
      } else {
        throw CachedException.getInstance();
      }
    }
  }

  public final void unmaskData() {
    if (cachedFormat == null) {
      return;
    } else {
      // Does nothing until readFormat has cached a result. The mask number picks a rule from
      // CharsetMode.SEQUENCE, and every cell that rule selects is flipped.
      int dataMask = ((FormatInfo) cachedFormat).dataMask;
      int dataMask2 = CharsetMode.SEQUENCE[dataMask];
      BitMatrix bitField = (BitMatrix) matrix;
      int height = bitField.height;

      for (int y = 0; y < height; y++) {
        for (int x = 0; x < height; x++) {
          if (CharsetMode.checkByRule(dataMask2, y, x)) {
            bitField.flip(x, y);
          }
        }
      }
    }
  }

  public final void transpose() {
    // For each pair of cells mirrored across the diagonal, both cells are flipped only when they
    // differ, which exchanges their values. Equal pairs and the diagonal are left alone.
    int i = 0;

    while (true) {
      BitMatrix bitField = (BitMatrix) this.matrix;
      if (i >= bitField.height) {
        return;
      }

      for (int j = i + 1; j < bitField.height; j++) {
        if (bitField.get(i, j) != bitField.get(j, i)) {
          bitField.flip(j, i);
          bitField.flip(i, j);
        }
      }

      i++;
    }
  }
}
