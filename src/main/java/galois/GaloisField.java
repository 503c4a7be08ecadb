/*
 * Arithmetic modulo the prime 929, using exp and log tables built from powers of 3, with a shared
 * static instance.
 */
package galois;

import poly.Polynomial;

public final class GaloisField {
    public static final GaloisField instance = new GaloisField();
    public final int[] expTable = new int[929];
    public final int[] logTable = new int[929];
    public final Polynomial one;
    public final Polynomial zero;

    public GaloisField() {
        int value = 1;
        for (int k = 0; k < 929; k++) {
            this.expTable[k] = value;
            value = (value * 3) % 929;
        }
        // Only 928 entries are filled because expTable[928] is 1 again, and including it would
        // overwrite the log of 1 with 928.
        for (int k = 0; k < 928; k++) {
            this.logTable[this.expTable[k]] = k;
        }
        this.zero = new Polynomial(this, new int[]{0});
        this.one = new Polynomial(this, new int[]{1});
    }

    public final int add(int x, int y) {
        return (x + y) % 929;
    }

    public final int inverse(int x) {
        if (x != 0) {
            // 928 minus log x gives the inverse's exponent: x = 3 has log 1, and 3 to the 927
            // times 3 is 3 to the 928, which is 1.
            return this.expTable[928 - this.logTable[x]];
        }
        throw new ArithmeticException();
    }

    public final int multiply(int x, int y) {
        if (!(x == 0 || y == 0)) {
            int[] logs = this.logTable;
            return this.expTable[(logs[y] + logs[x]) % 928];
        }
        return 0;
    }
}
