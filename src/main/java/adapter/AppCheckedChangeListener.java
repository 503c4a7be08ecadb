/*
 * Handles a tick on an app row: it stores the new state on the row's app, copies it to the list
 * entries with the same id while the adapter is filtering, and then passes the app to the
 * adapter's update.
 */
package adapter;

import android.widget.CompoundButton;

import com.evnoren.syna.model.AppsModel;

public final class AppCheckedChangeListener implements CompoundButton.OnCheckedChangeListener {

  public final AppsModel app;
  public final AppsAdapter.AppViewHolder holder;

  public AppCheckedChangeListener(AppsAdapter.AppViewHolder holder, AppsModel app) {
      this.holder = holder;
      this.app = app;
  }

  @Override
  public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
      // This is set first, so the clicked app gets the new state even if it is not in
      // adapter.apps.
      app.setSelected(isChecked);
      AppsAdapter adapter = holder.adapter;
      // While filtering, entries in adapter.apps with the same id get the same state.
      if (adapter.filtering) {
          for (AppsModel filteredApp : adapter.apps) {
              if (filteredApp.id == app.id)
                  filteredApp.setSelected(isChecked);
          }
      }
      adapter.update(app);
  }

}
