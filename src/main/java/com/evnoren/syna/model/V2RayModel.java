package com.evnoren.syna.model;

import android.text.TextUtils;

import androidx.room.ColumnInfo;
import androidx.room.Delete;
import androidx.room.Entity;
import androidx.room.Ignore;
import androidx.room.Insert;
import androidx.room.PrimaryKey;
import androidx.room.Query;
import androidx.room.Transaction;
import androidx.room.Update;

import java.util.List;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One profile of a server group (table V2RayModel). The columns are the ones the generated DAO
 * code reads; values without a column of their own (the raw Xray JSON, expiry and lock flags, SSH
 * payload, response rule and proxy chain) live in the Opts JSON, read through getExtras().
 */
@Entity
public class V2RayModel {

    @PrimaryKey(autoGenerate = true)
    @ColumnInfo(name = "id")
    public long id;

    @ColumnInfo(name = "Protocol")
    private String protocol;
    @ColumnInfo(name = "Remark")
    private String remarks;
    @ColumnInfo(name = "Hostname")
    private String hostname;
    @ColumnInfo(name = "Port")
    private int port;
    @ColumnInfo(name = "UserID")
    private String userId;
    @ColumnInfo(name = "AlterID")
    private int alterId;
    @ColumnInfo(name = "EncryptMethod")
    private String encryptMethod;
    @ColumnInfo(name = "TransferProtocol")
    private String transferProtocol;
    @ColumnInfo(name = "FakeType")
    private String fakeType;
    @ColumnInfo(name = "Host")
    private String host;
    @ColumnInfo(name = "Path")
    private String path;
    @ColumnInfo(name = "QUICSecure")
    private String quicSecure;
    @ColumnInfo(name = "QUICSecret")
    private String quicSecret;
    @ColumnInfo(name = "UseMux")
    private boolean useMux;
    @ColumnInfo(name = "TLSType")
    private String tlsType;
    @ColumnInfo(name = "Password")
    private String password;
    @ColumnInfo(name = "SNI")
    private String sni;
    @ColumnInfo(name = "Flow")
    private String flow;
    @ColumnInfo(name = "Locked")
    private boolean locked;
    @ColumnInfo(name = "FingerPrint")
    private String fingerPrint;
    @ColumnInfo(name = "PubKey")
    private String pubKey;
    @ColumnInfo(name = "ShortId")
    private String shortId;
    @ColumnInfo(name = "SpiderX")
    private String spiderX;
    @ColumnInfo(name = "Alpn")
    private String alpn;
    @ColumnInfo(name = "pingResult")
    private String pingResult;
    @ColumnInfo(name = "Opts")
    private String opts;
    @ColumnInfo(name = "GroupId")
    private long groupId;
    @ColumnInfo(name = "Position")
    private long position;

    public V2RayModel() {
    }

    /**
     * Parses one share link; a link of no known form throws.
     */
    @Ignore
    public V2RayModel(String link) throws Exception {
        ShareLinks.parse(this, link.trim());
    }

    /**
     * Copies every column of another model, id included.
     */
    @Ignore
    public V2RayModel(V2RayModel other) {
        copyFrom(other);
    }

    void copyFrom(V2RayModel other) {
        id = other.id;
        protocol = other.protocol;
        remarks = other.remarks;
        hostname = other.hostname;
        port = other.port;
        userId = other.userId;
        alterId = other.alterId;
        encryptMethod = other.encryptMethod;
        transferProtocol = other.transferProtocol;
        fakeType = other.fakeType;
        host = other.host;
        path = other.path;
        quicSecure = other.quicSecure;
        quicSecret = other.quicSecret;
        useMux = other.useMux;
        tlsType = other.tlsType;
        password = other.password;
        sni = other.sni;
        flow = other.flow;
        locked = other.locked;
        fingerPrint = other.fingerPrint;
        pubKey = other.pubKey;
        shortId = other.shortId;
        spiderX = other.spiderX;
        alpn = other.alpn;
        pingResult = other.pingResult;
        opts = other.opts;
        groupId = other.groupId;
        position = other.position;
    }

    /**
     * The share link of this profile; full adds the remark.
     */
    public String toShareLink(boolean full) throws Exception {
        return ShareLinks.toLink(this, full);
    }

    public String getProtocol() {
        return protocol;
    }

    public void setProtocol(String protocol) {
        this.protocol = protocol;
    }

    public String getRemarks() {
        return remarks;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }

    public String getHostname() {
        return hostname;
    }

