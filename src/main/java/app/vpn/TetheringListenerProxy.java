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
        Parcel obtain = Parcel.obtain();
        Parcel obtain2 = Parcel.obtain();
        try {
            // The receiving stub checks this token before it reads the string, so both sides must
            // use the same value.
            obtain.writeInterfaceToken("com.evnoren.syna.service.ITetheringListener");
            obtain.writeString(str);
            // Code 1 with flag 0 is a blocking call. readException rethrows any exception sent
            // back from the remote side.
            remote.transact(1, obtain, obtain2, 0);
            obtain2.readException();
        } finally {
            // Both parcels are recycled even when the call throws.
            obtain2.recycle();
            obtain.recycle();
        }
    }
}
