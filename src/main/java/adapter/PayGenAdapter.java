/*
 * Lists fifteen fixed payload options as check rows for the payload generator screen and remembers
 * which row was last tapped. Row taps go to PayGenItemClickListener, which flips the model and
 * applies the exclusion rules. Checkbox changes go to SplitTimerCheckListener, which reads the
 * selectedPosition set by that tap. Other code reads options by index through getModel, so the
 * order built in the constructor must be kept.
 */
package adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evnoren.syna.R;
import com.evnoren.syna.model.PayGenModel;
import com.evnoren.syna.ui.activity.PaygenActivity;
import com.evnoren.syna.ui.activity.ValueHolder;

import java.util.ArrayList;

public final class PayGenAdapter extends RecyclerView.Adapter {

   public final ArrayList<PayGenModel> items;

   public final PaygenActivity activity;

   /**
    * Adapter position of the last tapped row. It starts at 0 and is set by the row click listener
    * before it toggles the checkbox.
    */
   public int selectedPosition;

   /**
    * The click and check listeners cast this value to the generator activity, so it must be set
    * before any row is tapped.
    */
   public ValueHolder paygenHost;

   public ValueHolder splitHost;

   public final class PayGenViewHolder extends RecyclerView.ViewHolder {

      // the owning adapter, read by the row listeners
      final PayGenAdapter adapter = PayGenAdapter.this;

      public final TextView titleView;

      public final CheckBox checkBox;

      public PayGenViewHolder(View view) {
         super(view);

         titleView = view.findViewById(R.id.u81);
         checkBox = view.findViewById(R.id.f81);
      }
   }

   public PayGenAdapter(PaygenActivity context) {
      items = new ArrayList();
      selectedPosition = 0;
      setHasStableIds(true);
      activity = context;

      // Builds exactly fifteen options. The indexes matter, since the listeners read 9 to 13 as
      // rotate, random, split, delay split and split timer. Only Websocket and Host start checked.
      for (int i = 0; i < 15; i++) {
         PayGenModel model = new PayGenModel();

         switch (i) {
            case 0:
               model.setName("Websocket");
               model.setChecked(true);

               break;

            case 1:
               model.setName("Host");
               model.setChecked(true);

               break;

            case 2:
               model.setName("Enhanced?");

               break;

            case 3:
               model.setName("Front Query");

               break;

            case 4:
               model.setName("Back Query");

               break;

            case 5:
               model.setName("Keep-Alive");

               break;

            case 6:
               model.setName("X-Online-Host");

               break;

            case 7:
               model.setName("X-Forwarded-Host");

               break;

            case 8:
               model.setName("X-Forwarded-For");

               break;

            case 9:
               model.setName("Rotate");

               break;

            case 10:
               model.setName("Random");

               break;

            case 11:
               model.setName("Split");

               break;

            case 12:
               model.setName("Delay Split");

               break;

            case 13:
               model.setName("Split Timer");

               break;

            case 14:
               model.setName("Proxy Connection");

               break;
         }

         items.add(model);
      }

      notifyDataSetChanged();
   }

   public PayGenModel getModel(int index) {
      return items.get(index);
   }

   @Override
   public int getItemViewType(int position) {
      // Each position is its own view type, so a holder is only ever reused for the same row.
      return position;
   }

   @Override
   public int getItemCount() {
      return items.size();
   }

   @Override
   public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      LayoutInflater inflater = LayoutInflater.from(activity);
      View view = inflater.inflate(R.layout.f24, parent, false);

      return new PayGenViewHolder(view);
   }

   @Override
   public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
      PayGenViewHolder viewHolder = (PayGenViewHolder) holder;
      PayGenModel model = items.get(position);
      TextView titleView = viewHolder.titleView;

      titleView.setText(model.getName());

      CheckBox checkBox = viewHolder.checkBox;

      checkBox.setChecked(model.isChecked());

      // A disabled model greys out and disables the whole row, its title and its checkbox alike.
      boolean state = model.isEnabled();

      viewHolder.itemView.setEnabled(state);
      titleView.setEnabled(state);
      checkBox.setEnabled(state);

      // New listeners are made at every bind so they point at this row's model.
      viewHolder.itemView.setOnClickListener(new PayGenItemClickListener(
         viewHolder,
         model));

      checkBox.setOnCheckedChangeListener(new SplitTimerCheckListener(
         viewHolder));
   }
}
