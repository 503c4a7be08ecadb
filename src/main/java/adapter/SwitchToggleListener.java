/*
 * Flips the row's enabled switch on each click; setChecked also fires the switch's change listener
 * when the state changes.
 */
package adapter;

import android.view.View;
import android.widget.Switch;

public final class SwitchToggleListener implements View.OnClickListener
{
  public final AppsAdapter.AppViewHolder holder;
  public SwitchToggleListener(AppsAdapter.AppViewHolder holder)
  {
    this.holder = holder;
  }
  @Override
  public final void onClick(View view)
  {
    Switch enabledSwitch = holder.enabledSwitch;
    enabledSwitch.setChecked(!enabledSwitch.isChecked());
  }
}
