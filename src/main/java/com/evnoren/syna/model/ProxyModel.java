/*
 * Builds a proxy from a link line and writes it back with toLink. The list identity is the id,
 * which clone keeps, so a copy can still be equal to its source.
 */
package com.evnoren.syna.model;

import android.net.Uri;
import android.text.TextUtils;

import java.util.Objects;
import java.util.concurrent.atomic.AtomicLong;

/**
 * An upstream HTTP proxy of an SSH profile's proxy chain.
 */
public class ProxyModel extends ListedProfile implements Cloneable {

    /**
     * Seeded from the clock when the class loads; incrementAndGet gives each new proxy a distinct
     * id within the process, even across threads.
     */
    private static final AtomicLong NEXT_ID = new AtomicLong(System.currentTimeMillis());

    /**
     * The list identity: kept by clone(), new for each new proxy.
     */
    public long id = NEXT_ID.incrementAndGet();

    private String user;

    private boolean useAuth;

    public ProxyModel() {
    }

    /**
     * Parses http://[user:password@]host:port[#remarks] or a bare host:port; anything else throws.
     */
    public ProxyModel(String line) {
        String text = line.trim();
        if (!text.contains("://")) {
            text = "http://" + text;
        }
        Uri uri = Uri.parse(text);
        if (!"http".equalsIgnoreCase(uri.getScheme()) || TextUtils.isEmpty(uri.getHost()) || uri.getPort() <= 0) {
            throw new IllegalArgumentException("Invalid proxy: " + line);
        }
        host = uri.getHost();
        port = String.valueOf(uri.getPort());
        String userInfo = uri.getUserInfo();
        if (!TextUtils.isEmpty(userInfo)) {
            // Splits at the first colon only: "bob" gives user bob and an empty password, while
            // "bob:a:b" gives password "a:b".
            int colon = userInfo.indexOf(':');
            user = colon < 0 ? userInfo : userInfo.substring(0, colon);
            password = colon < 0 ? "" : userInfo.substring(colon + 1);
            useAuth = true;
        }
        remarks = uri.getFragment();
    }

    /**
     * The http:// link of this proxy; full adds the remarks.
     */
    public String toLink(boolean full) {
        StringBuilder link = new StringBuilder("http://");
        // Credentials are written only when auth is on and a user is set; Uri.encode escapes ':'
        // and '@' in them so the link can be parsed back.
        if (useAuth && !TextUtils.isEmpty(user)) {
            link.append(Uri.encode(user)).append(':').append(Uri.encode(password == null ? "" : password)).append('@');
        }
        link.append(host).append(':').append(port);
        if (full && !TextUtils.isEmpty(remarks)) {
            link.append('#').append(Uri.encode(remarks));
        }
        return link.toString();
    }

    @Override
    public ProxyModel clone() {
        try {
            // A shallow copy: every field is a String or a primitive, and the id is copied
            // unchanged.
            return (ProxyModel) super.clone();
        } catch (CloneNotSupportedException e) {
            // Unreachable, since this class implements Cloneable.
            throw new AssertionError(e);
        }
    }

    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public boolean isUseAuth() {
        return useAuth;
    }

    public void setUseAuth(boolean useAuth) {
        this.useAuth = useAuth;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof ProxyModel)) return false;
        ProxyModel that = (ProxyModel) o;
        // The list selection is left out, so selecting a proxy does not change equality.
        return id == that.id && useAuth == that.useAuth && isLocked() == that.isLocked()
                && Objects.equals(host, that.host) && Objects.equals(port, that.port)
                && Objects.equals(user, that.user) && Objects.equals(password, that.password)
                && Objects.equals(remarks, that.remarks);
    }

    @Override
    public int hashCode() {
        return Long.hashCode(id);
    }
}
