package com.evnoren.syna.model;

import android.net.Uri;
import android.text.TextUtils;

import java.util.Objects;

/**
 * An SSH account inside an exported .nm file.
 */
public class SshModel extends ListedProfile {

    private String username;

    /**
     * A private key, when the account logs in with one.
     */
    private String key;

    public SshModel() {
    }

    /**
     * Parses ssh://user:password@host:port#remarks; a link of another form throws.
     */
    public SshModel(String link) {
        Uri uri = Uri.parse(link.trim());
        if (!"ssh".equalsIgnoreCase(uri.getScheme()) || TextUtils.isEmpty(uri.getHost()) || uri.getPort() <= 0) {
            throw new IllegalArgumentException("Invalid SSH link");
        }
        host = uri.getHost();
        port = String.valueOf(uri.getPort());
        String userInfo = uri.getUserInfo();
        if (userInfo != null) {
            int colon = userInfo.indexOf(':');
            username = colon < 0 ? userInfo : userInfo.substring(0, colon);
            password = colon < 0 ? null : userInfo.substring(colon + 1);
        }
        remarks = uri.getFragment();
    }

    /**
     * The ssh:// link of this account; full adds the remarks.
     */
    public String toLink(boolean full) {
        StringBuilder link = new StringBuilder("ssh://");
        if (!TextUtils.isEmpty(username)) {
            link.append(Uri.encode(username));
            if (password != null) {
                link.append(':').append(Uri.encode(password));
            }
            link.append('@');
        }
        link.append(host).append(':').append(port);
        if (full && !TextUtils.isEmpty(remarks)) {
            link.append('#').append(Uri.encode(remarks));
        }
        return link.toString();
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof SshModel)) return false;
        SshModel that = (SshModel) o;
        return isLocked() == that.isLocked() && Objects.equals(host, that.host) && Objects.equals(port, that.port)
                && Objects.equals(username, that.username) && Objects.equals(password, that.password)
                && Objects.equals(key, that.key) && Objects.equals(remarks, that.remarks);
    }

    @Override
    public int hashCode() {
        return Objects.hash(host, port, username);
    }
}
