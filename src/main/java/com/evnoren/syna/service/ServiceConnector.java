/*
 * Binds to one service class and keeps a handle to it for callers, rebinding when the connection
 * drops. The constructor binds at once. onServiceConnected turns the binder into the matching
 * interface or keeps a LocalBinder, links to the binder's death and wakes threads blocked in
 * getService, which waits up to 15 seconds for that. Binder death, or a disconnect while bound,
 * leads to disconnect, which unlinks, unbinds and clears the handle, then posts a fresh bind one
 * second later on the main thread. service, connected and bound are written only under lock, whose
 * wait and notifyAll also carry the hand-off to getService.
 */
package com.evnoren.syna.service;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;
import android.util.Log;

import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicBoolean;

public final class ServiceConnector<T> implements ServiceConnection, IBinder.DeathRecipient {
    public static boolean sessionRunning = false;
    public final Context context;
    public final Handler handler = new Handler(Looper.getMainLooper());
    public volatile boolean connected = false;
    /**
     * Stays true through a death-triggered disconnect, so the next onServiceDisconnected also asks
     * for a rebind; only disconnect(false) clears it.
     */
    public boolean bound = false;
    public final Object lock = new Object();
    /**
     * Set when a rebind is posted and cleared on a successful connection, so several death or
     * disconnect reports within one outage post a single bind.
     */
    public final AtomicBoolean rebindPending = new AtomicBoolean(false);
    /**
     * Holds either a LocalBinder or an IInterface proxy; getService unwraps a LocalBinder.
     */
    public volatile T service;
    public final Class<? extends Service> serviceClass;

    public ServiceConnector(Context context, Class<? extends Service> serviceClass) {
        // The application context is kept, so the binding does not hold on to an activity or
        // another short-lived context.
        this.context = context.getApplicationContext();
        this.serviceClass = serviceClass;
        bind();
    }

    public final void bind() {
        synchronized (this.lock) {
            Intent intent = new Intent(this.context, this.serviceClass);
            // BIND_AUTO_CREATE creates the service if it is not running, and the connection
            // callbacks then arrive on the main thread.
            this.context.bindService(intent, this, Context.BIND_AUTO_CREATE);
            this.bound = true;
        }
    }

    public final void disconnect(boolean scheduleRebind) {
        synchronized (this.lock) {
            if (this.service != null) {
                Object current = this.service;
                // The death link was made on the raw binder. A LocalBinder is that binder itself,
                // while a proxy gives it back through asBinder.
                IBinder binder = current instanceof LocalBinder ? (LocalBinder) current : current instanceof IInterface ? ((IInterface) current).asBinder() : null;
                if (binder != null) {
                    try {
                        // Any exception from unlinking is swallowed, so unbinding and the state
                        // reset still run.
                        binder.unlinkToDeath(this, 0);
                    } catch (Exception ignored) {
                    }
                }
            }
            try {
                this.context.unbindService(this);
            } catch (Exception ignored) {
            }
            this.service = null;
            this.connected = false;
            // When a rebind is coming, bound stays true so that a later onServiceDisconnected also
            // asks for one. Without a rebind it drops to false, and later disconnect reports do
            // not rebind.
            if (!scheduleRebind) {
                this.bound = false;
            }
            // Wakes getService waiters; they see connected false and keep waiting until a rebind
            // connects or their deadline passes.
            this.lock.notifyAll();
        }
        // Only the caller that flips rebindPending from false to true posts the bind. The post
        // happens outside the lock, and bind runs on the main thread after 1000 ms.
        if (scheduleRebind && this.rebindPending.compareAndSet(false, true)) {
            this.handler.postDelayed(this::bind, 1000);
        }
    }

    /**
     * Both death callbacks disconnect and schedule a rebind; rebindPending keeps them from posting
     * two binds.
     */
    @Override
    public final void binderDied(IBinder binder) {
        try {
            Log.e("ServiceHandler", "binderDiedWho:  " + binder);
        } catch (Exception ignored) {
        }
        try {
            disconnect(true);
        } catch (Exception ignored) {
        }
    }

    /**
     * Call this off the main thread: onServiceConnected is delivered there and could not run while
     * the main thread waits here.
     */
    public final T getService() throws Exception {
        // The deadline is fixed before the loop, so wake-ups do not extend the 15 s total; a wake
        // at 9 s with no connection waits at most another 6000 ms.
        long deadline = System.currentTimeMillis() + 15000L;
        synchronized (this.lock) {
            while (!this.connected || this.service == null) {
                long remaining = deadline - System.currentTimeMillis();
                if (remaining <= 0) {
                    throw new TimeoutException("Timeout waiting for service bind (" + this.serviceClass.getSimpleName() + ") " + this.service + " " + this.connected + " " + this.bound);
                }
                try {
                    this.lock.wait(remaining);
                } catch (InterruptedException e) {
                    throw new InterruptedException("Interrupted while waiting for service");
                }
            }
            T current = this.service;
            // A LocalBinder is unwrapped to the VPNService it holds, cast to T; a cross-process
            // proxy is returned as it is.
            if (current instanceof LocalBinder) {
                return (T) ((LocalBinder) current).service;
            } else if (current instanceof IInterface) {
                return current;
            } else {
                throw new Exception("Unexpected service type");
            }
        }
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder) {
        try {
            Log.e("ServiceHandler", "onServiceConnected: name : " + name + "\nbinder: " + binder);
        } catch (Exception ignored) {
        }
        synchronized (this.lock) {
            try {
                if (binder instanceof LocalBinder) {
                    // A same-process binder is kept as the LocalBinder itself; the class branches
                    // below apply only to binders that are not one.
                    this.service = (T) (LocalBinder) binder;
                } else if (this.serviceClass.equals(SSHService.class)) {
                    this.service = (T) ISshService.SshServiceStub.asInterface(binder);
                } else if (this.serviceClass.equals(VPNService.class)) {
                    this.service = (T) IVPNService.VPNServiceStub.asInterface(binder);
                } else if (this.serviceClass.equals(V2RayService.class)) {
                    this.service = (T) IV2RayService.V2RayServiceStub.asInterface(binder);
                } else {
                    // The exception is caught below, which leaves service null and connected false
                    // without notifying, so getService callers wait out their timeout.
                    throw new RuntimeException("Unsupported service class: " + this.serviceClass);
                }
                try {
                    // A failed link, such as one to a binder that is already dead, is ignored, and
                    // the connection is still marked usable.
                    binder.linkToDeath(this, 0);
                } catch (Exception ignored) {
                }
                this.connected = true;
                // Clearing the flag lets a later outage post a new rebind.
                this.rebindPending.set(false);
                this.lock.notifyAll();
            } catch (Exception e) {
                this.service = null;
                this.connected = false;
            }
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        try {
            Log.e("ServiceHandler", "onServiceDisconnected: " + name);
        } catch (Exception ignored) {
        }
        boolean rebind;
        synchronized (this.lock) {
            // bound decides whether this disconnect reconnects; it is true unless an earlier
            // disconnect(false) ran.
            rebind = this.bound;
        }
        try {
            disconnect(rebind);
        } catch (Exception ignored) {
        }
    }

    @Override
    public final void binderDied() {
        try {
            String simpleName = this.serviceClass.getSimpleName();
            Log.e("ServiceHandler", "binderDied: ".concat(simpleName));
        } catch (Exception ignored) {
        }
        try {
            disconnect(true);
        } catch (Exception ignored) {
        }
    }

    public static final class LocalBinder<T extends Service> extends Binder {
        public final VPNService service;

        public LocalBinder(VPNService service) {
            this.service = service;
        }
    }
}