    public void setHostname(String hostname) {
        this.hostname = hostname;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public int getAlterId() {
        return alterId;
    }

    public void setAlterId(int alterId) {
        this.alterId = alterId;
    }

    public String getEncryptMethod() {
        return encryptMethod;
    }

    public void setEncryptMethod(String encryptMethod) {
        this.encryptMethod = encryptMethod;
    }

    public String getTransferProtocol() {
        return transferProtocol;
    }

    public void setTransferProtocol(String transferProtocol) {
        this.transferProtocol = transferProtocol;
    }

    public String getFakeType() {
        return fakeType;
    }

    public void setFakeType(String fakeType) {
        this.fakeType = fakeType;
    }

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getQuicSecure() {
        return quicSecure;
    }

    public void setQuicSecure(String quicSecure) {
        this.quicSecure = quicSecure;
    }

    public String getQuicSecret() {
        return quicSecret;
    }

    public void setQuicSecret(String quicSecret) {
        this.quicSecret = quicSecret;
    }

    public boolean isUseMux() {
        return useMux;
    }

    public void setUseMux(boolean useMux) {
        this.useMux = useMux;
    }

    public String getTlsType() {
        return tlsType;
    }

    public void setTlsType(String tlsType) {
        this.tlsType = tlsType;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getSni() {
        return sni;
    }

    public void setSni(String sni) {
        this.sni = sni;
    }

    public String getFlow() {
        return flow;
    }

    public void setFlow(String flow) {
        this.flow = flow;
    }

    public boolean isLocked() {
        return locked;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public String getFingerPrint() {
        return fingerPrint;
    }

    public void setFingerPrint(String fingerPrint) {
        this.fingerPrint = fingerPrint;
    }

    public String getPubKey() {
        return pubKey;
    }

    public void setPubKey(String pubKey) {
        this.pubKey = pubKey;
    }

    public String getShortId() {
        return shortId;
    }

    public void setShortId(String shortId) {
        this.shortId = shortId;
    }

    public String getSpiderX() {
        return spiderX;
    }

    public void setSpiderX(String spiderX) {
        this.spiderX = spiderX;
    }

    public String getAlpn() {
        return alpn;
    }

    public void setAlpn(String alpn) {
        this.alpn = alpn;
    }

    public String getPingResult() {
        return pingResult;
    }

    public void setPingResult(String pingResult) {
        this.pingResult = pingResult;
    }

    public String getOpts() {
        return opts;
    }

    public void setOpts(String opts) {
        this.opts = opts;
    }

    public long getGroupId() {
        return groupId;
    }

    public void setGroupId(long groupId) {
        this.groupId = groupId;
    }

    public long getPosition() {
        return position;
    }

    public void setPosition(long position) {
        this.position = position;
    }

    /**
     * The Opts JSON as an object; empty when unset or unreadable. Changes are kept by writing the
     * object back with setOpts(extras.toString()).
     */
    public JSONObject getExtras() {
        if (!TextUtils.isEmpty(opts)) {
            try {
                return new JSONObject(opts);
            } catch (JSONException ignored) {
            }
        }
        return new JSONObject();
    }

    protected String readOpt(String key) {
        return getExtras().optString(key, null);
    }

    protected void writeOpt(String key, Object value) {
        try {
            opts = getExtras().put(key, value).toString();
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * The raw Xray JSON of an "xray" profile.
     */
    public String getConfig() {
        return readOpt("config");
    }

    public void setConfig(String config) {
        writeOpt("config", config);
    }

    public boolean isAllowInsecure() {
        return getExtras().optBoolean("allow_insecure", false);
    }

    public void setAllowInsecure(boolean allowInsecure) {
        writeOpt("allow_insecure", allowInsecure);
    }

    public void setImported(boolean imported) {
        writeOpt("imported", imported);
    }

    public String getShareRestriction() {
        return readOpt("share_restriction");
    }

    public String getLockKey() {
        return readOpt("lock_key");
    }

    /**
     * Socks authentication: "password" or "noauth".
     */
    public String getSocksAuth() {
        return readOpt("socks_auth");
    }

    public void setSocksAuth(String socksAuth) {
        writeOpt("socks_auth", socksAuth);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof V2RayModel)) return false;
        V2RayModel that = (V2RayModel) o;
        return id == that.id && port == that.port && alterId == that.alterId && useMux == that.useMux
                && locked == that.locked && groupId == that.groupId && position == that.position
                && Objects.equals(protocol, that.protocol) && Objects.equals(remarks, that.remarks)
                && Objects.equals(hostname, that.hostname) && Objects.equals(userId, that.userId)
                && Objects.equals(encryptMethod, that.encryptMethod)
                && Objects.equals(transferProtocol, that.transferProtocol)
                && Objects.equals(fakeType, that.fakeType) && Objects.equals(host, that.host)
                && Objects.equals(path, that.path) && Objects.equals(quicSecure, that.quicSecure)
                && Objects.equals(quicSecret, that.quicSecret) && Objects.equals(tlsType, that.tlsType)
                && Objects.equals(password, that.password) && Objects.equals(sni, that.sni)
                && Objects.equals(flow, that.flow) && Objects.equals(fingerPrint, that.fingerPrint)
                && Objects.equals(pubKey, that.pubKey) && Objects.equals(shortId, that.shortId)
                && Objects.equals(spiderX, that.spiderX) && Objects.equals(alpn, that.alpn)
                && Objects.equals(pingResult, that.pingResult) && Objects.equals(opts, that.opts);
    }

    @Override
    public int hashCode() {
        return Long.hashCode(id);
    }

    @androidx.room.Dao
    public interface Dao {

        @Query("SELECT COUNT(*) FROM V2RayModel WHERE GroupId =:groupId")
        int countByGroup(long groupId);

        /**
         * One past the highest position of the group; 0 for an empty group.
         */
        @Query("SELECT MAX(Position) +1 FROM V2RayModel WHERE GroupId =:groupId")
        long getNextPosition(long groupId);

        @Insert
        long insert(V2RayModel model);

        @Insert
        void insertAll(List<V2RayModel> models);

        @Update
        void update(V2RayModel model);

        @Update
        void updateAll(List<V2RayModel> models);

        @Delete
        void delete(V2RayModel model);

        @Delete
        void deleteAll(List<V2RayModel> models);

        /**
         * Stores the model as a new last one of the group and returns its new id; an id it brings
         * from elsewhere (an imported file) is dropped.
         */
        @Transaction
        default long addToGroup(V2RayModel model, long groupId) {
            model.id = 0;
            long position = getNextPosition(groupId);
            model.setGroupId(groupId);
            model.setPosition(position);
            return model.id = insert(model);
        }

        @Transaction
        default void swapOrder(V2RayModel first, V2RayModel second) {
            long firstPosition = first.getPosition();
            first.setPosition(second.getPosition());
            second.setPosition(firstPosition);
            update(first);
            update(second);
        }

        @Query("SELECT * FROM V2RayModel WHERE id =:id LIMIT 1")
        V2RayModel getById(long id);

        @Query("SELECT * FROM V2RayModel WHERE GroupId =:groupId ORDER BY Position ASC, id ASC LIMIT 1")
        V2RayModel getFirstByGroup(long groupId);

        @Query("SELECT * FROM V2RayModel WHERE GroupId =:groupId ORDER BY Position DESC, id DESC LIMIT 1")
        V2RayModel getLastByGroup(long groupId);

        @Query("SELECT * FROM V2RayModel WHERE GroupId =:groupId ORDER BY Position ASC, id ASC")
        List<V2RayModel> getByGroup(long groupId);

        @Query("SELECT * FROM V2RayModel WHERE GroupId = :groupId ORDER BY Protocol ASC, id ASC")
        List<V2RayModel> getByGroupSortedByName(long groupId);

        /**
         * Pinged rows first by their time in ms, then timeout, invalid, error and the rest.
         */
        @Query("SELECT * FROM V2RayModel WHERE GroupId = :groupId ORDER BY CASE     WHEN pingResult LIKE '%ms' THEN 1     WHEN pingResult = 'timeout' THEN 2     WHEN pingResult = 'invalid' THEN 3     WHEN pingResult = 'error' THEN 4     ELSE 5 END ASC, CASE     WHEN pingResult LIKE '%ms'     THEN CAST(REPLACE(pingResult, 'ms','') AS INTEGER) END ASC, id ASC")
        List<V2RayModel> getByGroupSortedByLatency(long groupId);

        @Query("UPDATE V2RayModel SET pingResult =:pingResult WHERE GroupId =:groupId")
        void setPingResults(String pingResult, long groupId);

        @Query("UPDATE V2RayModel SET pingResult =:pingResult WHERE id =:id")
        void setPingResult(String pingResult, long id);

        default void clearPings(long groupId) {
            setPingResults(null, groupId);
        }

        @Query("DELETE FROM V2RayModel WHERE GroupId =:groupId")
        void deleteByGroup(long groupId);

        /**
         * Deletes the group's profiles whose ping failed (not "Nms" and not "skipped").
         */
        @Query("DELETE FROM V2RayModel WHERE GroupId =:groupId AND pingResult NOT LIKE '%ms' AND pingResult NOT LIKE 'skipped'")
        void pruneInvalid(long groupId);
    }
}
