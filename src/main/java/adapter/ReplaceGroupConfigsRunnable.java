/*
 * Replaces a group's stored configs with a fetch result. It deletes every config that has the
 * group's id, inserts the result list, then saves the group row. ReviewCompleteListener runs it in
 * a database transaction so the steps commit together.
 */
package adapter;

import com.evnoren.syna.model.ServerGroupModel;

import java.util.ArrayList;
import ping.PingResult;

public final class ReplaceGroupConfigsRunnable implements Runnable {
    public final ServerGroupModel group;
    public final PingResult result;
    public final ServerGroupAdapter adapter;

    public ReplaceGroupConfigsRunnable(ServerGroupAdapter adapter, ServerGroupModel group, PingResult result) {
        this.group = group;
        this.result = result;
        this.adapter = adapter;
    }

    @Override
    public void run() {
        adapter.db.v2RayDao().deleteByGroup(this.group.id);
        adapter.db.v2RayDao().insertAll((ArrayList) this.result.result);
        adapter.db.serverGroupDao().update(this.group);
    }
}
