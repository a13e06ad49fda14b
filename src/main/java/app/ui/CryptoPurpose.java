package app.ui;

/** Purposes (or uses) of a key during cryptographic operations.
 */
public enum CryptoPurpose
{
  /** Use for performing key agreement operations. */
  AGREEMENT,

  /** Use for performing general encryption operations. */
  ENCRYPTION,

  /** Use for performing general decryption operations. */
  DECRYPTION,

  /** Use for performing key generation operations. */
  KEYGEN,

  /** Use for signing digital signatures.  (To generate a digital signature.) */
  SIGNING,

  /** Use for verifying digital signatures.  (To check a digital signature.) */
  VERIFYING,

  AUTHENTICATION,

  VERIFICATION,

  /** Use for generating pseudo-random bytes. */
  PRF,

  /** Use for performing any operation. */
  ANY
}
