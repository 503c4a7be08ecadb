/*
 * Shows the proxy configs of the selected server group as list or grid rows and handles single
 * selection, multi-selection, drag reordering, editing, exporting, sharing and importing. Changes
 * of the selected group go to a ServerGroupObserver, and reloadProfiles() queries the stored
 * configs and submits them. onCurrentListChanged() then toggles the empty view and, on the first
 * list only, restores the stored selection. selectedItems and selected are read by every holder on
 * each bind, so the methods here that change them also rebind rows. Edit and export requests leave
 * as Intents through intentLauncher or the activity's launch handler.
 */
package adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.PopupMenu;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.graphics.ColorUtils;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.Transformations;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ListAdapter;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.Gson;
import com.l4digital.fastscroll.FastScroller;
import com.evnoren.syna.MainActivity;
import com.evnoren.syna.R;
import com.evnoren.syna.data.MainJSON;
import com.evnoren.syna.data.SettingsStore;
import com.evnoren.syna.model.ServerGroupModel;
import com.evnoren.syna.model.Ssh2Model;
import com.evnoren.syna.model.SshModel;
import com.evnoren.syna.model.V2RayModel;
import com.evnoren.syna.service.ServiceConnector;
import com.evnoren.syna.ui.activity.DnsSshSettingsActivity;
import com.evnoren.syna.ui.activity.HysteriaSettingsActivity;
import com.evnoren.syna.ui.activity.SaveActivity;
import com.evnoren.syna.ui.activity.SaveCommonActivity;
import com.evnoren.syna.ui.activity.ShadowsocksSettingsActivity;
import com.evnoren.syna.ui.activity.ShadowsocksrSettingsActivity;
import com.evnoren.syna.ui.activity.SocksSettingsActivity;
import com.evnoren.syna.ui.activity.SshSettingsActivity;
import com.evnoren.syna.ui.activity.TextEditorActivity;
import com.evnoren.syna.ui.activity.TrojanSettingsActivity;
import com.evnoren.syna.ui.activity.ViewHolderClickListener;
import com.evnoren.syna.ui.activity.VlessSettingsActivity;
import com.evnoren.syna.ui.activity.VmessSettingsActivity;
import com.evnoren.syna.ui.activity.WireguardActivity;
import com.evnoren.syna.ui.dialog.ResponseDialog;

import ads.DeviceUtils;
import app.servers.FragmentHolder;
import app.servers.IntentRequest;
import app.servers.ServersFragment;
import app.share.QrShareDialog;
import binding.EmptyStateBinding;
import host.SelectionHost;
import ping.PingManager;
import task.GroupUpdateTask;
import util.ToastHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import zalvatro.Zalvatro;

/**
 * getItemId() returns the model id with stable ids on, so each model in a submitted list needs a
 * distinct id; getSectionText() supplies the fast scroller's labels.
 */
public final class ProfileAdapter extends ListAdapter<V2RayModel, RecyclerView.ViewHolder> implements FastScroller.SectionIndexer {
    /**
     * Item comparison: areContentsTheSame() compares whole models with equals, areItemsTheSame() compares only the id field.
     */
    public static final DiffUtil.ItemCallback<V2RayModel> DIFF_CALLBACK = new DiffUtil.ItemCallback<V2RayModel>() {
        @Override
        public boolean areContentsTheSame(@NonNull V2RayModel oldItem, @NonNull V2RayModel newItem) {
            return oldItem.equals(newItem);
        }

        @Override
        public boolean areItemsTheSame(@NonNull V2RayModel oldItem, @NonNull V2RayModel newItem) {
            // Two models with the same id but changed fields match here and differ in areContentsTheSame().
            return oldItem.id == newItem.id;
        }
    };
    /**
     * Models in the multi-selection, matched with equals() by contains() and remove(). A non-empty
     * list disables the row buttons and blocks long-press selection and drags.
     */
    public final ArrayList selectedItems = new ArrayList<>();
    /**
     * The single active config, marked by the radio button and matched by id in bind(); its id is
     * stored under profile_selected_id.
     */
    public V2RayModel selected;
    /**
     * While null, onSelectionChanged() does nothing; its fragment is cast to ServersFragment.
     */
    public SelectionHost host;
    /**
     * updateState() returns at once while this is null.
     */
    public EmptyStateBinding binding;
    public FragmentHolder fragmentHolder;
    /**
     * Receives the edit and add intents; while null, openSettings() builds the intent but sends
     * nothing.
     */
    public ResultCallback<Intent> intentLauncher;
    public final ServerGroupAdapter groupAdapter;
    public RecyclerView recyclerView;
    public ReorderTouchHelper touchHelper;
    /**
     * Read on every bind: it sets each row's enabled state and whether delete is offered in both
     * row types.
     */
    public boolean enabled = true;
    /**
     * Passed unchanged to queryConfigs() on each reload.
     */
    public int sortOrder = 0;
    /**
     * False only until the first list change, so only that change reselects the stored config.
     */
    public boolean refreshRequested = false;
    public final PingManager pingManager;

    public ProfileAdapter(@NonNull LifecycleOwner owner, @NonNull ServerGroupAdapter groupAdapter) {
        super(DIFF_CALLBACK);
        this.groupAdapter = groupAdapter;
        // Stable ids keep row views and animations tied to the model id from getItemId() across
        // list submissions.
        setHasStableIds(true);
        pingManager = new PingManager(this);

        // Forward changes of the group live data, each distinct value once, to the observer
        Transformations.distinctUntilChanged(groupAdapter.selectedGroup).observe(owner, new ServerGroupObserver(this));
    }

