package com.evnoren.syna.widget;

import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;

import com.google.android.material.textfield.MaterialAutoCompleteTextView;

/**
 * A drop-down list in a text field: the text is the chosen entry, a tap lists every entry.
 */
public class CustomSpinner extends MaterialAutoCompleteTextView {

    public CustomSpinner(Context context) {
        this(context, null);
    }

    public CustomSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        setInputType(InputType.TYPE_NULL);
        setKeyListener(null);
        setOnClickListener(v -> showDropDown());
    }

    @Override
    public boolean enoughToFilter() {
        return true;
    }

    @Override
    protected void performFiltering(CharSequence text, int keyCode) {
        // every entry stays listed, whatever the current text
        super.performFiltering("", keyCode);
    }
}
