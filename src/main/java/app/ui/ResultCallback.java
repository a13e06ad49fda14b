/*
 * A multi-role callback whose behaviour depends on the runtime type of target, chosen together
 * with kind. As an EventSink it expects a ScanController: each method sets flags or the shared
 * ScanCache priority, then posts a task to the controller's handler. As a ScrollRange, kind 4
 * measures a ScrollView and other kinds measure a ListView. decodeErrors treats target as a
 * GenericGF and runs Reed-Solomon error correction. Calling a method whose cast does not match the
 * target throws ClassCastException.
 */
package app.ui;

import android.view.View;
import android.widget.ListView;
import android.widget.ScrollView;

import com.alnoren.checker.R;

import java.util.ArrayList;

public final class ResultCallback implements EventSink, ScrollRange {
    public final int kind;
    public final Object target;

    /**
     * Kind 6 gets a fresh ThreadLocal, kind 7 gets null, and any other kind gets
     * CallbackDefaults.DEFAULT_TARGET.
     */
    public ResultCallback(int kind) {
        this.kind = kind;
        if (kind != 6) {
            if (kind != 7) {
                this.target = CallbackDefaults.DEFAULT_TARGET;
                return;
            }
            this.target = null;
            return;
        }
        this.target = new ThreadLocal<>();
    }

