package com.evnoren.syna.data;

import android.content.Context;

import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;

import com.evnoren.syna.model.AppsModel;
import com.evnoren.syna.model.ServerGroupModel;
import com.evnoren.syna.model.V2RayModel;

/**
 * The app's database: profiles, server groups and the per-app filter list. The screens query it
 * on the main thread, so main-thread queries are allowed.
 */
@Database(entities = {V2RayModel.class, ServerGroupModel.class, AppsModel.class}, version = 1, exportSchema = false)
public abstract class DbManager extends RoomDatabase {

    private static DbManager instance;

    private static Context owner;

    /**
     * The database of the running application (opened again only for another application
     * instance, as each test run starts one).
     */
    public static synchronized DbManager getInstance(Context context) {
        Context app = context.getApplicationContext();
        if (instance == null || owner != app) {
            instance = Room.databaseBuilder(app, DbManager.class, "syna.db")
                    .allowMainThreadQueries()
                    .build();
            owner = app;
        }
        return instance;
    }

    public abstract V2RayModel.Dao v2RayDao();

    public abstract ServerGroupModel.Dao serverGroupDao();

    public abstract AppsModel.Dao appsDao();
}
