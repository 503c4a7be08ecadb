/*
 * Asks for a split timer value when the split timer option gets checked. It shows a dialog that
 * back presses and outside taps cannot cancel, holding a text input plus cancel and apply buttons.
 * Those buttons' handlers get the activity, the dialog and the input.
 */
package adapter;

import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.textfield.TextInputEditText;
import com.evnoren.syna.R;
import com.evnoren.syna.ui.activity.DialogClickListener;
import com.evnoren.syna.ui.activity.PaygenActivity;
import com.evnoren.syna.ui.activity.PaygenCancelClickListener;
import com.evnoren.syna.ui.activity.PaygenInputClickListener;
import com.evnoren.syna.ui.activity.ValueHolder;

public final class SplitTimerCheckListener implements android.widget.CompoundButton.OnCheckedChangeListener {

   public final PayGenAdapter.PayGenViewHolder holder;

   public SplitTimerCheckListener(PayGenAdapter.PayGenViewHolder holder) {
      this.holder = holder;
   }

   @Override
   public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

      PayGenAdapter adapter = holder.adapter;
      ValueHolder host = adapter.splitHost;
      // This is the row last tapped, not necessarily the one whose checkbox changed; item clicks
      // set it before toggling.
      int selected = adapter.selectedPosition;
      PaygenActivity activity = (PaygenActivity) host.value;

      // 10 = random, 9 = rotate
      // 11 = split, 12 = delay split, 13 = split timer

      if (selected == 13) {
         // Unchecking, or checking any other option, does nothing here.
         if (isChecked) {
            final AlertDialog dialog = new AlertDialog.Builder(activity)
               .create();

            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(false);
            dialog.setTitle(activity.getString(R.string.split_timer));

            LayoutInflater inflater = activity.getLayoutInflater();
            View content = inflater.inflate(
               R.layout.a27,
               null);
            TextInputEditText input = content.findViewById(
               R.id.u68);

            dialog.setView(content);
            // Both buttons start with the same DialogClickListener and get their real click
            // handlers after show.
            dialog.setButton(DialogInterface.BUTTON_NEGATIVE,
               activity.getString(R.string.cancel),
               new DialogClickListener(0));
            dialog.setButton(DialogInterface.BUTTON_POSITIVE,
               activity.getString(R.string.apply),
               new DialogClickListener(0));
            dialog.show();

            // getButton returns the buttons only once show has built the dialog, so this must come
            // after show.
            View negativeButton = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
            View positiveButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
            PaygenCancelClickListener cancelListener = new PaygenCancelClickListener(
               activity,
               dialog);

            // Setting the button views' own listeners replaces the dialog's default button
            // handling, so a tap no longer dismisses the dialog by itself; the new handlers
            // receive the dialog.
            negativeButton.setOnClickListener(cancelListener);
            positiveButton.setOnClickListener(new PaygenInputClickListener(
               activity,
               input,
               dialog));
         }
      }
   }
}
