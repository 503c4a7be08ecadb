package adapter;

import android.content.Context;
import android.view.MenuItem;
import android.view.View;

import com.evnoren.syna.R;

import dialogs.CancelListener;
import dialogs.DismissListener;

/**
 * Asks for confirmation before removing. Only Yes carries the removal listener; No just cancels.
 * Returns true at once, and any removal happens later from the dialog.
 */
public record MenuRemoveClickListener(ProfileAdapter.GridViewHolder parent,
                               View view) implements MenuItem.OnMenuItemClickListener {
    @Override
    public boolean onMenuItemClick(MenuItem unused) {
        Context context = this.view.getContext();
        ServerConfirmClickListener listener = new ServerConfirmClickListener(this.parent);
        androidx.appcompat.app.d_2 alertDialog = new androidx.appcompat.app.d_2.a_2(context).a();
        alertDialog.setTitle(context.getString(R.string.remove_profile_title));
        alertDialog.i(context.getString(R.string.remove_profile_prompt));
        alertDialog.h(-2, alertDialog.getContext().getString(R.string.no), new CancelListener());
        alertDialog.h(-1, alertDialog.getContext().getString(R.string.yes), listener);
        alertDialog.setOnDismissListener(new DismissListener(alertDialog));
        alertDialog.show();
        return true;
    }
}
