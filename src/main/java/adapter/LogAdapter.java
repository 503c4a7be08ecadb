/*
 * Shows log lines in a list and appends each new raw line once it is parsed. The view stays pinned
 * to the bottom only when the user has left it there. When a line holds HTML, its links become
 * copy-to-clipboard spans instead of openers.
 */
package adapter;

import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import ads.AppLog;
import ads.DeviceUtils;

import util.StringUtils;

import com.evnoren.syna.R;
import com.evnoren.syna.model.LogModel;

import java.util.ArrayList;

public final class LogAdapter extends RecyclerView.Adapter {

   public final ArrayList<LogModel> logs;

   /**
    * Set when the adapter is attached and read by addLog to decide on auto-scrolling; null until
    * then.
    */
   public RecyclerView recyclerView;

   public static final class LogViewHolder extends RecyclerView.ViewHolder {

      public final TextView messageView;

      public LogViewHolder(View view) {
         super(view);

         messageView = view.findViewById(R.id.d62);
      }
   }

   public LogAdapter() {
      logs = new ArrayList();

      // Ids come from each log's hash code in getItemId.
      setHasStableIds(true);
   }

   @Override
   public int getItemCount() {
      return logs.size();
   }

   @Override
   public long getItemId(int position) {
      return logs.get(position)
         .hashCode();
   }

   @Override
   public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      LayoutInflater inflater = LayoutInflater.from(parent.getContext());
      View view = inflater.inflate(R.layout.e15, null);

      return new LogViewHolder(view);
   }

   @Override
   public void onAttachedToRecyclerView(RecyclerView recyclerView) {
      this.recyclerView = recyclerView;
   }

   public void addLog(String rawLog) {
      LogModel log;

      try {
         log = new LogModel(rawLog);
      } catch (Exception e) {
         // A line the model constructor rejects is dropped, and no row is added.
         return;
      }

      logs.add(log);

      int index = logs.indexOf(log);

      if (index >= 0) {
         // Announces only the one new row, so the rest of the list is not rebound.
         notifyItemRangeInserted(index, 1);

         RecyclerView recyclerView = this.recyclerView;

         // follow new lines only while the list rests at its bottom
         if (recyclerView != null
            && recyclerView.getScrollState() == RecyclerView.SCROLL_STATE_IDLE
            && !recyclerView.canScrollVertically(1)) {
            // The bottom check runs before layout picks up the inserted row, so it reflects where
            // the list stood before this line arrived.
            recyclerView.scrollToPosition(index);
         }
      }
   }

   @Override
   public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
      LogViewHolder holder = (LogViewHolder) viewHolder;
      String message;
      LogModel log = logs.get(position);
      TextView messageView = holder.messageView;

      if (log.getTime() != null) {
         String timestamp = AppLog.timeFormat.format(log.getTime());

         // With a time, the text reads as the formatted time, one space, then the message; without
         // one it is the message alone.
         message = StringUtils.concat(timestamp,
            " ",
            log.getMessage());
      } else {
         message = log.getMessage();
      }

      if (!DeviceUtils.containsHtmlTag(message)) {
         messageView.setText(message);

         return;
      }

      SpannableStringBuilder spannable =
         (SpannableStringBuilder) Html.fromHtml(message);

      int spanEnd = spannable.length();
      URLSpan[] spans = spannable.getSpans(
         0,
         spanEnd,
         URLSpan.class);
      int spanTotal = spans.length;

      if (spanTotal > 0) {
         for (URLSpan span : spans) {
            int start = spannable.getSpanStart(span);
            int end = spannable.getSpanEnd(span);

            // Each URL span is swapped for a copy span over the same start and end, so tapping the
            // link copies its address rather than opening it.
            spannable.removeSpan(span);
            spannable.setSpan(new CopyLinkSpan(span),
               start,
               end,
               Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
         }

         // Clickable spans in a TextView receive taps only when a link movement method is set.
         messageView.setMovementMethod(LinkMovementMethod.getInstance());
      }

      messageView.setText(spannable);
   }
}
