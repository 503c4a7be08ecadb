/*
 * Shows and enables both input layouts while the switch is on, and hides and disables them while
 * it is off.
 */
package adapter;

import android.view.View;
import android.widget.CompoundButton;

import com.google.android.material.switchmaterial.SwitchMaterial;
import com.google.android.material.textfield.TextInputLayout;

public record SwitchCheckedListener(SwitchMaterial switchView, TextInputLayout layoutFakeHost, TextInputLayout layoutFakePort) implements CompoundButton.OnCheckedChangeListener {
    @Override
    public void onCheckedChanged(CompoundButton unused, boolean unused1) {
        // The callback's arguments are ignored and the switch's own state is read instead. GONE
        // also frees the space the layouts took.
        if (switchView.isChecked()) {
            layoutFakeHost.setEnabled(true);
            layoutFakePort.setEnabled(true);
            layoutFakeHost.setVisibility(View.VISIBLE);
            layoutFakePort.setVisibility(View.VISIBLE);
        } else {
            layoutFakeHost.setEnabled(false);
            layoutFakePort.setEnabled(false);
            layoutFakeHost.setVisibility(View.GONE);
            layoutFakePort.setVisibility(View.GONE);
        }
    }
}
