/*
 * Adds a model to a group. It asks the DAO for the next free position, stamps the group id and
 * that position onto the caller's own model object, then inserts it and returns the insert result.
 */
package com.evnoren.syna.model;

import f2.b_2;
import vb.l_2;

public final class InsertModelAtGroupAction implements l_2 {
    public final V2RayModel_Dao_Impl dao;
    public final V2RayModel model;
    public final long groupId;

    public InsertModelAtGroupAction(V2RayModel_Dao_Impl dao, V2RayModel model, long groupId) {
        this.dao = dao;
        this.model = model;
        this.groupId = groupId;
    }

    @Override
    public final Object invoke(Object obj) {
        b_2 db = (b_2) obj;
        V2RayModel_Dao_Impl dao = this.dao;
        long position = dao.getNextPosition(this.groupId);
        V2RayModel v2RayModel = this.model;
        v2RayModel.setGroupId(this.groupId);
        v2RayModel.setPosition(position);
        return dao.insert(v2RayModel);
    }
}
