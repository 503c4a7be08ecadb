/*
 * Counts the V2RayModel rows whose GroupId equals the stored group id and returns the count boxed
 * as an Integer. The statement is closed in a finally block even if binding or reading throws.
 */
package com.evnoren.syna.model;

import f2.b_2;
import f2.d_2;
import vb.l_2;

public final class CountModelsByGroupQuery implements l_2 {
    public final long groupId;

    public CountModelsByGroupQuery(long groupId) {
        this.groupId = groupId;
    }

    @Override
    public final Object invoke(Object obj) {
        long groupId = this.groupId;
        b_2 connection = (b_2) obj;
        d_2 statement = connection.c0("SELECT COUNT(*) FROM V2RayModel WHERE GroupId =?");
        try {
            statement.bindLong(1, groupId);
            // A false X() gives 0; otherwise the long in column 0 is cast to int.
            return Integer.valueOf(statement.X() ? (int) statement.getLong(0) : 0);
        } finally {
            statement.close();
        }
    }
}
