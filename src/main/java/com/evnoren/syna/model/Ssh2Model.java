package com.evnoren.syna.model;

import android.text.TextUtils;

import com.evnoren.syna.ui.dialog.ResponseDialog;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The "ssh" kind of profile. Server (hostname), port, user (user id), password and SNI are the
 * profile's own columns; its transfer protocol is "http" in HTTP mode, its TLS type "tls" when
 * it connects over TLS. Payload, response rule, proxy chain, expiry and note are kept
 * in its Opts JSON.
 */
public class Ssh2Model extends V2RayModel {

    public Ssh2Model() {
        setProtocol("ssh");
    }

    public Ssh2Model(V2RayModel model) {
        super(model);
    }

    public String getPayload() {
        return readOpt("payload");
    }

    public void setPayload(String payload) {
        writeOpt("payload", payload);
    }

    /**
     * The response rule as the JSON of a ResponseDialog.ResponseValue.
     */
    public void setResponseRule(String responseRule) {
        writeOpt("response_rule", responseRule);
    }

    /**
     * The stored response rule; null when none is set.
     */
    public ResponseDialog.ResponseValue getResponseValue() {
        String json = readOpt("response_rule");
        return TextUtils.isEmpty(json) ? null : new Gson().fromJson(json, ResponseDialog.ResponseValue.class);
    }

    /**
     * The proxy chain as {"index":n,"list":[ProxyModel...]}.
     */
    public String getProxyList() {
        return readOpt("proxy_list");
    }

    public void setProxyList(String proxyList) {
        writeOpt("proxy_list", proxyList);
    }

    /**
     * The expiry date, dd/MM/yyyy, read by the connect gate as extras "expire".
     */
    public void setExpire(String expire) {
        writeOpt("expire", expire);
    }

    public boolean isPreventWifi() {
        return getExtras().optBoolean("prevent_wifi", false);
    }

    public void setPreventWifi(boolean preventWifi) {
        writeOpt("prevent_wifi", preventWifi);
    }

    public String getNote() {
        return readOpt("note");
    }

    public void setNote(String note) {
        writeOpt("note", note);
    }

    /**
     * True when the account, payload, SNI or response rule is locked.
     */
    public boolean hasLockedSettings() {
        JSONObject extras = getExtras();
        return extras.optBoolean("lock_ssh", false) || extras.optBoolean("lock_payload", false)
                || extras.optBoolean("lock_sni", false) || extras.optBoolean("lock_rr", false);
    }

    public boolean isShareDisabled() {
        return isLocked() || hasLockedSettings() || !TextUtils.isEmpty(getShareRestriction());
    }

    /**
     * Reads {"index":n,"list":[...]}; null for empty or unreadable text.
     */
    public static ProxyConfig parseProxyConfig(String json) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            JSONObject object = new JSONObject(json);
            JSONArray list = object.optJSONArray("list");
            List<ProxyModel> proxies = list == null ? new ArrayList<>()
                    : new Gson().fromJson(list.toString(), new TypeToken<ArrayList<ProxyModel>>() {
            }.getType());
            return new ProxyConfig(object.optInt("index", 0), proxies);
        } catch (Exception e) {
            return null;
        }
    }

    public static class ProxyConfig {
        public int index;
        public List<ProxyModel> list;

        public ProxyConfig(int index) {
            this(index, new ArrayList<>());
        }

        public ProxyConfig(int index, List<ProxyModel> list) {
            this.index = index;
            this.list = list;
        }
    }
}
