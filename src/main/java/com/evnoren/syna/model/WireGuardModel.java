package com.evnoren.syna.model;

/**
 * A wireguard profile seen through its own fields, which the profile keeps in these columns:
 * private key in EncryptMethod, the peer's public key in Password, the pre-shared key in
 * QUICSecret, the local addresses (comma list) in Host.
 */
public class WireGuardModel extends V2RayModel {

    public WireGuardModel() {
        setProtocol("wireguard");
    }

    public WireGuardModel(V2RayModel model) {
        super(model);
    }

    public String getSecretKey() {
        return getEncryptMethod();
    }

    public void setSecretKey(String secretKey) {
        setEncryptMethod(secretKey);
    }

    public String getPeerPublicKey() {
        return getPassword();
    }

    public void setPeerPublicKey(String peerPublicKey) {
        setPassword(peerPublicKey);
    }

    public String getPreSharedKey() {
        return getQuicSecret();
    }

    public void setPreSharedKey(String preSharedKey) {
        setQuicSecret(preSharedKey);
    }

    public String getLocalAddress() {
        return getHost();
    }

    public void setLocalAddress(String localAddress) {
        setHost(localAddress);
    }
}
