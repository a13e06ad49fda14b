/*
 * Runs limb arithmetic on int arrays held as Object fields of DialogViewHelper, ReportBlock and
 * IntBufferPair, handing multiply, square, add, copy and carry helpers to UiHelper. Records carry
 * four arrays (container, errorView, loadingView, state) that are updated in place. A
 * sixteen-entry table is grown by repeated combineProducts, and invertChain replaces the
 * loadingView of a whole array of records using a single inversion. Results overwrite caller-owned
 * arrays, so the order of steps inside each method decides which inputs are still intact when
 * read.
 */
package app.ui;

public abstract class FieldMath {
    public static final int[] constantsDo = new int[] {52811034,25909283,8072341,50637101,13785486,30858332,20483199,20966410,43936626,4379245};
    public static final int[] constantsIf = new int[] {40265304,26843545,6710886,53687091,13421772,40265318,26843545,6710886,53687091,13421772};
    public static final int[] constantsFor = new int[] {12052516,1174424,4087752,38672185,20040971,21899680,55468344,20105554,66708015,9981791};
    public static final int[] constantsNew = new int[] {66430571,45040722,4842939,15895846,18981244,46308410,4697481,8903007,53646190,12474675};
    public static final int[] constantsTry = new int[] {56195235,47411844,25868126,40503822,57364,58321048,30416477,31930572,57760639,10749657};
    public static final int[] constantsCase = new int[] {45281625,27714825,18181821,13898781,114729,49533232,60832955,30306712,48412415,4722099};
    public static final int[] constantsElse = new int[] {23454386,55429651,2809210,27797563,229458,31957600,54557047,27058993,29715967,9444199};
    public static final Object tableLock = new Object();
    public static TableEntry[] primaryTable = null;
    public static TableEntry[] secondaryTable = null;
    public static int[] tableValues = null;

