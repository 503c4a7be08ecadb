/*
 * Shows the server groups from the database as chips and keeps one selected group in
 * `selectedGroup`, saving its id under "group_selected_id". It also runs the add, edit and remove
 * dialogs. The list always comes from the group table: refreshThen re-reads all groups and submits
 * them to ListAdapter, which diffs them by id and contents and can run an action once the new list
 * is in place. While `pendingTask` is set and not done, chip taps, long presses, close taps and
 * showEditDialog do nothing.
 */
package adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.ListAdapter;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.chip.Chip;
import com.google.android.material.divider.MaterialDivider;
import com.google.android.material.textfield.TextInputEditText;
import com.evnoren.syna.R;
import com.evnoren.syna.data.DbManager;
import com.evnoren.syna.data.SettingsStore;
import com.evnoren.syna.model.ServerGroupModel;
import com.evnoren.syna.model.V2RayModel;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Future;

import androidx.appcompat.widget.TooltipCompat;

public final class ServerGroupAdapter extends ListAdapter<ServerGroupModel, RecyclerView.ViewHolder> {

    public final DbManager db;
    /**
     * Holds the selected group, or null for none; bind compares each chip to it by id. setValue
     * must run on the main thread.
     */
    public final androidx.lifecycle.MutableLiveData<ServerGroupModel> selectedGroup;
    /**
     * Set from outside; isIdle treats null or a finished task as idle.
     */
    public Future<?> pendingTask;
    /**
     * Kept only while attached, so selectGroup can scroll to the new selection.
     */
    public RecyclerView recyclerView;

    public static final ServerGroupAdapter.GroupDiffCallback DIFF_CALLBACK = new ServerGroupAdapter.GroupDiffCallback();

    public ServerGroupAdapter(@NonNull Context context) {
        super(DIFF_CALLBACK);
        selectedGroup = new androidx.lifecycle.MutableLiveData<>();
        // Stable ids are the group ids, the same key GroupDiffCallback uses to match items.
        setHasStableIds(true);
        db = DbManager.getInstance(context);
        submitList(db.serverGroupDao().getAll());
    }

    @SuppressLint("NotifyDataSetChanged")
    public void selectGroup(@Nullable ServerGroupModel group) {
        // Both indexes use equals on the current list; null or a group not in the list gives -1.
        var oldIndex = getCurrentList().indexOf(selectedGroup.getValue());
        var newIndex = getCurrentList().indexOf(group);
        selectedGroup.setValue(group);
        // With both rows found, only those rows rebind, and only once when they are the same row:
        // old 2 and new 5 rebind rows 2 and 5. If either row is missing, for example on the first
        // selection or when clearing it, every row rebinds.
        if (oldIndex != -1 && newIndex != -1) {
            notifyItemChanged(oldIndex);
            if (oldIndex != newIndex) {
                notifyItemChanged(newIndex);
            }
        } else {
            notifyDataSetChanged();
        }
        if (group != null) {
            SettingsStore.getInstance().preferences.putLong("group_selected_id", group.id);
            var rv = recyclerView;
            // Scrolls only when the group is in the current list.
            if (rv != null && newIndex != -1) {
                rv.smoothScrollToPosition(newIndex);
            }
        } else {
            // -1 is saved when the selection is cleared.
            SettingsStore.getInstance().preferences.putLong("group_selected_id", -1L);
        }
    }


    /**
     * A null group opens the dialog in add mode; a non-null group fills the fields and that same
     * object is edited. Nothing opens while a pending task runs.
     */
    public void showEditDialog(@NonNull Context context, @Nullable ServerGroupModel group) {
        if (!isIdle()) {
            return;
        }
        var dialog = new androidx.appcompat.app.AlertDialog.Builder(context).create();
        if (group != null) {
            dialog.setTitle("Edit Config Group");
        } else {
            dialog.setTitle("Add Config Group");
        }
        var v = LayoutInflater.from(context).inflate(R.layout.f7, null);
        var nameInput = (TextInputEditText) v.findViewById(R.id.u48);
        var urlInput = (TextInputEditText) v.findViewById(R.id.f48);
        var configCountView = (TextView) v.findViewById(R.id.c49);
        var fetchLayout = (LinearLayout) v.findViewById(R.id.e48);
        var hintText = (TextView) v.findViewById(R.id.d49);
        var lastFetchView = (TextView) v.findViewById(R.id.e49);
        var divider = (MaterialDivider) v.findViewById(R.id.d48);
        dialog.setView(v);

        if (group != null) {
            nameInput.setText(group.getName());
            urlInput.setText(group.getUrl());
            var configCount = db.v2RayDao().countByGroup(group.id);
            // For example, 3 stored configs show "3 config".
            configCountView.setText(configCount + " config");

            var lastFetchTime = group.getLastFetchTime();
            if (lastFetchTime > 0) {
                // Relative text such as "5 minutes ago" with one-second resolution, plus a tooltip
                // with the exact time. A time of zero or less hides the whole last-fetch row
                // instead.
                lastFetchView.setText(DateUtils.getRelativeTimeSpanString(lastFetchTime, System.currentTimeMillis(), 1000L));
                TooltipCompat.setTooltipText(lastFetchView, "Last fetch: " + new SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.ENGLISH).format(lastFetchTime));
            } else {
                //noinspection ConstantConditions
                ((LinearLayout) lastFetchView.getParent()).setVisibility(View.GONE);
            }
            // The config count and fetch rows appear only when editing.
            fetchLayout.setVisibility(View.VISIBLE);
            divider.setVisibility(View.VISIBLE);
        }