    /**
     * With no selected group, a null list is passed to submitList() together with cb. The current sortOrder
     * field is forwarded to queryConfigs.
     */
    public void reloadProfiles(Runnable cb) {
        ServerGroupModel groupModel = groupAdapter.getSelectedGroup();
        final int sortOrder = this.sortOrder;
        List<V2RayModel> list = groupModel == null ? null : groupAdapter.queryConfigs(sortOrder, groupModel.id);
        // submitList() diffs against the current list with DIFF_CALLBACK; cb runs once the new
        // list is committed, which is why selection and scroll restores are passed in as cb.
        submitList(list, cb);
    }

    public void selectAll(boolean selectAll) {
        // Clearing first makes selectAll(false) an empty selection and selectAll(true) exactly the
        // current list, with no duplicates.
        selectedItems.clear();
        if (selectAll) {
            final List<V2RayModel> items = getCurrentList();
            selectedItems.addAll(items);
        }
        // Every row may change its highlight and button state, so all rows are rebound before the
        // title, menu and FAB are updated.
        notifyDataSetChanged();
        onSelectionChanged();
    }

    public void setSelectedModel(V2RayModel item, boolean smooth) {
        // Both positions are looked up before selected is replaced, so the old row can be redrawn
        // unchecked. Example: moving from position 3 to 5 rebinds rows 3 and 5; choosing position
        // 3 again rebinds only row 3.
        int oldPos = getCurrentList().indexOf(selected);
        int newPos = getCurrentList().indexOf(item);
        selected = item;
        // indexOf gives -1 for a null item or for one not in the list. In that case the
        // per-position notifyItemChanged() calls cannot be used and notifyDataSetChanged() is called instead.
        if (newPos == -1 || oldPos == -1) {
            notifyDataSetChanged();
        } else {
            notifyItemChanged(oldPos);
            if (oldPos != newPos) {
                notifyItemChanged(newPos);
            }
        }
        if (item != null) {
            // The stored id is read back by updateState(2) on the first list change to restore the
            // selection.
            SettingsStore.getInstance().preferences.putLong("profile_selected_id", item.id);
            if (smooth && recyclerView != null && newPos != -1) {
                // Scrolls only when asked, while attached, and when the item is in the current
                // list.
                recyclerView.smoothScrollToPosition(newPos);
            }
        } else {
            // -1 marks no selection; it is also the default updateState(2) reads when nothing is
            // stored.
            SettingsStore.getInstance().preferences.putLong("profile_selected_id", -1L);
        }
    }

    @Override
    public long getItemId(int position) {
        // Must agree with DIFF_CALLBACK.areItemsTheSame(), which also compares id.
        return getItem(position).id;
    }

    /**
     * The fast scroller's bubble: the first letter of the row's remarks.
     */
    @Override
    public CharSequence getSectionText(int position) {
        String remarks = getItem(position).getRemarks();
        // Example: remarks "alpha" give "A"; null or empty remarks give an empty label.
        return TextUtils.isEmpty(remarks) ? "" : remarks.substring(0, 1).toUpperCase();
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        // Kept for onCreateViewHolder(), smooth scrolling and error toasts; cleared again on
        // detach.
        this.recyclerView = recyclerView;
        // Drag callbacks are created per attached RecyclerView and released again in onDetachedFromRecyclerView().
        ReorderTouchHelper.DragCallbacks dragCallbacks = new ReorderTouchHelper.DragCallbacks() {

            // Tints the row being dragged; the existing-tint check skips rebuilding the tint on
            // repeated activation. Alpha 50 of 255 makes the theme color about 20 percent opaque
            // over the background.
            public static void highlight(@NonNull RecyclerView.ViewHolder holder, boolean active) {
                final View itemView = holder.itemView;
                if (active) {
                    if (itemView.getBackgroundTintList() == null) {
                        int baseColor = DeviceUtils.resolveThemeColor(itemView.getContext(), R.attr.f35);
                        int translucent = ColorUtils.setAlphaComponent(baseColor, 50);
                        ColorStateList colorStateList = ColorStateList.valueOf(translucent);
                        itemView.setBackgroundTintList(colorStateList);
                        itemView.setBackgroundTintMode(PorterDuff.Mode.SRC_ATOP);
                    }
                } else {
                    // Clearing the tint list brings back the normal background.
                    itemView.setBackgroundTintList(null);
                }
            }

            // Holder picked up by the current drag, or null between drags.
            public RecyclerView.ViewHolder draggedHolder;
            public Parcelable savedState;

            @Override
            public void onItemSelected(RecyclerView.ViewHolder viewHolder) {
                RecyclerView.ViewHolder previousHolder = this.draggedHolder;
                // Only one row is highlighted at a time: the previous holder loses its tint before
                // the new one gains it.
                if (previousHolder != null) {
                    highlight(previousHolder, false);
                }
                this.draggedHolder = viewHolder;
                highlight(viewHolder, true);
            }

            @Override
            public void onItemClear(@NonNull RecyclerView rv, RecyclerView.ViewHolder targetHolder) {
                // Swaps the dropped item with the target in the stored order and in the shown list
                RecyclerView.ViewHolder draggedHolder = this.draggedHolder;
                // A drop with no earlier onItemSelected() has nothing to move.
                if (draggedHolder == null) {
                    return;
                }

                highlight(draggedHolder, false);
                RecyclerView.LayoutManager layoutManager = rv.getLayoutManager();

                // keep the layout state to restore it after the list update
                savedState = null;
                if (layoutManager != null) {
                    // Saved before submitList() so the callback can put the scroll position back
                    // after the list changes.
                    savedState = layoutManager.onSaveInstanceState();
                }
                final RecyclerView.ViewHolder lastDragged = this.draggedHolder;

                // Restores the scroll position once the swapped list is shown.
                final Parcelable state = savedState;
                final Runnable callback = () -> {
                    if (layoutManager != null) {
                        layoutManager.onRestoreInstanceState(state);
                    }
                };

                if (targetHolder != null && lastDragged != null) {
                    // Positions at drop time index into a copy, because the list from
                    // getCurrentList() cannot be modified.
                    int targetPos = targetHolder.getAbsoluteAdapterPosition();
                    int draggedPos = lastDragged.getAbsoluteAdapterPosition();
                    List<V2RayModel> tmpList = new ArrayList<>(getCurrentList());
                    V2RayModel targetItem = tmpList.get(targetPos);
                    V2RayModel draggedItem = tmpList.get(draggedPos);

                    // When both models report position -1 nothing is swapped: a toast is shown and
                    // the drag state is cleared.
                    if (targetItem.getPosition() == -1L && draggedItem.getPosition() == -1L) {
                        ToastHelper.show(targetHolder.itemView.getContext(), "need to clear & re add all configs or refresh if use sub");
                        this.draggedHolder = null;
                        return;
                    }

                    // update the stored models.
                    groupAdapter.db.v2RayDao().swapOrder(targetItem, draggedItem);

                    // Example: dropping the item at 4 onto the one at 1 swaps entries 1 and 4 in
                    // the copy; submitting it lets DiffUtil animate the move, and callback then
                    // restores the saved layout state.
                    Collections.swap(tmpList, targetPos, draggedPos);
                    ProfileAdapter.this.submitList(tmpList, callback);
                }
                // Reached after a drop with or without a target, so the next drag starts with no
                // holder.
                this.draggedHolder = null;
            }
        };
        // A new helper on each attach; onDetachedFromRecyclerView() releases it, which also stops
        // onPressMoved() from starting drags.
        touchHelper = new ReorderTouchHelper(dragCallbacks);
        touchHelper.attachToRecyclerView(recyclerView);
    }

