/*
 * Feeds a pager with one image fragment per cursor row and tracks which fragment is currently
 * shown. Each fragment gets the row's id as its only argument.
 */
package adapter;

import android.database.Cursor;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentStatePagerAdapter;

import ads.ProjectionColumns;
import app.servers.MediaImageFragment;

public final class CursorPagerAdapter extends FragmentStatePagerAdapter {
   public Cursor cursor;

   /**
    * Set by setPrimaryItem each time the pager changes the visible page.
    */
   public MediaImageFragment currentFragment;

   public CursorPagerAdapter(FragmentManager fragmentManager, int behavior) {
      super(fragmentManager, behavior);
   }

   @Override
   public void setPrimaryItem(ViewGroup pager, int position, Object object) {
      currentFragment = (MediaImageFragment) object;

      super.setPrimaryItem(pager, position, object);
   }

   @Override
   public Fragment getItem(int position) {
      // Stays -1 when there is no cursor, or when moving to the row or reading the id column
      // throws, so the fragment is still created.
      long id = -1L;

      if (cursor != null) {
         try {
            cursor.moveToPosition(position);

            id = cursor.getLong(cursor.getColumnIndex(ProjectionColumns.idProjection[0]));
         } catch (Exception ignored) {
         }
      }

      MediaImageFragment fragment = new MediaImageFragment();
      Bundle args = new Bundle();

      args.putLong("item_id", id);
      fragment.setArguments(args);

      return fragment;
   }

   @Override
   public int getCount() {
      return (cursor == null ? 0 : cursor.getCount());
   }
}
