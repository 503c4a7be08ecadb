/*
 * Lists apps from the apps table in a RecyclerView, one row per app with its icon, name, package
 * name and a switch for its selected flag. The adapter also implements AppsModel.Dao by passing
 * each call on to the real dao, and it mirrors inserts and deletes in its in-memory `apps` list so
 * the rows stay in step with the table. While `filtering` is true, the count, the ids and the
 * binding all read `filteredApps` instead of `apps`. `filterEnabled` only decides whether the row
 * views are enabled.
 */
package adapter;

import android.annotation.SuppressLint;
import android.content.pm.PackageManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.evnoren.syna.R;
import com.evnoren.syna.data.DbManager;
import com.evnoren.syna.model.AppsModel;
import com.evnoren.syna.ui.activity.AppManagerActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@SuppressLint("NotifyDataSetChanged")
public final class AppsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements AppsModel.Dao {

    /**
     * Used to inflate rows and to reach the PackageManager that supplies app icons.
     */
    public final AppManagerActivity activity;
    public final AppsModel.Dao dao;
    public boolean filterEnabled;
    public boolean filtering;
    /**
     * Read from the dao once in the constructor; in this class it changes only through insert,
     * delete and sort.
     */
    public final List<AppsModel> apps;
    /**
     * Raw list, cast to AppsModel on each read; it stands in for `apps` whenever `filtering` is
     * true.
     */
    public ArrayList filteredApps;

    public AppsAdapter(AppManagerActivity activity) {
        // Stable ids are each app's database id, so two rows must never share an id.
        setHasStableIds(true);
        this.activity = activity;
        dao = DbManager.getInstance(activity).appsDao();
        apps = dao.getAll();
        filteredApps = new ArrayList();
    }

    @NonNull
    @Override
    public List<AppsModel> getAll() {
        // Returns a fresh list from the dao, not the adapter's `apps` list.
        return dao.getAll();
    }

    @Override
    public void delete(AppsModel app) {
        dao.delete(app);
        apps.remove(app);
    }

    @Override
    public void update(AppsModel app) {
        dao.update(app);
    }

    @Override
    public long insert(AppsModel app) {
        // The id the dao returns is stored on the model before the model joins `apps`, so
        // getItemId already sees the row id.
        app.id = dao.insert(app);
        apps.add(app);
        return app.id;
    }

    @Override
    public int getItemCount() {
        return filtering ? filteredApps.size() : apps.size();
    }

    @Override
    public long getItemId(int position) {
        // Reads the same list as getItemCount and onBindViewHolder, so a position means the same
        // app in all three.
        var app = filtering ? (AppsModel) filteredApps.get(position) : apps.get(position);
        return app.id;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        var vh = (AppViewHolder) holder;
        if (filtering) {
            vh.bind((AppsModel) filteredApps.get(position));
        } else {
            vh.bind(apps.get(position));
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        var view = LayoutInflater.from(activity).inflate(R.layout.b7, parent, false);
        return new AppViewHolder(view);
    }

    @Override
    public void onViewRecycled(@NonNull RecyclerView.ViewHolder holder) {
        var vh = (AppViewHolder) holder;
        View icon = vh.icon;
        // Cancels any pending icon load and clears the image, so a reused row shows no stale icon.
        // It also drops the listeners that still refer to the previously bound app.
        com.bumptech.glide.Glide.with(icon.getContext()).clear(icon);
        vh.enabledSwitch.setOnCheckedChangeListener(null);
        vh.itemView.setOnClickListener(null);
    }

    /**
     * Sorts only `apps`, in place, with the comparator chosen by id. An unknown id leaves the
     * order as it is but still rebinds every row, and `filteredApps` keeps its own order.
     */
    public void sort(int id) {
        if (id == R.id.u17) {
            Collections.sort(apps, new AppsByNameComparator());
        } else if (id == R.id.a17) {
            Collections.sort(apps, new AppsByIdComparator());
        } else if (id == R.id.f17) {
            Collections.sort(apps, new SelectedFirstComparator());
        }
        notifyDataSetChanged();
    }

    public final class AppViewHolder extends RecyclerView.ViewHolder {

        public final ImageView icon;
        public final TextView nameText;
        public final TextView packageText;
        @SuppressLint("UseSwitchCompatOrMaterialCode")
        public final Switch enabledSwitch;
        public final AppsAdapter adapter = AppsAdapter.this;

        public AppViewHolder(@NonNull View v) {
            super(v);
            icon = v.findViewById(R.id.e54);
            nameText = v.findViewById(R.id.d109);
            packageText = v.findViewById(R.id.f78);
            enabledSwitch = v.findViewById(R.id.c104);
        }

        public void bind(@NonNull AppsModel app) {
            // If the package is not installed, getApplicationIcon throws, the trace is printed and
            // no icon is loaded. The name, package and switch are still bound.
            try {
                var context = icon.getContext();
                var pm = AppsAdapter.this.activity.getPackageManager();
                var appIcon = pm.getApplicationIcon(app.getPackageName());
                com.bumptech.glide.Glide.with(context)
                        .load(appIcon).centerCrop().diskCacheStrategy(DiskCacheStrategy.ALL).into(icon);
            } catch (PackageManager.NameNotFoundException exc) {
                exc.printStackTrace();
            }

            this.nameText.setText(app.getAppName());
            this.packageText.setText(app.getPackageName());

            // Listeners are attached before setChecked, so the state set below also reaches the
            // new AppCheckedChangeListener.
            this.enabledSwitch.setOnCheckedChangeListener(new AppCheckedChangeListener(this, app));
            this.itemView.setOnClickListener(new SwitchToggleListener(this));
            this.enabledSwitch.setChecked(app.isSelected());

            // Every view in the row is enabled only while `filterEnabled` is true.
            this.itemView.setEnabled(AppsAdapter.this.filterEnabled);
            this.icon.setEnabled(AppsAdapter.this.filterEnabled);
            this.nameText.setEnabled(AppsAdapter.this.filterEnabled);
            this.packageText.setEnabled(AppsAdapter.this.filterEnabled);
            enabledSwitch.setEnabled(AppsAdapter.this.filterEnabled);
        }
    }

}
