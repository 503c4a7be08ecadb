/*
 * Binder interface that pushes one string notification to a remote listener.
 */
package app.vpn;

import android.os.IInterface;
import android.os.RemoteException;

public interface TetheringListener extends IInterface {
    void notifyListener(String str) throws RemoteException;
}
