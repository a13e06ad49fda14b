/*
 * Computes one HKDF-Expand block per call: it feeds the previous block, the info bytes and a
 * one-byte counter into the HMAC and writes the result into output. All fields must be set before
 * expand, with length read as the bytes already produced; for hashLength 32, length 0 gives
 * counter 1 and length 32 gives counter 2.
 */
package app.ui;

public final class HkdfExpander {
        public int hashLength;
        public HmacContext hmac;
        public byte[] info;
        public byte[] output;
        public int length;

        public final void expand() {
            int iterations = (this.length / this.hashLength) + 1;
            // The counter fits in one byte and starts at 1, so a count of 256 or more is refused;
            // with hashLength 32, length 8160 gives 256 and throws.
            if (iterations >= 256) {
                throw new HkdfException("HKDF cannot generate more than 255 blocks of HashLen size");
            } else {
                HmacContext hmac = this.hmac;
                // The first block has no previous block to chain; later blocks start with the
                // previous one, held in the first hashLength bytes of output.
                if (this.length != 0) {
                    ((HashDigest) hmac.digest).update(this.output, 0, this.hashLength);
                }

                ((HashDigest) hmac.digest).update(this.info, 0, this.info.length);
                ((HashDigest) hmac.digest).update((byte) iterations);
                // finish overwrites output with the new block, which the next call then chains
                // from.
                hmac.finish(this.output);
            }
        }
    }
