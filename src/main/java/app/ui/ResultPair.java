package app.ui;

import android.security.keystore.KeyPermanentlyInvalidatedException;

import javax.crypto.AEADBadTagException;

/** A pair: kind 9 = (DecryptStatus, decrypted text), kind 10 = (saved username, saved password). */
public final class ResultPair {
    public final Object status;
    public final Object value;
    public final int kind;

    public ResultPair(Object status, Object value, int kind) {
        this.status = status;
        this.value = value;
        this.kind = kind;
    }

    public static ResultPair empty() {
        return new ResultPair(DecryptStatus.EMPTY, "", 9);
    }

    // A key that no longer opens the stored data is reported as INVALID_KEY so the data gets cleared.
    public static ResultPair fromError(Throwable error) {
        boolean invalid = error instanceof KeyPermanentlyInvalidatedException || error instanceof AEADBadTagException;
        return new ResultPair(invalid ? DecryptStatus.INVALID_KEY : DecryptStatus.FAILED, "", 9);
    }
}
