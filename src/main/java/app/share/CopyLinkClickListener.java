/*
 * Copies the link shown in the share dialog's text field to the clipboard when the field's end
 * icon is clicked, and confirms with a toast.
 */
package app.share;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.google.android.material.textfield.TextInputLayout;
import com.evnoren.syna.R;

import ads.DeviceUtils;
import util.ToastHelper;

public final class CopyLinkClickListener implements View.OnClickListener {
    public final TextInputLayout inputLayout;
    public final Context context;

    public CopyLinkClickListener(TextInputLayout inputLayout, Context context) {
        this.inputLayout = inputLayout;
        this.context = context;
    }

    @Override
    public void onClick(View view) {
        String link = inputLayout.getEditText().getText().toString();

        // An empty field copies nothing and shows no toast.
        if (TextUtils.isEmpty(link)) return;

        DeviceUtils.copyToClipboard(context, link);
        ToastHelper.show(context, context.getString(R.string.copied_clipboard));
    }
}
