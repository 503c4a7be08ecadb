/*
 * Immutable row and column pair that can serve as a hash key: equals compares both coordinates.
 */
package app.scan;

public class IntPair {
    public final int row;
    public final int column;

    public IntPair(final int row, final int column) {
        this.row = row;
        this.column = column;
    }

    @Override
    public boolean equals(final Object o) {
        if (!(o instanceof IntPair)) {
            return false;
        }
        final IntPair other = (IntPair) o;
        return this.row == other.row && this.column == other.column;
    }

    @Override
    public int hashCode() {
        // XOR gives swapped pairs such as (2,5) and (5,2) the same hash, 7; equals still tells
        // them apart.
        return this.row ^ this.column;
    }

    @Override
    public String toString() {
        // Prints the row, then the column in parentheses, for example 3(4).
        return this.row + "(" + this.column + ")";
    }
}
