/*
 * Client side of TetheringListener: notifyListener writes the interface token and the string into
 * a parcel and sends it as transaction 1 over remote, which must be set before the call.
 */
package app.vpn;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

public final class TetheringListenerProxy implements TetheringListener {

    public IBinder remote;

    @Override
    public IBinder asBinder() {
        return remote;
    }

    @Override
    public void notifyListener(String str) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.evnoren.syna.service.ITetheringListener");
            data.writeString(str);
            remote.transact(1, data, reply, 0);
            // Rethrows any exception the remote side wrote into the reply; the finally block
            // recycles both parcels even then.
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }
}
