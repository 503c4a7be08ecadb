/*
 * Reacts to the exit of the tun2socks process. Under the VPN service's lock, it restarts the
 * session on a new thread only while a session is running and its start parameters are saved.
 */
package com.evnoren.syna.service;

import java.util.concurrent.locks.ReentrantLock;

import ads.ProcessRunner;

public final class ProcessExitHandler extends ProcessRunner.ProcessCallback {
    public final VPNService service;

    public ProcessExitHandler(VPNService service) {
        this.service = service;
    }

    @Override
    public void onProcessExit() {
        ReentrantLock lock = this.service.lock;
        lock.lock();

        if (!VPNService.running) {
            lock.unlock();
            return;
        }

        if (this.service.startParams == null) {
            lock.unlock();
            return;
        }

        try {
            // The thread calls stopVpn, which takes this same lock, so it waits until this method
            // unlocks. Once stopVpn has cleared startParams, any later exit is ignored.
            new Thread(new RestartRunnable(this, this.service.startParams)).start();
        } finally {
            lock.unlock();
        }
    }
}
