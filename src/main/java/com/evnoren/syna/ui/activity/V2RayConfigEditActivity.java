/*
 * Form for one V2Ray profile. loadStream calls bindViews, which finds the views, attaches adapters
 * and adds watchers: picking a transport refills and resets the header type and security lists,
 * and picking security shows or hides the TLS, SNI and REALITY rows. loadStream then fills the
 * spinners with defaults for a new profile or, in edit mode, copies the stored profile into the
 * form through loadModel. buildModel reads the form back, validates it and writes a V2RayModel,
 * clearing the fields the chosen transport or security does not use.
 */
package com.evnoren.syna.ui.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.evnoren.syna.R;
import com.evnoren.syna.model.V2RayModel;
import com.evnoren.syna.widget.CustomSpinner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

public class V2RayConfigEditActivity extends GroupActivity {

    public TextInputEditText hostField, sniField;
    public TextInputLayout pathLayout, headerTypeLayout, publicKeyLayout, shortIdLayout, spiderXLayout, sniLayout;
    public CustomSpinner networkSpinner, headerTypeSpinner, securitySpinner, flowSpinner, fingerprintSpinner;
    /**
     * Header type and security adapters are cleared and refilled per transport by the network
     * watcher; the network, flow and fingerprint adapters hold fixed resource lists.
     */
    public ArrayAdapter<String> networkAdapter, headerTypeAdapter, securityAdapter, flowAdapter, fingerprintAdapter;
    /**
     * tlsLayout shows for tls and reality, realityLayout for reality only, and headerLayout
     * follows the transport and, for tcp, the header type.
     */
    public LinearLayout tlsLayout, headerLayout, realityLayout;

    /**
     * Returns null on any validation failure: missing address or port text, a REALITY profile with
     * an empty public key, or a port readNumber rejects. Otherwise returns this.model updated in
     * place when editing, or a new model.
     */
    public V2RayModel buildModel() {
        V2RayModel model = null;

        if (!requireText(addressField, portField)) {
            return null;
        }
        // The public-key check runs before any setter, so this failure leaves an edited profile
        // unchanged.
        if (securitySpinner.getText().toString().equals("reality")) {
            if (publicKeyLayout.getEditText().getText().toString().isEmpty()) {
                publicKeyLayout.setError(getString(R.string.field_required));
                publicKeyLayout.requestFocus();
                return null;
            }
        }
        if (action.equals("edit")) {
            model = this.model;
        } else {
            model = new V2RayModel();
        }

        model.setRemarks(remarksField.getText().toString());
        model.setHostname(addressField.getText().toString());
        // Remarks and hostname are already written when this runs, so in edit mode a null port
        // leaves those two changes on this.model.
        Integer port = readNumber(portField);
        if (port == null) {
            return null;
        }
        model.setPort(port);
        model.setTransferProtocol(networkSpinner.getText().toString());
        // Transport decides what survives: ws, splithttp, httpupgrade, h2 and xhttp keep host and
        // path, tcp keeps them only with the http header, kcp and grpc keep path only (seed or
        // service name, per the watcher's hints), and any other transport clears both.
        switch (model.getTransferProtocol()) {
            case "ws":
            case "splithttp":
            case "httpupgrade":
            case "h2":
            case "xhttp":
                model.setHost(hostField.getText().toString());
                model.setPath(pathLayout.getEditText().getText().toString());
                break;
            case "tcp":
                if (headerTypeSpinner.getText().toString().equals("http")) {
                    model.setHost(hostField.getText().toString());
                    model.setPath(pathLayout.getEditText().getText().toString());
                } else {
                    model.setHost("");
                    model.setPath("");
                }
                break;
            case "kcp":
            case "grpc":
                model.setHost("");
                model.setPath(pathLayout.getEditText().getText().toString());
                break;
            default:
                model.setHost("");
                model.setPath("");
        }
        // Header type is stored for every transport; with ws its list holds only "none", so that
        // is what gets saved.
        model.setFakeType(headerTypeSpinner.getText().toString());
        model.setTlsType(securitySpinner.getText().toString());
        // Each branch clears what that security type does not use, so values left from an earlier
        // type are not saved; allowInsecure ends false in every case.
        switch (model.getTlsType()) {
            case "none":
                model.setSni("");
                model.setFingerPrint(null);
                model.setFlow(null);
                model.setPubKey(null);
                model.setShortId(null);
                model.setSpiderX(null);
                model.setAllowInsecure(false);
                break;
            // tls keeps SNI, flow and fingerprint and drops the REALITY key fields.
            case "tls":
                model.setSni(sniField.getText().toString());
                model.setFlow(flowSpinner.getText().toString());
                model.setFingerPrint(fingerprintSpinner.getText().toString());
                model.setPubKey(null);
                model.setShortId(null);
                model.setSpiderX(null);
                model.setAllowInsecure(false);
                break;
            // reality keeps SNI, flow, public key, short ID and spiderX, but sets fingerprint to
            // null.
            case "reality":
                model.setSni(sniField.getText().toString());
                model.setFlow(flowSpinner.getText().toString());
                model.setPubKey(publicKeyLayout.getEditText().getText().toString());
                model.setShortId(shortIdLayout.getEditText().getText().toString());
                model.setSpiderX(spiderXLayout.getEditText().getText().toString());
                model.setFingerPrint(null);
                model.setAllowInsecure(false);
                break;
            // Any other security text is handled the same as none.
            default:
                model.setSni("");
                model.setFingerPrint(null);
                model.setFlow(null);
                model.setPubKey(null);
                model.setShortId(null);
                model.setSpiderX(null);
                model.setAllowInsecure(false);
        }
        return model;
    }

