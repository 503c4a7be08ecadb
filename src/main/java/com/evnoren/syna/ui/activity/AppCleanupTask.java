/*
 * Removes from the apps table every stored entry whose package the PackageManager no longer finds,
 * then has the activity reload its list and refresh the adapter on the UI thread. Only taskType 0
 * does this work; firstArg must be the AppManagerActivity and secondArg the RecyclerView that owns
 * its adapter.
 */
package com.evnoren.syna.ui.activity;

import android.content.pm.PackageManager;

import androidx.recyclerview.widget.RecyclerView;

import com.evnoren.syna.data.DbManager;
import com.evnoren.syna.model.AppsModel;

import java.util.Iterator;

/**
 * Runs the job chosen by taskType. firstArg and secondArg are cast per case, so the wrong types
 * throw ClassCastException.
 */
public final class AppCleanupTask implements Runnable {
    public final int taskType;
    public final Object firstArg;
    public final Object secondArg;

    public AppCleanupTask(int taskType, Object firstArg, Object secondArg) {
        this.taskType = taskType;
        this.firstArg = firstArg;
        this.secondArg = secondArg;
    }

    @Override
    public final void run() {
        switch (taskType) {
            case 0:
                AppManagerActivity activity = (AppManagerActivity) this.firstArg;
                RecyclerView recyclerView = (RecyclerView) this.secondArg;
                try {
                    AppsModel.Dao dao = DbManager.getInstance(activity).appsDao();
                    Iterator<AppsModel> it = dao.getAll().iterator();
                    while (it.hasNext()) {
                        // Checked before each entry, so a closing activity stops the scan early;
                        // the reload below still runs.
                        if (activity.isFinishing()) {
                            break;
                        }
                        AppsModel model = it.next();
                        PackageManager packageManager = activity.getPackageManager();
                        try {
                            // Flag 0 asks for no extra data; the call serves only as an installed
                            // check, throwing NameNotFoundException for a missing package.
                            packageManager.getApplicationInfo(model.getPackageName(), 0);
                        } catch (PackageManager.NameNotFoundException unused) {
                            // the app is no longer installed
                            dao.delete(model);
                            it.remove();
                        }
                    }
                    activity.loadApps();
                    if (!activity.isFinishing()) {
                        // post queues the refresh on the view's UI thread, and it is queued only
                        // while the activity is not finishing.
                        recyclerView.post(() -> activity.appsAdapter.notifyDataSetChanged());
                        return;
                    }
                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
            default:
        }
    }
}
