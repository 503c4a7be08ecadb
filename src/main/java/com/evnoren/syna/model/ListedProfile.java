package com.evnoren.syna.model;

/**
 * A profile shared as a link (ProxyModel, SshModel): the server, the password and remarks, the
 * lock and the list selection that the profile lists and the .nm export read and set.
 */
public abstract class ListedProfile {

    protected String host;

    protected String port;

    protected String password;

    protected String remarks;

    private boolean locked;

    private boolean selected;

    public abstract String toLink(boolean full);

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public String getPort() {
        return port;
    }

    public void setPort(String port) {
        this.port = port;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getRemarks() {
        return remarks;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }

    public boolean isLocked() {
        return locked;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
