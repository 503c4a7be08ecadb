/*
 * Fetches the lowest-ordered V2RayModel in one group and maps its columns onto a new V2RayModel,
 * or returns null when the group has no rows. The query orders by Position and then by id. Every
 * column index is fetched before the row is read, and each column is copied through the matching
 * setter. The statement is closed in a finally block, so it is released on the null path, on the
 * success path and when a read or setter throws.
 */
package com.evnoren.syna.model;

import d2.f_2;
import f2.b_2;
import f2.d_2;
import vb.l_2;

public final class FirstModelByGroupQuery implements l_2 {
    public final long groupId;

    public FirstModelByGroupQuery(long groupId) {
        this.groupId = groupId;
    }

    @Override
    public final Object invoke(Object obj) {
        long groupId = this.groupId;
        b_2 connection = (b_2) obj;
        // id breaks ties between rows that share a Position, so the pick is deterministic: given
        // rows (Position 0, id 9) and (Position 0, id 4), the row with id 4 is returned.
        d_2 statement = connection.c0("SELECT * FROM V2RayModel WHERE GroupId =? ORDER BY Position ASC, id ASC LIMIT 1");
        try {
            statement.bindLong(1, groupId);
            // All indexes are resolved once, before any row is examined, and the reads below use
            // only these locals. Adding a column means adding both an index here and a read below.
            int protocolIdx = f_2.h(statement, "Protocol");
            int remarkIdx = f_2.h(statement, "Remark");
            int hostnameIdx = f_2.h(statement, "Hostname");
            int portIdx = f_2.h(statement, "Port");
            int userIDIdx = f_2.h(statement, "UserID");
            int alterIDIdx = f_2.h(statement, "AlterID");
            int encryptMethodIdx = f_2.h(statement, "EncryptMethod");
            int transferProtocolIdx = f_2.h(statement, "TransferProtocol");
            int fakeTypeIdx = f_2.h(statement, "FakeType");
            int hostIdx = f_2.h(statement, "Host");
            int pathIdx = f_2.h(statement, "Path");
            int quicSecureIdx = f_2.h(statement, "QUICSecure");
            int quicSecretIdx = f_2.h(statement, "QUICSecret");
            int useMuxIdx = f_2.h(statement, "UseMux");
            int tLSTypeIdx = f_2.h(statement, "TLSType");
            int passwordIdx = f_2.h(statement, "Password");
            int sNIIdx = f_2.h(statement, "SNI");
            int flowIdx = f_2.h(statement, "Flow");
            int lockedIdx = f_2.h(statement, "Locked");
            int idIdx = f_2.h(statement, "id");
            int fingerPrintIdx = f_2.h(statement, "FingerPrint");
            int pubKeyIdx = f_2.h(statement, "PubKey");
            int shortIdIdx = f_2.h(statement, "ShortId");
            int spiderXIdx = f_2.h(statement, "SpiderX");
            int aLPNIdx = f_2.h(statement, "Alpn");
            int pingResultIdx = f_2.h(statement, "pingResult");
            int optsIdx = f_2.h(statement, "Opts");
            int groupIdx = f_2.h(statement, "GroupId");
            int positionIdx = f_2.h(statement, "Position");
            // Stays null when X() reports false, which is the empty-group result that callers see.
            V2RayModel v2RayModel = null;
            if (statement.X()) {
                V2RayModel model = new V2RayModel();
                // Text columns check isNull first and pass null to the setter for a SQL NULL. The
                // numeric and flag columns below have no such check.
                model.setProtocol(statement.isNull(protocolIdx) ? null : statement.C(protocolIdx));
                model.setRemark(statement.isNull(remarkIdx) ? null : statement.C(remarkIdx));
                model.setHostname(statement.isNull(hostnameIdx) ? null : statement.C(hostnameIdx));
                // The int cast keeps only the low 32 bits of the long; AlterID below is narrowed
                // the same way.
                model.setPort((int) statement.getLong(portIdx));
                model.setUserID(statement.isNull(userIDIdx) ? null : statement.C(userIDIdx));
                model.setAlterID((int) statement.getLong(alterIDIdx));
                model.setEncryptMethod(statement.isNull(encryptMethodIdx) ? null : statement.C(encryptMethodIdx));
                model.setTransferProtocol(statement.isNull(transferProtocolIdx) ? null : statement.C(transferProtocolIdx));
                model.setFakeType(statement.isNull(fakeTypeIdx) ? null : statement.C(fakeTypeIdx));
                model.setHost(statement.isNull(hostIdx) ? null : statement.C(hostIdx));
                model.setPath(statement.isNull(pathIdx) ? null : statement.C(pathIdx));
                model.setQUICSecure(statement.isNull(quicSecureIdx) ? null : statement.C(quicSecureIdx));
                model.setQUICSecret(statement.isNull(quicSecretIdx) ? null : statement.C(quicSecretIdx));
                // Flags are stored as integers: any nonzero value, such as 1 or 2, becomes true,
                // and only 0 becomes false. Locked follows the same rule.
                model.setUseMux(((int) statement.getLong(useMuxIdx)) != 0);
                model.setTLSType(statement.isNull(tLSTypeIdx) ? null : statement.C(tLSTypeIdx));
                model.setPassword(statement.isNull(passwordIdx) ? null : statement.C(passwordIdx));
                model.setSNI(statement.isNull(sNIIdx) ? null : statement.C(sNIIdx));
                model.setFlow(statement.isNull(flowIdx) ? null : statement.C(flowIdx));
                model.setLocked(((int) statement.getLong(lockedIdx)) != 0);
                // The row id is assigned to the field directly, not through a setter like the
                // other columns.
                model.id = statement.getLong(idIdx);
                model.setFingerPrint(statement.isNull(fingerPrintIdx) ? null : statement.C(fingerPrintIdx));
                model.setPubKey(statement.isNull(pubKeyIdx) ? null : statement.C(pubKeyIdx));
                model.setShortId(statement.isNull(shortIdIdx) ? null : statement.C(shortIdIdx));
                model.setSpiderX(statement.isNull(spiderXIdx) ? null : statement.C(spiderXIdx));
                model.setAlpn(statement.isNull(aLPNIdx) ? null : statement.C(aLPNIdx));
                model.setPingResult(statement.isNull(pingResultIdx) ? null : statement.C(pingResultIdx));
                model.setOpts(statement.isNull(optsIdx) ? null : statement.C(optsIdx));
                model.setGroupId(statement.getLong(groupIdx));
                model.setPosition(statement.getLong(positionIdx));
                v2RayModel = model;
            }
            return v2RayModel;
        } finally {
            statement.close();
        }
    }
}
