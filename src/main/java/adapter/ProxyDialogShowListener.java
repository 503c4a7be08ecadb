/*
 * Fills a proxy edit dialog once it appears. With an existing proxy, every field and the auth
 * switch take its values and focus lands on the password. With no proxy, the fields stay as laid
 * out and focus goes to remarks.
 */
package adapter;

import android.content.DialogInterface;

import com.google.android.material.switchmaterial.SwitchMaterial;
import com.google.android.material.textfield.TextInputEditText;
import com.evnoren.syna.model.ProxyModel;

public final class ProxyDialogShowListener implements DialogInterface.OnShowListener {

   /**
    * May be null; then no field is filled.
    */
   public final ProxyModel proxy;

   public final SwitchMaterial authSwitch;

   public final TextInputEditText remarksInput;

   public final TextInputEditText hostInput;

   public final TextInputEditText portInput;

   public final TextInputEditText userInput;

   public final TextInputEditText passwordInput;

   public ProxyDialogShowListener(ProxyModel proxy,
      TextInputEditText remarksInput,
      TextInputEditText hostInput, TextInputEditText portInput,
      TextInputEditText userInput, TextInputEditText passwordInput,
      SwitchMaterial authSwitch) {
      this.proxy = proxy;
      this.remarksInput = remarksInput;
      this.hostInput = hostInput;
      this.portInput = portInput;
      this.userInput = userInput;
      this.passwordInput = passwordInput;
      this.authSwitch = authSwitch;
   }

   @Override
   public void onShow(DialogInterface dialog) {
      if (proxy != null) {
         String remarks = proxy.getRemarks();

         remarksInput.setText(remarks);

         String host = proxy.getHost();

         hostInput.setText(host);

         // The port is held and shown as text, not as a number.
         String port = proxy.getPort();

         portInput.setText(port);

         String user = proxy.getUser();

         userInput.setText(user);

         String password = proxy.getPassword();

         passwordInput.setText(password);
         // Focus goes to the password after all the fields are set.
         passwordInput.requestFocus();

         boolean authOn = proxy.isUseAuth();

         authSwitch.setChecked(authOn);

         // Only turns user and password on. With auth off, they keep the state the layout gave
         // them.
         if (authSwitch.isChecked()) {
            userInput.setEnabled(true);
            passwordInput.setEnabled(true);
         }
      } else {
         // With no proxy only the focus changes; the switch and the user and password fields keep
         // their layout state.
         remarksInput.requestFocus();
      }
   }
}