    // Batch inversion of the doubled values: adds the product of all loadingView values to itself,
    // inverts that once, then unwinds the stored prefix products so each entry receives the inverse
    // of twice its value.
    public static void invertChain(final DialogViewHelper[] points) {
        // points must be non-empty because points[0] is read first; prefix holds n ten-limb
        // running products, slot k storing the product of entries 0 through k.
        final int n = points.length;
        final int size = 10;
        final int[] prefix = new int[n * size];
        final int[] prefixProduct = new int[size];
        UiHelper.copyLimbs(0, 0, (int[]) points[0].loadingView, prefixProduct);
        UiHelper.copyLimbs(0, 0, prefixProduct, prefix);
        for (int k = 0; k + 1 < n; k++) {
            UiHelper.multiply(prefixProduct, (int[]) points[k + 1].loadingView, prefixProduct);
            UiHelper.copyLimbs(0, (k + 1) * size, prefixProduct, prefix);
        }
        UiHelper.add(prefixProduct, prefixProduct, prefixProduct);
        final int[] leftAcc = new int[size];
        final int[] rightAcc = new int[8];
        UiHelper.copyLimbs(0, 0, prefixProduct, leftAcc);
        UiHelper.normalize(leftAcc);
        // shiftInto fills the eight-int rightAcc from the normalized limbs in two calls, from limb
        // 0 into word 0 and from limb 5 into word 4; rightAcc is the value being inverted and
        // later receives the result.
        UiHelper.shiftInto(0, 0, leftAcc, rightAcc);
        UiHelper.shiftInto(5, 4, leftAcc, rightAcc);
        // significant is the modulus bit length taken from its top word, and limbs is that width
        // in 30-bit limbs; a top word with one leading zero gives significant 255 and limbs (29 +
        // 255) / 30 = 9.
        final int modLeadingZeros = Integer.numberOfLeadingZeros(UiHelper.modulusLimbs[7]);
        final int significant = 256 - modLeadingZeros;
        final int limbs = (29 + significant) / 30;
        final int[] vector = new int[4];
        final int[] dVector = new int[limbs];
        final int[] gVector = new int[limbs];
        final int[] fVector = new int[limbs];
        final int[] eVector = new int[limbs];
        final int[] modulusWords = new int[limbs];
        // dVector and gVector start as 0 and 1 and are updated alongside fVector, which starts as
        // the modulus, and eVector, which starts as rightAcc rescaled.
        gVector[0] = 1;
        UiHelper.scaleBits(significant, rightAcc, eVector);
        UiHelper.scaleBits(significant, UiHelper.modulusLimbs, modulusWords);
        System.arraycopy(modulusWords, 0, fVector, 0, limbs);
        int fLength = limbs;
        int delta = -1 - (Integer.numberOfLeadingZeros(eVector[limbs - 1] | 1) - (limbs * 30 + 2 - significant));
        final int k0 = modulusWords[0];
        // Each step x * (2 - k0 * x) doubles the correct low bits of the inverse of k0 modulo
        // 2^32; an odd k0 is its own inverse to 3 bits, so the steps reach 6, 12, 24 and 48 bits
        // and inverse3 is exact. Example: k0 = 3 gives inverse0 = -21, and 3 * -21 = -63, which is
        // 1 mod 64.
        final int inverse0 = k0 * (2 - k0 * k0);
        final int inverse1 = inverse0 * (2 - k0 * inverse0);
        final int inverse2 = inverse1 * (2 - k0 * inverse1);
        final int inverse3 = inverse2 * (2 - k0 * inverse2);
        int iters = 0;
        // Each round adds 30 to iters, which bounds the number of rounds: significant 255 gives
        // (49 * 255 + 47) / 17 = 737, allowing 25 rounds (iters 0 through 720).
        final int itersLimit = (49 * significant + (significant < 46 ? 80 : 47)) / 17;
        outer:
        while (true) {
            int index = 0;
            // eVector being zero across all active fLength limbs ends the iteration, leaving only
            // sign corrections.
            while (index < fLength && eVector[index] == 0) {
                index++;
            }
            if (index >= fLength) {
                int fSign = fVector[fLength - 1] >> 31;
                int dSign = dVector[limbs - 1] >> 31;
                // A negative d is corrected by subtractLimbs against modulusWords, and a negative
                // f negates both d and f; dSign tracks d's sign for the last correction.
                if (dSign < 0) {
                    dSign = UiHelper.subtractLimbs(limbs, dVector, modulusWords);
                }
                if (fSign < 0) {
                    dSign = UiHelper.conditionalNegate(limbs, dVector);
                    UiHelper.conditionalNegate(fLength, fVector);
                }
                // d is written back only when f is exactly one (low limb 1, every other active
                // limb 0); shiftRight then rescales it by significant bits into rightAcc.
                if (fVector[0] == 1) {
                    boolean unit = true;
                    for (int j = 1; j < fLength; j++) {
                        if (fVector[j] != 0) {
                            unit = false;
                            break;
                        }
                    }
                    if (unit) {
                        if (dSign < 0) {
                            UiHelper.subtractLimbs(limbs, dVector, modulusWords);
                        }
                        UiHelper.shiftRight(significant, dVector, rightAcc);
                    }
                }
            } else if (iters < itersLimit) {
                iters += 30;
                int fLowLimb = fVector[0];
                int eLowLimb = eVector[0];
                // v0, v1, w0 and w1 form this round's 2x2 transition matrix, starting as the
                // identity; i counts the low bits still to process.
                int v0 = 1;
                int v1 = 0;
                int w0 = 0;
                int i = 30;
                int w1 = 1;
                // runs 30 steps on the low limbs, then applies the collected matrix to the full vectors
                while (true) {
                    // Or-ing in -1 << i sets bit i, so trailing never exceeds the remaining
                    // budget; eLowLimb 0 with i 30 gives trailing 30 and ends the round at once.
                    int trailing = Integer.numberOfTrailingZeros(
                            eLowLimb | (-1 << i));
                    int eShifted = eLowLimb >> trailing;
                    int v0Shifted = v0 << trailing;
                    v1 <<= trailing;
                    delta -= trailing;
                    i -= trailing;
                    if (i <= 0) {
                        // Once the 30 bits are spent, the matrix is packed into vector and applied
                        // to the d/g pair, reduced with inverse3 and the modulus, and to the f/e
                        // pair.
                        vector[0] = v0Shifted;
                        vector[1] = v1;
                        vector[2] = w0;
                        vector[3] = w1;
                        UiHelper.accumulate(limbs, dVector, gVector, vector, inverse3, modulusWords);
                        UiHelper.updateAll(fLength, fVector, eVector, vector);
                        final int topIndex = fLength - 1;
                        int fTop = fVector[topIndex];
                        int eTop = eVector[topIndex];
                        int below = fLength - 2;
                        // drops the top limb once both values fit below it
                        if (((below >> 31) | (fTop ^ (fTop >> 31)) | (eTop ^ (eTop >> 31))) == 0) {
                            fVector[below] |= fTop << 30;
                            eVector[below] = (eTop << 30) | eVector[below];
                            --fLength;
                        }
                        continue outer;
                    }
                    int q;
                    int t;
                    // A negative delta swaps the roles of f and e, negating the moved values,
                    // before the elimination step, and delta becomes positive.
                    if (delta < 0) {
                        delta = -delta;
                        int negF = -fLowLimb;
                        int negV1 = -v1;
                        t = -v0Shifted;
                        int mask = delta + 1;
                        if (mask > i) {
                            mask = i;
                        }
                        // q keeps min(delta + 1, i) low bits, further capped at 6 bits here and at
                        // 4 bits in the other branch.
                        q = ((eShifted * eShifted - 2) * (eShifted * negF)) & ((-1 >>> (32 - mask)) & 0x3f);
                        v1 = w1;
                        w1 = negV1;
                        fLowLimb = eShifted;
                        eShifted = negF;
                    } else {
                        int mask = delta + 1;
                        if (mask > i) {
                            mask = i;
                        }
                        q = ((-1 >>> (32 - mask)) & 0xf) & (-(fLowLimb + (((fLowLimb + 1) & 4) << 1)) * eShifted);
                        t = w0;
                        w0 = v0Shifted;
                    }
                    // The same multiplier q updates e's low limb and the matrix rows, keeping the
                    // matrix in step with the low limbs.
                    eLowLimb = fLowLimb * q + eShifted;
                    w1 = q * v1 + w1;
                    v0 = w0;
                    w0 = t + w0 * q;
                }
            }
            break;
        }
        // reduceInto writes rightAcc back into ten limbs in two halves, mirroring the shiftInto
        // calls, and limb 9 keeps only its low 24 bits.
        UiHelper.reduceInto(0, 0, rightAcc, prefixProduct);
        UiHelper.reduceInto(4, 5, rightAcc, prefixProduct);
        prefixProduct[9] &= 0xffffff;
        // For n = 3, prefix holds x0, x0x1 and x0x1x2: k = 2 stores x0x1 times the running inverse
        // and then folds in x2, k = 1 does the same with x0, and points[0] receives the rest. Each
        // points[k] is multiplied in before it is overwritten, so the order of the calls must stay
        // as is.
        int k = n - 1;
        final int[] t = new int[size];
        while (k > 0) {
            UiHelper.copyLimbs((k - 1) * size, 0, prefix, t);
            UiHelper.multiply(t, prefixProduct, t);
            UiHelper.multiply(prefixProduct, (int[]) points[k].loadingView, prefixProduct);
            UiHelper.copyLimbs(0, 0, t, (int[]) points[k].loadingView);
            --k;
        }
        UiHelper.copyLimbs(0, 0, prefixProduct, (int[]) points[0].loadingView);
    }

