/*
 * A service that binds to nothing and posts a low-importance notification, titled with a split
 * result's display name and showing its race time.
 */
package de.cyverix.app.tracking;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

import de.cyverix.app.common.dom.SplitResultData;

/** The tracking service: its notification shows the latest split result it is given. */
public class TrackingGpsService extends Service {
    public static final String CHANNEL_ID = "tracking";
    public static final int NOTIFICATION_ID = 1;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Channels exist only from API 26. Creating a channel whose id already exists does not add a
     * second one. Reusing NOTIFICATION_ID makes notify() replace the earlier notification instead
     * of adding another.
     */
    public static void onSplitResultChanged(TrackingGpsService service, SplitResultData splitResult) {
        NotificationManager manager = service.getSystemService(NotificationManager.class);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Tracking", NotificationManager.IMPORTANCE_LOW));
        }
        manager.notify(NOTIFICATION_ID, new NotificationCompat.Builder(service, CHANNEL_ID)
                .setSmallIcon(android.R.drawable.ic_menu_mylocation)
                .setContentTitle(splitResult.displayName)
                .setContentText(splitResult.raceTime)
                .build());
    }
}
