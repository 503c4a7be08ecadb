/*
 * Edits one Trojan-Go server entry, either creating a new one or changing a stored one, depending
 * on the intent action read into mode. onCreate binds the form, links the network dropdown to the
 * visibility of the ws host and path fields, and clamps the port while keys arrive. In edit mode
 * it loads the entry by the intent's "id" extra and fills the form from it. The save menu item
 * checks the required fields, copies the form into a V2RayModel and then inserts or updates it
 * through ConfigRepository before closing.
 */
package com.evnoren.syna.ui.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.evnoren.syna.R;
import com.evnoren.syna.model.V2RayModel;
import com.evnoren.syna.widget.CustomSpinner;


import data.ConfigRepository;

@Deprecated
public class TrojanGoSettings_Activity extends BaseActivity {

    public ConfigRepository repository;

    public TextInputEditText name;
    public TextInputEditText server;
    public TextInputEditText port;
    public TextInputEditText password;
    public CustomSpinner networkSpinner;
    public TextInputEditText sni;
    public TextInputLayout wsPathLayout;
    public TextInputLayout wsHostLayout;
    public ArrayAdapter<String> networkAdapter;
    public TextInputEditText path;
    public TextInputEditText host;
    public CheckBox allowInsecure;

    /**
     * Comes from the intent action. Only "add" and "edit" fill the form in onCreate. When saving,
     * "add" inserts and any other value updates.
     */
    public String mode = "";

    /**
     * Loaded only in edit mode. Saving changes this same object and passes it to update, so stored
     * fields the form does not show keep their values.
     */
    public V2RayModel config;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.c5);

        repository = new ConfigRepository(this);

        if (getIntent().getAction() != null) {
            mode = getIntent().getAction();
        }

        name = findViewById(R.id.e79);
        server = findViewById(R.id.f16);
        port = findViewById(R.id.u17);
        password = findViewById(R.id.b73);
        sni = findViewById(R.id.u91);
        networkSpinner = findViewById(R.id.b105);
        allowInsecure = findViewById(R.id.u67);
        path = findViewById(R.id.b49);
        host = findViewById(R.id.e73);
        wsHostLayout = findViewById(R.id.u74);
        wsPathLayout = findViewById(R.id.c49);

        // Item 0 of this string array is the default network for new entries and for stored values
        // that are not in the list.
        networkAdapter = new ArrayAdapter<>(this, R.layout.e24, getResources().getStringArray(R.array.trojan_go_network));
        networkSpinner.setAdapter(networkAdapter);
        networkSpinner.addTextChangedListener(new TextWatcher() {
            @Override
            public final void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public final void onTextChanged(CharSequence s, int start, int before, int count) {
                int position = 0;
                // If this throws, position stays 0 and both ws fields stay hidden.
                try {
                    position = networkAdapter.getPosition(s.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Only list position 1 shows the ws fields. getPosition returns -1 for text that
                // is not in the list, which hides them as well.
                wsHostLayout.setVisibility(position == 1 ? View.VISIBLE : View.GONE);
                wsPathLayout.setVisibility(position == 1 ? View.VISIBLE : View.GONE);
            }

            @Override
            public final void afterTextChanged(Editable s) {

            }
        });
        port.setOnKeyListener(new View.OnKeyListener() {
            @SuppressLint("SetTextI18n")
            @Override
            public final boolean onKey(View v, int keyCode, KeyEvent event) {
                try {
                    // An empty field is skipped. Numbers above 65535 are clamped to 65535 as keys
                    // arrive. Digits too long for a long throw, stay as typed, and are rejected by
                    // parseInt on save.
                    if (!port.getText().toString().equals("")) {
                        // For example, typing a digit that makes "6553" into "65530" sets the text
                        // to "65535". Returning false lets the key event continue through normal
                        // handling.
                        if (Long.parseLong(port.getText().toString()) > 65535) {
                            port.setText("65535");
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return false;
            }
        });

        // The title and the whole add/edit prefill run only when the action bar is non-null.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.c3);
            if (mode.equals("add")) {
                getSupportActionBar().setTitle(String.format(getString(R.string.add_config), "Trojan-Go"));

                // set default value
                networkSpinner.setText(networkAdapter.getItem(0), false);
            } else if (mode.equals("edit")) {
                getSupportActionBar().setTitle(String.format(getString(R.string.edit_config), "Trojan-Go"));

                // If the extra is missing, -1 is used. When no config comes back, either as null
                // or as an exception, the activity finishes before any field is filled.
                long id = getIntent().getLongExtra("id", -1);

                try {
                    config = repository.getById(id);
                    if (config == null) {
                        throw new Exception("config is null");
                    }
                } catch (Exception e) {
                    finish();
                    return;
                }

                name.setText(config.getRemarks());
                server.setText(config.getHostname());
                port.setText(Integer.toString(config.getPort()));
                password.setText(config.getPassword());
                path.setText(config.getPath());
                host.setText(config.getHost());
                // A stored protocol that is not in the adapter gives -1.
                int networkPosition = networkAdapter.getPosition(config.getTransferProtocol());
                if (networkPosition == -1) {
                    // if position == -1, set default value
                    networkSpinner.setText(networkAdapter.getItem(0), false);
                } else {
                    // Setting the text fires the watcher above, so the ws fields show or hide to
                    // match the loaded network.
                    networkSpinner.setText(config.getTransferProtocol(), false);
                }
                sni.setText(config.getSni());
                allowInsecure.setChecked(config.isAllowInsecure());
            }
        }
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.u1, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        // The checks run in order: server, port, password. Only the first empty field gets an
        // error and focus. The name may be left empty.
        if (item.getItemId() == R.id.d9) {
            if (TextUtils.isEmpty(server.getText())) {
                server.setError(getString(R.string.field_required));
                server.requestFocus();
            } else if (TextUtils.isEmpty(port.getText())) {
                port.setError(getString(R.string.field_required));
                port.requestFocus();
            } else if (TextUtils.isEmpty(password.getText())) {
                password.setError(getString(R.string.field_required));
                password.requestFocus();
            } else {
                V2RayModel model = null;
                // model is picked from mode, and the same mode later decides between insert and
                // update.
                if (mode.equals("edit")) {
                    model = config;
                } else if (mode.equals("add")) {
                    model = new V2RayModel();
                }

                model.setProtocol("trojan-go");
                model.setRemarks(name.getText().toString());
                model.setHostname(server.getText().toString());
                try {
                    // Digits too long for an int, such as "99999999999", fail here. The error is
                    // shown and the activity stays open, so nothing is saved.
                    model.setPort(Integer.parseInt(port.getText().toString()));
                } catch (Exception e) {
                    port.setError("Invalid Number Format");
                    return super.onOptionsItemSelected(item);
                }
                model.setPassword(password.getText().toString());
                model.setTransferProtocol(networkSpinner.getText().toString()); // save network
                // ws network settings
                if (model.getTransferProtocol().equals("ws")) {
                    model.setPath(path.getText().toString());
                    model.setHost(host.getText().toString());
                } else if (model.getTransferProtocol().equals("original")) {
                    model.setPath("");
                    model.setHost("");
                }
                model.setSni(sni.getText().toString());
                model.setAllowInsecure(allowInsecure.isChecked());
                model.setImported(false);

                // A new entry is inserted and the repository is refreshed. Every other mode only
                // updates the existing row.
                if (mode.equals("add")) {
                    repository.insert(model);
                    repository.refresh();
                } else {
                    repository.update(model);
                }

                // The activity closes only after a save. Validation or parse failures above leave
                // it open.
                finish();
            }
        }
        return super.onOptionsItemSelected(item);
    }
}