    /**
     * Copies title, fallbackText and sourceText into container, errorView and loadingView, and
     * sets state to the product of provider and items.
     */
    public static void addLimbs(final ReportBlock source, final DialogViewHelper target) {
        UiHelper.copyLimbs(0, 0, (int[]) source.title, (int[]) target.container);
        UiHelper.copyLimbs(0, 0, (int[]) source.fallbackText, (int[]) target.errorView);
        UiHelper.copyLimbs(0, 0, (int[]) source.sourceText, (int[]) target.loadingView);
        UiHelper.multiply((int[]) source.provider, (int[]) source.items, (int[]) target.state);
    }

    public static void combineProducts(
            final DialogViewHelper a,
            final DialogViewHelper b,
            final DialogViewHelper target,
            final IntBufferPair bufferCache) {
        // target's container and errorView serve as scratch and are written before b's are read,
        // so target must not be b; fillTable always passes a distinct target. bufferCache supplies
        // the other two scratch arrays, so one cache cannot serve overlapping calls.
        final int[] xa = (int[]) target.container;
        final int[] ya = (int[]) target.errorView;
        final int[] tmp = bufferCache.digits;
        final int[] tmp2 = bufferCache.scratch;

        UiHelper.multiplyPair((int[]) a.errorView, (int[]) a.container, ya, xa);
        UiHelper.multiplyPair((int[]) b.errorView, (int[]) b.container, tmp2, tmp);
        UiHelper.multiply(xa, tmp, xa);
        UiHelper.multiply(ya, tmp2, ya);
        UiHelper.multiply((int[]) a.state, (int[]) b.state, tmp);
        // tmp becomes a.state * b.state * constantsCase, and tmp2 becomes twice a.loadingView
        // times b.loadingView.
        UiHelper.multiply(tmp, constantsCase, tmp);
        UiHelper.add((int[]) a.loadingView, (int[]) a.loadingView, tmp2);
        UiHelper.multiply(tmp2, (int[]) b.loadingView, tmp2);
        UiHelper.multiplyPair(ya, xa, ya, xa);
        UiHelper.multiplyPair(tmp2, tmp, tmp2, tmp);
        // The four target fields are filled only in these final cross products of xa, ya, tmp and
        // tmp2.
        UiHelper.multiply(xa, ya, (int[]) target.state);
        UiHelper.multiply(tmp, tmp2, (int[]) target.loadingView);
        UiHelper.multiply(xa, tmp, (int[]) target.container);
        UiHelper.multiply(ya, tmp2, (int[]) target.errorView);
    }

