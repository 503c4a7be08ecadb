/*
 * Defines a Binder interface for starting, stopping and querying a V2Ray service across processes.
 * Callers turn an IBinder into an IV2RayService with asInterface, then call start, stop or
 * isRunning on the result. Each proxy method writes the interface token and its arguments, sends a
 * numbered transaction, and reads back any exception and result. On the service side, onTransact
 * reads the same fields in the same order and forwards them through
 * V2RayService.V2RayServiceBinder, which the stub casts itself to. Code 4 returns the service's
 * config string, read under the service's lock.
 */
package com.evnoren.syna.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IV2RayService extends IInterface {
    abstract class V2RayServiceStub extends Binder implements IV2RayService {
        public static IV2RayService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface localInterface = obj.queryLocalInterface("com.evnoren.syna.service.IV2RayService");
            if (localInterface != null && (localInterface instanceof IV2RayService)) {
                return (IV2RayService) localInterface;
            }
            V2RayServiceProxy v2RayServiceProxy = new V2RayServiceProxy();
            v2RayServiceProxy.remote = obj;
            return v2RayServiceProxy;
        }

        @Override
        public final IBinder asBinder() {
            return this;
        }

        @Override
        public final boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            String config;
            // Every user call code must carry the interface token; INTERFACE_TRANSACTION lies
            // above this range and is answered without one.
            if (code >= FIRST_CALL_TRANSACTION && code <= LAST_CALL_TRANSACTION) {
                data.enforceInterface("com.evnoren.syna.service.IV2RayService");
            }
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString("com.evnoren.syna.service.IV2RayService");
                return true;
            } else if (code == 1) {
                // The JSON string is the only field the proxy's start writes after the token, so
                // this read lines up with it.
                String jsonFile = data.readString();
                ((V2RayService.V2RayServiceBinder) this).start(jsonFile);
                reply.writeNoException();
                return true;
            } else if (code == 2) {
                ((V2RayService.V2RayServiceBinder) this).stop();
                reply.writeNoException();
                return true;
            } else if (code == 3) {
                // The boolean travels as an int, 1 for true and 0 for false, after the
                // no-exception marker; the proxy's isRunning reads them in that order.
                boolean isRunning = ((V2RayService.V2RayServiceBinder) this).service.running;
                reply.writeNoException();
                reply.writeInt(isRunning ? 1 : 0);
                return true;
            } else if (code != 4) {
                return super.onTransact(code, data, reply, flags);
            } else {
                V2RayService v2RayService = ((V2RayService.V2RayServiceBinder) this).service;
                // The config is read while holding the service's lock, so the reply carries one
                // consistent value. The unlock sits in finally so an exception during the read
                // cannot leave the lock held.
                v2RayService.lock.lock();
                try {
                    config = v2RayService.config;
                } finally {
                    v2RayService.lock.unlock();
                }
                reply.writeNoException();
                reply.writeString(config);
                return true;
            }
        }

        /**
         * Client side of the interface: each method parcels its call into a transaction on the
         * remote binder. Flags 0 make the call synchronous, so it returns only after the service
         * replies.
         */
        public static final class V2RayServiceProxy implements IV2RayService {
            public IBinder remote;

            @Override
            public final IBinder asBinder() {
                return this.remote;
            }

            @Override
            public final boolean isRunning() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                boolean running = false;
                try {
                    data.writeInterfaceToken("com.evnoren.syna.service.IV2RayService");
                    this.remote.transact(3, data, reply, 0);
                    // readException rethrows any exception the service wrote in place of
                    // writeNoException, and it does so before the result int is read.
                    reply.readException();
                    // Any non-zero int counts as running.
                    if (reply.readInt() != 0) {
                        running = true;
                    }
                    reply.recycle();
                    data.recycle();
                    return running;
                } catch (Throwable th) {
                    reply.recycle();
                    data.recycle();
                    throw th;
                }
            }

            @Override
            public final void start(String jsonFile) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.evnoren.syna.service.IV2RayService");
                    // Transaction 1 carries the token and then the JSON string; onTransact reads
                    // them in this order.
                    data.writeString(jsonFile);
                    this.remote.transact(1, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public final void stop() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.evnoren.syna.service.IV2RayService");
                    // stop sends only the token, and the reply holds just the exception marker.
                    this.remote.transact(2, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }

    boolean isRunning() throws RemoteException;

    void start(String jsonFile) throws RemoteException;

    void stop() throws RemoteException;
}
