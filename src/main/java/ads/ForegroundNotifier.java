package ads;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.graphics.Color;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.evnoren.syna.MainActivity;
import com.evnoren.syna.R;

/**
 * Wraps one Service's notification. Call createChannel and initBuilder before the other methods;
 * until initBuilder runs, builder is null and each method just logs the failure.
 */
public final class ForegroundNotifier {
    public final Service service;
    public final NotificationManager notificationManager;
    
    /**
     * Used for both the channel and the builder, so the notification always lands in the channel
     * created here.
     */
    public String channelId = "my_channel_id";
    public String channelName = "my_channel_name";
    /**
     * -1 leaves things as they are: iconRes keeps the builder's icon, foregroundType selects the
     * two-argument startForeground.
     */
    public int notificationId = -1;
    public int iconRes = -1;
    public int foregroundType = -1;
    public String serviceTitle = "Service";
    public String serviceText = "Service started";
    /**
     * Shared by builder and channel: no delay, buzz 250 ms, pause 100 ms, buzz 250 ms.
     */
    public final long[] vibratePattern = {0, 250, 100, 250};
    
    public NotificationCompat.Builder builder;
    
    public ForegroundNotifier(Service service, NotificationManager notificationManager) {
        this.service = service;
        this.notificationManager = notificationManager;
    }
    
    /**
     * Sets up a tunnel service's notification: its channel and id, the app's name as title, the
     * app's icon, and from Android 14 the system-exempted foreground type; then creates the channel.
     */
    public void setup(String channelId, String channelName, int notificationId) {
        this.channelId = channelId;
        this.channelName = channelName;
        this.notificationId = notificationId;
        iconRes = R.drawable.d18;
        if (Build.VERSION.SDK_INT >= 34) {
            foregroundType = ServiceInfo.FOREGROUND_SERVICE_TYPE_SYSTEM_EXEMPTED;
        }
        serviceTitle = service.getString(R.string.app_name);
        createChannel();
    }

    /**
     * Removes the notification, ends the service and logs the disconnect.
     */
    public void stopService() {
        service.stopForeground(true);
        service.stopSelf();
        AppLog.writeLog(service, "Disconnected");
    }

    public void addActionButton(String title, Intent intent) {
        try {
            // Every action uses request code 0, so actions must differ by intent action to get
            // separate PendingIntents. Android 12 and later require a mutability flag.
            PendingIntent pendingIntent = PendingIntent.getService(service, 0, intent, (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) ? PendingIntent.FLAG_IMMUTABLE : 0);
            try {
                builder.addAction(0, title, pendingIntent);
            } catch (Exception e) {
                Log.e("NotificationService", "Failed to add action button: " + title, e);
            }
        } catch (Exception e) {
            Log.e("NotificationService", "Failed to add action button: " + title, e);
        }
    }
    
    public void addAction(String title, String actionType) {
        try {
            // Targets the running service's own class, so a tap delivers actionType back to that
            // service.
            Intent actionIntent = new Intent(service, service.getClass());
            actionIntent.setAction(actionType);
            addActionButton(title, actionIntent);
        } catch (Exception e) {
            Log.e("NotificationService", "Failed to add action button: " + title, e);
        }
    }
    
    public void initBuilder() {
        builder = new NotificationCompat.Builder(service, channelId);
        builder.setContentTitle(serviceTitle);
        builder.setContentText(serviceText);
        builder.setPriority(NotificationCompat.PRIORITY_DEFAULT);
        
        // Silences the notification itself for systems without channels; from Android O on, the
        // channel's settings apply instead.
        builder.setSound(null);
        builder.setVibrate(vibratePattern);
        
        if (iconRes != -1) {
            builder.setSmallIcon(iconRes);
        }
    }
    
    public void createChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            try {
                // Importance, sound and vibration are fixed when a channel is first created;
                // creating it again with the same id does not change them.
                NotificationChannel channel = new NotificationChannel(
                        channelId,
                        channelName,
                        NotificationManager.IMPORTANCE_DEFAULT
                );
                channel.setLightColor(Color.RED);
                channel.setSound(null, null);
                channel.enableVibration(true);
                channel.setVibrationPattern(vibratePattern);
                notificationManager.createNotificationChannel(channel);
                
                Log.d("NotificationService", "Created notification channel: " + channelId);
            } catch (Exception e) {
                Log.e("NotificationService", "Failed to create notification channel", e);
            }
        }
    }
    
    /**
     * Only changes the builder; call showNotification to make the new text visible.
     */
    public void setContentText(String newText) {
        try {
            builder.setContentText(newText);
        } catch (Exception e) {
            Log.e("NotificationService", "Failed to set content text", e);
        }
    }
    
    public void startForeground() {
        try {
            Intent notificationIntent = new Intent(service, MainActivity.class);
            // FLAG_UPDATE_CURRENT replaces the extras of an existing PendingIntent for the same
            // intent.
            final int pendingFlags = PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT;
            PendingIntent pendingIntent = PendingIntent.getActivity(service, 0, notificationIntent, pendingFlags);
            
            builder.setContentIntent(pendingIntent);
            builder.setOngoing(true);
            
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                builder.setForegroundServiceBehavior(NotificationCompat.FOREGROUND_SERVICE_IMMEDIATE);
            }
            
            // The three-argument startForeground exists only from Android Q.
            if (foregroundType != -1 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                service.startForeground(
                        notificationId,
                        builder.build(),
                        foregroundType
                );
            } else {
                service.startForeground(notificationId, builder.build());
            }
            
            Log.d("NotificationService", "Started foreground service with notification ID: " + notificationId);
        } catch (Exception e) {
            Log.e("NotificationService", "Failed to setup foreground service", e);
        }
    }
    
    public void showNotification() {
        try {
            // Reuses notificationId, so this replaces the foreground notification instead of
            // adding a second one.
            notificationManager.notify(notificationId, builder.build());
            Log.d("NotificationService", "Showed notification with ID: " + notificationId);
        } catch (Exception e) {
            Log.e("NotificationService", "Failed to show notification", e);
        }
    }
}
