/*
 * Runs one of two statements against the V2RayModel table for a single group, on the connection
 * handed to invoke. Either it reads every row of the group into a list of V2RayModel objects, or
 * it sets the pingResult column of each of the group's rows to NULL. The group id and the branch
 * are both fixed when the object is built, so invoke takes no other input. Each branch prepares
 * its own statement and closes it in a finally block, whether the step succeeds, returns early or
 * throws.
 */
package com.evnoren.syna.model;

import dbutil.StatementUtils;
import java.util.ArrayList;

public final class V2RayGroupQuery implements functions.ObjectFunction {

    /**
     * Bound as the single GroupId parameter in both branches, so the same instance always touches
     * the same group's rows.
     */
    public final long groupId;

    /**
     * The second argument becomes mode; any value other than 0 selects the update rather than the
     * listing.
     */
    public V2RayGroupQuery(long groupId, int i10) {
        this.mode = i10;
        this.groupId = groupId;
    }

    @Override
    public final Object invoke(Object obj) {
        // mode 0 lists a group's models by protocol, any other mode clears the group's ping results
        switch (mode) {
            case 0: {
                sqlite.DbConnection db = (sqlite.DbConnection) obj;
                // Rows come back grouped by protocol text and, within one protocol, in id order;
                // SQLite places NULL protocols ahead of any text in ascending order.
                final String query = "SELECT * FROM V2RayModel WHERE GroupId = ? ORDER BY Protocol ASC, id ASC";
                sqlite.DbStatement statement = db.prepare(query);
                try {
                    // Parameters are numbered from 1, matching the single placeholder in the
                    // query.
                    statement.bindLong(1, this.groupId);
                    // All twenty-nine column positions are resolved by name once, before the loop,
                    // so each row read below is a plain index lookup; a column missing from the
                    // result makes this step throw before any row is read.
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
                    // Filled in query order; a group with no rows yields an empty list rather than
                    // null.
                    ArrayList arrayList = new ArrayList();
                    while (statement.step()) {
                        V2RayModel model = new V2RayModel();
                        // Each text column is checked for NULL first so a NULL cell reaches the
                        // model as Java null.
                        model.setProtocol(statement.isNull(columnIndexOrThrow) ? null : statement.getText(columnIndexOrThrow));
                        model.setRemark(statement.isNull(columnIndexOrThrow2) ? null : statement.getText(columnIndexOrThrow2));
                        model.setHostname(statement.isNull(columnIndexOrThrow3) ? null : statement.getText(columnIndexOrThrow3));
                        // Integer columns are read as 64-bit values and narrowed to int for port
                        // and alterId.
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
                        // Boolean flags are stored as integers: 0 reads as false, any other value,
                        // such as 1 or 2, as true.
                        model.setUseMux(((int) statement.getLong(columnIndexOrThrow14)) != 0);
                        model.setTlsType(statement.isNull(columnIndexOrThrow15) ? null : statement.getText(columnIndexOrThrow15));
                        model.setPassword(statement.isNull(columnIndexOrThrow16) ? null : statement.getText(columnIndexOrThrow16));
                        model.setSni(statement.isNull(columnIndexOrThrow17) ? null : statement.getText(columnIndexOrThrow17));
                        model.setFlow(statement.isNull(columnIndexOrThrow18) ? null : statement.getText(columnIndexOrThrow18));
                        model.setLocked(((int) statement.getLong(columnIndexOrThrow19)) != 0);
                        // The primary key is written straight to the public id field rather than
                        // through a setter.
                        model.id = statement.getLong(columnIndexOrThrow20);
                        model.setFingerPrint(statement.isNull(columnIndexOrThrow21) ? null : statement.getText(columnIndexOrThrow21));
                        model.setPubKey(statement.isNull(columnIndexOrThrow22) ? null : statement.getText(columnIndexOrThrow22));
                        model.setShortId(statement.isNull(columnIndexOrThrow23) ? null : statement.getText(columnIndexOrThrow23));
                        model.setSpiderX(statement.isNull(columnIndexOrThrow24) ? null : statement.getText(columnIndexOrThrow24));
                        model.setAlpn(statement.isNull(columnIndexOrThrow25) ? null : statement.getText(columnIndexOrThrow25));
                        model.setPingResult(statement.isNull(columnIndexOrThrow26) ? null : statement.getText(columnIndexOrThrow26));
                        model.setOpts(statement.isNull(columnIndexOrThrow27) ? null : statement.getText(columnIndexOrThrow27));
                        // GroupId and Position keep their full 64-bit values.
                        model.setGroupId(statement.getLong(columnIndexOrThrow28));
                        model.setPosition(statement.getLong(columnIndexOrThrow29));
                        arrayList.add(model);
                    }
                    return arrayList;
                } finally {
                    statement.close();
                }
            }
            default: {
                sqlite.DbConnection db = (sqlite.DbConnection) obj;
                // Touches every row whose GroupId matches, however many there are, including none.
                final String query = "UPDATE V2RayModel SET pingResult =? WHERE GroupId =?";
                sqlite.DbStatement statement = db.prepare(query);
                try {
                    // Binding NULL to the first placeholder clears the stored result instead of
                    // writing a value; such rows then fall in the last bucket of the ping-sorted
                    // listing in V2RayModelQuery.
                    statement.bindNull(1);
                    statement.bindLong(2, this.groupId);
                    // A single step runs the update; its return value is ignored because an UPDATE
                    // yields no rows to read.
                    statement.step();
                    return null;
                } finally {
                    statement.close();
                }
            }
        }
    }

    /**
     * Fixed per instance, so one object always runs the same branch of invoke.
     */
    public final int mode;

}
