/*
 * Loads V2RayModel rows on the connection handed to invoke, in one of two ways chosen at
 * construction. One way looks up a single row by its id and returns one model or null; the other
 * returns every row of a group as a list ranked by the outcome of the last ping and then by
 * measured latency. The same key field serves as the row id in the first branch and as the group
 * id in the second. Both branches resolve the column positions by name, map each row with the same
 * sequence of setters, and close their prepared statement in a finally block.
 */
package com.evnoren.syna.model;

import dbutil.StatementUtils;
import java.util.ArrayList;

public final class V2RayModelQuery implements functions.ObjectFunction {

    /**
     * Interpreted by branch: with mode 0 it is matched against id, otherwise against GroupId, so
     * callers must pass the kind of key that matches the mode they choose.
     */
    public final long key;

    /**
     * The second argument becomes mode; 0 selects the single-row lookup and every other value the
     * ranked group listing.
     */
    public V2RayModelQuery(long key, int i) {
        this.mode = i;
        this.key = key;
    }

    @Override
    public final Object invoke(Object obj) {
        // mode 0 loads one model by id, any other mode lists a group's models ordered by ping result
        switch (mode) {
            case 0: {
                // The connection comes in as Object and is cast, so invoke must be given a
                // sqlite.DbConnection or the cast throws ClassCastException.
                sqlite.DbConnection db = (sqlite.DbConnection) obj;
                // LIMIT 1 caps the result at one row, so at most one model is built here.
                final String query = "SELECT * FROM V2RayModel WHERE id =? LIMIT 1";
                sqlite.DbStatement statement = db.prepare(query);
                try {
                    // The key is bound as the row id here, unlike the other branch where it is
                    // bound as GroupId.
                    statement.bindLong(1, this.key);
                    // Resolving all twenty-nine positions up front means a renamed or dropped
                    // column throws here, before step runs, rather than yielding a half-filled
                    // model.
                    int columnIndexOrThrow = StatementUtils.getColumnIndexOrThrow(statement, "Protocol");
                    int columnIndexOrThrow2 = StatementUtils.getColumnIndexOrThrow(statement, "Remark");
                    int columnIndexOrThrow3 = StatementUtils.getColumnIndexOrThrow(statement, "Hostname");
                    int columnIndexOrThrow4 = StatementUtils.getColumnIndexOrThrow(statement, "Port");
                    int columnIndexOrThrow5 = StatementUtils.getColumnIndexOrThrow(statement, "UserID");
                    int columnIndexOrThrow6 = StatementUtils.getColumnIndexOrThrow(statement, "AlterID");
                    int columnIndexOrThrow7 = StatementUtils.getColumnIndexOrThrow(statement, "EncryptMethod");
                    int columnIndexOrThrow8 = StatementUtils.getColumnIndexOrThrow(statement, "TransferProtocol");
                    int columnIndexOrThrow9 = StatementUtils.getColumnIndexOrThrow(statement, "FakeType");
                    int columnIndexOrThrow10 = StatementUtils.getColumnIndexOrThrow(statement, "Host");
                    int columnIndexOrThrow11 = StatementUtils.getColumnIndexOrThrow(statement, "Path");
                    int columnIndexOrThrow12 = StatementUtils.getColumnIndexOrThrow(statement, "QUICSecure");
                    int columnIndexOrThrow13 = StatementUtils.getColumnIndexOrThrow(statement, "QUICSecret");
                    int columnIndexOrThrow14 = StatementUtils.getColumnIndexOrThrow(statement, "UseMux");
                    int columnIndexOrThrow15 = StatementUtils.getColumnIndexOrThrow(statement, "TLSType");
                    int columnIndexOrThrow16 = StatementUtils.getColumnIndexOrThrow(statement, "Password");
                    int columnIndexOrThrow17 = StatementUtils.getColumnIndexOrThrow(statement, "SNI");
                    int columnIndexOrThrow18 = StatementUtils.getColumnIndexOrThrow(statement, "Flow");
                    int columnIndexOrThrow19 = StatementUtils.getColumnIndexOrThrow(statement, "Locked");
                    int columnIndexOrThrow20 = StatementUtils.getColumnIndexOrThrow(statement, "id");
                    int columnIndexOrThrow21 = StatementUtils.getColumnIndexOrThrow(statement, "FingerPrint");
                    int columnIndexOrThrow22 = StatementUtils.getColumnIndexOrThrow(statement, "PubKey");
                    int columnIndexOrThrow23 = StatementUtils.getColumnIndexOrThrow(statement, "ShortId");
                    int columnIndexOrThrow24 = StatementUtils.getColumnIndexOrThrow(statement, "SpiderX");
                    int columnIndexOrThrow25 = StatementUtils.getColumnIndexOrThrow(statement, "Alpn");
                    // pingResult is resolved like the others; in the lookup branch it is only
                    // copied, while the listing branch also sorts on it.
                    int columnIndexOrThrow26 = StatementUtils.getColumnIndexOrThrow(statement, "pingResult");
                    int columnIndexOrThrow27 = StatementUtils.getColumnIndexOrThrow(statement, "Opts");
                    int columnIndexOrThrow28 = StatementUtils.getColumnIndexOrThrow(statement, "GroupId");
                    int columnIndexOrThrow29 = StatementUtils.getColumnIndexOrThrow(statement, "Position");
                    // No matching row yields null rather than an exception, so callers must handle
                    // a missing id.
                    if (!statement.step()) {
                        return null;
                    }
                    // Fields are filled in column order; text cells are checked with isNull first
                    // so a NULL cell reaches the model as Java null.
                    V2RayModel model = new V2RayModel();
                    model.setProtocol(statement.isNull(columnIndexOrThrow) ? null : statement.getText(columnIndexOrThrow));
                    model.setRemark(statement.isNull(columnIndexOrThrow2) ? null : statement.getText(columnIndexOrThrow2));
                    model.setHostname(statement.isNull(columnIndexOrThrow3) ? null : statement.getText(columnIndexOrThrow3));
                    // Port and AlterID are read as 64-bit values and narrowed to int, so only
                    // values within int range come through unchanged.
                    model.setPort((int) statement.getLong(columnIndexOrThrow4));
                    model.setUserId(statement.isNull(columnIndexOrThrow5) ? null : statement.getText(columnIndexOrThrow5));
                    model.setAlterId((int) statement.getLong(columnIndexOrThrow6));
                    model.setEncryptMethod(statement.isNull(columnIndexOrThrow7) ? null : statement.getText(columnIndexOrThrow7));
                    model.setTransferProtocol(statement.isNull(columnIndexOrThrow8) ? null : statement.getText(columnIndexOrThrow8));
                    model.setFakeType(statement.isNull(columnIndexOrThrow9) ? null : statement.getText(columnIndexOrThrow9));
                    model.setHost(statement.isNull(columnIndexOrThrow10) ? null : statement.getText(columnIndexOrThrow10));
                    model.setPath(statement.isNull(columnIndexOrThrow11) ? null : statement.getText(columnIndexOrThrow11));
                    model.setQuicSecure(statement.isNull(columnIndexOrThrow12) ? null : statement.getText(columnIndexOrThrow12));
                    model.setQuicSecret(statement.isNull(columnIndexOrThrow13) ? null : statement.getText(columnIndexOrThrow13));
                    // UseMux and Locked are stored as integers; 0 maps to false and any other
                    // value to true, for example 1 or -1.
                    model.setUseMux(((int) statement.getLong(columnIndexOrThrow14)) != 0);
                    model.setTlsType(statement.isNull(columnIndexOrThrow15) ? null : statement.getText(columnIndexOrThrow15));
                    model.setPassword(statement.isNull(columnIndexOrThrow16) ? null : statement.getText(columnIndexOrThrow16));
                    model.setSni(statement.isNull(columnIndexOrThrow17) ? null : statement.getText(columnIndexOrThrow17));
                    model.setFlow(statement.isNull(columnIndexOrThrow18) ? null : statement.getText(columnIndexOrThrow18));
                    model.setLocked(((int) statement.getLong(columnIndexOrThrow19)) != 0);
                    // The primary key is assigned directly to the public id field; every other
                    // column goes through a setter.
                    model.id = statement.getLong(columnIndexOrThrow20);
                    model.setFingerPrint(statement.isNull(columnIndexOrThrow21) ? null : statement.getText(columnIndexOrThrow21));
                    model.setPubKey(statement.isNull(columnIndexOrThrow22) ? null : statement.getText(columnIndexOrThrow22));
                    model.setShortId(statement.isNull(columnIndexOrThrow23) ? null : statement.getText(columnIndexOrThrow23));
                    model.setSpiderX(statement.isNull(columnIndexOrThrow24) ? null : statement.getText(columnIndexOrThrow24));
                    model.setAlpn(statement.isNull(columnIndexOrThrow25) ? null : statement.getText(columnIndexOrThrow25));
                    // The last ping text is restored exactly as stored, for example 35ms or
                    // timeout, or null after a group's results were cleared by V2RayGroupQuery.
                    model.setPingResult(statement.isNull(columnIndexOrThrow26) ? null : statement.getText(columnIndexOrThrow26));
                    model.setOpts(statement.isNull(columnIndexOrThrow27) ? null : statement.getText(columnIndexOrThrow27));
                    // GroupId and Position keep their full 64-bit values with no narrowing.
                    model.setGroupId(statement.getLong(columnIndexOrThrow28));
                    model.setPosition(statement.getLong(columnIndexOrThrow29));
                    // The statement is closed by the finally block after this return value is
                    // computed.
                    return model;
                } finally {
                    statement.close();
                }
            }
            // Any mode other than 0 lands here, including negative values.
            default: {
                sqlite.DbConnection db = (sqlite.DbConnection) obj;
                // Sorting uses two CASE keys and then id. The first key buckets rows by ping
                // outcome: text ending in ms gives 1, timeout 2, invalid 3, error 4, and anything
                // else including NULL gives 5, since a NULL pingResult makes every WHEN test
                // unknown. The second key strips ms and casts to INTEGER so latencies compare as
                // numbers; rows outside bucket 1 share a NULL second key, so within buckets 2 to 5
                // id decides. For 120ms, 35ms, error, NULL and timeout the order becomes 35ms,
                // 120ms, timeout, error, NULL; text order would put 120ms first.
                final String query = "SELECT * FROM V2RayModel WHERE GroupId = ? ORDER BY CASE     WHEN pingResult LIKE '%ms' THEN 1     WHEN pingResult = 'timeout' THEN 2     WHEN pingResult = 'invalid' THEN 3     WHEN pingResult = 'error' THEN 4     ELSE 5 END ASC, CASE     WHEN pingResult LIKE '%ms'     THEN CAST(REPLACE(pingResult, 'ms','') AS INTEGER) END ASC, id ASC";
                sqlite.DbStatement statement = db.prepare(query);
                try {
                    // Only the single GroupId placeholder is bound; the ORDER BY clause takes no
                    // parameters.
                    statement.bindLong(1, this.key);
                    // Same by-name column resolution as the lookup branch, done once before the
                    // loop so each row read is an index access.
                    int columnIndexOrThrow = StatementUtils.getColumnIndexOrThrow(statement, "Protocol");
                    int columnIndexOrThrow2 = StatementUtils.getColumnIndexOrThrow(statement, "Remark");
                    int columnIndexOrThrow3 = StatementUtils.getColumnIndexOrThrow(statement, "Hostname");
                    int columnIndexOrThrow4 = StatementUtils.getColumnIndexOrThrow(statement, "Port");
                    int columnIndexOrThrow5 = StatementUtils.getColumnIndexOrThrow(statement, "UserID");
                    int columnIndexOrThrow6 = StatementUtils.getColumnIndexOrThrow(statement, "AlterID");
                    int columnIndexOrThrow7 = StatementUtils.getColumnIndexOrThrow(statement, "EncryptMethod");
                    int columnIndexOrThrow8 = StatementUtils.getColumnIndexOrThrow(statement, "TransferProtocol");
                    int columnIndexOrThrow9 = StatementUtils.getColumnIndexOrThrow(statement, "FakeType");
                    int columnIndexOrThrow10 = StatementUtils.getColumnIndexOrThrow(statement, "Host");
                    int columnIndexOrThrow11 = StatementUtils.getColumnIndexOrThrow(statement, "Path");
                    int columnIndexOrThrow12 = StatementUtils.getColumnIndexOrThrow(statement, "QUICSecure");
                    int columnIndexOrThrow13 = StatementUtils.getColumnIndexOrThrow(statement, "QUICSecret");
                    int columnIndexOrThrow14 = StatementUtils.getColumnIndexOrThrow(statement, "UseMux");
                    int columnIndexOrThrow15 = StatementUtils.getColumnIndexOrThrow(statement, "TLSType");
                    int columnIndexOrThrow16 = StatementUtils.getColumnIndexOrThrow(statement, "Password");
                    int columnIndexOrThrow17 = StatementUtils.getColumnIndexOrThrow(statement, "SNI");
                    int columnIndexOrThrow18 = StatementUtils.getColumnIndexOrThrow(statement, "Flow");
                    int columnIndexOrThrow19 = StatementUtils.getColumnIndexOrThrow(statement, "Locked");
                    int columnIndexOrThrow20 = StatementUtils.getColumnIndexOrThrow(statement, "id");
                    int columnIndexOrThrow21 = StatementUtils.getColumnIndexOrThrow(statement, "FingerPrint");
                    int columnIndexOrThrow22 = StatementUtils.getColumnIndexOrThrow(statement, "PubKey");
                    int columnIndexOrThrow23 = StatementUtils.getColumnIndexOrThrow(statement, "ShortId");
                    int columnIndexOrThrow24 = StatementUtils.getColumnIndexOrThrow(statement, "SpiderX");
                    int columnIndexOrThrow25 = StatementUtils.getColumnIndexOrThrow(statement, "Alpn");
                    int columnIndexOrThrow26 = StatementUtils.getColumnIndexOrThrow(statement, "pingResult");
                    int columnIndexOrThrow27 = StatementUtils.getColumnIndexOrThrow(statement, "Opts");
                    int columnIndexOrThrow28 = StatementUtils.getColumnIndexOrThrow(statement, "GroupId");
                    int columnIndexOrThrow29 = StatementUtils.getColumnIndexOrThrow(statement, "Position");
                    // Stays empty when the group has no rows, so this branch returns an empty
                    // list, never null.
                    ArrayList arrayList = new ArrayList();
                    // Each step advances to the next row in the ranked order, and models are
                    // appended in that order, so list position reflects the ranking.
                    while (statement.step()) {
                        V2RayModel model = new V2RayModel();
                        // The row mapping matches the lookup branch setter for setter, so both
                        // branches produce models filled the same way.
                        model.setProtocol(statement.isNull(columnIndexOrThrow) ? null : statement.getText(columnIndexOrThrow));
                        model.setRemark(statement.isNull(columnIndexOrThrow2) ? null : statement.getText(columnIndexOrThrow2));
                        model.setHostname(statement.isNull(columnIndexOrThrow3) ? null : statement.getText(columnIndexOrThrow3));
                        // Port and AlterID are narrowed to int as in the lookup branch.
                        model.setPort((int) statement.getLong(columnIndexOrThrow4));
                        model.setUserId(statement.isNull(columnIndexOrThrow5) ? null : statement.getText(columnIndexOrThrow5));
                        model.setAlterId((int) statement.getLong(columnIndexOrThrow6));
                        model.setEncryptMethod(statement.isNull(columnIndexOrThrow7) ? null : statement.getText(columnIndexOrThrow7));
                        model.setTransferProtocol(statement.isNull(columnIndexOrThrow8) ? null : statement.getText(columnIndexOrThrow8));
                        model.setFakeType(statement.isNull(columnIndexOrThrow9) ? null : statement.getText(columnIndexOrThrow9));
                        model.setHost(statement.isNull(columnIndexOrThrow10) ? null : statement.getText(columnIndexOrThrow10));
                        model.setPath(statement.isNull(columnIndexOrThrow11) ? null : statement.getText(columnIndexOrThrow11));
                        model.setQuicSecure(statement.isNull(columnIndexOrThrow12) ? null : statement.getText(columnIndexOrThrow12));
                        model.setQuicSecret(statement.isNull(columnIndexOrThrow13) ? null : statement.getText(columnIndexOrThrow13));
                        // UseMux and Locked follow the same nonzero-is-true rule as in the lookup
                        // branch.
                        model.setUseMux(((int) statement.getLong(columnIndexOrThrow14)) != 0);
                        model.setTlsType(statement.isNull(columnIndexOrThrow15) ? null : statement.getText(columnIndexOrThrow15));
                        model.setPassword(statement.isNull(columnIndexOrThrow16) ? null : statement.getText(columnIndexOrThrow16));
                        model.setSni(statement.isNull(columnIndexOrThrow17) ? null : statement.getText(columnIndexOrThrow17));
                        model.setFlow(statement.isNull(columnIndexOrThrow18) ? null : statement.getText(columnIndexOrThrow18));
                        model.setLocked(((int) statement.getLong(columnIndexOrThrow19)) != 0);
                        model.id = statement.getLong(columnIndexOrThrow20);
                        model.setFingerPrint(statement.isNull(columnIndexOrThrow21) ? null : statement.getText(columnIndexOrThrow21));
                        model.setPubKey(statement.isNull(columnIndexOrThrow22) ? null : statement.getText(columnIndexOrThrow22));
                        model.setShortId(statement.isNull(columnIndexOrThrow23) ? null : statement.getText(columnIndexOrThrow23));
                        model.setSpiderX(statement.isNull(columnIndexOrThrow24) ? null : statement.getText(columnIndexOrThrow24));
                        model.setAlpn(statement.isNull(columnIndexOrThrow25) ? null : statement.getText(columnIndexOrThrow25));
                        // pingResult is copied as stored, so the text that decided the sort order
                        // is the same text the model carries.
                        model.setPingResult(statement.isNull(columnIndexOrThrow26) ? null : statement.getText(columnIndexOrThrow26));
                        model.setOpts(statement.isNull(columnIndexOrThrow27) ? null : statement.getText(columnIndexOrThrow27));
                        model.setGroupId(statement.getLong(columnIndexOrThrow28));
                        // Position is read but plays no part in the ordering; it is only carried
                        // on the model.
                        model.setPosition(statement.getLong(columnIndexOrThrow29));
                        arrayList.add(model);
                    }
                    return arrayList;
                } finally {
                    // Closing here runs on every exit, including a throw from column lookup or
                    // from a setter.
                    statement.close();
                }
            }
        }
    }

    /**
     * Fixed per instance, so a given object always runs the same branch and always treats key the
     * same way.
     */
    public final int mode;
}
