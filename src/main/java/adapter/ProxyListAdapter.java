/*
 * Shows a list of proxy entries with one selected entry, marked by a radio button, and a separate
 * list of checked entries for multi-select. Every change builds a new list and passes it to
 * submitList, while selection changes notify only the rows involved. Attaching to a RecyclerView
 * chooses between button rows and menu rows by its layout manager and adds a drag helper that
 * swaps two rows. A long press starts multi-select, and updateTitle reports the checked count to
 * the listener and the host activity. The list can also be exported to JSON with the selection's
 * index, or extended from text with one entry per line.
 */
package adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Parcelable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.graphics.ColorUtils;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ListAdapter;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.GsonBuilder;
import com.google.android.material.switchmaterial.SwitchMaterial;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.evnoren.syna.R;
import com.evnoren.syna.model.JsonIgnoreStrategy;
import com.evnoren.syna.model.ProxyModel;
import com.evnoren.syna.model.Ssh2Model;
import com.evnoren.syna.service.ServiceConnector;
import com.evnoren.syna.ui.activity.ProxySettingsActivity;
import com.evnoren.syna.ui.activity.ProxySettingsActivity.ProxySettingsHost;

import ads.DeviceUtils;

import app.share.QrShareDialog;
import dialog.CancelListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ProxyListAdapter extends ListAdapter<ProxyModel, RecyclerView.ViewHolder> {
    /**
     * Rows match by id and are redrawn when equals differs, so an edited entry that keeps its id
     * is updated in place rather than removed and re-added.
     */
    public static final DiffUtil.ItemCallback<ProxyModel> DIFF_CALLBACK = new DiffUtil.ItemCallback<ProxyModel>() {
        @Override
        public final boolean areContentsTheSame(ProxyModel oldItem, ProxyModel newItem) {
            return oldItem.equals(newItem);
        }

        @Override
        public final boolean areItemsTheSame(ProxyModel oldItem, ProxyModel newItem) {
            return oldItem.id == newItem.id;
        }
    };

    /**
     * Read at bind time. It sets each row's enabled state, the remove button's enabled state and
     * whether the delete menu item is shown, so after changing it the rows must be rebound.
     */
    public boolean itemsEnabled;

    /**
     * When non-null, updateTitle also rewrites this host activity's title and selection menu.
     */
    public ProxySettingsHost host;

    /**
     * ProxyProfile2Activity's title and menu, told the checked count as the host is.
     */
    public SelectionCountListener countListener;

    /**
     * Set on attach and cleared on detach. onCreateViewHolder reads its layout manager, so holders
     * can only be created while the adapter is attached.
     */
    public RecyclerView recyclerView;

    public ReorderTouchHelper touchHelper;

    /**
     * The entry whose radio button is checked. bind compares it by id, while selectModel and
     * exportConfig find it by equals through indexOf.
     */
    public ProxyModel selectedModel;
    /**
     * Entries checked in multi-select. While any entry is checked, dragging, long press, row
     * buttons and the more button are off, and a row click toggles membership instead of
     * selecting.
     */
    public final ArrayList<ProxyModel> checkedItems = new ArrayList<>();

    /**
     * Stable ids let RecyclerView track rows across list swaps through getItemId.
     */
    public ProxyListAdapter(Ssh2Model.ProxyConfig proxyConfig) {
        super(DIFF_CALLBACK);
        setHasStableIds(true);
        // A null config submits an empty list and selects nothing.
        if (proxyConfig == null) {
            submitList(null);
            return;
        }
        // The list is applied asynchronously, so the stored selection is restored in the commit
        // callback, once getItem can reach it.
        submitList(proxyConfig.list, new Runnable() {
            @Override
            public final void run() {
                // A negative index means no selection. Any other value is used as a position and
                // must lie inside the list.
                int index = proxyConfig.index;
                selectModel(index >= 0 ? getItem(index) : null, true);
            }
        });
    }

    /**
     * Returns null for an empty adapter, otherwise the item at count minus one; with 3 items that
     * is position 2.
     */
    public static ProxyModel lastItem(ProxyListAdapter adapter) {
        if (adapter.getItemCount() == 0) {
            return null;
        }
        return adapter.getItem(adapter.getItemCount() - 1);
    }

    /**
     * Makes model the selection, redraws only the rows involved when it can, and optionally
     * scrolls to the new row.
     */
    public final void selectModel(ProxyModel model, boolean smoothScroll) {
        List<ProxyModel> current = getCurrentList();
        int indexOfOld = current.indexOf(this.selectedModel);
        int indexOfNew = current.indexOf(model);
        this.selectedModel = model;
        // When the old selection was null or the new model is not in the list, indexOf gives -1
        // and every row is redrawn. For example, moving from position 1 to position 3 redraws just
        // rows 1 and 3, and re-selecting row 1 redraws only row 1.
        if (indexOfNew == -1 || indexOfOld == -1) {
            notifyDataSetChanged();
        } else {
            notifyItemChanged(indexOfOld);
            if (indexOfOld != indexOfNew) {
                notifyItemChanged(indexOfNew);
            }
        }
        // Scrolling happens only for a non-null model, when asked for, and while attached to a
        // RecyclerView.
        if (model == null || !smoothScroll || this.recyclerView == null) {
            return;
        }
        this.recyclerView.smoothScrollToPosition(indexOfNew);
    }

    /**
     * Opens the add dialog when model is null and the edit dialog otherwise. The save and delete
     * listeners receive a snapshot of the current list taken here, not the live list.
     */
    public final void showEditDialog(Context context, final ProxyModel model) {
        ArrayList<ProxyModel> listCopy = new ArrayList<>(getCurrentList());
        AlertDialog alertDialog = new AlertDialog.Builder(context).create();
        // The dialog cannot be dismissed with back or an outside tap, so it closes only through
        // its buttons.
        alertDialog.setCancelable(false);
        alertDialog.setTitle(model != null ? context.getString(R.string.edit_proxy_profile) : context.getString(R.string.add_proxy_profile));
        View view = LayoutInflater.from(context).inflate(R.layout.b11, (ViewGroup) null);
        TextInputEditText hostEditText = view.findViewById(R.id.a36);
        TextInputEditText remarksEditText = view.findViewById(R.id.e36);
        TextInputEditText portEditText = view.findViewById(R.id.u36);
        TextInputEditText userEditText = view.findViewById(R.id.b36);
        TextInputEditText passwordEditText = view.findViewById(R.id.f36);
        TextInputLayout userInputLayout = view.findViewById(R.id.e85);
        TextInputLayout passwordInputLayout = view.findViewById(R.id.a84);
        final SwitchMaterial authSwitch = view.findViewById(R.id.d36);
        LinearLayout authRow = view.findViewById(R.id.u112);
        // The user and password fields start disabled.
        userEditText.setEnabled(false);
        passwordEditText.setEnabled(false);
        // At most five digits can be typed, and PortKeyListener then caps the value at 65535.
        portEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(5)});
        // A tap on the surrounding row toggles the switch, which in turn shows or hides the user
        // and password fields.
        authRow.setOnClickListener(new SwitchToggleClickListener(authSwitch));
        authSwitch.setOnCheckedChangeListener(new SwitchCheckedListener(authSwitch, userInputLayout, passwordInputLayout));
        portEditText.setOnKeyListener(new PortKeyListener(portEditText));
        alertDialog.setView(view);
        // The show listener fills the fields from model once the dialog appears.
        alertDialog.setOnShowListener(new ProxyDialogShowListener(model, remarksEditText, hostEditText, portEditText, userEditText, passwordEditText, authSwitch));
        alertDialog.setOnDismissListener(new DialogDismissListener(portEditText, alertDialog));
        // The button is created with no listener. Its real handler is attached after show(),
        // below.
        alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, context.getString(model == null ? R.string.add : R.string.edit), (DialogInterface.OnClickListener) null);
        alertDialog.setButton(DialogInterface.BUTTON_NEUTRAL, context.getString(R.string.cancel), new CancelListener());
        // Remove is offered only when editing an existing entry while no session runs.
        if (model != null && !ServiceConnector.sessionRunning) {
            alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, context.getString(R.string.remove), (DialogInterface.OnClickListener) null);
        }
        alertDialog.show();
        // The buttons exist only after show(). Replacing the button's own click listener bypasses
        // the dialog's automatic dismiss, so the dialog stays open on save unless the new listener
        // closes it.
        alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(
                new ProxySaveClickListener(this, remarksEditText,
                        context, hostEditText, authSwitch, userEditText, passwordEditText, listCopy, model, portEditText, alertDialog));

        // getButton returns null when no negative button was added, which is the case for a new
        // entry or while a session runs; the delete listener is then skipped.
        Button button = alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
        if (button != null && button.getText() != null) {
            button.setOnClickListener(
                    new ProxyDeleteClickListener(this, listCopy, model, alertDialog));
        }
    }

    /**
     * Ids must be unique within the list for stable ids and the diff callback to hold.
     */
    @Override
    public final long getItemId(int position) {
        return getItem(position).id;
    }

    /**
     * Keeps the RecyclerView for scrolling and for choosing the row layout, and attaches a new
     * drag helper; onDetachedFromRecyclerView detaches both.
     */
    @Override
    public final void onAttachedToRecyclerView(RecyclerView recyclerView) {
        // Keeps the RecyclerView so that selectModel can scroll and onCreateViewHolder can inspect
        // the layout manager.
        this.recyclerView = recyclerView;
        ReorderTouchHelper.DragCallbacks dragCallbacks = new ReorderCallbacks();
        ReorderTouchHelper touchHelper = new ReorderTouchHelper(dragCallbacks);
        this.touchHelper = touchHelper;
        touchHelper.attachToRecyclerView(recyclerView);
    }

    /**
     * Tracks the row being dragged and the layout state saved when it is dropped.
     * RestoreLayoutRunnable reads that state after the reordered list is applied.
     */
    final class ReorderCallbacks implements ReorderTouchHelper.DragCallbacks {
        public RecyclerView.ViewHolder draggedHolder;
        public Parcelable layoutState;

        /**
         * Tints the row with the theme color at alpha 50 out of 255 while it is dragged, and
         * removes the tint when dragging ends.
         */
        public static void setDragging(RecyclerView.ViewHolder holder, boolean isDragging) {
            View itemView = holder.itemView;
            if (isDragging) {
                // Apply the highlight tint only once.
                if (itemView.getBackgroundTintList() == null) {
                    itemView.setBackgroundTintList(ColorStateList.valueOf(ColorUtils.setAlphaComponent(DeviceUtils.resolveThemeColor(itemView.getContext(), R.attr.f35), 50)));
                    itemView.setBackgroundTintMode(PorterDuff.Mode.SRC_ATOP);
                }
            } else {
                itemView.setBackgroundTintList(null);
            }
        }

        @Override
        public final void onItemClear(RecyclerView recyclerView, RecyclerView.ViewHolder target) {
            // Without a drag in progress there is nothing to drop.
            RecyclerView.ViewHolder dragged = draggedHolder;
            if (dragged == null) {
                return;
            }
            setDragging(dragged, false);
            RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
            // The layout state is saved before the new list is passed. RestoreLayoutRunnable then hands it
            // back to the layout manager, so the scroll position survives the reorder.
            layoutState = layoutManager != null ? layoutManager.onSaveInstanceState() : null;
            RestoreLayoutRunnable restoreLayout = new RestoreLayoutRunnable(0, this, layoutManager);
            // With no drop target, only the tint is cleared and the list keeps its order.
            if (target != null && dragged != null) {
                int toPosition = target.getAdapterPosition();
                int fromPosition = dragged.getAdapterPosition();
                // Works on a copy, so the current list is never changed in place. The dragged row
                // and the row it was dropped on swap places.
                ArrayList<ProxyModel> swapped = new ArrayList<>(getCurrentList());
                // For example, dragging row 4 onto row 1 swaps rows 1 and 4 and leaves rows 2 and
                // 3 in place.
                Collections.swap(swapped, toPosition, fromPosition);
                submitList(swapped, restoreLayout);
            }
            // Clearing the holder ends the drag, so a repeated clear call returns early.
            draggedHolder = null;
        }

        @Override
        public final void onItemSelected(RecyclerView.ViewHolder holder) {
            // If another row was still marked as dragged, its tint is removed first, so only one
            // row is tinted at a time.
            RecyclerView.ViewHolder dragged = draggedHolder;
            if (dragged != null) {
                setDragging(dragged, false);
            }
            draggedHolder = holder;
            setDragging(holder, true);
        }
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // The cast holds because onCreateViewHolder only creates ProxyViewHolder subclasses.
        ProxyViewHolder proxyViewHolder = (ProxyViewHolder) viewHolder;
        ProxyModel proxyEntity = getItem(position);
        proxyViewHolder.bind(proxyEntity);
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        LayoutInflater inflater;
        // Grid layouts get the menu row; any other layout manager gets the row with up, down and
        // delete buttons. This relies on recyclerView having been set in onAttachedToRecyclerView.
        if (this.recyclerView.getLayoutManager() instanceof GridLayoutManager) {
            inflater = LayoutInflater.from(viewGroup.getContext());
            return new ProxyMenuViewHolder(
                    inflater.inflate(R.layout.f8, viewGroup, false));
        } else {
            inflater = LayoutInflater.from(viewGroup.getContext());
            return new ProxyButtonViewHolder(
                    inflater.inflate(R.layout.e8, viewGroup, false));
        }
    }

    @Override
    public final void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        // Attaching the helper to null detaches it. The cleared field makes onPressMoved skip
        // starting a drag afterwards.
        ReorderTouchHelper helper = this.touchHelper;
        if (helper != null) {
            helper.attachToRecyclerView(null);
            this.touchHelper = null;
        }
        this.recyclerView = null;
    }

    /**
     * Lets the menu holder drop its popup menu and listeners before the view is reused.
     */
    @Override
    public final void onViewRecycled(RecyclerView.ViewHolder viewHolder) {
        ((ProxyViewHolder) viewHolder).recycle();
    }

    /**
     * Returns null for an empty list, otherwise JSON of the form {"index": n, "list": [...]}. n is
     * the selection's position, or -1 when nothing is selected; with two entries and the second
     * selected, n is 1.
     */
    public final String exportConfig() throws JSONException {
        List<ProxyModel> current = getCurrentList();
        int currentIndex = current.indexOf(this.selectedModel);
        Ssh2Model.ProxyConfig proxyConfig = new Ssh2Model.ProxyConfig(0);
        proxyConfig.index = currentIndex;
        proxyConfig.list = current;
        if (proxyConfig.list.isEmpty()) {
            return null;
        }
        JSONObject json = new JSONObject();
        json.put("index", proxyConfig.index);
        // JsonIgnoreStrategy leaves some fields out of the output. The Gson string is parsed back
        // into a JSONArray so the list is nested as an array, not as a quoted string.
        GsonBuilder gson = new GsonBuilder();
        gson.setExclusionStrategies(new JsonIgnoreStrategy());
        String listJson = gson.create().toJson(proxyConfig.list);
        json.put("list", new JSONArray(listJson));
        return json.toString();
    }

    public final void updateTitle() {
        // The count listener is told first, even when no host is set.
        if (countListener != null) {
            countListener.onCountChanged(checkedItems.size());
        }
        ProxySettingsHost host = this.host;
        if (host == null) {
            return;
        }
        int checkedCount = this.checkedItems.size();
        ProxySettingsActivity activity = host.getActivity();
        // For example, with 3 of 5 entries checked the title reads "3" and the select-all item is
        // shown. With all 5 checked that item is hidden, and with none checked the normal title
        // comes back and the selection group is hidden.
        if (checkedCount > 0) {
            activity.setTitle(String.valueOf(checkedCount));
            activity.setSelectionGroupVisible(true);
            activity.selectItem.setVisible(checkedCount < activity.adapter.getItemCount());
        } else {
            activity.setTitle(activity.getString(R.string.proxy_title));
            activity.setSelectionGroupVisible(false);
            activity.selectItem.setVisible(false);
        }
    }

    /**
     * Adds one entry per non-blank line to a copy of the list and returns how many were added.
     * Each line is passed to ProxyModel untrimmed, and a line whose constructor throws is skipped
     * and not counted. For example, "a\n\nbad\nb" with "bad" rejected returns 2. When nothing was
     * added, the list is not resubmitted.
     */
    public final int importProxies(String content) {
        if (content == null) {
            return 0;
        }

        String[] lines = content.split("\n");
        int importedCount = 0;
        List<ProxyModel> newList = new ArrayList<>(getCurrentList());
        for (String line : lines) {
            try {
                if (!line.trim().isEmpty()) {
                    ProxyModel model = new ProxyModel(line);
                    newList.add(model);
                    importedCount++;
                }
            } catch (Exception e) {
                // ignore malformed lines
            }
        }
        if (importedCount > 0) {
            submitList(newList, new Runnable() {
                @Override
                public void run() {
                    if (!ServiceConnector.sessionRunning) {
                        // The last entry, which is the newest import, becomes selected unless
                        // a session is running.
                        selectModel(ProxyListAdapter.lastItem(ProxyListAdapter.this), true);
                    }
                }
            });
        }
        return importedCount;
    }

    /**
     * Clears the checked list and, when select is true, checks every current entry. All rows are
     * then redrawn and the title is updated.
     */
    public final void selectAll(boolean select) {
        this.checkedItems.clear();
        if (select) {
            this.checkedItems.addAll(getCurrentList());
        }
        notifyDataSetChanged();
        updateTitle();
    }


    /**
     * Base row that shows an entry's remarks, address and selection, and handles touch for drag,
     * long press and click.
     */
    public class ProxyViewHolder extends RecyclerView.ViewHolder {
        public final TextView nameView;
        public final TextView detailView;
        public final RadioButton radioButton;
        public ProxyModel model;

        public ProxyViewHolder(View rootView) {
            super(rootView);
            this.nameView = rootView.findViewById(R.id.e109);
            this.detailView = rootView.findViewById(R.id.f34);
            this.radioButton = rootView.findViewById(R.id.b26);
            rootView.setOnTouchListener(new LongPressTouchListener(new LongPressTouchListener.LongPressCallbacks() {
                @Override
                public final void onPressMoved() {
                    ProxyListAdapter adapter = adapter();
                    if (adapter.touchHelper != null && adapter.checkedItems.size() <= 0 && adapter.getItemCount() > 1) {
                        adapter.touchHelper.startDrag(ProxyViewHolder.this);
                    }
                }

                @Override
                public final boolean onLongPressReached() {
                    ProxyListAdapter adapter = adapter();
                    if (adapter.getItemCount() <= 1 || adapter.checkedItems.size() > 0) {
                        return false;
                    }
                    ProxyModel currentItem = model;
                    ArrayList<ProxyModel> checked = adapter.checkedItems;
                    if (!checked.contains(currentItem)) {
                        checked.add(currentItem);
                    } else {
                        checked.remove(currentItem);
                    }
                    // A full refresh is needed because every row's buttons change state once
                    // multi-select starts.
                    adapter.notifyDataSetChanged();
                    adapter.updateTitle();
                    return true;
                }
            }));
            rootView.setOnClickListener(view -> onClick());
        }

        /**
         * While any row is checked, a click toggles this row's membership instead of selecting it.
         */
        public void onClick() {
            ProxyListAdapter adapter = adapter();
            ArrayList<ProxyModel> checkedItems = adapter.checkedItems;
            if (checkedItems.size() > 0) {
                if (!checkedItems.contains(model)) {
                    checkedItems.add(model);
                } else {
                    checkedItems.remove(model);
                }
                // Emptying the checked list refreshes every row; otherwise only this row is
                // refreshed.
                if (checkedItems.size() > 0) {
                    adapter.notifyItemChanged(getAdapterPosition());
                } else {
                    adapter.notifyDataSetChanged();
                }
                adapter.updateTitle();
                return;
            }
            adapter.selectModel(model, false);
        }

        public void recycle() {
        }

        /**
         * Remarks are hidden when empty. A locked entry shows the locked label in place of
         * host:port.
         */
        public void bind(ProxyModel proxyModel) {
            model = proxyModel;
            if (!TextUtils.isEmpty(model.getRemarks())) {
                nameView.setVisibility(View.VISIBLE);
            } else {
                nameView.setVisibility(View.GONE);
            }
            nameView.setText(model.getRemarks());
            if (model.isLocked()) {
                detailView.setText(R.string.locked);
            } else {
                detailView.setText(model.getHost() + ":" + model.getPort());
            }
            ProxyListAdapter adapter = adapter();
            boolean enabled = adapter.itemsEnabled;
            View itemView = this.itemView;
            itemView.setEnabled(enabled);
            // Checked rows get the same 50-alpha theme tint as a dragged row, applied as a color
            // filter on the background.
            if (adapter.checkedItems.contains(proxyModel)) {
                Drawable background = itemView.getBackground();
                int bgColor = DeviceUtils.resolveThemeColor(itemView.getContext(), R.attr.f35);
                int alphaColor = ColorUtils.setAlphaComponent(bgColor, 50);
                background.setColorFilter(new PorterDuffColorFilter(alphaColor, PorterDuff.Mode.SRC_ATOP));
            } else {
                itemView.getBackground().clearColorFilter();
            }
            ProxyModel selectedModel = adapter.selectedModel;
            RadioButton radioButton = this.radioButton;
            // Only the selected row, matched by id, gets the checked radio and marquee scrolling.
            // Other rows receive null for the ellipsize mode.
            if (selectedModel == null || selectedModel.id != proxyModel.id) {
                radioButton.setChecked(false);
                DeviceUtils.setEllipsizeMarquee(nameView, null);
                DeviceUtils.setEllipsizeMarquee(detailView, null);
                return;
            }
            radioButton.setChecked(true);
            TextUtils.TruncateAt marquee = TextUtils.TruncateAt.MARQUEE;
            DeviceUtils.setEllipsizeMarquee(nameView, marquee);
            DeviceUtils.setEllipsizeMarquee(detailView, marquee);
        }

        final ProxyListAdapter adapter() {
            return ProxyListAdapter.this;
        }
    }

    /**
     * Row used for non-grid layouts, with edit, remove and share buttons.
     */
    public final class ProxyButtonViewHolder extends ProxyViewHolder {
        public final ImageButton editButton;
        public final ImageButton removeButton;
        public final ImageButton shareButton;

        public ProxyButtonViewHolder(View rootView) {
            super(rootView);
            this.editButton = rootView.findViewById(R.id.c39);
            this.removeButton = rootView.findViewById(R.id.e33);
            this.shareButton = rootView.findViewById(R.id.u95);
            editButton.setOnClickListener(new EditButtonClickListener(this));
            removeButton.setOnClickListener(new RemoveButtonClickListener(this));
            // The dialog reads model when the button is clicked, so it always shares the entry
            // currently bound to this row.
            shareButton.setOnClickListener(view -> new QrShareDialog<>(model).show(view.getContext()));
        }

        @Override
        public final void bind(ProxyModel proxyModel) {
            ProxyListAdapter adapter = adapter();
            // All three buttons are disabled while multi-select is active; when it is not, remove
            // also follows itemsEnabled.
            if (adapter.checkedItems.size() > 0) {
                editButton.setEnabled(false);
                removeButton.setEnabled(false);
                shareButton.setEnabled(false);
            } else {
                editButton.setEnabled(true);
                removeButton.setEnabled(adapter.itemsEnabled);
                shareButton.setEnabled(true);
            }
            // Locked entries hide edit and share; remove stays visible.
            if (proxyModel.isLocked()) {
                editButton.setVisibility(View.GONE);
                shareButton.setVisibility(View.GONE);
            } else {
                editButton.setVisibility(View.VISIBLE);
                shareButton.setVisibility(View.VISIBLE);
            }
            super.bind(proxyModel);
        }
    }

    /**
     * Row used for grid layouts. A more button opens a popup menu, which is built on the first tap
     * and reused after that.
     */
    public final class ProxyMenuViewHolder extends ProxyViewHolder {
        public final ImageButton moreButton;
        public MenuItem editMenuItem;
        public MenuItem deleteMenuItem;
        public MenuItem shareMenuItem;
        public PopupMenu popupMenu;

        public ProxyMenuViewHolder(View rootView) {
            super(rootView);
            this.moreButton = rootView.findViewById(R.id.e68);
            moreButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    // The menu and its three item listeners are created once per holder until
                    // recycle clears them.
                    if (popupMenu == null) {
                        popupMenu = new PopupMenu(view.getContext(), view);
                        popupMenu.getMenuInflater().inflate(R.menu.c0, popupMenu.getMenu());
                        editMenuItem = popupMenu.getMenu().findItem(R.id.f39);
                        shareMenuItem = popupMenu.getMenu().findItem(R.id.c96);
                        deleteMenuItem = popupMenu.getMenu().findItem(R.id.f33);
                        shareMenuItem.setOnMenuItemClickListener(new ExportMenuItemListener(ProxyMenuViewHolder.this, view));
                        editMenuItem.setOnMenuItemClickListener(new CloneMenuItemListener(ProxyMenuViewHolder.this, view));
                        deleteMenuItem.setOnMenuItemClickListener(new DeleteMenuItemListener(ProxyMenuViewHolder.this, view));
                    }
                    // Locked entries hide share and edit. The delete item follows itemsEnabled and is
                    // rechecked on every open.
                    if (model.isLocked()) {
                        shareMenuItem.setVisible(false);
                        editMenuItem.setVisible(false);
                    } else {
                        shareMenuItem.setVisible(true);
                        editMenuItem.setVisible(true);
                    }
                    deleteMenuItem.setVisible(menuAdapter().itemsEnabled);
                    popupMenu.show();
                }
            });
        }

        @Override
        public final void bind(ProxyModel proxyModel) {
            // The more button is disabled while any entry is checked.
            moreButton.setEnabled(menuAdapter().checkedItems.size() <= 0);
            super.bind(proxyModel);
        }

        @Override
        public final void recycle() {
            // Detaches the item listeners and drops the popup, so the next tap on a reused holder
            // builds a fresh menu.
            MenuItem menuItem = editMenuItem;
            if (menuItem != null) {
                menuItem.setOnMenuItemClickListener(null);
                editMenuItem = null;
            }
            MenuItem deleteItem = deleteMenuItem;
            if (deleteItem != null) {
                deleteItem.setOnMenuItemClickListener(null);
                deleteMenuItem = null;
            }
            MenuItem shareItem = shareMenuItem;
            if (shareItem != null) {
                shareItem.setOnMenuItemClickListener(null);
                shareMenuItem = null;
            }
            popupMenu = null;
        }

        final ProxyListAdapter menuAdapter() {
            return ProxyListAdapter.this;
        }
    }
}
