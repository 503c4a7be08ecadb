/*
 * Drives a row of symbol keys for the text editor; each bound key gets a listener that inserts its
 * character through host. The nine characters are fixed in the constructor.
 */
package adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evnoren.syna.R;
import com.evnoren.syna.ui.activity.TextEditorActivity.SymbolBarHost;

import java.util.ArrayList;

public final class SymbolKeyAdapter extends RecyclerView.Adapter {

   public final ArrayList symbols;

   /**
    * Not set here; while it is null, key taps insert nothing.
    */
   public SymbolBarHost host;

   public final class SymbolViewHolder extends RecyclerView.ViewHolder {

      // the owning adapter, read by the symbol click listener
      final SymbolKeyAdapter adapter = SymbolKeyAdapter.this;

      public final TextView symbolText;

      public SymbolViewHolder(View view) {
         super(view);

         symbolText = view.findViewById(R.id.u56);
      }
   }

   public SymbolKeyAdapter() {
      symbols = new ArrayList();

      // Stable ids work because each character's hash code is its own char value and the nine
      // characters are distinct.
      setHasStableIds(true);
      symbols.add(Character.valueOf('{'));
      symbols.add(Character.valueOf('}'));
      symbols.add(Character.valueOf('['));
      symbols.add(Character.valueOf(']'));
      symbols.add(Character.valueOf('"'));
      symbols.add(Character.valueOf(':'));
      // A single backslash, escaped in the Java literal.
      symbols.add(Character.valueOf('\\'));
      symbols.add(Character.valueOf('_'));
      symbols.add(Character.valueOf(','));
   }

   @Override
   public int getItemCount() {
      return symbols.size();
   }

   @Override
   public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      LayoutInflater inflater = LayoutInflater.from(parent.getContext());
      View view = inflater.inflate(R.layout.d6, parent, false);

      return new SymbolViewHolder(view);
   }

   @Override
   public long getItemId(int position) {
      // Example: '{' yields id 123, its char code.
      return symbols.get(position)
         .hashCode();
   }

   @Override
   public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
      SymbolViewHolder holder = (SymbolViewHolder) viewHolder;
      Character symbol = (Character) symbols.get(position);

      holder.symbolText.setText(symbol.toString());

      // The listener is rebuilt at each bind so it carries this position's symbol.
      holder.itemView.setOnClickListener(new SymbolInsertListener(holder, symbol));
   }

   /**
    * Dropping the listener on recycle keeps an idle holder from holding a listener tied to its old
    * symbol; the next bind sets a fresh one.
    */
   @Override
   public void onViewRecycled(RecyclerView.ViewHolder holder) {
      ((SymbolViewHolder) holder).itemView.setOnClickListener(null);
   }
}
