/*
 * Hash key wrapping one int. Equality compares only the value, since the null comparisons always
 * hold, and the hash mixes in fixed extra components, so equal values always hash alike.
 */
package lifecycle;

import com.google.android.gms.common.internal.Objects;

public final class IntegerKey {
    public final int value;

    public IntegerKey(int i) {
        this.value = i;
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof IntegerKey)) {
            return false;
        }
        IntegerKey integerKey = (IntegerKey) obj;
        if (this.value == integerKey.value && Objects.equal(null, null) && Objects.equal(null, null)) {
            return true;
        }
        return false;
    }

    @Override
    public final int hashCode() {
        return Objects.hashCode(Integer.valueOf(this.value), Boolean.FALSE, null, null);
    }
}
