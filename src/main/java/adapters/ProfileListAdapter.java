/*
 * refresh loads the stored list into items. Every later change goes through save, which rewrites
 * the whole list, redraws the rows and reports the selected count. The profile in use is only an
 * index into items. deleteSelected recomputes that index, and an edit that replaces the profile at
 * that index asks valueListener for a restart. Links typed in the editor or imported go through
 * the parser, and lines it rejects are dropped.
 */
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
import com.evnoren.syna.model.ListedProfile;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.tencent.mmkv.MMKV;

import adapter.SelectionCountListener;
import util.ToastHelper;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The profile lists of ProxyProfileActivity (ProxyAdapter) and SSHProfileActivity (SshAdapter),
 * each kept as one JSON list in the settings store. A tap makes a profile the one in use (the
 * subclass's static lastPosition, which the activity saves under the position key), a long press
 * edits it while the service is stopped, the check box marks it for delete and copy.
 */
public abstract class ProfileListAdapter<T extends ListedProfile> extends RecyclerView.Adapter<ProfileListAdapter<T>.Holder> {
    /**
     * Makes a profile from one line of text; throws when the line is no link of that kind.
     */
    public interface LinkParser<T> {
        T parse(String link);
    }

    public final Context context;
    public final ArrayList<T> items = new ArrayList<>();
    public final MMKV store = SettingsStore.getInstance().preferences;
    /**
     * The same Gson both writes and reads the list, so fields excluded by JsonIgnoreStrategy are
     * neither stored nor restored.
     */
    public final Gson gson = new GsonBuilder().setExclusionStrategies(new JsonIgnoreStrategy()).create();
    public SelectionCountListener countListener;
    public OnValueChangedListener valueListener;
    /**
     * While this is false, a long press opens no editor.
     */
    public boolean serviceStopped = true;
    /**
     * Gson needs this array class because the element type T is erased at run time.
     */
    private final Class<T[]> arrayType;
    private final LinkParser<T> parser;
    private final String listKey;
    /**
     * This value is filled into the editor title's format string.
     */
    private final String kind;

    protected ProfileListAdapter(Activity activity, Class<T[]> arrayType, LinkParser<T> parser, String listKey, String positionKey, String kind) {
        context = activity;
        this.arrayType = arrayType;
        this.parser = parser;
        this.listKey = listKey;
        this.kind = kind;
        // The saved index is -1 when none is stored. Since the subclass field is static, each new
        // adapter overwrites the value an earlier instance held.
        setLastPosition(store.getInt(positionKey, -1));
    }

    protected abstract int getLastPosition();

    protected abstract void setLastPosition(int position);

    /**
     * If the store has nothing under listKey, the default "[]" gives an empty list. The count
     * listener is not told here.
     */
    public void refresh() {
        items.clear();
        items.addAll(Arrays.asList(gson.fromJson(store.getString(listKey, "[]"), arrayType)));
        notifyDataSetChanged();
    }

    /**
     * Stores the list, redraws it and reports the selection count.
     */
    public void save() {
        // The whole list is rewritten on every change; no single item is updated alone.
        store.putString(listKey, gson.toJson(items)).apply();
        notifyDataSetChanged();
        if (countListener != null) {
            countListener.onCountChanged(getSelectedCount());
        }
    }

    /**
     * Adds one profile per line that the parser accepts; returns how many were added.
     */
    public int importLinks(String text) {
        int added = 0;
        // The text is split on \n only, and trim then removes a trailing \r. For example, "a\r\nb"
        // gives "a\r" and "b", which become "a" and "b". Blank lines never reach the parser.
        for (String line : text.split("\n")) {
            // When the parser throws, that line is skipped silently and not counted.
            try {
                if (!line.trim().isEmpty()) {
                    items.add(parser.parse(line.trim()));
                    added++;
                }
            } catch (Exception ignored) {
            }
        }
        // The list is saved even when nothing was added, so the rows are redrawn and the count is
        // reported anyway.
        save();
        return added;
    }

    public int getSelectedCount() {
        int count = 0;
        for (T model : items) {
            if (model.isSelected()) {
                count++;
            }
        }
        return count;
    }

    /**
     * Selects every profile, or clears the selection.
     */
    public void selectAll(boolean selected) {
        for (T model : items) {
            model.setSelected(selected);
        }
        save();
    }

    /**
     * Removes the selected profiles; the profile in use keeps its place in the shorter list, or
     * none is in use when it was removed.
     */
    public void deleteSelected() {
        ArrayList<T> kept = new ArrayList<>();
        int position = -1;
        for (int i = 0; i < items.size(); i++) {
            if (!items.get(i).isSelected()) {
                // The in-use index is mapped to its new place before the item is added. For
                // example, with [A, B*, C, D*] and C in use at 2, kept is [A] at that point, so
                // C's new index is 1. If B were in use, the index would stay -1.
                if (i == getLastPosition()) {
                    position = kept.size();
                }
                kept.add(items.get(i));
            }
        }
        items.clear();
        items.addAll(kept);
        setLastPosition(position);
        save();
    }

    /**
     * Edits a profile as its link; a null model adds one.
     */
    public void showEditor(Context ctx, T model) {
        EditText input = new EditText(ctx);
        try {
            // If toLink throws, the field stays empty, and OK then parses whatever the user types.
            input.setText(model == null ? "" : model.toLink(false));
        } catch (Exception ignored) {
        }
        new AlertDialog.Builder(ctx)
                .setTitle(ctx.getString(model == null ? R.string.add_config : R.string.edit_config, kind))
                .setView(input)
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    try {
                        T edited = parser.parse(input.getText().toString().trim());
                        int position = -1;
                        for (int i = 0; i < items.size(); i++) {
                            // The match is by identity, not equals. A null model matches nothing,
                            // so position stays -1 and the parsed profile is added at the end. The
                            // same happens if the model is no longer in items.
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
                        // Only an edit of the profile in use asks for a restart. The position >= 0
                        // test stops an add from matching when no profile is in use, since both
                        // values are then -1.
                        if (position == getLastPosition() && position >= 0 && valueListener != null) {
                            valueListener.onValueChanged(true);
                        }
                    } catch (Exception e) {
                        // On a parse failure items stay unchanged and a toast is shown. The dialog
                        // still closes.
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
        T model = items.get(position);
        // With no remarks the row shows host:port; for example, host h and port 443 show as h:443.
        holder.name.setText(TextUtils.isEmpty(model.getRemarks()) ? model.getHost() + ":" + model.getPort() : model.getRemarks());
        // Bold marks the profile in use.
        holder.name.setTypeface(null, position == getLastPosition() ? Typeface.BOLD : Typeface.NORMAL);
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
            // This is a click listener rather than a checked-change listener, so setChecked during
            // binding does not call save.
            check.setOnClickListener(v -> {
                items.get(getBindingAdapterPosition()).setSelected(check.isChecked());
                save();
            });
            view.setOnClickListener(v -> {
                // Tapping a row only sets the static index and redraws; nothing is written to the
                // store here. Tapping the profile already in use still reports true.
                setLastPosition(getBindingAdapterPosition());
                notifyDataSetChanged();
                if (valueListener != null) {
                    valueListener.onValueChanged(true);
                }
            });
            view.setOnLongClickListener(v -> {
                T model = items.get(getBindingAdapterPosition());
                // A running service or a locked profile blocks the editor, but the long press is
                // consumed in every case.
                if (serviceStopped && !model.isLocked()) {
                    showEditor(context, model);
                }
                return true;
            });
        }
    }
}
