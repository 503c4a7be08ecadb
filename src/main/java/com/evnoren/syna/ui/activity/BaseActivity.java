package com.evnoren.syna.ui.activity;

import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;

/**
 * The themed base of the plain screens: after the content view is set, the first Toolbar of the
 * layout becomes the action bar, so getSupportActionBar works under the NoActionBar themes.
 */
public class BaseActivity extends ThemedAdActivity {

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        Toolbar toolbar = findToolbar(getWindow().getDecorView());
        if (toolbar != null) {
            setSupportActionBar(toolbar);
        }
    }

    private static Toolbar findToolbar(View view) {
        if (view instanceof Toolbar) {
            return (Toolbar) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                Toolbar toolbar = findToolbar(group.getChildAt(i));
                if (toolbar != null) {
                    return toolbar;
                }
            }
        }
        return null;
    }
}
