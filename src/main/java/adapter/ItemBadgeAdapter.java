/*
 * Backs a list of menu rows, each showing a title and an optional badge card. Row views are
 * recycled through a holder kept in the view's tag. Rows come from items, which addItem appends
 * to.
 */
package adapter;

import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import ads.DeviceUtils;

import com.evnoren.syna.R;
import com.evnoren.syna.model.ItemMenuBadgeModel;

import java.util.ArrayList;

public final class ItemBadgeAdapter extends BaseAdapter {

   public ArrayList items;

   public static final class ItemBadgeViewHolder {

      public TextView titleView;

      public TextView badgeText;

      public CardView badgeCard;

      /**
       * The card's background as first inflated, saved so a recycled row can drop the theme color
       * that a "new" row gave it.
       */
      public ColorStateList badgeColor;
   }

   public void addItem(ItemMenuBadgeModel model) {
      items.add(model);
   }

   @Override
   public int getCount() {
      return items.size();
   }

   @Override
   public Object getItem(int position) {
      return items.get(position);
   }

   @Override
   public long getItemId(int position) {
      // Models with the same hash code get the same id.
      return items.get(position).hashCode();
   }

   @Override
   public View getView(int position, View convertView, ViewGroup parent) {
      View view = convertView;
      ItemBadgeViewHolder holder;
      ItemMenuBadgeModel model;

      if (view == null) {
         LayoutInflater inflater = LayoutInflater.from(parent.getContext());

         // Inflated with no parent, so the root's layout parameters are not taken from the list.
         view = inflater.inflate(R.layout.d13, null);
         holder = new ItemBadgeViewHolder();
         holder.titleView = view.findViewById(R.id.a66);
         holder.badgeText = view.findViewById(R.id.u66);
         holder.badgeCard = view.findViewById(R.id.f66);
         holder.badgeColor = holder.badgeCard.getCardBackgroundColor();

         view.setTag(holder);
      } else {
         holder = (ItemBadgeViewHolder) view.getTag();
      }

      model = (ItemMenuBadgeModel) items.get(position);

      TextView titleView = holder.titleView;
      CardView badgeCard = holder.badgeCard;

      titleView.setText(model.getTitle());

      // With no badge the card is hidden and the rest of the binding is skipped; a later row with
      // a badge makes it visible again.
      if (model.getBadge() == null) {
         badgeCard.setVisibility(View.GONE);

         return view;
      }

      badgeCard.setVisibility(View.VISIBLE);

      // Only the exact lowercase "new" badge gets the theme color; the others keep the card's own.
      // Any badge text is shown upper-cased.
      if (model.getBadge().equals("new")) {
         int color = DeviceUtils.resolveThemeColor(view.getContext(), R.attr.u39);

         badgeCard.setCardBackgroundColor(color);
      } else {
         // Restores the saved color, since this view may have been tinted for a "new" row before.
         badgeCard.setCardBackgroundColor(holder.badgeColor);
      }

      holder.badgeText.setText(model.getBadge().toUpperCase());

      return view;
   }
}