    /**
     * Runs after super, so the spinners get fresh adapters. The header type and security lists
     * keep the entries the network watcher gave them for the restored network.
     */
    @Override
    public final void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        setupAdapters();
    }

    public void setupAdapters() {
        networkAdapter = createArrayAdapter(this, R.array.d3);
        // Header type and security adapters are built only once, so entries the network watcher
        // added survive later calls; the header list starts empty until that watcher fills it.
        headerTypeAdapter = headerTypeAdapter == null ? new ArrayAdapter<>(this, R.layout.b27) : headerTypeAdapter;
        securityAdapter = securityAdapter == null ? createArrayAdapter(this, R.array.b2) : securityAdapter;
        flowAdapter = createArrayAdapter(this, R.array.u2);
        fingerprintAdapter = createArrayAdapter(this, R.array.c1);
        networkSpinner.setAdapter(networkAdapter);
        headerTypeSpinner.setAdapter(headerTypeAdapter);
        securitySpinner.setAdapter(securityAdapter);
        flowSpinner.setAdapter(flowAdapter);
        fingerprintSpinner.setAdapter(fingerprintAdapter);
    }

    public void setDefaultValues() {
        // Network must be set first: when its text changes, the network watcher fills the header
        // type list, which starts empty, and resets the security list; the getItem(0) calls below
        // depend on that.
        networkSpinner.setText(networkAdapter.getItem(0), false);
        headerTypeSpinner.setText(headerTypeAdapter.getItem(0), false);
        securitySpinner.setText(securityAdapter.getItem(0), false);
        flowSpinner.setText(flowAdapter.getItem(0), false);
        fingerprintSpinner.setText(fingerprintAdapter.getItem(0), false);
    }

    /**
     * Copies into an ArrayList because ArrayAdapter's clear and addAll throw on the fixed-size
     * list Arrays.asList returns; the security adapter built here is later cleared and refilled.
     */
    public static ArrayAdapter createArrayAdapter(V2RayConfigEditActivity activity, int id) {
        ArrayAdapter adapter;
        String[] stringArray = activity.getResources().getStringArray(id);
        ArrayList<String> entries = new ArrayList<>(Arrays.asList(stringArray));
        adapter = new ArrayAdapter<>(activity, R.layout.b27, entries);
        return adapter;
    }

    /**
     * Looks up the record by the "id" extra (see loadProfile). A missing record or any lookup
     * exception closes the activity.
     */
    public void loadModel() {
        if (!loadProfile()) {
            return;
        }
        // unknown stored values fall back to the first entry of each list
        int networkPosition = networkAdapter.getPosition(model.getTransferProtocol());
        networkPosition = (networkPosition == -1) ? 0 : networkPosition;
        // Setting the network first runs its watcher, so the header type and security lookups
        // below search the lists for that transport; e.g. for tcp the header list is none, http,
        // and a stored "http" selects position 1.
        networkSpinner.setText(networkAdapter.getItem(networkPosition), false);
        int headerPosition = headerTypeAdapter.getPosition(model.getFakeType());
        headerPosition = (headerPosition == -1) ? 0 : headerPosition;
        headerTypeSpinner.setText(headerTypeAdapter.getItem(headerPosition), false);
        int securityPosition = securityAdapter.getPosition(model.getTlsType());
        securityPosition = (securityPosition == -1) ? 0 : securityPosition;
        securitySpinner.setText(securityAdapter.getItem(securityPosition), false);
        // A null flow or fingerprint, as buildModel saves for some security types, gets position
        // -1 and shows the first entry.
        int flowPosition = flowAdapter.getPosition(model.getFlow());
        flowPosition = (flowPosition == -1) ? 0 : flowPosition;
        flowSpinner.setText(flowAdapter.getItem(flowPosition), false);
        int fingerprintPosition = fingerprintAdapter.getPosition(model.getFingerPrint());
        fingerprintPosition = (fingerprintPosition == -1) ? 0 : fingerprintPosition;
        fingerprintSpinner.setText(fingerprintAdapter.getItem(fingerprintPosition), false);
        remarksField.setText(model.getRemarks());
        addressField.setText(model.getHostname());
        // Locale.ENGLISH keeps the port in ASCII digits whatever the device language.
        portField.setText(String.format(Locale.ENGLISH, "%d", model.getPort()));
        hostField.setText(model.getHost());
        pathLayout.getEditText().setText(model.getPath());
        sniField.setText(model.getSni());
        publicKeyLayout.getEditText().setText(model.getPubKey());
        shortIdLayout.getEditText().setText(model.getShortId());
        spiderXLayout.getEditText().setText(model.getSpiderX());
    }

    /**
     * Binds the stream settings and fills them from the profile (edit) or with the defaults;
     * true when a profile was loaded, false for a new one or when the screen closes.
     */
    public boolean loadStream() {
        // bindViews must come first: it finds the spinners and builds the adapters that
        // setDefaultValues and loadModel read.
        bindViews();
        if (!action.equals("edit")) {
            setDefaultValues();
            return false;
        }
        loadModel();
        // loadProfile may have finished the activity, so isFinishing tells a loaded profile from a
        // closed screen.
        return !isFinishing();
    }

    public final void bindViews() {
        remarksField = findViewById(R.id.c87);
        addressField = findViewById(R.id.u19);
        portField = findViewById(R.id.a19);
        hostField = findViewById(R.id.e51);
        pathLayout = findViewById(R.id.e80);
        sniField = findViewById(R.id.d98);
        networkSpinner = findViewById(R.id.u110);
        headerTypeLayout = findViewById(R.id.c50);
        // The header type spinner is the layout's own edit text, so the layout hint set for xhttp
        // labels it.
        headerTypeSpinner = (CustomSpinner) headerTypeLayout.getEditText();
        securitySpinner = findViewById(R.id.a109);
        tlsLayout = findViewById(R.id.u109);
        headerLayout = findViewById(R.id.u51);
        realityLayout = findViewById(R.id.f86);
        publicKeyLayout = findViewById(R.id.u85);
        shortIdLayout = findViewById(R.id.e96);
        spiderXLayout = findViewById(R.id.f99);
        flowSpinner = findViewById(R.id.c45);
        fingerprintSpinner = findViewById(R.id.b20);
        sniLayout = findViewById(R.id.c21);
        // Runs before the watchers are added, so each watcher finds its adapters already attached.
        setupAdapters();

        // clamp the port to the highest valid value while typing
        portField.setOnKeyListener(new View.OnKeyListener() {
            // Long.parseLong copes with inputs too long for an int, e.g. 99999999999 is still
            // clamped; an empty or non-numeric field throws and is left alone. Returning false
            // lets the field handle the key.
            @SuppressLint("SetTextI18n")
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                try {
                    if (Long.parseLong(portField.getText().toString()) > 65535) {
                        portField.setText("65535");
                    }
                } catch (Exception e) {
                }
                return false;
            }
        });

        // rebuild the header type and security choices for the selected transport
        networkSpinner.addTextChangedListener(new TextWatcher() {
            // Text before the change, set in beforeTextChanged, which always precedes
            // onTextChanged; it lets the watcher skip edits that leave the transport as it was,
            // e.g. picking tcp again.
            String lastText;

            @Override
            public void afterTextChanged(Editable s) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                lastText = s.toString();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (lastText.equals(s.toString())) {
                    return;
                }
                // Lower-cased for matching only; the spinner keeps its original text, which
                // buildModel stores.
                String text = s.toString().toLowerCase();
                if ("xhttp".equals(text)) {
                    headerTypeLayout.setHint("XHTTP mode");
                } else {
                    headerTypeLayout.setHint(R.string.header_type);
                }
                switch (text) {
                    case "ws":
                        hostField.setVisibility(View.VISIBLE);
                        pathLayout.setHint("Path(ex: \"wss://host/path\" or \"/path\")");
                        break;
                    case "kcp":
                        hostField.setVisibility(View.GONE);
                        pathLayout.setHint("Seed");
                        break;
                    case "grpc":
                        hostField.setVisibility(View.GONE);
                        pathLayout.setHint("Service name");
                        break;
                    default:
                        hostField.setVisibility(View.VISIBLE);
                        pathLayout.setHint(getString(R.string.path));
                        break;
                }

                // The header row starts hidden; ws, httpupgrade, h2, splithttp, kcp, grpc and
                // xhttp show it, while tcp leaves it to the header type watcher and quic keeps it
                // hidden.
                headerLayout.setVisibility(View.GONE);
                headerTypeAdapter.clear();
                String[] headers = {};
                switch (text) {
                    case "tcp":
                        headers = new String[]{"none", "http"};
                        break;
                    case "httpupgrade":
                    case "h2":
                    case "ws":
                    case "splithttp":
                        headerLayout.setVisibility(View.VISIBLE);
                        headers = new String[]{"none"};
                        break;
                    case "quic":
                        headers = getResources().getStringArray(R.array.f3);
                        break;
                    case "kcp":
                        headerLayout.setVisibility(View.VISIBLE);
                        headers = getResources().getStringArray(R.array.f3);
                        break;
                    case "grpc":
                        headerLayout.setVisibility(View.VISIBLE);
                        headers = getResources().getStringArray(R.array.e3);
                        break;
                    case "xhttp":
                        headerLayout.setVisibility(View.VISIBLE);
                        headers = getResources().getStringArray(R.array.u3);
                        break;
                }
                headerTypeAdapter.addAll(headers);
                headerTypeAdapter.notifyDataSetChanged();
                // Resetting to the first entry fires the header type watcher; for tcp that is
                // "none", which hides the header row.
                headerTypeSpinner.setText(headerTypeAdapter.getItem(0), false);

                // h2, tcp, grpc and xhttp draw security choices from one array and other
                // transports from another; either list is then reset to its first entry, which
                // fires the security watcher.
                securityAdapter.clear();
                switch (text) {
                    case "h2":
                    case "tcp":
                    case "grpc":
                    case "xhttp":
                        securityAdapter.addAll(getResources().getStringArray(R.array.c2));
                        break;
                    default:
                        securityAdapter.addAll(getResources().getStringArray(R.array.b2));
                        break;
                }
                securityAdapter.notifyDataSetChanged();
                securitySpinner.setText(securityAdapter.getItem(0), false);
            }
        });

        headerTypeSpinner.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                try {
                    // Only tcp ties the header row to header type: http shows it and anything else
                    // hides it; other transports keep what the network watcher set.
                    if (networkSpinner.getText().toString().equals("tcp")) {
                        if (s.toString().equals("http")) {
                            headerLayout.setVisibility(View.VISIBLE);
                        } else {
                            headerLayout.setVisibility(View.GONE);
                        }
                    }
                } catch (Exception e) {
                }
            }
        });

        securitySpinner.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // SNI shows only for tls, the TLS row for tls and reality, and the REALITY row
                // only for reality; with none, all three hide.
                String text = s.toString().toLowerCase();
                sniLayout.setVisibility("tls".equals(text) ? View.VISIBLE : View.GONE);
                tlsLayout.setVisibility("tls".equals(text) || "reality".equals(text) ? View.VISIBLE : View.GONE);
                realityLayout.setVisibility("reality".equals(text) ? View.VISIBLE : View.GONE);
            }
        });
    }

}
