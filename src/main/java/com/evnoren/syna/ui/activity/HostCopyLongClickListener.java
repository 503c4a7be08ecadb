/*
 * Long-pressing a line in the host checker's log list copies that line's text to the clipboard and
 * confirms it with a short toast.
 */
package com.evnoren.syna.ui.activity;

import android.view.View;
import android.widget.AdapterView;

import com.evnoren.syna.R;

import util.ToastHelper;

import ads.DeviceUtils;

public final class HostCopyLongClickListener implements AdapterView.OnItemLongClickListener {
    public final HostCheckerActivity activity;

    public HostCopyLongClickListener(HostCheckerActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        String value = (String) activity.logListView.getItemAtPosition(position);
        DeviceUtils.copyToClipboard(activity.getApplicationContext(), value);
        ToastHelper.show(activity, activity.getString(R.string.copied_clipboard));
        // Returning true consumes the long press, so no ordinary item click follows it.
        return true;
    }
}
