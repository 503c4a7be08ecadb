/*
 * Removes the chip-selection, end-icon and show listeners that QrShareDialog installed, once its
 * dialog is dismissed.
 */
package app.share;

import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.chip.ChipGroup;
import com.google.android.material.textfield.TextInputLayout;

public final class DismissListener implements DialogInterface.OnDismissListener {
    public final ChipGroup chipGroup;
    public final TextInputLayout inputLayout;
    public final AlertDialog dialog;

    public DismissListener(ChipGroup chipGroup, TextInputLayout inputLayout, AlertDialog dialog) {
        this.chipGroup = chipGroup;
        this.inputLayout = inputLayout;
        this.dialog = dialog;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        chipGroup.setOnCheckedStateChangeListener(null);
        inputLayout.setEndIconOnClickListener(null);
        // Uses the stored AlertDialog because the show listener was set on that object, not on the
        // interface passed in.
        this.dialog.setOnShowListener(null);
    }
}
