/*
 * Replaces a link's usual open-on-tap action: a tap copies the wrapped span's URL to the clipboard
 * and shows a short confirmation toast.
 */
package adapter;

import android.content.Context;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.View;

import ads.DeviceUtils;

import com.evnoren.syna.R;

public final class CopyLinkSpan extends ClickableSpan {

   public final URLSpan span;

   public CopyLinkSpan(URLSpan span) {
      this.span = span;
   }

   @Override
   public void onClick(View view) {
      Context context = view.getContext();
      String url = span.getURL();

      DeviceUtils.copyToClipboard(context, url);
      util.ToastHelper.show(context,
         context.getString(R.string.copied_clipboard));
   }
}
