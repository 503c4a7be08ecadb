/*
 * Starts VPN preparation on the fragment, first asking for the notification permission on Android
 * 13 and later.
 */
package adapter;

import android.Manifest;
import android.os.Build;
import android.view.View;

import app.servers.ServersFragment;

import com.evnoren.syna.MainActivity;


/**
 * The servers page's connect button; the target is its ServersFragment.
 */
public final class ConnectClickListener implements View.OnClickListener
{
  public final int kind;
  public final Object target;
  public ConnectClickListener(Object target,int kind)
  {
    this.kind=kind;
    this.target=target;
  }
  @Override
  public final void onClick(View view)
  {
    // Any kind value lands in default, so kind has no effect on what a click does.
    switch(kind)
    {
      default:
      {
        ServersFragment fragment=(ServersFragment) target;
        // TIRAMISU is API 33, where POST_NOTIFICATIONS is a runtime permission; older versions go
        // straight to prepareVpn.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.TIRAMISU)
        {
          final MainActivity.ResultHelper permManager=((MainActivity) fragment.requireActivity()).resultHelper;
          // Runs whether or not the permission was granted.
          permManager.permissionCallback=granted -> fragment.prepareVpn();
          // The callback is set before launching so the result reaches it; null passes no launch
          // options.
          permManager.permissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS,null);
        }else
        {
          fragment.prepareVpn();
        }
      }
    }
  }
}
