/*
 * Loads every V2RayModel in one group, sorted by Position and then by id, as a list of newly built
 * V2RayModel objects. Each row's columns are copied onto a fresh object through its setters, and
 * the object is appended in cursor order. A group with no rows yields an empty list, never null.
 * The statement is closed in a finally block whether the loop finishes or a read throws.
 */
package com.evnoren.syna.model;

import d2.f_2;
import f2.b_2;
import f2.d_2;
import java.util.ArrayList;
import vb.l_2;

public final class ListModelsByGroupQuery implements l_2 {
    public final long groupId;

    public ListModelsByGroupQuery(long groupId) {
        this.groupId = groupId;
    }

    @Override
    public final Object invoke(Object obj) {
        long groupId = this.groupId;
        b_2 connection = (b_2) obj;
        // The ordering matches FirstModelByGroupQuery, so element 0 here is the row that query
        // returns. id settles ties: two rows at Position 2 with ids 5 and 8 appear as 5, then 8.
        d_2 statement = connection.c0("SELECT * FROM V2RayModel WHERE GroupId =? ORDER BY Position ASC, id ASC");
        try {
            statement.bindLong(1, groupId);
            // Indexes are fetched once, outside the loop, and reused for every row.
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
            // Created before the loop so that an empty result still returns a list rather than
            // null.
            ArrayList destination = new ArrayList();
            // Loops while X() reports true. Each pass builds exactly one item, so the list size
            // equals the number of passes.
            while (statement.X()) {
                V2RayModel item = new V2RayModel();
                // String columns pass null for a SQL NULL. The integer and flag columns have no
                // null check.
                item.setProtocol(statement.isNull(protocolIdx) ? null : statement.C(protocolIdx));
                item.setRemark(statement.isNull(remarkIdx) ? null : statement.C(remarkIdx));
                item.setHostname(statement.isNull(hostnameIdx) ? null : statement.C(hostnameIdx));
                // The int cast keeps only the low 32 bits of the long; AlterID is narrowed the
                // same way.
                item.setPort((int) statement.getLong(portIdx));
                item.setUserID(statement.isNull(userIDIdx) ? null : statement.C(userIDIdx));
                item.setAlterID((int) statement.getLong(alterIDIdx));
                item.setEncryptMethod(statement.isNull(encryptMethodIdx) ? null : statement.C(encryptMethodIdx));
                item.setTransferProtocol(statement.isNull(transferProtocolIdx) ? null : statement.C(transferProtocolIdx));
                item.setFakeType(statement.isNull(fakeTypeIdx) ? null : statement.C(fakeTypeIdx));
                item.setHost(statement.isNull(hostIdx) ? null : statement.C(hostIdx));
                item.setPath(statement.isNull(pathIdx) ? null : statement.C(pathIdx));
                item.setQUICSecure(statement.isNull(quicSecureIdx) ? null : statement.C(quicSecureIdx));
                item.setQUICSecret(statement.isNull(quicSecretIdx) ? null : statement.C(quicSecretIdx));
                // Any nonzero stored value becomes true and 0 becomes false; Locked uses the same
                // rule.
                item.setUseMux(((int) statement.getLong(useMuxIdx)) != 0);
                item.setTLSType(statement.isNull(tLSTypeIdx) ? null : statement.C(tLSTypeIdx));
                item.setPassword(statement.isNull(passwordIdx) ? null : statement.C(passwordIdx));
                item.setSNI(statement.isNull(sNIIdx) ? null : statement.C(sNIIdx));
                item.setFlow(statement.isNull(flowIdx) ? null : statement.C(flowIdx));
                item.setLocked(((int) statement.getLong(lockedIdx)) != 0);
                // id is written to the field directly rather than through a setter.
                item.id = statement.getLong(idIdx);
                item.setFingerPrint(statement.isNull(fingerPrintIdx) ? null : statement.C(fingerPrintIdx));
                item.setPubKey(statement.isNull(pubKeyIdx) ? null : statement.C(pubKeyIdx));
                item.setShortId(statement.isNull(shortIdIdx) ? null : statement.C(shortIdIdx));
                item.setSpiderX(statement.isNull(spiderXIdx) ? null : statement.C(spiderXIdx));
                item.setAlpn(statement.isNull(aLPNIdx) ? null : statement.C(aLPNIdx));
                item.setPingResult(statement.isNull(pingResultIdx) ? null : statement.C(pingResultIdx));
                item.setOpts(statement.isNull(optsIdx) ? null : statement.C(optsIdx));
                item.setGroupId(statement.getLong(groupIdx));
                item.setPosition(statement.getLong(positionIdx));
                // Items are appended in cursor order, so the list keeps the query's order.
                destination.add(item);
            }
            return destination;
        } finally {
            statement.close();
        }
    }
}
