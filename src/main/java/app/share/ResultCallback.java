/*
 * Identity token that marks which chip selection a LinkQrTask result answers.
 */
package app.share;

import com.google.android.material.chip.ChipGroup;

public final class ResultCallback {
    public final ChipGroup.OnCheckedStateChangeListener listener;

    public ResultCallback(ChipGroup.OnCheckedStateChangeListener listener) {
        this.listener = listener;
    }
}
