/*
 * Opens the overflow popup for a profile row. The popup is built on the first tap and cached in
 * the holder, so later taps only show it again.
 */
package adapter;

import android.content.Context;
import android.widget.PopupMenu;

import com.evnoren.syna.R;

public final class MenuOpenClickListener implements android.view.View.OnClickListener {

   public final ProfileAdapter.ListViewHolder holder;

   public MenuOpenClickListener(ProfileAdapter.ListViewHolder holder) {
      this.holder = holder;
   }

   @Override
   public void onClick(android.view.View view) {


      if (holder.menu == null) {
         Context context = view.getContext();

         // Anchored to the row's copy button, not to the view that was tapped.
         holder.menu = new PopupMenu(context, holder.copyButton);

         String core = holder.model.getProtocol();

         // The menu layout is chosen from the protocol once. A null or any other protocol takes
         // the second layout, with item u13 shown.
         if ("xray".equals(core)) {
            holder.menu.getMenuInflater()
               .inflate(R.menu.c,
                  holder.menu.getMenu());
         } else {
            holder.menu.getMenuInflater()
               .inflate(R.menu.d,
                  holder.menu.getMenu());
            holder.menu.getMenu()
               .findItem(R.id.u13)
               .setVisible(true);
         }

         holder.menu.setOnMenuItemClickListener(new PopupMenuItemListener(
            holder,
            context));
      }

      holder.menu.show();
   }
}