    public ResultCallback(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void addItems(ArrayList items, SettingsData settings, ReportBuilder counts) {
        // checkedCount is floored at 0 into the shared cache. batch.active stays true once set and
        // turns true when counts.allText is non-empty.
        ScanCache cache = ((ScanController) target).batch.stateHolder;
        cache.priority = Math.max(0, settings.checkedCount);
        ((ScanController) target).batch.active = ((ScanController) target).batch.active || counts.allText.length() > 0;
        // The counts are read into primitives now, so the posted ResultPoster keeps the values
        // from call time even if settings or counts change later.
        int first = counts.firstCount;
        int second = counts.secondCount;
        int other = counts.otherCount;
        int checked = settings.checkedCount;
        int total = settings.totalCount;
        ((ScanController) target).handler.post(new ResultPoster(this, items, checked, first, second, other, total));
    }

    @Override
    public final void clear() {
        // serviceBound is forced true only while notifications are off; ActionTask with code 1 is
        // posted in every case.
        if (!((ScanController) target).notifyEnabled) {
            ((ScanController) target).serviceBound = true;
        }
        ((ScanController) target).handler.post(new ActionTask(this, 1));
    }

    @Override
    public final void refresh() {
        ((ScanController) target).serviceBound = true;
    }

    @Override
    public final void showError(int position, ErrorInfo code, String keyword) {
        // Each listed ErrorInfo maps to its own string resource. Any other value, including null,
        // falls through to the invalid-length message.
        int messageRes = code == ErrorInfo.INVALID_LUHN
                        ? R.string.dyn_error_invalid_luhn
                        : (code == ErrorInfo.REPEATED_DIGITS
                                        ? R.string.dyn_error_repeated_digits
                                        : (code == ErrorInfo.DUPLICATE_IMEI
                                                        ? R.string.dyn_error_duplicate_imei
                                                        : (code == ErrorInfo.INVALID_FORMAT
                                                                        ? R.string.dyn_error_invalid_format
                                                                        : (code == ErrorInfo.VALUE_TOO_LONG
                                                                                        ? R.string.dyn_error_value_too_long
                                                                                        : R.string.dyn_error_invalid_length))));
        // The message is resolved on the calling thread and then posted with the keyword and
        // position.
        String message = ((ScanController) target).getStringSafe(messageRes);
        ((ScanController) target).handler.post(new DeferredTask(this, keyword, message, position));
    }

    @Override
    public final void onComplete() {
        ((ScanController) target).submitUnconfirmed = true;
    }

    @Override
    public final void showLoading() {
        ((ScanController) target).pendingFinish = true;
    }

    @Override
    public final boolean isCancelled() {
        return ((ScanController) target).batch.cancelFlag;
    }

    @Override
    public final void setSelected(SettingsData settings, boolean checked) {
        // Updates the cache priority the same way as addItems. batchActive is only ever set to
        // true here, never cleared.
        ScanCache cache = ((ScanController) target).batch.stateHolder;
        cache.priority = Math.max(0, settings.checkedCount);
        if (checked) {
            ((ScanController) target).batchActive = true;
        }
        ((ScanController) target).handler.post(new StatusUpdateTask(this, settings, checked, 1));
    }

    @Override
    public final void showMessage(String message) {
        ((ScanController) target).handler.post(new MessageTask(this, message, 4));
    }

    /**
     * Corrects the received code words in place and returns the number of corrected errors.
     */
    public final int decodeErrors(int twoS, int[] received) throws DecodeException {
        // Coefficients are ordered from highest degree first, which is why the error position
        // below is counted back from the last index.
        BinaryBitmap receivedPoly = new BinaryBitmap((GenericGF) this.target, received);
        int[] syndromes = new int[twoS];
        boolean noError = true;
        // Syndrome i is the received polynomial evaluated at expTable[generatorBase + i] and
        // stored in reverse order. If every syndrome is zero, no errors are present and 0 is
        // returned with received unchanged.
        for (int i = 0; i < twoS; i++) {
            GenericGF field = (GenericGF) this.target;
            int eval = receivedPoly.evaluateAt(field.expTable[field.generatorBase + i]);
            syndromes[twoS - 1 - i] = eval;
            if (eval != 0) {
                noError = false;
            }
        }
        if (noError) {
            return 0;
        }
        BinaryBitmap r = new BinaryBitmap((GenericGF) this.target, syndromes);
        GenericGF monomialField = (GenericGF) this.target;
        // A negative twoS is rejected before building x^twoS: a 1 at index 0 followed by twoS
        // zeros.
        if (twoS < 0) {
            throw new IllegalArgumentException();
        }
        int[] monomialCoefficients = new int[twoS + 1];
        monomialCoefficients[0] = 1;
        BinaryBitmap rLast = new BinaryBitmap(monomialField, monomialCoefficients);
        // rLast must start as the higher-degree polynomial, normally x^twoS, with the syndrome
        // polynomial as r.
        if (rLast.degree() >= r.degree()) {
            BinaryBitmap swapped = rLast;
            rLast = r;
            r = swapped;
        }
        GenericGF startField = (GenericGF) this.target;
        // t and tLast track the Bezout coefficient that becomes the error locator, starting from 1
        // and 0.
        BinaryBitmap tLast = startField.zero;
        BinaryBitmap t = startField.one;
        BinaryBitmap nextRLast;
        // Extended Euclidean algorithm giving the error locator and evaluator polynomials
        for (; rLast.degree() * 2 >= twoS; rLast = nextRLast) {
            // A zero remainder before reaching that degree means the errors cannot be located.
            if (rLast.isZero()) {
                throw new DecodeException("r_{i-1} was zero");
            }
            BinaryBitmap q = ((GenericGF) this.target).zero;
            int denominatorLeadingTerm = rLast.getCoefficient(rLast.degree());
            int dltInverse = ((GenericGF) this.target).inverse(denominatorLeadingTerm);
            BinaryBitmap subtrahend;
            // Long division of r by rLast. Each step cancels r's leading term by subtracting scale
            // times x^degreeDiff times rLast and adds scale times x^degreeDiff to the quotient q.
            for (; r.degree() >= rLast.degree() && !r.isZero(); r = r.addOrSubtract(subtrahend)) {
                int degreeDiff = r.degree() - rLast.degree();
                int scale = ((GenericGF) this.target).multiply(r.getCoefficient(r.degree()), dltInverse);
                GenericGF quotientField = (GenericGF) this.target;
                if (degreeDiff < 0) {
                    throw new IllegalArgumentException();
                }
                BinaryBitmap monomial;
                if (scale == 0) {
                    monomial = quotientField.zero;
                } else {
                    // With high-first order, putting scale at index 0 and adding degreeDiff
                    // trailing zeros makes the monomial of degree degreeDiff.
                    int[] monomialTerms = new int[degreeDiff + 1];
                    monomialTerms[0] = scale;
                    monomial = new BinaryBitmap(quotientField, monomialTerms);
                }
                q = q.addOrSubtract(monomial);
                if (degreeDiff < 0) {
                    throw new IllegalArgumentException();
                }
                if (scale == 0) {
                    subtrahend = ((GenericGF) rLast.field).zero;
                } else {
                    int length = ((int[]) rLast.coefficients).length;
                    // Multiplying by x^degreeDiff appends degreeDiff zeros after the scaled
                    // coefficients.
                    int[] shifted = new int[degreeDiff + length];
                    for (int k = 0; k < length; k++) {
                        shifted[k] = ((GenericGF) rLast.field).multiply(((int[]) rLast.coefficients)[k], scale);
                    }
                    subtrahend = new BinaryBitmap((GenericGF) rLast.field, shifted);
                }
            }
            if (!((GenericGF) q.field).equals((GenericGF) t.field)) {
                throw new IllegalArgumentException("GenericGFPolys do not have same GenericGF field");
            }
            BinaryBitmap qTimesT;
            if (!q.isZero() && !t.isZero()) {
                int[] qCoefficients = (int[]) q.coefficients;
                int qLength = qCoefficients.length;
                int[] tCoefficients = (int[]) t.coefficients;
                int tLength = tCoefficients.length;
                // Schoolbook product: field addition is XOR, so ^= accumulates the terms that
                // share an index.
                int[] productCoefficients = new int[qLength + tLength - 1];
                for (int a = 0; a < qLength; a++) {
                    int qCoefficient = qCoefficients[a];
                    for (int b = 0; b < tLength; b++) {
                        productCoefficients[a + b] ^= ((GenericGF) q.field).multiply(qCoefficient, tCoefficients[b]);
                    }
                }
                qTimesT = new BinaryBitmap((GenericGF) q.field, productCoefficients);
            } else {
                qTimesT = ((GenericGF) q.field).zero;
            }
            // The new t is q·t plus the previous t; in characteristic 2, adding and subtracting
            // are the same operation.
            BinaryBitmap nextT = qTimesT.addOrSubtract(tLast);
            // The remainder must end with a lower degree than the divisor, or the loop could not
            // progress.
            if (r.degree() >= rLast.degree()) {
                throw new IllegalStateException("Division algorithm failed to reduce polynomial? r: " + r
                        + ", rLast: " + rLast);
            }
            // Shifts the sequence forward: the remainder becomes the next rLast and the old rLast
            // becomes the next dividend.
            tLast = t;
            t = nextT;
            nextRLast = r;
            r = rLast;
        }
        // Both polynomials are scaled by the inverse of t(0) so that the locator sigma has
        // constant term 1. A zero t(0) cannot be normalised.
        int sigmaTildeAtZero = t.getCoefficient(0);
        if (sigmaTildeAtZero == 0) {
            throw new DecodeException("sigmaTilde(0) was zero");
        }
        BinaryBitmap[] sigmaAndOmega = new BinaryBitmap[2];
        int inverse = ((GenericGF) this.target).inverse(sigmaTildeAtZero);
        sigmaAndOmega[0] = t.multiply(inverse);
        sigmaAndOmega[1] = rLast.multiply(inverse);
        BinaryBitmap sigma = sigmaAndOmega[0];
        BinaryBitmap omega = sigmaAndOmega[1];
        // The degree of sigma equals the number of errors to correct.
        int numErrors = sigma.degree();
        int[] errorLocations;
        // With one error, sigma = 1 + c·x has the single root 1/c, so the location c is read
        // directly from the coefficient.
        if (numErrors == 1) {
            errorLocations = new int[]{sigma.getCoefficient(1)};
        } else {
            errorLocations = new int[numErrors];
            int found = 0;
            // Chien-style search: every nonzero field element i is tried, and the inverse of each
            // root is an error location. Finding fewer roots than the degree means decoding fails.
            for (int i = 1; i < ((GenericGF) this.target).size && found < numErrors; i++) {
                if (sigma.evaluateAt(i) == 0) {
                    errorLocations[found] = ((GenericGF) this.target).inverse(i);
                    found++;
                }
            }
            if (found != numErrors) {
                throw new DecodeException("Error locator degree does not match number of roots");
            }
        }
        int count = errorLocations.length;
        int[] errorMagnitudes = new int[count];
        // Forney step: each magnitude is omega(Xi⁻¹) divided by the product over j≠i of (1 +
        // Xj·Xi⁻¹).
        for (int i = 0; i < count; i++) {
            int xiInverse = ((GenericGF) this.target).inverse(errorLocations[i]);
            int denominator = 1;
            for (int j = 0; j < count; j++) {
                if (i != j) {
                    int factor = ((GenericGF) this.target).multiply(errorLocations[j], xiInverse);
                    // Adds 1 in GF(2^m) by flipping the low bit, for example 6 becomes 7 and 7
                    // becomes 6.
                    int factorPlusOne = (factor & 1) == 0 ? factor | 1 : factor & ~1;
                    denominator = ((GenericGF) this.target).multiply(denominator, factorPlusOne);
                }
            }
            int magnitude = errorMagnitudes[i] = ((GenericGF) this.target).multiply(omega.evaluateAt(xiInverse),
                    ((GenericGF) this.target).inverse(denominator));
            GenericGF field = (GenericGF) this.target;
            // When the generator base is nonzero, the magnitude gets an extra factor of Xi⁻¹.
            if (field.generatorBase != 0) {
                errorMagnitudes[i] = field.multiply(magnitude, xiInverse);
            }
        }
        for (int i = 0; i < errorLocations.length; i++) {
            int lastIndex = received.length - 1;
            GenericGF field = (GenericGF) this.target;
            int location = errorLocations[i];
            if (location == 0) {
                throw new IllegalArgumentException();
            }
            // The location's logarithm counts positions back from the last index; for example,
            // length 10 and log 3 give index 6. A negative result lies outside the codeword.
            int position = lastIndex - field.logTable[location];
            if (position < 0) {
                throw new DecodeException("Bad error location");
            }
            // The codeword is corrected in place by XORing in the magnitude, and the count of
            // corrected symbols is returned.
            received[position] ^= errorMagnitudes[i];
        }
        return errorLocations.length;
    }

    @Override
    public final void openPage(int length, String imei, boolean silent) {
        ((ScanController) target).notifyEnabled = true;
        // notifyEnabled is set in every case, but the cache priority is updated only when silent
        // is false.
        if (!silent) {
            ScanCache cache = ((ScanController) target).batch.stateHolder;
            cache.priority = Math.max(0, length);
        }
        // The pending time is looked up by the batch store's mode and the IMEI before ReportTask
        // is posted, so the task receives a plain value.
        long pendingTime = PrefStore.getPendingTime(((ScanController) target).activity.getApplicationContext(),
                ((ScanController) target).batchStore.mode, imei);
        ((ScanController) target).handler.post(new ReportTask(this, imei, length, silent, pendingTime));
    }

    /**
     * Kind 4 returns the ScrollView's real height. Otherwise the ListView's child count, at least
     * 1, is scaled by 1000; for example, 3 children give 3000.
     */
    public final int getViewHeight() {
        if (kind == 4) {
            return ((ScrollView) target).getHeight();
        } else {
            return Math.max(1, ((ListView) target).getChildCount()) * 1000;
        }
    }

    @Override
    public final void onResult(ErrorKind errors, String action, String prompt) {
        ((ScanController) target).resultPending = true;
        ((ScanController) target).handler.post(new DispatchTask(this, errors, action, prompt, 2));
    }

    /**
     * Matches the units of getViewHeight: kind 4 returns the first child's height (0 if there is
     * no child), and a list returns its item count × 1000, so 50 items give 50000.
     */
    public final int getContentHeight() {
        if (kind == 4) {
            View child = ((ScrollView) target).getChildAt(0);
            return child != null ? child.getHeight() : 0;
        } else {
            return ((ListView) target).getCount() * 1000;
        }
    }
}