    public static void reduceMod(final ReportBlock block) {
        // lhs and rhs are block.title and block.fallbackText themselves, so each square below
        // overwrites its input.
        final int[] lhs = (int[]) block.title;
        final int[] rhs = (int[]) block.fallbackText;
        int[] scratch1 = (int[]) block.sourceText;
        int[] scratch2 = (int[]) block.provider;
        int[] scratch3 = (int[]) block.items;

        // scratch2 must capture lhs + rhs before either is squared.
        UiHelper.add(lhs, rhs, scratch2);
        UiHelper.square((int[]) block.title, lhs);
        UiHelper.square(rhs, rhs);
        UiHelper.square(scratch1, scratch1);
        UiHelper.add(scratch1, scratch1, scratch1);
        UiHelper.multiplyPair(lhs, rhs, scratch3, rhs);
        UiHelper.square(scratch2, scratch2);
        UiHelper.mulByConst(scratch3, scratch2, scratch2);
        UiHelper.add(scratch1, rhs, lhs);

        // carry-propagates lhs back into alternating 26/25-bit limbs
        int a0 = lhs[0];
        int a1 = lhs[1];
        int a2 = lhs[2];
        int a3 = lhs[3];
        int a4 = lhs[4];
        int a5 = lhs[5];
        int a6 = lhs[6];
        int a7 = lhs[7];
        int a8 = lhs[8];
        int a9 = lhs[9];
        a2 += a1 >> 26;
        a4 += a3 >> 26;
        a7 += a6 >> 26;
        a9 += a8 >> 26;
        a3 = (a3 & 0x3ffffff) + (a2 >> 25);
        a5 += a4 >> 25;
        a8 = (a8 & 0x3ffffff) + (a7 >> 25);
        // The carry out of a9 re-enters a0 multiplied by 38: a carry of 1 adds 38 to a0.
        a0 += (a9 >> 25) * 38;
        a1 = (a1 & 0x3ffffff) + (a0 >> 26);
        a6 = (a6 & 0x3ffffff) + (a5 >> 26);
        // The last carries (from a1, a3, a6 and a8) are added without masking again, so those
        // limbs can sit slightly above their mask width.
        lhs[0] = a0 & 0x3ffffff;
        lhs[1] = a1 & 0x3ffffff;
        lhs[2] = (a2 & 0x1ffffff) + (a1 >> 26);
        lhs[3] = a3 & 0x3ffffff;
        lhs[4] = (a4 & 0x1ffffff) + (a3 >> 26);
        lhs[5] = a5 & 0x3ffffff;
        lhs[6] = a6 & 0x3ffffff;
        lhs[7] = (a7 & 0x1ffffff) + (a6 >> 26);
        lhs[8] = a8 & 0x3ffffff;
        lhs[9] = (a9 & 0x1ffffff) + (a8 >> 26);

        // scratch1 comes first because it reads both lhs and rhs, which the next two calls
        // overwrite.
        UiHelper.multiply(lhs, rhs, scratch1);
        UiHelper.multiply(lhs, scratch2, lhs);
        UiHelper.multiply(rhs, scratch3, rhs);
    }

    public static void fillTable(
            final IntBufferPair source, final DialogViewHelper[] out, final int offset, final IntBufferPair buf) {
        // out needs room for entries offset through offset + 15; entry 0 takes source.digits and
        // source.scratch, one as loadingView, and their product as state.
        out[offset] = new DialogViewHelper(4);
        UiHelper.copyLimbs(0, 0, source.digits, (int[]) out[offset].container);
        UiHelper.copyLimbs(0, 0, source.scratch, (int[]) out[offset].errorView);
        UiHelper.setOne((int[]) out[offset].loadingView);
        UiHelper.multiply(source.digits, source.scratch, (int[]) out[offset].state);

        // doubled is entry 0 combined with itself, and each later entry combines the previous one
        // with doubled, so, counting doubled as two, the entries hold 1, 3, 5 and up to 31 copies
        // of the base; buf is scratch for all 16 calls.
        final DialogViewHelper doubled = new DialogViewHelper(4);
        combineProducts(out[offset], out[offset], doubled, buf);
        for (int i = 1; i < 16; i++) {
            out[offset + i] = new DialogViewHelper(4);
            combineProducts(out[offset + i - 1], doubled, out[offset + i], buf);
        }
    }
}
