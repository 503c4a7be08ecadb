/*
 * Room row for one installed app in the per-app filter, stored and loaded through the nested Dao
 * from DbManager. Equality compares every column, while the hash uses the id alone; equal rows
 * always share an id, so the two stay consistent.
 */
package com.evnoren.syna.model;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

import java.util.List;
import java.util.Objects;

/**
 * An installed app in the per-app VPN filter; selected apps are the ones the filter mode allows
 * or bypasses.
 */
@Entity
public class AppsModel {

    /**
     * Left at 0 before insert, so Room assigns a fresh id; insert returns that new row id.
     */
    @PrimaryKey(autoGenerate = true)
    public long id;

    /**
     * The app's uid.
     */
    private Integer appId;

    private String appName;

    private String packageName;

    private boolean selected;

    public Integer getAppId() {
        return appId;
    }

    public void setAppId(Integer appId) {
        this.appId = appId;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof AppsModel)) return false;
        AppsModel that = (AppsModel) o;
        // Selection counts here, so toggling selected makes a row unequal to its earlier copy.
        return id == that.id && selected == that.selected && Objects.equals(appId, that.appId)
                && Objects.equals(appName, that.appName) && Objects.equals(packageName, that.packageName);
    }

    @Override
    public int hashCode() {
        // Changing id while the object sits in a hash set or map would lose it there.
        return Long.hashCode(id);
    }

    @androidx.room.Dao
    public interface Dao {

        @androidx.room.Query("SELECT * FROM AppsModel")
        List<AppsModel> getAll();

        @androidx.room.Delete
        void delete(AppsModel app);

        @androidx.room.Update
        void update(AppsModel app);

        @androidx.room.Insert
        long insert(AppsModel app);
    }
}
