package adapters;

import android.app.Activity;

import com.evnoren.syna.model.ProxyModel;

/**
 * The proxy profiles of ProxyProfileActivity, stored under "proxy_profiles"; the profile in use is
 * saved under "proxy".
 */
public final class ProxyAdapter extends ProfileListAdapter<ProxyModel> {
    public static int lastPosition = -1;

    public ProxyAdapter(Activity activity) {
        super(activity, ProxyModel[].class, ProxyModel::new, "proxy_profiles", "proxy", "proxy");
    }

    @Override
    protected int getLastPosition() {
        return lastPosition;
    }

    @Override
    protected void setLastPosition(int position) {
        lastPosition = position;
    }
}
