/*
 * Defines a Binder interface whose stub carries four calls into a VPNService: start the VPN with a
 * server address and a reconnect flag, set the DNS port, pass an int to the service's protect
 * method, and stop the VPN. asInterface returns the same-process object when there is one, and
 * otherwise a proxy that wraps the remote binder. The stub reaches the service by casting itself
 * to VPNService.VPNServiceBinder.
 */
package com.evnoren.syna.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IVPNService extends IInterface {
    abstract class VPNServiceStub extends Binder implements IVPNService {
        public static IVPNService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            // A null result means the binder lives in another process, so calls must go through
            // the proxy.
            IInterface localInterface = obj.queryLocalInterface("com.evnoren.syna.service.IVPNService");
            if (localInterface != null && (localInterface instanceof IVPNService)) {
                return (IVPNService) localInterface;
            }
            VPNServiceProxy vPNServiceProxy = new VPNServiceProxy();
            vPNServiceProxy.remote = obj;
            return vPNServiceProxy;
        }

        @Override
        public final IBinder asBinder() {
            return this;
        }

        @Override
        public final boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Only user call codes carry the interface token; a mismatch makes enforceInterface
            // throw SecurityException.
            if (code >= FIRST_CALL_TRANSACTION && code <= LAST_CALL_TRANSACTION) {
                data.enforceInterface("com.evnoren.syna.service.IVPNService");
            }
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString("com.evnoren.syna.service.IVPNService");
                return true;
            } else if (code == 1) {
                // The int flag is read before the serverAddr string, so callers must write them in
                // that order. startVpn takes the two arguments the other way round.
                boolean reconnected = data.readInt() != 0;
                String serverAddr = data.readString();
                ((VPNService.VPNServiceBinder) this).service.startVpn(serverAddr, reconnected);
                reply.writeNoException();
                return true;
            } else if (code == 2) {
                // The int is stored on the service as the DNS port exactly as sent.
                int port = data.readInt();
                ((VPNService.VPNServiceBinder) this).service.dnsPort = port;
                reply.writeNoException();
                return true;
            } else if (code == 3) {
                // The int argument goes straight to protect. Its boolean result goes back as 1 or
                // 0 after the no-exception marker.
                boolean protect = ((VPNService.VPNServiceBinder) this).service.protect(data.readInt());
                reply.writeNoException();
                reply.writeInt(protect ? 1 : 0);
                return true;
            } else if (code != 4) {
                // Codes outside 1 to 4 fall back to Binder's default handling, which serves the
                // framework's own codes and returns false for the rest.
                return super.onTransact(code, data, reply, flags);
            } else {
                ((VPNService.VPNServiceBinder) this).service.stopVpn();
                reply.writeNoException();
                return true;
            }
        }

        /**
         * Wraps a binder from another process, and asBinder returns it unchanged.
         */
        public static final class VPNServiceProxy implements IVPNService {
            public IBinder remote;

            @Override
            public final IBinder asBinder() {
                return this.remote;
            }
        }
    }
}