        dialog.setOnShowListener(new DialogShowListener(nameInput, urlInput, hintText));

        // On dismiss, this removes the URL focus listener that DialogShowListener set on show.
        dialog.setOnDismissListener(new DialogDismissListener(urlInput));

        // The done button's real handler is
        // attached after show() and calls dismiss() only on success, so invalid input keeps the
        // dialog open.
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, "done", new NoOpDialogClickListener());
        dialog.setButton(DialogInterface.BUTTON_NEUTRAL, "cancel", new NoOpDialogCancelListener());

        dialog.show();

        // AlertDialog creates its buttons during show(), so getButton only works from here on.
        // This View listener replaces the dialog's own handler, so the button no longer closes the
        // dialog by itself.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(@NonNull View v) {
                // Both fields are trimmed; a blank name sets an error and keeps the dialog open.
                var name = nameInput.getText().toString().trim();
                var url = urlInput.getText().toString().trim();

                if (TextUtils.isEmpty(name)) {
                    nameInput.setError("Invalid value");
                    return;
                }
                // An empty URL is allowed. A non-empty one needs a scheme exactly equal to "http"
                // or "https". Text with no scheme, or with an "ftp" scheme, shows "Invalid
                // url/link format" and keeps the dialog open.
                if (!TextUtils.isEmpty(url)) {
                    // check if valid
                    try {
                        var addr = Uri.parse(url);
                        if (addr.getScheme() == null) {
                            throw new Exception("Invalid url/link format");
                        } else if (!(addr.getScheme().equals("https")
                                || addr.getScheme().equals("http"))) {
                            throw new Exception("Invalid url/link format");
                        }
                    } catch (Exception exc) {
                        urlInput.setError(exc.getMessage());
                        return;
                    }
                }

                if (group != null) {
                    // edit
                    group.setName(name);
                    group.setUrl(url);
                    db.serverGroupDao().update(group);
                    // Selection runs only after the re-read list is committed, so its indexOf
                    // works on the new list.
                    refreshThen(new Runnable() {
                        @Override
                        public void run() {
                            selectGroup(group);
                        }
                    });
                } else {
                    // add new
                    var newGroup = new ServerGroupModel(name, url);
                    db.serverGroupDao().insert(newGroup);
                    refreshThen(new Runnable() {
                        @Override
                        public void run() {
                            // Selects whatever getLast returns, read after the new list is
                            // committed.
                            selectGroup(db.serverGroupDao().getLast());
                        }
                    });
                }

                // Runs right away for both add and edit; the selection above happens later, once
                // the list commit finishes.
                dialog.dismiss();
            }
        });

    }

    public boolean isIdle() {
        // Idle when no task was set, or when the last one has completed, been cancelled or failed.
        return pendingTask == null || pendingTask.isDone();
    }

    @Override
    public long getItemId(int position) {
        return getItem(position).id;
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((GroupHolder) holder).bind(getItem(position));
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        var context = parent.getContext();
        var view = LayoutInflater.from(context).inflate(R.layout.e27, parent, false);
        return new GroupHolder(view);
    }

    @Override
    public void onDetachedFromRecyclerView(@NonNull RecyclerView rv) {
        this.recyclerView = null;
    }

    @Override
    public void onViewRecycled(@NonNull RecyclerView.ViewHolder holder) {
    }

    public void assignToSelectedGroup(@NonNull V2RayModel config) {
        var group = getSelectedGroup();
        if (group == null) {
            return;
        }
        db.v2RayDao().addToGroup(config, group.id);
    }

    @Nullable
    public V2RayModel findSelectedGroupConfig() {
        var group = getSelectedGroup();
        if (group == null) {
            return null;
        }
        return db.v2RayDao().getLastByGroup(group.id);
    }

    @Nullable
    public ServerGroupModel getSelectedGroup() {
        return selectedGroup.getValue();
    }

    @Nullable
    public List queryConfigs(int id, long groupId) {
        // Picks the dao query by id: 0 or R.id.c17 uses getByGroup, R.id.e17 uses
        // getByGroupSortedByName and R.id.d17 uses getByGroupSortedByLatency. Any other id returns
        // null.
        if (id == R.id.c17 || id == 0) {
            return db.v2RayDao().getByGroup(groupId);
        }
        if (id == R.id.e17) {
            return db.v2RayDao().getByGroupSortedByName(groupId);
        }
        if (id == R.id.d17) {
            return db.v2RayDao().getByGroupSortedByLatency(groupId);
        }
        return null;
    }

    public void refreshThen(@Nullable Runnable action) {
        // Reads all groups again on the calling thread and submits them. ListAdapter runs `action`
        // once the list is committed; null means no follow-up.
        submitList(db.serverGroupDao().getAll(), action);
    }

    public final class GroupHolder extends RecyclerView.ViewHolder {

        public final Chip chip;
        /**
         * Null until the first bind; the click handlers read it at click time, so they act on the
         * group bound last.
         */
        @Nullable
        public ServerGroupModel group;

        public GroupHolder(@NonNull View v) {
            super(v);
            chip = v.findViewById(R.id.c48);

            chip.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Taps are ignored while a pending task runs. Tapping the already-selected
                    // group rebinds just its row and saves the id again.
                    if (getAdapter().isIdle()) {
                        getAdapter().selectGroup(group);
                    }
                }
            });

            chip.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    var adapter = getAdapter();
                    if (adapter.isIdle() && !group.isLocked()) {
                        // The local `group` shadows the field and is a fresh copy from the
                        // database, so the dialog edits the stored row. If that row is gone,
                        // nothing opens.
                        var group = db.serverGroupDao().getById(GroupHolder.this.group.id);
                        if (group == null) {
                            return true;
                        }
                        showEditDialog(v.getContext(), group);
                    }

                    // The long press is consumed in every case, so no plain click follows it.
                    return true;
                }
            });

            chip.setOnCloseIconClickListener(new View.OnClickListener() {
                @Override
                public void onClick(@NonNull View v) {
                    var adapter = getAdapter();
                    if (adapter.isIdle()) {
                        var context = v.getContext();
                        var dialog = new androidx.appcompat.app.AlertDialog.Builder(context).create();
                        dialog.setTitle("Remove Group");
                        dialog.setMessage("Are you sure want to remove this group?");

                        // The "yes" button gets no dialog listener here. After show(), its View
                        // click listener is set to a ServerGroupRemoveListener holding this
                        // adapter, the bound group and the dialog.
                        dialog.setButton(DialogInterface.BUTTON_POSITIVE, "yes", (DialogInterface.OnClickListener) null);
                        // The "no" button only closes the dialog.
                        dialog.setButton(DialogInterface.BUTTON_NEUTRAL, "no", new NoOpDialogCancelListener());

                        dialog.show();

                        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new ServerGroupRemoveListener(adapter, group, dialog));

                    }
                }
            });
        }

        final ServerGroupAdapter getAdapter() {
            return ServerGroupAdapter.this;
        }

        public void bind(@NonNull ServerGroupModel group) {
            var selected = selectedGroup;
            this.group = group;
            chip.setText(group.getName());
            // The chip icon shows only for groups with a non-empty URL.
            if (!TextUtils.isEmpty(group.getUrl())) {
                chip.setChipIconVisible(true);
            } else {
                chip.setChipIconVisible(false);
            }

            // Selection is matched by id, not by equals. Only the selected chip can show a close
            // icon, and only when its group is unlocked.
            if (selected.getValue() != null && selected.getValue().id == group.id) {
                // locked cannot be removed
                chip.setCloseIconVisible(!group.isLocked());
                chip.setSelected(true);
            } else {
                chip.setCloseIconVisible(false);
                chip.setSelected(false);
            }
        }


    }

    /**
     * `areContentsTheSame` compares whole groups with equals, `areItemsTheSame` compares only their ids.
     */
    public static final class GroupDiffCallback extends DiffUtil.ItemCallback {

        GroupDiffCallback() {

        }

        @Override
        public boolean areContentsTheSame(@NonNull Object oldItem, @NonNull Object newItem) {
            // A group whose id matches but which is not equal is rebound in place rather than
            // removed and re-added.
            return ((ServerGroupModel) oldItem).equals((ServerGroupModel) newItem);
        }

        @Override
        public boolean areItemsTheSame(@NonNull Object oldItem, @NonNull Object newItem) {
            final var oldGroup = (ServerGroupModel) oldItem;
            final var newGroup = (ServerGroupModel) newItem;
            return oldGroup.id == newGroup.id;
        }

    }

}
