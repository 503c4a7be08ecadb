/*
 * Computes the position one past the highest Position in a group and returns it boxed as a Long,
 * falling back to 0 when X() reports false. For example, positions 0, 1 and 4 give 5.
 */
package com.evnoren.syna.model;

import f2.b_2;
import f2.d_2;
import vb.l_2;

public final class NextPositionQuery implements l_2 {
    public final long groupId;

    public NextPositionQuery(long groupId) {
        this.groupId = groupId;
    }

    @Override
    public final Object invoke(Object obj) {
        long groupId = this.groupId;
        b_2 connection = (b_2) obj;
        d_2 statement = connection.c0("SELECT MAX(Position) +1 FROM V2RayModel WHERE GroupId =?");
        try {
            statement.bindLong(1, groupId);
            return Long.valueOf(statement.X() ? statement.getLong(0) : 0L);
        } finally {
            statement.close();
        }
    }
}
