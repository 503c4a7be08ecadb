/*
 * Handles the result of the server editor. When the edit flag is set, it starts a reconnect if the
 * edited server is the selected one. Otherwise, with no session running, it selects the model from
 * the selected group.
 */
package app.servers;

import android.content.Intent;

import com.evnoren.syna.model.V2RayModel;
import com.evnoren.syna.service.ServiceConnector;

import adapter.ProfileAdapter;

import task.ReconnectTask;

public final class ConnectRunnable implements Runnable {
    public final boolean edited;
    public final Intent intent;
    public final ServersFragment.EditorResultListener owner;

    public ConnectRunnable(ServersFragment.EditorResultListener owner, boolean edited, Intent intent) {
        this.edited = edited;
        this.intent = intent;
        this.owner = owner;
    }

    @Override
    public void run() {
        ServersFragment fragment = owner.fragment;
        // Runs a check only while a session runs, for an intent whose "id" matches the selected server.
        if (edited) {
            if (intent != null && ServiceConnector.sessionRunning && intent.hasExtra("id")) {
                ProfileAdapter adapter = fragment.profileAdapter;
                V2RayModel oldServer = adapter.selected;
                // Reloads the selected server by id from the database so the reconnect uses the
                // saved values. With nothing selected this stays null and nothing happens.
                V2RayModel savedServer = oldServer == null ? null : adapter.groupAdapter.db.v2RayDao().getById(oldServer.id);
                if (savedServer != null) {
                    // The -1 default is never used because hasExtra was checked above.
                    long serverId = intent.getLongExtra("id", -1);
                    if (serverId == savedServer.id) {
                        // The reconnect runs on a new thread, not on the caller's thread.
                        Thread reconnectThread = new Thread(new ReconnectTask(fragment, savedServer));
                        reconnectThread.start();
                    }
                }
            }
        } else if (!ServiceConnector.sessionRunning){
            fragment.profileAdapter.setSelectedModel(fragment.groupAdapter.findSelectedGroupConfig(), true);        }
    }
}
