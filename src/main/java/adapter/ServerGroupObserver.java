package adapter;

import com.evnoren.syna.model.ServerGroupModel;

/**
 * For each group value, the list first gets null and then this group's configs. A null group leaves it at
 * null.
 */
public final class ServerGroupObserver implements androidx.lifecycle.Observer {

   public final ProfileAdapter owner;

   public ServerGroupObserver(ProfileAdapter owner) {
      this.owner = owner;
   }

   @Override
   public void onChanged(Object value) {
      ServerGroupModel model = (ServerGroupModel) value;

      owner.submitList(null);

      if (model != null) {
         owner.submitList(owner.groupAdapter.queryConfigs(owner.sortOrder, model.id));

         boolean hasSub = model.hasSubscription();

         // Only groups with a subscription are refreshed.
         if (hasSub) {
            owner.refreshGroup(model);
         }
      }
   }
}
