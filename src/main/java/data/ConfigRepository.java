package data;

import android.content.Context;

import com.evnoren.syna.data.DbManager;
import com.evnoren.syna.model.V2RayModel;

import java.util.ArrayList;
import java.util.List;

/**
 * The profiles table as TrojanGoSettings_Activity reads and writes it. Its entries carry no group,
 * so they are the ones of group 0; configs holds them as of the last refresh.
 */
public final class ConfigRepository {
    public final V2RayModel.Dao dao;
    public final List<V2RayModel> configs = new ArrayList<>();

    public ConfigRepository(Context context) {
        dao = DbManager.getInstance(context).v2RayDao();
    }

    public V2RayModel getById(long id) {
        return dao.getById(id);
    }

    public void insert(V2RayModel model) {
        model.id = dao.insert(model);
    }

    public void update(V2RayModel model) {
        dao.update(model);
    }

    public void refresh() {
        configs.clear();
        configs.addAll(dao.getByGroup(0));
    }
}
