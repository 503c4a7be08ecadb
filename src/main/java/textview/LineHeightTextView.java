/*
 * Text view that applies a line height from a text appearance when a theme flag allows it.
 * setTextAppearance reads the appearance's styled attributes and passes two candidate indices to
 * getFirstDimensionPixelSize, which returns the first usable pixel size.
 */
package textview;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;

import com.evnoren.syna.R;

import widget.CompatTextView;

public final class LineHeightTextView extends CompatTextView {
    public LineHeightTextView(Context context, AttributeSet attributeSet, int i) {
        super(context, attributeSet, i);
    }

    /**
     * Tries each index in order and stops at the first non-negative size. Returns -1 when none
     * resolves or no indices are given.
     */
    public static int getFirstDimensionPixelSize(Context context, TypedArray typedArray, int... indices) {
        int length = indices.length;
        int size = -1;
        int index = 0;
        while (index < length && size < 0) {
            int attr = indices[index];
            TypedValue typedValue = new TypedValue();
            // Type 2 is TypedValue.TYPE_ATTRIBUTE. Any other value, or none at all, is read
            // directly with -1 as the fallback.
            if (!typedArray.getValue(attr, typedValue) || typedValue.type != 2) {
                size = typedArray.getDimensionPixelSize(attr, -1);
            } else {
                // the value references a theme attribute, so resolve it against the theme
                TypedArray resolved = context.getTheme().obtainStyledAttributes(new int[]{typedValue.data});
                size = resolved.getDimensionPixelSize(0, -1);
                resolved.recycle();
            }
            index++;
        }
        return size;
    }

    @Override
    public final void setTextAppearance(Context context, int i) {
        super.setTextAppearance(context, i);
        // Gated by a theme boolean lookup with true passed as its fallback. A negative size leaves
        // the line height unchanged.
        if (attrs.ThemeAttrs.resolveBoolean(context, R.attr.e163, true)) {
            TypedArray obtainStyledAttributes = context.getTheme().obtainStyledAttributes(i, styles.Styleables.textAppearance);
            int firstDimensionPixelSize = getFirstDimensionPixelSize(getContext(), obtainStyledAttributes, 1, 2);
            obtainStyledAttributes.recycle();
            if (firstDimensionPixelSize >= 0) {
                setLineHeight(firstDimensionPixelSize);
            }
        }
    }
}
