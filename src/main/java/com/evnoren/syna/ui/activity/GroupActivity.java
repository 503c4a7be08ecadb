package com.evnoren.syna.ui.activity;

import android.os.Bundle;

import com.evnoren.syna.R;
import com.evnoren.syna.data.DbManager;
import com.evnoren.syna.model.V2RayModel;

public class GroupActivity extends ThemedAdActivity {
    public V2RayModel model;
    public V2RayModel.Dao dao;
    public String action;
    public long groupId;

    public void finishWithResult() {
        setResult(-1, getIntent());
        finish();
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // The result stays 0 (cancelled) until finishWithResult sets -1 with the launching intent.
        setResult(0);
        this.action = getIntent().getAction();
        // -1 marks a missing group id. Intent values take priority over saved state.
        this.groupId = getIntent().getLongExtra("group_id", -1L);
        if (this.action == null && bundle != null) {
            this.action = bundle.getString("action");
        }
        if (this.groupId == -1 && bundle != null) {
            this.groupId = bundle.getLong("group_id", -1L);
        }
        // A missing action or group id closes the activity with a message, and dao stays null.
        if (this.action == null) {
            com.bumptech.glide.manager.e_2.h(this, "Required action");
            finish();
        } else if (this.groupId == -1) {
            com.bumptech.glide.manager.e_2.h(this, getString(R.string.group_na_hint));
            finish();
        } else {
            this.dao = DbManager.getInstance(this).v2RayDao();
        }
    }

    @Override
    public void onRestoreInstanceState(Bundle bundle) {
        super.onRestoreInstanceState(bundle);
        this.action = bundle.getString("action");
        this.groupId = bundle.getLong("group_id");
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        bundle.putString("action", getIntent().getAction());
        bundle.putLong("group_id", this.groupId);
    }
}
