/*
 * Fetches the server group row with the highest id on the connection passed to invoke and maps it
 * to a ServerGroupModel, or returns null when the table is empty; the finally block closes the
 * statement on every exit.
 */
package com.evnoren.syna.model;

import dbutil.StatementUtils;

public final class LatestServerGroupQuery implements functions.ObjectFunction {
    @Override
    public final Object invoke(Object obj) {
        sqlite.DbConnection db = (sqlite.DbConnection) obj;
        final String query = "SELECT * FROM ServerGroupModel ORDER BY id DESC LIMIT 1";
        sqlite.DbStatement statement = db.prepare(query);
        try {
            // Columns are resolved by name before step, so a missing column throws before any row
            // is read.
            int columnIndexOrThrow = StatementUtils.getColumnIndexOrThrow(statement, "id");
            int columnIndexOrThrow2 = StatementUtils.getColumnIndexOrThrow(statement, "name");
            int columnIndexOrThrow3 = StatementUtils.getColumnIndexOrThrow(statement, "url");
            int columnIndexOrThrow4 = StatementUtils.getColumnIndexOrThrow(statement, "updateTime");
            int columnIndexOrThrow5 = StatementUtils.getColumnIndexOrThrow(statement, "persistent");
            if (!statement.step()) {
                return null;
            }
            ServerGroupModel model = new ServerGroupModel(statement.isNull(columnIndexOrThrow2) ? null : statement.getText(columnIndexOrThrow2), statement.isNull(columnIndexOrThrow3) ? null : statement.getText(columnIndexOrThrow3));
            model.id = statement.getLong(columnIndexOrThrow);
            model.setUpdateTime(statement.getLong(columnIndexOrThrow4));
            // persistent is stored as an integer; any nonzero value reads as true.
            model.persistent = ((int) statement.getLong(columnIndexOrThrow5)) != 0;
            return model;
        } finally {
            statement.close();
        }
    }
}
