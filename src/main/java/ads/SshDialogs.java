/*
 * Collects an SSH profile through a modal dialog and hands it back synchronously.
 * promptForSshModel posts the dialog's construction to the main looper, then parks the calling
 * thread on a shared lock. The save listener fills a shared one-slot array and dismisses the
 * dialog, and the dismiss listener wakes the caller, which returns that slot.
 */
package ads;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.textfield.TextInputEditText;
import com.evnoren.syna.R;
import com.evnoren.syna.model.SshModel;

import adapter.NoOpDialogClickListener;

public final class SshDialogs {
    // Shows the dialog on the main thread and blocks the caller until it is dismissed
    public static SshModel promptForSshModel(Context context) throws InterruptedException {
        // The one-slot array lets the inner classes write the result. It stays null if the dialog
        // is dismissed without a valid save.
        final SshModel[] result = {null};
        final Object lock = new Object();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public final void run() {
                AlertDialog dialog = new AlertDialog.Builder(context).create();
                dialog.setTitle(context.getString(R.string.add_ssh_profile));
                View view = LayoutInflater.from(context).inflate(R.layout.d11, null);
                TextInputEditText keyField = view.findViewById(R.id.f101);
                TextInputEditText hostField = view.findViewById(R.id.c101);
                TextInputEditText portField = view.findViewById(R.id.e101);
                TextInputEditText userField = view.findViewById(R.id.u101);
                TextInputEditText passwordField = view.findViewById(R.id.d101);
                // Port input is capped at five characters, and the key listener then caps the
                // value at 65535.
                portField.setFilters(new InputFilter[]{new InputFilter.LengthFilter(5)});
                portField.setOnKeyListener(new PortLimitKeyListener(portField));
                dialog.setButton(DialogInterface.BUTTON_POSITIVE, context.getString(R.string.add), new NoOpDialogClickListener());
                dialog.setView(view);
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public final void onDismiss(DialogInterface di) {
                        synchronized (lock) {
                            lock.notify();
                        }
                    }
                });
                dialog.show();
                // The click handler is replaced after show, when getButton no longer returns null,
                // which stops AlertDialog from auto-dismissing, so the dialog stays open when
                // validation fails.
                dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new SshSaveClickListener(hostField, context, portField, userField, passwordField, keyField, result, dialog));
            }
        });
        // Must run off the main thread: waiting there would block the looper, so the posted
        // runnable would never run.
        synchronized (lock) {
            lock.wait();
        }
        return result[0];
    }
}
