/*
 * Exchanges the Position values of two V2RayModel objects in memory, writes both back through the
 * DAO's update and returns z_2.a.
 */
package com.evnoren.syna.model;

import f2.b_2;
import ib.z_2;
import vb.l_2;

public final class SwapModelPositionsAction implements l_2 {
    public final V2RayModel_Dao_Impl dao;
    public final V2RayModel first;
    public final V2RayModel second;

    public SwapModelPositionsAction(V2RayModel_Dao_Impl dao, V2RayModel first, V2RayModel second) {
        this.dao = dao;
        this.first = first;
        this.second = second;
    }

    @Override
    public final Object invoke(Object obj) {
        b_2 db = (b_2) obj;
        V2RayModel_Dao_Impl dao = this.dao;
        dao.getClass();
        V2RayModel firstModel = this.first;
        // Saved before the overwrite below; without it, both models would end with the second
        // model's position. Example: positions 3 and 7 become 7 and 3.
        long firstPosition = firstModel.getPosition();
        V2RayModel secondModel = this.second;
        firstModel.setPosition(secondModel.getPosition());
        secondModel.setPosition(firstPosition);
        dao.update(firstModel);
        dao.update(secondModel);
        return z_2.a;
    }
}
