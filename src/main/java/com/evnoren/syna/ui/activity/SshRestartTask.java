package com.evnoren.syna.ui.activity;

import android.content.Context;
import android.content.Intent;

import com.evnoren.syna.service.SSHService;

/**
 * Restarts the running SSH session, so that it takes up the SSH or proxy profile now in use.
 */
public final class SshRestartTask implements Runnable {
    public final Context context;

    public SshRestartTask(Context context) {
        this.context = context;
    }

    @Override
    public void run() {
        context.startService(new Intent(context, SSHService.class).setAction(SSHService.ACTION_RESTART));
    }
}
