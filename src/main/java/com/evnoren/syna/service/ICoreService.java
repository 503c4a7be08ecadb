/*
 * Declares a Binder interface with one call, restart, along with its stub and proxy classes.
 * asInterface gives a caller the stub object itself when it is attached in this process, and
 * otherwise a CoreServiceProxy. The proxy packs the call into a Parcel and sends transaction code
 * FIRST_CALL_TRANSACTION. The stub's onTransact checks the interface token and dispatches that
 * code by casting itself to CoreService.CoreServiceBinder, so only that subclass can serve the
 * call.
 */
package com.evnoren.syna.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ICoreService extends IInterface {

    void restart() throws RemoteException;

    abstract class CoreServiceStub extends Binder implements ICoreService {

        private static final String DESCRIPTOR = "com.evnoren.syna.service.ICoreService";
        private static final int TRANSACTION_restart = IBinder.FIRST_CALL_TRANSACTION;

        /**
         * Null gives null. queryLocalInterface finds an object only if one attached itself under
         * DESCRIPTOR in this process; in every other case a new proxy wraps obj.
         */
        public static ICoreService asInterface(IBinder obj) {
            if (obj == null) return null;
            IInterface iface = obj.queryLocalInterface(DESCRIPTOR);
            if ((iface != null) && (iface instanceof ICoreService)) {
                return (ICoreService) iface;
            } else {
                CoreServiceProxy binderProxy = new CoreServiceProxy();
                binderProxy.remote = obj;
                return binderProxy;
            }
        }

        @Override
        public final IBinder asBinder() {
            return this;
        }

        @Override
        public final boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Only user-defined codes carry the interface token. System codes such as
            // INTERFACE_TRANSACTION arrive without one, so enforcing the token for them would
            // throw.
            if (code >= FIRST_CALL_TRANSACTION && code <= LAST_CALL_TRANSACTION) {
                data.enforceInterface(DESCRIPTOR);
            }

            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            } else if (code == TRANSACTION_restart) {
                ((CoreService.CoreServiceBinder) this).restart();
                reply.writeNoException();
                return true;
            } else {
                return super.onTransact(code, data, reply, flags);
            }
        }

        public static final class CoreServiceProxy
                implements ICoreService {
            public IBinder remote;

            @Override
            public final IBinder asBinder() {
                return this.remote;
            }

            @Override
            public final void restart() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    // The token must be written first because the stub's enforceInterface reads it
                    // before anything else. readException rethrows any exception that the remote
                    // side wrote back.
                    _data.writeInterfaceToken(DESCRIPTOR);

                    remote.transact(TRANSACTION_restart, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }

    }

}
