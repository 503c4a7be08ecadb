package task;

import android.util.Base64;

import com.evnoren.syna.model.ServerGroupModel;
import com.evnoren.syna.model.V2RayModel;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import adapter.ReviewCompleteListener;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import ping.PingResult;

/**
 * Fetches a group's subscription URL and parses it into configs of that group (one share link
 * per line, plain or base64), then hands the result to the listener on this worker thread.
 */
public final class GroupUpdateTask implements Runnable {
    public final ServerGroupModel group;
    public final ReviewCompleteListener listener;

    public GroupUpdateTask(ServerGroupModel group, ReviewCompleteListener listener) {
        this.group = group;
        this.listener = listener;
    }

    @Override
    public void run() {
        PingResult result = new PingResult(group);
        try {
            OkHttpClient client = new OkHttpClient.Builder()
                    .connectTimeout(15, TimeUnit.SECONDS)
                    .readTimeout(30, TimeUnit.SECONDS)
                    .build();
            Request request = new Request.Builder().url(group.getUrl()).build();
            String body;
            try (Response response = client.newCall(request).execute()) {
                if (!response.isSuccessful()) {
                    throw new Exception("Fetch failed: HTTP " + response.code());
                }
                body = response.body().string().trim();
            }
            // A subscription without a link scheme is the base64 form of the link list.
            if (!body.contains("://")) {
                body = new String(Base64.decode(body, Base64.DEFAULT), StandardCharsets.UTF_8);
            }
            ArrayList<V2RayModel> configs = new ArrayList<>();
            for (String line : body.split("\n")) {
                String link = line.trim();
                if (link.isEmpty()) {
                    continue;
                }
                try {
                    V2RayModel model = new V2RayModel(link);
                    model.setGroupId(group.id);
                    // Stored in the order of the subscription, so rows can be reordered later.
                    model.setPosition(configs.size());
                    configs.add(model);
                } catch (Exception ignored) {
                    // a line that is no config is skipped
                }
            }
            result.result = configs;
        } catch (Exception e) {
            result.error = e;
        }
        listener.onResult(result);
    }
}
