package com.evnoren.syna.model;

/**
 * A hysteria2 profile seen through its own fields, which the profile keeps in these columns:
 * auth in UserID, up and down speeds in FakeType and Flow, UDP hop ports and interval in Host
 * and Path, the salamander obfuscation password in Password.
 */
public class HysteriaModel extends V2RayModel {

    public HysteriaModel() {
        setProtocol("hysteria2");
    }

    public HysteriaModel(V2RayModel model) {
        super(model);
    }

    public String getAuth() {
        return getUserId();
    }

    public void setAuth(String auth) {
        setUserId(auth);
    }

    /**
     * Upload speed, such as "100mbps".
     */
    public String getUp() {
        return getFakeType();
    }

    public void setUp(String up) {
        setFakeType(up);
    }

    public String getDown() {
        return getFlow();
    }

    public void setDown(String down) {
        setFlow(down);
    }

    /**
     * UDP port hopping range, such as "20000-50000".
     */
    public String getHopPorts() {
        return getHost();
    }

    public void setHopPorts(String hopPorts) {
        setHost(hopPorts);
    }

    /**
     * Seconds between port hops, as text.
     */
    public String getHopInterval() {
        return getPath();
    }

    public void setHopInterval(String hopInterval) {
        setPath(hopInterval);
    }

    public String getObfsPassword() {
        return getPassword();
    }

    public void setObfsPassword(String obfsPassword) {
        setPassword(obfsPassword);
    }
}
