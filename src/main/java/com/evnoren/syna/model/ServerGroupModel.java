/*
 * Room row for a profile group, read and written through the nested Dao. Every query orders by id,
 * so getFirst returns the row with the lowest id and getLast the highest. hasSubscription decides
 * whether the group has a URL to fetch from.
 */
package com.evnoren.syna.model;

import android.text.TextUtils;

import androidx.room.ColumnInfo;
import androidx.room.Delete;
import androidx.room.Entity;
import androidx.room.Insert;
import androidx.room.PrimaryKey;
import androidx.room.Query;
import androidx.room.Update;

import java.util.List;
import java.util.Objects;

/**
 * A group of profiles, optionally filled from a subscription URL. A persistent group cannot be
 * removed.
 */
@Entity
public class ServerGroupModel {

    /**
     * Left at 0 until insert, when Room assigns the id that insert returns.
     */
    @PrimaryKey(autoGenerate = true)
    public long id;

    @ColumnInfo(name = "name")
    private String name;

    @ColumnInfo(name = "url")
    private String url;

    /**
     * When the subscription was last fetched, in ms.
     */
    @ColumnInfo(name = "updateTime")
    private long lastFetchTime;

    /**
     * Public, so Room also stores it as a column; isLocked reports this flag.
     */
    public boolean persistent;

    /**
     * Room builds loaded rows through this constructor, matching its parameters to the name and
     * url fields by name; the other fields are filled in afterwards.
     */
    public ServerGroupModel(String name, String url) {
        this.name = name;
        this.url = url;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public long getLastFetchTime() {
        return lastFetchTime;
    }

    public void setLastFetchTime(long lastFetchTime) {
        this.lastFetchTime = lastFetchTime;
    }

    public boolean isLocked() {
        return persistent;
    }

    public boolean hasSubscription() {
        // TextUtils.isEmpty is true for both null and "", so either value means the group has no
        // subscription.
        return !TextUtils.isEmpty(url);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof ServerGroupModel)) return false;
        ServerGroupModel that = (ServerGroupModel) o;
        // The fetch time is part of equality, so a refetched group no longer equals its earlier
        // copy.
        return id == that.id && lastFetchTime == that.lastFetchTime && persistent == that.persistent
                && Objects.equals(name, that.name) && Objects.equals(url, that.url);
    }

    @Override
    public int hashCode() {
        return Long.hashCode(id);
    }

    @androidx.room.Dao
    public interface Dao {

        @Query("SELECT * FROM ServerGroupModel ORDER BY id ASC")
        List<ServerGroupModel> getAll();

        /**
         * Returns null when no row has this id.
         */
        @Query("SELECT * FROM ServerGroupModel WHERE id =:id LIMIT 1")
        ServerGroupModel getById(long id);

        /**
         * Returns null when the table is empty; getLast behaves the same.
         */
        @Query("SELECT * FROM ServerGroupModel ORDER BY id ASC LIMIT 1")
        ServerGroupModel getFirst();

        @Query("SELECT * FROM ServerGroupModel ORDER BY id DESC LIMIT 1")
        ServerGroupModel getLast();

        @Insert
        long insert(ServerGroupModel group);

        @Update
        void update(ServerGroupModel group);

        @Delete
        void delete(ServerGroupModel group);
    }
}
