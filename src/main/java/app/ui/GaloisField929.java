package app.ui;

/**
 * <p>The prime field GF(929): integers under modulo-929 arithmetic, using exponent and
 * log tables built from the generator 3.</p>
 *
 * <p>A shared instance is available through the {@link #INSTANCE} constant.</p>
 */
public final class GaloisField929 {

  public static final GaloisField929 INSTANCE = new GaloisField929();

  public final int[] expTable;
  public final int[] logTable;
  public final BaseRequest zero;
  public final BaseRequest one;

  /**
   * Builds the exponent and log tables.
   */
  public GaloisField929() {
    expTable = new int[929];
    logTable = new int[929];
    int x = 1;
    int primitive = 3; // used as primitive root mod 929, generator of the multiplicative group (GF(929)*)
    for (int i = 0; i < 929; i++) {
      expTable[i] = x;
      x = x * primitive % 929;
    }
    for (int i = 0; i < 928; i++) {
      logTable[expTable[i]] = i;
    }
    zero = new BaseRequest(this, new int[] { 0 });
    one = new BaseRequest(this, new int[] { 1 });
  }

  public int multiply(int lhs, int rhs) {
    if (lhs == 0 || rhs == 0) {
      return 0;
    }
    int a = logTable[lhs];
    int b = logTable[rhs];
    int sum = (a + b) % 928;
    return expTable[sum];
  }

  public int inverse(int lhs) {
    if (lhs == 0) {
      throw new ArithmeticException();
    }
    int logInverse = 928 - logTable[lhs];
    return expTable[logInverse];
  }

}
