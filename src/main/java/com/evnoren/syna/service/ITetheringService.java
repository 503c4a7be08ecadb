/*
 * Defines a Binder interface whose stub decodes three calls for a tethering service. Code 1 stores
 * a listener on the service, code 2 registers the service's receiver for tether-state broadcasts,
 * and code 3 unregisters that receiver. asInterface gives callers either the same-process object
 * or a proxy that wraps the remote binder. The stub reaches the service by casting itself to
 * TetheringService.TetheringServiceBinder.
 */
package com.evnoren.syna.service;

import android.content.IntentFilter;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import app.vpn.TetheringListener;
import app.vpn.TetheringListenerProxy;

public interface ITetheringService extends IInterface {
    abstract class TetheringServiceStub extends Binder implements ITetheringService {
        public static ITetheringService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            // A binder in this process returns its own object here, so calls skip parceling; a
            // binder from another process returns null and falls through to the proxy.
            IInterface localInterface = obj.queryLocalInterface("com.evnoren.syna.service.ITetheringService");
            if (localInterface != null && (localInterface instanceof ITetheringService)) {
                return (ITetheringService) localInterface;
            }
            TetheringServiceProxy tetheringServiceProxy = new TetheringServiceProxy();
            tetheringServiceProxy.remote = obj;
            return tetheringServiceProxy;
        }

        @Override
        public final IBinder asBinder() {
            return this;
        }

        @Override
        public final boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            TetheringListener tetheringListener;
            // 16777215 equals IBinder.LAST_CALL_TRANSACTION, so every user call code must carry
            // the interface token; enforceInterface throws SecurityException when the caller wrote
            // a different descriptor.
            if (code >= 1 && code <= 16777215) {
                data.enforceInterface("com.evnoren.syna.service.ITetheringService");
            }
            // 1598968902 equals IBinder.INTERFACE_TRANSACTION, so the descriptor query is answered
            // without a token check.
            if (code == 1598968902) {
                reply.writeString("com.evnoren.syna.service.ITetheringService");
                return true;
            } else if (code == 1) {
                IBinder listenerBinder = data.readStrongBinder();
                if (listenerBinder == null) {
                    tetheringListener = null;
                } else {
                    // A listener binder from this process is used directly, and any other binder
                    // is wrapped in a proxy; a null binder clears the stored listener.
                    IInterface localInterface = listenerBinder.queryLocalInterface("com.evnoren.syna.service.ITetheringListener");
                    if (localInterface == null || !(localInterface instanceof TetheringListener)) {
                        TetheringListenerProxy tetheringListenerProxy = new TetheringListenerProxy();
                        tetheringListenerProxy.binder = listenerBinder;
                        tetheringListener = tetheringListenerProxy;
                    } else {
                        tetheringListener = (TetheringListener) localInterface;
                    }
                }
                ((TetheringService.TetheringServiceBinder) this).service.listener = tetheringListener;
                reply.writeNoException();
                return true;
            } else if (code == 2) {
                TetheringService tetheringService = ((TetheringService.TetheringServiceBinder) this).service;
                tetheringService.getApplicationContext().registerReceiver(tetheringService.receiver, new IntentFilter("android.net.conn.TETHER_STATE_CHANGED"));
                reply.writeNoException();
                return true;
            } else if (code != 3) {
                // Codes other than 1 to 3 go to Binder's default handling.
                return super.onTransact(code, data, reply, flags);
            } else {
                TetheringService tetheringService = ((TetheringService.TetheringServiceBinder) this).service;
                // This needs the receiver that code 2 registered: unregisterReceiver throws
                // IllegalArgumentException for a receiver that is not registered.
                tetheringService.getApplicationContext().unregisterReceiver(tetheringService.receiver);
                reply.writeNoException();
                return true;
            }
        }

        /**
         * Wraps a binder from another process, and asBinder hands that binder back unchanged.
         */
        public static final class TetheringServiceProxy implements ITetheringService {
            public IBinder remote;

            @Override
            public final IBinder asBinder() {
                return this.remote;
            }
        }
    }
}
