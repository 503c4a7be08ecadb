package adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.evnoren.syna.R;
import com.evnoren.syna.data.SettingsStore;
import com.evnoren.syna.model.JsonIgnoreStrategy;
import com.evnoren.syna.model.SshModel;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.tencent.mmkv.MMKV;

import adapter.ProxyCountListener;
import util.ToastHelper;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The SSH profiles of SSHProfileActivity, kept as one JSON list in the settings store. A tap
 * makes a profile the one in use (lastPosition, which the activity saves under "number"), a long
 * press edits it while the service is stopped, the check box marks it for delete and copy.
 */
public final class SshAdapter extends RecyclerView.Adapter<SshAdapter.Holder> {
    public static int lastPosition = -1;
    public final Context context;
    public final ArrayList<SshModel> items = new ArrayList<>();
    public final MMKV store = SettingsStore.getInstance().preferences;
    public final Gson gson = new GsonBuilder().setExclusionStrategies(new JsonIgnoreStrategy()).create();
    public ProxyCountListener countListener;
    public OnValueChangedListener valueListener;
    public boolean serviceStopped = true;

    public SshAdapter(Activity activity) {
        context = activity;
        lastPosition = store.getInt("number", -1);
    }

    public void refresh() {
        items.clear();
        items.addAll(Arrays.asList(gson.fromJson(store.getString("ssh_profiles", "[]"), SshModel[].class)));
        notifyDataSetChanged();
    }

    /**
     * Stores the list, redraws it and reports the selection count.
     */
    public void save() {
        store.putString("ssh_profiles", gson.toJson(items)).apply();
        notifyDataSetChanged();
        if (countListener != null) {
            countListener.onCountChanged(getSelectedCount());
        }
    }

    /**
     * Adds one profile per line that SshModel accepts; returns how many were added.
     */
    public int importLinks(String text) {
        int added = 0;
        for (String line : text.split("\n")) {
            try {
                if (!line.trim().isEmpty()) {
                    items.add(new SshModel(line.trim()));
                    added++;
                }
            } catch (Exception ignored) {
            }
        }
        save();
        return added;
    }

    public int getSelectedCount() {
        int count = 0;
        for (SshModel model : items) {
            if (model.isSelected()) {
                count++;
            }
        }
        return count;
    }

    /**
     * Selects every profile, or clears the selection.
     */
    public void setSelectionMode(boolean selected) {
        for (SshModel model : items) {
            model.setSelected(selected);
        }
        save();
    }

    /**
     * Removes the selected profiles; the profile in use keeps its place in the shorter list, or
     * none is in use when it was removed.
     */
    public void deleteSelected() {
        ArrayList<SshModel> kept = new ArrayList<>();
        int position = -1;
        for (int i = 0; i < items.size(); i++) {
            if (!items.get(i).isSelected()) {
                if (i == lastPosition) {
                    position = kept.size();
                }
                kept.add(items.get(i));
            }
        }
        items.clear();
        items.addAll(kept);
        lastPosition = position;
        save();
    }

    /**
     * Edits a profile as its link; a null model adds one.
     */
    public void showEditor(Context ctx, SshModel model) {
        EditText input = new EditText(ctx);
        try {
            input.setText(model == null ? "" : model.toLink(false));
        } catch (Exception ignored) {
        }
        new AlertDialog.Builder(ctx)
                .setTitle(ctx.getString(model == null ? R.string.add_config : R.string.edit_config, "SSH"))
                .setView(input)
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    try {
                        SshModel edited = new SshModel(input.getText().toString().trim());
                        int position = -1;
                        for (int i = 0; i < items.size(); i++) {
                            if (items.get(i) == model) {
                                position = i;
                            }
                        }
                        if (position < 0) {
                            items.add(edited);
                        } else {
                            items.set(position, edited);
                        }
                        save();
                        if (position == lastPosition && position >= 0 && valueListener != null) {
                            valueListener.onValueChanged(true);
                        }
                    } catch (Exception e) {
                        ToastHelper.show(ctx, ctx.getString(R.string.fail_process_config));
                    }
                })
                .show();
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.e7, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        SshModel model = items.get(position);
        holder.name.setText(TextUtils.isEmpty(model.getRemarks()) ? model.getHost() + ":" + model.getPort() : model.getRemarks());
        holder.name.setTypeface(null, position == lastPosition ? Typeface.BOLD : Typeface.NORMAL);
        holder.check.setChecked(model.isSelected());
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public final class Holder extends RecyclerView.ViewHolder {
        public final TextView name;
        public final CheckBox check;

        public Holder(View view) {
            super(view);
            name = view.findViewById(R.id.u59);
            check = view.findViewById(R.id.e59);
            check.setOnClickListener(v -> {
                items.get(getBindingAdapterPosition()).setSelected(check.isChecked());
                save();
            });
            view.setOnClickListener(v -> {
                lastPosition = getBindingAdapterPosition();
                notifyDataSetChanged();
                if (valueListener != null) {
                    valueListener.onValueChanged(true);
                }
            });
            view.setOnLongClickListener(v -> {
                SshModel model = items.get(getBindingAdapterPosition());
                if (serviceStopped && !model.isLocked()) {
                    showEditor(context, model);
                }
                return true;
            });
        }
    }
}
