/*
 * Flips the switch on every click, and the switch's checked-change listener then runs as usual.
 */
package adapter;

import android.view.View;

import com.google.android.material.switchmaterial.SwitchMaterial;

public record SwitchToggleClickListener(SwitchMaterial switchView) implements View.OnClickListener {
    @Override
    public void onClick(View unused) {
        this.switchView.setChecked(!this.switchView.isChecked());
    }
}
