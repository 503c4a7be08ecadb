/*
 * Runs one of two group-scoped operations, chosen by kind. Kind 0 deletes the group's rows whose
 * pingResult is neither a millisecond reading nor 'skipped', and returns null. Every other kind
 * returns the last V2RayModel in the group, or null when the group has none. The last row is the
 * one with the highest Position, with the highest id breaking ties, mapped column by column like
 * FirstModelByGroupQuery. Each branch closes its own statement in a finally block.
 */
package com.evnoren.syna.model;

import d2.f_2;
import f2.b_2;
import f2.d_2;
import vb.l_2;

public final class PingPruneOrLatestQuery implements l_2 {
    /**
     * Selects the branch: 0 deletes, and any other value, negative values included, reads the last
     * row.
     */
    public final int kind;
    public final long groupId;

    /**
     * Parameters arrive as (groupId, kind), the reverse of the field order, so callers must pass
     * the group id first.
     */
    public PingPruneOrLatestQuery(long groupId, int kind) {
        this.kind = kind;
        this.groupId = groupId;
    }

    @Override
    public final Object invoke(Object obj) {
        long groupId = this.groupId;
        b_2 connection = (b_2) obj;
        switch (this.kind) {
            case 0:
                // A row survives only if pingResult ends in 'ms', as in '120ms', or matches
                // 'skipped', which has no wildcard. Rows whose pingResult is SQL NULL also
                // survive, because NOT LIKE on NULL is not true. Values such as 'timeout' or ''
                // are deleted.
                d_2 statement = connection.c0("DELETE FROM V2RayModel WHERE GroupId =? AND pingResult NOT LIKE '%ms' AND pingResult NOT LIKE 'skipped'");
                try {
                    statement.bindLong(1, groupId);
                    statement.X();
                    // No count of deleted rows is returned; callers get null.
                    return null;
                } finally {
                    statement.close();
                }
            default:
                // Sorts by descending Position, then descending id: rows (Position 3, id 2) and
                // (Position 3, id 7) yield id 7. This is the reverse of the first-in-group
                // tie-break.
                d_2 statement2 = connection.c0("SELECT * FROM V2RayModel WHERE GroupId =? ORDER BY Position DESC, id DESC LIMIT 1");
                try {
                    statement2.bindLong(1, groupId);
                    // All indexes are fetched before the row is read and are used only by the
                    // reads below.
                    int protocolIdx = f_2.h(statement2, "Protocol");
                    int remarkIdx = f_2.h(statement2, "Remark");
                    int hostnameIdx = f_2.h(statement2, "Hostname");
                    int portIdx = f_2.h(statement2, "Port");
                    int userIDIdx = f_2.h(statement2, "UserID");
                    int alterIDIdx = f_2.h(statement2, "AlterID");
                    int encryptMethodIdx = f_2.h(statement2, "EncryptMethod");
                    int transferProtocolIdx = f_2.h(statement2, "TransferProtocol");
                    int fakeTypeIdx = f_2.h(statement2, "FakeType");
                    int hostIdx = f_2.h(statement2, "Host");
                    int pathIdx = f_2.h(statement2, "Path");
                    int quicSecureIdx = f_2.h(statement2, "QUICSecure");
                    int quicSecretIdx = f_2.h(statement2, "QUICSecret");
                    int useMuxIdx = f_2.h(statement2, "UseMux");
                    int tLSTypeIdx = f_2.h(statement2, "TLSType");
                    int passwordIdx = f_2.h(statement2, "Password");
                    int sNIIdx = f_2.h(statement2, "SNI");
                    int flowIdx = f_2.h(statement2, "Flow");
                    int lockedIdx = f_2.h(statement2, "Locked");
                    int idIdx = f_2.h(statement2, "id");
                    int fingerPrintIdx = f_2.h(statement2, "FingerPrint");
                    int pubKeyIdx = f_2.h(statement2, "PubKey");
                    int shortIdIdx = f_2.h(statement2, "ShortId");
                    int spiderXIdx = f_2.h(statement2, "SpiderX");
                    int aLPNIdx = f_2.h(statement2, "Alpn");
                    int pingResultIdx = f_2.h(statement2, "pingResult");
                    int optsIdx = f_2.h(statement2, "Opts");
                    int groupIdx = f_2.h(statement2, "GroupId");
                    int positionIdx = f_2.h(statement2, "Position");
                    // Stays null when X() reports false, which is the empty-group result.
                    V2RayModel v2RayModel = null;
                    if (statement2.X()) {
                        V2RayModel model = new V2RayModel();
                        // Text columns map SQL NULL to Java null. Integer and flag columns are
                        // read without a null check.
                        model.setProtocol(statement2.isNull(protocolIdx) ? null : statement2.C(protocolIdx));
                        model.setRemark(statement2.isNull(remarkIdx) ? null : statement2.C(remarkIdx));
                        model.setHostname(statement2.isNull(hostnameIdx) ? null : statement2.C(hostnameIdx));
                        // The int cast keeps only the low 32 bits; AlterID is narrowed the same
                        // way.
                        model.setPort((int) statement2.getLong(portIdx));
                        model.setUserID(statement2.isNull(userIDIdx) ? null : statement2.C(userIDIdx));
                        model.setAlterID((int) statement2.getLong(alterIDIdx));
                        model.setEncryptMethod(statement2.isNull(encryptMethodIdx) ? null : statement2.C(encryptMethodIdx));
                        model.setTransferProtocol(statement2.isNull(transferProtocolIdx) ? null : statement2.C(transferProtocolIdx));
                        model.setFakeType(statement2.isNull(fakeTypeIdx) ? null : statement2.C(fakeTypeIdx));
                        model.setHost(statement2.isNull(hostIdx) ? null : statement2.C(hostIdx));
                        model.setPath(statement2.isNull(pathIdx) ? null : statement2.C(pathIdx));
                        model.setQUICSecure(statement2.isNull(quicSecureIdx) ? null : statement2.C(quicSecureIdx));
                        model.setQUICSecret(statement2.isNull(quicSecretIdx) ? null : statement2.C(quicSecretIdx));
                        // Nonzero becomes true and 0 becomes false; Locked follows the same rule.
                        model.setUseMux(((int) statement2.getLong(useMuxIdx)) != 0);
                        model.setTLSType(statement2.isNull(tLSTypeIdx) ? null : statement2.C(tLSTypeIdx));
                        model.setPassword(statement2.isNull(passwordIdx) ? null : statement2.C(passwordIdx));
                        model.setSNI(statement2.isNull(sNIIdx) ? null : statement2.C(sNIIdx));
                        model.setFlow(statement2.isNull(flowIdx) ? null : statement2.C(flowIdx));
                        model.setLocked(((int) statement2.getLong(lockedIdx)) != 0);
                        // The id goes straight into the field rather than through a setter.
                        model.id = statement2.getLong(idIdx);
                        model.setFingerPrint(statement2.isNull(fingerPrintIdx) ? null : statement2.C(fingerPrintIdx));
                        model.setPubKey(statement2.isNull(pubKeyIdx) ? null : statement2.C(pubKeyIdx));
                        model.setShortId(statement2.isNull(shortIdIdx) ? null : statement2.C(shortIdIdx));
                        model.setSpiderX(statement2.isNull(spiderXIdx) ? null : statement2.C(spiderXIdx));
                        model.setAlpn(statement2.isNull(aLPNIdx) ? null : statement2.C(aLPNIdx));
                        model.setPingResult(statement2.isNull(pingResultIdx) ? null : statement2.C(pingResultIdx));
                        model.setOpts(statement2.isNull(optsIdx) ? null : statement2.C(optsIdx));
                        model.setGroupId(statement2.getLong(groupIdx));
                        model.setPosition(statement2.getLong(positionIdx));
                        v2RayModel = model;
                    }
                    return v2RayModel;
                } finally {
                    // Closed in finally, so the statement is released even if a read or setter
                    // throws.
                    statement2.close();
                }
        }
    }
}
