/*
 * Updates a whole list of models by passing the DAO, the list and the b_2 argument to the DAO's
 * static updateAll, then returns null.
 */
package com.evnoren.syna.model;

import f2.b_2;
import java.util.List;
import vb.l_2;

public final class UpdateAllModelsAction implements l_2 {
    public final V2RayModel_Dao_Impl dao;
    public final List models;

    public UpdateAllModelsAction(V2RayModel_Dao_Impl dao, List models) {
        this.dao = dao;
        this.models = models;
    }

    @Override
    public final Object invoke(Object obj) {
        V2RayModel_Dao_Impl.updateAll(this.dao, this.models, (b_2) obj);
        return null;
    }
}
