/*
 * Handles a tap on a generator option row. It records the row as selected, flips its checkbox and
 * model, then unchecks any options that may not be on together with the tapped one.
 */
package adapter;

import android.widget.CompoundButton;

import com.evnoren.syna.model.PayGenModel;
import com.evnoren.syna.ui.activity.PaygenActivity;
import com.evnoren.syna.ui.activity.ValueHolder;

public final class PayGenItemClickListener implements android.view.View.OnClickListener {

   public final PayGenAdapter.PayGenViewHolder holder;

   public final PayGenModel model;

   public PayGenItemClickListener(PayGenAdapter.PayGenViewHolder holder, PayGenModel model) {
      this.holder = holder;
      this.model = model;
   }

   @Override
   public void onClick(android.view.View view) {

      PayGenAdapter.PayGenViewHolder viewHolder = holder;
      PayGenAdapter owner = viewHolder.adapter;

      // Must come before the toggle, because setChecked fires SplitTimerCheckListener, which reads
      // this position.
      owner.selectedPosition = viewHolder.getAdapterPosition();

      CompoundButton checkBox = viewHolder.checkBox;

      checkBox.setChecked(!checkBox.isChecked());

      boolean checked = checkBox.isChecked();

      model.setChecked(checked);

      owner.notifyDataSetChanged();

      ValueHolder host = owner.paygenHost;
      int position = owner.selectedPosition;
      // Options are read through the activity's adapter, not this one, using the fixed indexes
      // from the constructor.
      PaygenActivity activity = (PaygenActivity) host.value;

      PayGenModel rotate = activity.payGenAdapter.getModel(9);
      PayGenModel random = activity.payGenAdapter.getModel(10);
      PayGenModel delaySplit = activity.payGenAdapter.getModel(12);
      PayGenModel splitTimer = activity.payGenAdapter.getModel(13);
      PayGenModel split = activity.payGenAdapter.getModel(11);

      // 10 = random, 9 = rotate
      // 11 = split, 12 = delay split, 13 = split timer

      if (position == 10 && rotate.isChecked()) {
         rotate.setChecked(false);
      }

      if (position == 9 && random.isChecked()) {
         random.setChecked(false);
      }

      // Split, delay split and split timer exclude each other: a tap on any one of them clears the
      // other two.
      if (position == 11 && (delaySplit.isChecked() || splitTimer.isChecked())) {
         delaySplit.setChecked(false);
         splitTimer.setChecked(false);
      }

      if (position == 12 && (split.isChecked() || splitTimer.isChecked())) {
         split.setChecked(false);
         splitTimer.setChecked(false);
      }

      if (position == 13 && (split.isChecked() || delaySplit.isChecked())) {
         split.setChecked(false);
         delaySplit.setChecked(false);
      }
   }
}
