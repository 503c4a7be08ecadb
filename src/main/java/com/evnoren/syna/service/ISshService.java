/*
 * Declares the Binder interface that controls an SSH service: start and setConfig take a config
 * string, isRunning reports state and stop ends the service. asInterface returns either the local
 * stub or an SshServiceProxy. Each proxy method writes the DESCRIPTOR token and its argument into
 * a Parcel, sends its transaction code, then reads the exception slot and any result. The stub
 * decodes each code and calls the matching method on SSHService.SshServiceBinder. The codes, and
 * the order of Parcel writes and reads, must therefore stay identical on both sides.
 */
package com.evnoren.syna.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ISshService extends IInterface {

    void start(String config) throws RemoteException;
    void setConfig(String config) throws RemoteException;
    boolean isRunning() throws RemoteException;
    void stop() throws RemoteException;

    abstract class SshServiceStub extends Binder implements ISshService {

        private static final String DESCRIPTOR = "com.evnoren.syna.service.ISshService";
        private static final int TRANSACTION_start = IBinder.FIRST_CALL_TRANSACTION;
        /**
         * Each code is FIRST_CALL_TRANSACTION plus a fixed offset and forms the wire contract with
         * callers, so renumbering a code breaks proxies built against the old value. Offset +1 is
         * handled only on the stub side, where it replies with the string from getConfig.
         */
        private static final int TRANSACTION_getConfig = IBinder.FIRST_CALL_TRANSACTION + 1;
        private static final int TRANSACTION_setConfig = IBinder.FIRST_CALL_TRANSACTION + 2;
        private static final int TRANSACTION_stop = IBinder.FIRST_CALL_TRANSACTION + 3;
        private static final int TRANSACTION_isRunning = IBinder.FIRST_CALL_TRANSACTION + 4;

        public static ISshService asInterface(IBinder obj) {
            if (obj == null) return null;
            IInterface iface = obj.queryLocalInterface(DESCRIPTOR);
            if ((iface != null) && (iface instanceof ISshService)) {
                return (ISshService) iface;
            } else {
                SshServiceProxy binderProxy = new SshServiceProxy();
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
            // Only user-defined codes carry the token; INTERFACE_TRANSACTION and other system
            // codes arrive without one.
            if (code >= FIRST_CALL_TRANSACTION && code <= LAST_CALL_TRANSACTION) {
                data.enforceInterface(DESCRIPTOR);
            }

            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            } else if (code == TRANSACTION_start) {
                // A null config written by the proxy with writeString comes back as null here.
                String config = data.readString();
                ((SSHService.SshServiceBinder) this).start(config);
                reply.writeNoException();
                return true;
            } else if (code == TRANSACTION_setConfig) {
                String config = data.readString();
                ((SSHService.SshServiceBinder) this).setConfig(config);
                reply.writeNoException();
                return true;
            } else if (code == TRANSACTION_getConfig) {
                String result = ((SSHService.SshServiceBinder) this).getConfig();
                // The status has to be written before the value, because the proxy calls
                // readException before it reads the result.
                reply.writeNoException();
                reply.writeString(result);
                return true;
            } else if (code == TRANSACTION_stop) {
                ((SSHService.SshServiceBinder) this).stop();
                reply.writeNoException();
                return true;
            } else if (code == TRANSACTION_isRunning) {
                boolean result = ((SSHService.SshServiceBinder) this).isRunning();
                reply.writeNoException();
                // A boolean crosses the wire as the int 1 or 0, and the proxy reads it back as
                // readInt() != 0.
                reply.writeInt(result ? 1 : 0);
                return true;
            } else {
                return super.onTransact(code, data, reply, flags);
            }
        }

        public static final class SshServiceProxy
                implements ISshService {
            /**
             * Assigned only by asInterface; every proxy method sends its transaction through this
             * binder.
             */
            public IBinder remote;

            @Override
            public final void start(String config) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(config);

                    // Flags 0 make the call synchronous, so transact blocks until the stub has
                    // written its reply.
                    remote.transact(TRANSACTION_start, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    // Both Parcels come from a pool and are recycled in finally, even when
                    // transact or readException throws.
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public final IBinder asBinder() {
                return this.remote;
            }

            @Override
            public final void setConfig(String config) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(config);

                    remote.transact(TRANSACTION_setConfig, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public final boolean isRunning() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken(DESCRIPTOR);

                    remote.transact(TRANSACTION_isRunning, _data, _reply, 0);
                    _reply.readException();

                    // The result is read only after readException, which matches the stub writing
                    // the status before the value.
                    return _reply.readInt() != 0;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public final void stop() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_stop, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }

    }
}
