/*
 * Defers a database write until invoke supplies a connection; the mode, dao and entity are fixed
 * at construction and handed to a static writer.
 */
package com.evnoren.syna.model;

public final class DaoWriteAction implements functions.ObjectFunction {
    public final int mode;
    public final Object dao;
    public final Object entity;

    public DaoWriteAction(int mode, Object dao, Object entity) {
        this.mode = mode;
        this.dao = dao;
        this.entity = entity;
    }

    @Override
    public final Object invoke(Object obj) {
        // mode 0 writes a server group, any other mode writes a V2Ray model
        switch (mode) {
            case 0:
                // The dao and entity are cast to the types the mode implies, so a mismatched pair
                // throws ClassCastException here.
                ServerGroupModel_Dao_Impl.writeGroup((ServerGroupModel_Dao_Impl) dao, (ServerGroupModel) entity, (sqlite.DbConnection) obj);
                return null;
            default:
                return V2RayModel_Dao_Impl.writeModel((V2RayModel_Dao_Impl) dao, (V2RayModel) entity, (sqlite.DbConnection) obj);
        }
    }
}
