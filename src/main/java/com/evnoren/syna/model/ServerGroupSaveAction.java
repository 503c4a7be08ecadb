/*
 * Captures a group dao and a model so that invoke, once handed a database connection, passes all
 * three to the static saveGroup and returns null.
 */
package com.evnoren.syna.model;

public final class ServerGroupSaveAction implements functions.ObjectFunction {
    public final ServerGroupModel_Dao_Impl dao;
    public final ServerGroupModel model;

    public ServerGroupSaveAction(ServerGroupModel_Dao_Impl serverGroupModel_Dao_Impl, ServerGroupModel serverGroupModel) {
        this.dao = serverGroupModel_Dao_Impl;
        this.model = serverGroupModel;
    }

    @Override
    public final Object invoke(Object obj) {
        ServerGroupModel entity = this.model;
        sqlite.DbConnection db = (sqlite.DbConnection) obj;
        ServerGroupModel_Dao_Impl.saveGroup(this.dao, entity, db);
        return null;
    }
}