    @Override
    public void onDetachedFromRecyclerView(@NonNull RecyclerView rv) {
        // Dropping the helper and the view reference keeps the adapter from holding a detached
        // RecyclerView.
        if (touchHelper != null) {
            touchHelper.attachToRecyclerView(null);
            touchHelper = null;
        }
        recyclerView = null;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Every holder made by onCreateViewHolder() is a ProfileViewHolder subclass, so the cast
        // holds; a null item leaves the row as it was.
        ProfileViewHolder vh = (ProfileViewHolder) holder;
        V2RayModel model = getItem(position);
        if (model == null) {
            return;
        }
        vh.bind(model);
    }

    /**
     * recyclerView must already be set by onAttachedToRecyclerView(). The holder type follows the layout manager in use
     * when the row is created.
     */
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Grid layouts get GridViewHolder with its popup menu; any other layout manager gets
        // ListViewHolder with inline buttons. The type is fixed per holder at creation.
        if (recyclerView.getLayoutManager() instanceof GridLayoutManager) {
            return new GridViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.d27, parent, false));
        }
        return new ListViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.c27, parent, false));
    }

    @Override
    public void onViewRecycled(@NonNull RecyclerView.ViewHolder holder) {
        ProfileViewHolder vh = (ProfileViewHolder) holder;
        // Lets the holder drop the menus and menu listeners it created, so they don't outlive the
        // row's binding.
        vh.recycle();
    }

    @Override
    public void onCurrentListChanged(@NonNull List<V2RayModel> previousList, @NonNull List<V2RayModel> currentList) {
        // Example: the first list after construction gives state 2, which restores and scrolls to
        // the stored config; every later list gives state 0, which only toggles the empty view.
        int state = 0;
        if (!refreshRequested) {
            refreshRequested = true;
            state = 2;
        }
        updateState(state);
    }

    // Updates the UI state (state): 0 idle, 2 reselect the stored config, 3 refreshing, 4 refresh done
    public void updateState(int state) {
        if (binding == null) {
            return;
        }
        View empty = binding.emptyView;
        // The cast requires the binding's fragment to be a ServersFragment.
        ServersFragment fragment = (ServersFragment) binding.fragment;
        switch (state) {
            case 2 -> {
                ServerGroupAdapter groupAdapter = fragment.groupAdapter;
                // Reads the id saved by setSelectedModel(), -1 when none; setSelectedModel() also
                // accepts a null model and then rebinds all rows.
                long id = SettingsStore.getInstance().preferences.getLong("profile_selected_id", -1L);
                V2RayModel model = groupAdapter.db.v2RayDao().getById(id);
                fragment.profileAdapter.setSelectedModel(model, true);
            }
            case 3 ->
                fragment.swipeRefreshLayout.setRefreshing(true);
            case 4 ->
                fragment.swipeRefreshLayout.setRefreshing(false);
            default -> {
            }
        }
        // Only states 0 and 2 touch visibility: with no rows the list is hidden and the empty view
        // shown, otherwise the reverse. States 3 and 4 only drive the refresh spinner.
        if (state == 0 || state == 2) {
            if (fragment.profileAdapter.getItemCount() <= 0) {
                fragment.recyclerView.setVisibility(View.GONE);
                empty.setVisibility(View.VISIBLE);
                return;
            }
            empty.setVisibility(View.GONE);
            fragment.recyclerView.setVisibility(View.VISIBLE);
        }
    }

    public void showXrayJsonDialog(@NonNull Context context, V2RayModel model, ResultCallback<Intent> launcher) {
        // A new dialog on each call; DismissListener clears the listeners set on it when it
        // closes.
        final androidx.appcompat.app.AlertDialog dialog = new androidx.appcompat.app.AlertDialog.Builder(context).create();
        dialog.setTitle(context.getString(R.string.xray_json));

        final View layout = LayoutInflater.from(context).inflate(R.layout.u11, null);
        final TextInputLayout input = layout.findViewById(R.id.d87);

        // With a model the field starts with its remarks and the positive button saves edits to
        // them; with null the field feeds the add intent.
        if (model != null) {
            input.getEditText().setText(model.getRemarks());
        }

        Button button = layout.findViewById(R.id.f25);

        button.setOnClickListener(view -> {
            // The editor needs a group id, so without a selected group only a hint toast is shown
            // and the dialog stays open.
            ServerGroupModel selectedGroup = groupAdapter.getSelectedGroup();
            if (selectedGroup == null) {
                ToastHelper.show(layout.getContext(),
                        layout.getContext().getString(R.string.group_na_hint));
                return;
            }
            Intent intent = new Intent(layout.getContext(), TextEditorActivity.class);
            // No model means an add and the typed remarks are sent. With a model its stored
            // remarks and id are sent, so text typed into the field is not passed on.
            if (model == null) {
                intent.putExtra("remarks", input.getEditText().getText().toString());
                intent.setAction("add");
            } else {
                intent.setAction("edit");
                intent.putExtra("remarks", model.getRemarks());
                intent.putExtra("id", model.id);
            }
            intent.putExtra("group_id", selectedGroup.id);
            // The launcher gets the intent; this method does not start the activity itself.
            launcher.onResult(intent);
            dialog.dismiss();
        });

        dialog.setView(layout);
        dialog.setOnDismissListener(new DismissListener(button, dialog));

        // Only editing offers a positive button; it saves the new remarks through the DAO and
        // reloads with no callback, so the selection is left as it was.
        if (model != null) {
            dialog.setButton(DialogInterface.BUTTON_POSITIVE, context.getString(R.string.done),
                    (dialog1, which) -> {
                        model.setRemarks(input.getEditText().getText().toString());
                        groupAdapter.db.v2RayDao().update(model);
                        reloadProfiles(null);
                        dialog1.dismiss();
                    });
        }

        // Cancel only dismisses; DismissListener then clears the buttons and listeners.
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, context.getString(R.string.cancel),
                new DismissClickListener());

        dialog.show();
    }

    public void onSelectionChanged() {
        if (host == null) {
            return;
        }
        // Example: 3 selected out of 10 rows sets the title to "3" and shows select-all, while 10
        // of 10 hides it. At 0 the app name comes back and the FAB reappears.
        int numSelected = selectedItems.size();
        ServersFragment fragment = (ServersFragment) host.fragment;
        // The title shows the selection count; select-all is offered only while fewer than all
        // rows are selected.
        if (numSelected > 0) {
            ((MainActivity) fragment.requireActivity()).setTitle(String.valueOf(numSelected));
            fragment.setSelectionMode(true);
            fragment.selectMenuItem.setVisible(numSelected < fragment.profileAdapter.getItemCount());
            fragment.fab.hide();
        } else {
            ((MainActivity) fragment.requireActivity()).setTitle(fragment.getString(R.string.app_name));
            fragment.setSelectionMode(false);
            fragment.selectMenuItem.setVisible(false);
            fragment.fab.show();
        }
    }

    public int importConfigs(@Nullable String input) {
        // Every imported model goes into the selected group, so nothing is imported without input
        // or a selected group.
        if (input == null || groupAdapter.getSelectedGroup() == null) {
            return 0;
        }

        int successCount = 0;

        boolean handled = false;
        // An empty string skips JSON detection. It then splits into a single blank line, which is
        // skipped, so the result is 0.
        if (!TextUtils.isEmpty(input)) {
            // check for json
            boolean isObject = input.startsWith("{") && input.endsWith("}");
            boolean isArray = input.startsWith("[") && input.endsWith("]");
            // Text wrapped in braces or brackets is taken as one whole config, not as lines.
            if (isObject || isArray) {
                try {
                    // If the check throws, the whole input is rejected with 0 and line parsing is
                    // not tried.
                    Zalvatro.v2RayTestConfig(input);
                } catch (Exception ignored) {
                    return 0;
                }
                // Stored as one unlocked xray model holding the raw JSON, so it counts as a single
                // import.
                V2RayModel model = new V2RayModel();
                model.setConfig(input);
                model.setProtocol("xray");
                model.setLocked(false);
                groupAdapter.assignToSelectedGroup(model);
                successCount = 1;
                handled = true;
            }
        }
        if (!handled) {
            // Each line is a separate config. A line whose constructor or group assignment throws
            // is skipped and not counted; two config lines with a blank line between, one of them
            // invalid, import 1.
            for (String proxyConfig : input.split("\n")) {
                try {
                    String trimmed = proxyConfig.trim();
                    if (!trimmed.equals("")) {
                        // The line is passed untrimmed; trimming only decides whether it is blank.
                        groupAdapter.assignToSelectedGroup(new V2RayModel(proxyConfig));
                        successCount++;
                    }
                } catch (Exception ex) {
                    // ignore wrong configs
                }
            }
        }

        // Reloads only when something was added; the callback runs after the new list is shown, so
        // the config from findSelectedGroupConfig() can be found in it.
        if (successCount > 0) {
            reloadProfiles(() -> {
                // While sessionRunning is set, the selection is left as it was.
                if (!ServiceConnector.sessionRunning) {
                    setSelectedModel(groupAdapter.findSelectedGroupConfig(), true);
                }
            });
        }

        // The number of configs added: 0 or 1 for JSON, at most the line count otherwise.
        return successCount;
    }


    /**
     * Row for linear layouts, with edit, delete and copy buttons next to the shared fields.
     */
    public final class ListViewHolder extends ProfileViewHolder {

        public final ImageButton editButton;
        public final ImageButton deleteButton;
        public final ImageButton copyButton;
        public PopupMenu menu;

        public ListViewHolder(@NonNull View itemView) {
            super(itemView);
            editButton = itemView.findViewById(R.id.f39);
            deleteButton = itemView.findViewById(R.id.f33);
            copyButton = itemView.findViewById(R.id.c96);

            // Edit opens the settings screen for this row's protocol through openSettings().
            editButton.setOnClickListener(v -> {
                Context context = itemView.getContext();
                openSettings(context);
            });

            deleteButton.setOnClickListener(new ViewHolderClickListener(this, 1));

            copyButton.setOnClickListener(new MenuOpenClickListener(this));
        }

        @Override
        public void bind(V2RayModel model) {
            // Locked or expired configs hide edit and copy; the expiry is read from the expire
            // extra, null when absent.
            boolean isLocked = model.isLocked();
            boolean isExpired = DeviceUtils.isExpiredDate(model.getExtras().optString
                    ("expire", null));
            if (!isLocked && !isExpired) {
                // SSH configs decide sharing through the Ssh2Model share flag; the others hide
                // copy whenever share restriction text is set.
                boolean hideClipboard = "ssh".equals(model.getProtocol()) ?
                        new Ssh2Model(model).isShareDisabled() : !TextUtils.isEmpty(model.getShareRestriction());
                copyButton.setVisibility(hideClipboard ? View.GONE : View.VISIBLE);
                editButton.setVisibility(View.VISIBLE);
            } else {
                copyButton.setVisibility(View.GONE);
                editButton.setVisibility(View.GONE);
            }

            int numSelected = selectedItems.size();
            // While a multi-selection is active all three buttons are disabled; otherwise delete
            // also follows the adapter's enabled flag.
            if (numSelected > 0) {
                editButton.setEnabled(false);
                deleteButton.setEnabled(false);
                copyButton.setEnabled(false);
            } else {
                editButton.setEnabled(true);
                deleteButton.setEnabled(enabled);
                copyButton.setEnabled(true);
            }
            // The base bind fills the shared views and stores the model that openSettings() and
            // handleMenuItem() read.
            super.bind(model);
        }

        @Override
        public void recycle() {
            // Drops the listener so the menu stops referring to this holder's actions.
            if (menu != null) {
                menu.setOnMenuItemClickListener(null);
                menu = null;
            }
        }
    }

    /**
     * Row for grid layouts, where edit, share and delete sit in a popup menu behind one button.
     */
    public final class GridViewHolder extends ProfileViewHolder {

        public final ImageButton moreButton;
        public PopupMenu moreMenu;
        public PopupMenu actionMenu;
        public MenuItem editItem;
        public MenuItem deleteItem;
        public MenuItem shareItem;

        public GridViewHolder(@NonNull View view) {
            super(view);
            moreButton = view.findViewById(R.id.e68);
            moreButton.setOnClickListener(anchor -> {
                // Menus are built on the first click and reused until recycle() clears them. The
                // action menu's items follow the protocol of the model bound at that first click,
                // and non-xray models get the export item shown.
                if (moreMenu == null) {
                    moreMenu = new PopupMenu(anchor.getContext(), anchor);
                    moreMenu.getMenuInflater().inflate(R.menu.c0,
                            moreMenu.getMenu());
                    editItem = moreMenu.getMenu().findItem(R.id.f39);
                    shareItem = moreMenu.getMenu().findItem(R.id.c96);
                    deleteItem = moreMenu.getMenu().findItem(R.id.f33);
                    actionMenu = new PopupMenu(anchor.getContext(), anchor);
                    if ("xray".equals(model.getProtocol())) {
                        actionMenu.getMenuInflater().inflate(R.menu.c,
                                actionMenu.getMenu());
                    } else {
                        actionMenu.getMenuInflater().inflate(R.menu.d,
                                actionMenu.getMenu());
                        MenuItem exportItem = actionMenu.getMenu().findItem(R.id.u13);
                        exportItem.setVisible(true);
                    }
                    actionMenu.setOnMenuItemClickListener(new GridPopupMenuItemListener(this, anchor));
                    shareItem.setOnMenuItemClickListener(new MenuShareClickListener(this));
                    editItem.setOnMenuItemClickListener(new MenuEditClickListener(this, anchor));
                    deleteItem.setOnMenuItemClickListener(new MenuRemoveClickListener(this, anchor));
                }
                // Visibility is worked out again on every click, since the bound model may have
                // changed after the menu was built.
                boolean isLocked = model.isLocked();
                boolean isExpired = DeviceUtils.isExpiredDate(model.getExtras().optString
                        ("expire", null));
                if (isLocked || isExpired) {
                    shareItem.setVisible(false);
                    editItem.setVisible(false);
                } else {
                    if ("ssh".equals(model.getProtocol())) {
                        boolean hideClipboard = new Ssh2Model(model).isShareDisabled();
                        shareItem.setVisible(!hideClipboard);
                    } else {
                        shareItem.setVisible(TextUtils.isEmpty(model.getShareRestriction()));
                    }
                    editItem.setVisible(true);

                }
                // Delete is offered only while the adapter is enabled.
                deleteItem.setVisible(outer().enabled);
                moreMenu.show();
            });
        }

        @Override
        public void bind(V2RayModel model) {
            // The more button is disabled while any rows are multi-selected.
            moreButton.setEnabled(selectedItems.size() <= 0);
            super.bind(model);
        }

        @Override
        public void recycle() {
            // Clears the listeners so the cached items stop referring to this holder, then drops
            // every menu so the next click builds them again.
            if (editItem != null) {
                editItem.setOnMenuItemClickListener(null);
                editItem = null;
            }
            if (deleteItem != null) {
                deleteItem.setOnMenuItemClickListener(null);
                deleteItem = null;
            }
            if (shareItem != null) {
                shareItem.setOnMenuItemClickListener(null);
                shareItem = null;
            }

            if (actionMenu != null) {
                actionMenu.setOnMenuItemClickListener(null);
                actionMenu = null;
            }
            moreMenu = null;
        }
    }

    /**
     * Base row: fills remarks, address, protocol label and ping status, handles click, long-press
     * selection and drag start, and carries the actions shared by both row types.
     */
    public class ProfileViewHolder extends RecyclerView.ViewHolder {

        public final TextView remarksView;
        public final TextView addressView;
        public final RadioButton radioButton;
        public final TextView protocolView;
        public final TextView statusView;
        /**
         * The model from the last bind, read by the click handlers and menu actions.
         */
        public V2RayModel model;

        public ProfileViewHolder(@NonNull View itemView) {
            super(itemView);
            remarksView = itemView.findViewById(R.id.e112);
            addressView = itemView.findViewById(R.id.e30);
            radioButton = itemView.findViewById(R.id.c27);
            protocolView = itemView.findViewById(R.id.f112);
            statusView = itemView.findViewById(R.id.b56);

            itemView.setOnClickListener(new ProfileRowClickListener(this, 0));
            // A long press adds the row to the multi-selection only when there is more than one
            // row and nothing is selected yet.
            itemView.setOnTouchListener(new LongPressTouchListener(new LongPressTouchListener.LongPressCallbacks() {
                @Override
                public boolean onLongPressReached() {
                    // Returns true only when it started a selection; otherwise the long press does
                    // nothing here.
                    ProfileAdapter outer = ProfileViewHolder.this.outer();
                    if (outer.getItemCount() > 1
                            && outer.selectedItems.size() <= 0) {
                        ArrayList<V2RayModel> selectedItems =
                                outer.selectedItems;
                        final V2RayModel current = ProfileViewHolder.this.model;
                        if (!selectedItems.contains(current)) {
                            selectedItems.add(current);
                        } else {
                            selectedItems.remove(current);
                        }
                        // All rows rebind because entering selection changes every row's buttons
                        // and highlight.
                        outer.notifyDataSetChanged();
                        outer.onSelectionChanged();
                        return true;
                    }
                    return false;
                }

                @Override
                public void onPressMoved() {
                    ProfileAdapter outer = ProfileViewHolder.this.outer();
                    if (outer.touchHelper != null) {
                        // touchHelper is null once onDetachedFromRecyclerView() has run.
                        if (outer.selectedItems.size() <= 0 && outer.getItemCount() > 1) {
                           outer.touchHelper.startDrag(ProfileViewHolder.this);
                        }
                    }
                }
            }));
        }

        public void bind(V2RayModel boundModel) {
            model = boundModel;
            // The ping result text is shown as a colored badge; null hides it.
            String status = boundModel.getPingResult();
            if (status != null) {

                int color;
                // timeout and skipped share one theme color, error and invalid another, any other
                // text a third.
                switch (status) {
                    case "timeout", "skipped" -> color = DeviceUtils.resolveThemeColor(itemView.getContext(), R.attr.u39);
                    case "error", "invalid" -> color = DeviceUtils.resolveThemeColor(itemView.getContext(), R.attr.f39);
                    default -> color = DeviceUtils.resolveThemeColor(itemView.getContext(), R.attr.e39);
                }
                ((GradientDrawable) statusView.getBackground()).setColor(color);
                statusView.setText(boundModel.getPingResult());
                statusView.setVisibility(View.VISIBLE);
            } else {
                statusView.setVisibility(View.GONE);
            }

            // Empty remarks collapse the remarks view.
            if (!TextUtils.isEmpty(boundModel.getRemarks())) {
                remarksView.setVisibility(View.VISIBLE);
            } else {
                remarksView.setVisibility(View.GONE);
            }
            remarksView.setText(boundModel.getRemarks());

            String defAddrPort;

            // Address text priority: expired first, then locked, then a value chosen by protocol.
            if (DeviceUtils.isExpiredDate(model.getExtras().optString
                    ("expire", null))) {
                defAddrPort = itemView.getContext().getString(R.string.config_expired);
            }
            else if (model.isLocked()) {
                defAddrPort = itemView.getContext().getString(R.string.locked);
            }
            else {
                defAddrPort = switch (model.getProtocol()) {
                    // SSH models with the lock_ssh extra show the locked text instead of host and
                    // port.
                    case "ssh" -> {
                        Ssh2Model ssh = new Ssh2Model(model);
                        boolean sshLocked = ssh.getExtras().optBoolean("lock_ssh", false);
                        yield sshLocked ? itemView.getContext().getString(R.string.locked) : String.format(java.util.Locale.ENGLISH, "%s:%s",
                                model.getHostname(), model.getPort());
                    }
                    case "xray" -> itemView.getContext().getString(R.string.custom_config);
                    case "dns" -> model.getHostname();
                    // Example: host "h" and port 443 show "h:443".
                    default -> String.format(java.util.Locale.ENGLISH, "%s:%s",
                            model.getHostname(), model.getPort());
                };
            }

            addressView.setText(defAddrPort);
            // The label is built in three steps: protocol, transport, security. Example: vless
            // with transport "ws" and TLS type "reality" gives "(VLESS + WS + RLTY)" when
            // isEmptyOrNone() is false for it; dns gives "(DNS + SSH)".
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i <= 2; i++) {
                if (i == 0) {
                    String proto = model.getProtocol();
                    if (proto.equals("shadowsocks")) proto = "ss";
                    sb.append(proto);
                    boolean isLocked;
                    if ("ssh".equals(model.getProtocol())) {
                        Ssh2Model ssh = new Ssh2Model(model);
                        isLocked = ssh.isLocked() || ssh.getExtras().optBoolean("lock_ssh", false);
                    } else {
                        isLocked = model.isLocked();
                    }
                    // A locked config, or SSH with lock_ssh, stops after the protocol name so
                    // transport and security stay hidden; dns is exempt. Example: a locked trojan
                    // config shows "(TROJAN)".
                    if (isLocked && !"dns".equals(model.getProtocol())) {
                        break;
                    }
                }
                else if (i == 1) {
                    // shadowsocksr, wireguard and hysteria2 get no transport part; dns always gets
                    // " + SSH"; httpupgrade is shortened to hu.
                    if (!model.getProtocol().equals("shadowsocksr") && !model.getProtocol().equals("wireguard") && !model.getProtocol().equals("hysteria2")) {
                        if (model.getProtocol().equals("dns")) {
                            sb.append(" + SSH");
                        } else {
                            String transport = model.getTransferProtocol();
                            if (!TextUtils.isEmpty(transport)) {
                                if ("httpupgrade".equals(transport)) transport = "hu";
                                sb.append(" + ").append(transport);
                            }
                        }
                    }
                }
                else {
                    // shadowsocksr, dns and wireguard get no security part; reality is shortened
                    // to rlty.
                    if (!model.getProtocol().equals("shadowsocksr") && !model.getProtocol().equals("dns") && !model.getProtocol().equals("wireguard")) {
                        if (!DeviceUtils.isEmptyOrNone(model.getTlsType())) {
                            String security = model.getTlsType();
                            if (security.equals("reality")) security = "rlty";
                            sb.append(" + ").append(security);
                        }
                    }
                }
            }

            String detailTxt = "(" + sb.toString().toUpperCase() + ")";
            protocolView.setText(detailTxt);

            ProfileAdapter outer = outer();
            // Rows follow the adapter's enabled flag on every bind.
            itemView.setEnabled(outer.enabled);

            // The filter is set or cleared on each bind because recycled views keep the previous
            // row's background state.
            if (outer.selectedItems.contains(boundModel)) {
                Drawable itemBackground = itemView.getBackground();
                int baseColor = DeviceUtils.resolveThemeColor(itemView.getContext(), R.attr.f35);
                int translucent = ColorUtils.setAlphaComponent(baseColor, 50);
                ColorFilter colorFilter = new PorterDuffColorFilter(translucent, PorterDuff.Mode.SRC_ATOP);
                itemBackground.setColorFilter(colorFilter);
            } else {
                Drawable itemBackground = itemView.getBackground();
                itemBackground.clearColorFilter();
            }

            // Matched by id, so a reloaded copy of the selected model still shows as selected; the
            // selected row scrolls long text as a marquee.
            if (outer.selected != null && outer.selected.id == boundModel.id) {
                DeviceUtils.setEllipsizeMarquee(addressView, TextUtils.TruncateAt.MARQUEE);
                DeviceUtils.setEllipsizeMarquee(protocolView, TextUtils.TruncateAt.MARQUEE);
                DeviceUtils.setEllipsizeMarquee(remarksView, TextUtils.TruncateAt.MARQUEE);
                radioButton.setChecked(true);
            } else {
                DeviceUtils.setEllipsizeMarquee(addressView, null);
                DeviceUtils.setEllipsizeMarquee(protocolView, null);
                DeviceUtils.setEllipsizeMarquee(remarksView, null);
                radioButton.setChecked(false);
            }
        }

        /**
         * Opens the protocol's settings screen in edit mode with the model and group ids. Without
         * a selected group only a hint is shown; an unknown protocol does nothing.
         */
        public final void openSettings(Context context) {
            ProfileAdapter outer = outer();
            ServerGroupAdapter groupAdapter = outer.groupAdapter;
            ServerGroupModel selectedGroup = groupAdapter.getSelectedGroup();
            if (selectedGroup == null) {
                ToastHelper.show(context, context.getString(R.string.group_na_hint));
                return;
            }
            Intent intent;
            switch (model.getProtocol()) {
                case "shadowsocks" -> intent = new Intent(context, ShadowsocksSettingsActivity.class);
                case "wireguard" -> intent = new Intent(context, WireguardActivity.class);
                case "trojan" -> intent = new Intent(context, TrojanSettingsActivity.class);
                case "shadowsocksr" -> intent = new Intent(context, ShadowsocksrSettingsActivity.class);
                case "hysteria2" -> intent = new Intent(context, HysteriaSettingsActivity.class);
                case "dns" -> intent = new Intent(context, DnsSshSettingsActivity.class);
                case "ssh" -> intent = new Intent(context, SshSettingsActivity.class);
                case "xray" -> {
                    long id = model.id;
                    // xray configs are edited through the JSON dialog instead, with the model read
                    // again from the DAO by id. The callback reads intentLauncher when the result
                    // arrives, so a launcher set or cleared after opening is respected.
                    outer.showXrayJsonDialog(context, groupAdapter.db.v2RayDao().getById(id), new ResultCallback<Intent>() {
                        @Override
                        public void onResult(Intent result) {
                            ResultCallback<Intent> launcher = ProfileAdapter.this.intentLauncher;
                            if (launcher == null) {
                                return;
                            }
                            launcher.onResult(result);
                        }
                    });
                    return;
                }
                case "socks" -> intent = new Intent(context, SocksSettingsActivity.class);
                case "vless" -> intent = new Intent(context, VlessSettingsActivity.class);
                case "vmess" -> intent = new Intent(context, VmessSettingsActivity.class);
                default -> intent = null;
            }
            if (intent != null) {
                intent.setAction("edit");
                intent.putExtra("id", model.id);
                intent.putExtra("group_id", selectedGroup.id);
                // With no launcher the intent is dropped.
                ResultCallback<Intent> launcher = outer.intentLauncher;
                if (launcher != null) {
                    launcher.onResult(intent);
                }
            }
        }

        public void recycle() {

        }

        final ProfileAdapter outer() {
            return ProfileAdapter.this;
        }

        /**
         * Runs a popup menu action by item id. Returns false only when a share link that needs
         * remarks is asked for without them; otherwise true, also after a failure, which is
         * reported by a toast with the exception message.
         */
        public final boolean handleMenuItem(Context context, int id) {
            ProfileAdapter outer = outer();
            try {
                if (id == R.id.u13) {

                    Intent intent;
                    // SSH configs are exported as a ConfigResult with one SSH profile at index 0
                    // and go to SaveActivity; any other protocol is wrapped whole in
                    // commonProfiles and goes to SaveCommonActivity.
                    if ("ssh".equals(model.getProtocol())) {
                        // try-with-resources closes the result when the block ends, after it has
                        // been serialized to JSON.
                        try (MainJSON.ConfigResult result = new MainJSON.ConfigResult()) {
                            Ssh2Model ssh = new Ssh2Model(model);
                            ArrayList<SshModel> sshProfiles = new ArrayList<>();
                            SshModel sshConfig = new SshModel();
                            sshConfig.setRemarks(ssh.getRemarks());
                            sshConfig.setHost(ssh.getHostname());
                            sshConfig.setPort(String.valueOf(ssh.getPort()));
                            sshConfig.setUsername(ssh.getUserId());
                            sshConfig.setPassword(ssh.getPassword());
                            sshConfig.setLocked(ssh.isLocked());
                            sshProfiles.add(sshConfig);
                            result.sshProfiles = sshProfiles;
                            result.sshIndex = 0;

                            // When parsing the proxy list gives null, an empty list is stored, so
                            // the export always carries one.
                            Ssh2Model.ProxyConfig proxyConfig = Ssh2Model.parseProxyConfig(ssh.getProxyList());
                            if (proxyConfig != null) {
                                ArrayList proxyProfiles = (ArrayList) proxyConfig.list;
                                result.proxyProfiles = proxyProfiles;
                                result.proxyIndex = proxyConfig.index;
                            } else {
                                result.proxyProfiles = new ArrayList<>();
                            }

                            // Transport http and TLS type tls become the two boolean flags.
                            result.ctrl.useHttp = "http".equals(ssh.getTransferProtocol());

                            ResponseDialog.ResponseValue payload = ssh.getResponseValue();
                            // Without a stored response value the rule defaults to index 1 with
                            // empty manual text, leaving placement as ConfigResult set it.
                            if (payload != null) {
                                MainJSON.ResponseRule rr = result.rr;
                                rr.index = payload.index;
                                rr.manual = payload.manual;
                                rr.placement = payload.placement;
                            } else {
                                MainJSON.ResponseRule rr = result.rr;
                                rr.index = 1;
                                rr.manual = "";
                            }

                            result.payload.value = ssh.getPayload();
                            result.sni.value = ssh.getSni();
                            result.ctrl.useTls = "tls".equals(ssh.getTlsType());

                            intent = new Intent(context, SaveActivity.class);
                            intent.putExtra("config", new Gson().toJson(result));
                            intent.putExtra("sender", ProfileAdapter.class.getName());
                        }

                    } else {
                        try (MainJSON.ConfigResult result = new MainJSON.ConfigResult()) {
                            result.commonProfiles = new ArrayList<>();
                            result.commonProfiles.add(model);
                            intent = new Intent(context, SaveCommonActivity.class);
                            intent.putExtra("config", new Gson().toJson(result));
                        }
                    }

                    // The request is parked in pendingRequest before launching. If no launcher is
                    // registered, the fragment starts the intent directly and the pending request
                    // is cleared; without a fragment holder nothing is launched.
                    FragmentHolder fragmentHolder = outer.fragmentHolder;
                    if (fragmentHolder != null) {
                        Fragment fragment = fragmentHolder.fragment;
                        MainActivity.LaunchHandler launcherHost = ((MainActivity) fragment.requireActivity()).launchHandler;
                        launcherHost.pendingRequest = new IntentRequest(fragmentHolder, intent);
                        androidx.activity.result.ActivityResultLauncher launcher = launcherHost.launcher;
                        if (launcher != null) {
                            launcher.launch(launcherHost.input, null);
                        } else {
                            fragment.startActivity(intent);
                            launcherHost.pendingRequest = null;
                        }
                    }

                } else if(id == R.id.b95) {

                    // Shows the model as a QR code.
                    QrShareDialog<V2RayModel> dialog = new QrShareDialog<>(model);
                    dialog.show(context);

                } else if (id == R.id.d114
                        || id == R.id.e114
                ) {
                    String url;
                    if (id == R.id.d114) {
                        // The link built with true needs remarks; the other variant does not.
                        if (TextUtils.isEmpty(model.getRemarks())) {
                            ToastHelper.show(context, context.getString(R.string.remarks_required));
                            return false;
                        }
                        url = model.toShareLink(true);
                    } else {
                        url = model.toShareLink(false);
                    }
                    DeviceUtils.copyToClipboard(context, url);
                    ToastHelper.show(context, context.getString(R.string.copied_clipboard));
                }
                return true;
            } catch (Exception e) {
                ToastHelper.show(context, context.getString(R.string.fail_process_config) + ": " + e.getMessage());
                return true;
            }
        }
    }

    /**
     * Shows the spinner, then refetches the group on a worker thread; a null group stops the
     * spinner at once.
     */
    public void refreshGroup(ServerGroupModel groupModel) {
        updateState(3);
        if (groupModel == null) {
            updateState(4);
            return;
        }
        // On the main thread once the fetch ends: the list shows the group's stored configs and
        // the spinner stops; a failed fetch tells why.
        final FetchResultCallback onFetched = result -> {
            // The error toast appears only while attached, since recyclerView supplies the
            // context.
            if (result.error != null && recyclerView != null) {
                ToastHelper.show(recyclerView.getContext(), result.error.getMessage());
            }
            // The list is reloaded whether or not the fetch failed.
            reloadProfiles(null);
            updateState(4);
        };
        ReviewCompleteListener listener = new ReviewCompleteListener(groupAdapter,
                groupModel, onFetched);
        // Each call makes its own single-thread executor. shutdown() right after submit lets the
        // submitted task finish and the thread end, but accepts no more work.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        Future future;
        try {
            future = executor.submit(new GroupUpdateTask(groupModel, listener));
        } finally {
            executor.shutdown();
        }
        // The future is kept on the group adapter, where the running fetch can be reached.
        groupAdapter.pendingTask = future;
    }

}
