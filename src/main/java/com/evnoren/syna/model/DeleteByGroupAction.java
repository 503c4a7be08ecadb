/*
 * Deletes every V2RayModel row in the stored group and returns null. The group id is bound as the
 * only parameter, and the statement is closed in the finally block even on failure.
 */
package com.evnoren.syna.model;

import f2.b_2;
import f2.d_2;
import vb.l_2;

public final class DeleteByGroupAction implements l_2 {
    public final long groupId;

    public DeleteByGroupAction(long groupId) {
        this.groupId = groupId;
    }

    @Override
    public final Object invoke(Object obj) {
        long groupId = this.groupId;
        b_2 connection = (b_2) obj;
        d_2 statement = connection.c0("DELETE FROM V2RayModel WHERE GroupId =?");
        try {
            statement.bindLong(1, groupId);
            statement.X();
            return null;
        } finally {
            statement.close();
        }
    }
}
