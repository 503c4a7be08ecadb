/*
 * Handles a click in the list popup: it closes the popup, reads the clicked ItemMenuBadgeModel,
 * and passes its id to the servers fragment's handleMenuItem. The cast requires the popup's
 * adapter to hold only ItemMenuBadgeModel items.
 */
package app.servers;

import android.view.View;
import android.widget.AdapterView;

import com.evnoren.syna.model.ItemMenuBadgeModel;

import androidx.appcompat.widget.ListPopupWindow;

public final class MenuItemClickListener implements AdapterView.OnItemClickListener {
    public final ListPopupWindow popup;
    public final ServersFragment fragment;

    public MenuItemClickListener(ServersFragment fragment, ListPopupWindow popup) {
        this.popup = popup;
        this.fragment = fragment;
    }
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The popup is closed before the action runs, whatever that action does.
        popup.dismiss();
        ItemMenuBadgeModel model = (ItemMenuBadgeModel) parent.getItemAtPosition(position);
        fragment.handleMenuItem(model.getId());
    }
}
