package de.cyverix.app.common;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;

import androidx.core.app.NotificationManagerCompat;

import de.cyverix.app.common.dom.SplitResult;

public final class AppUtils {
    /** Set by the application at its start: the backend's base URL, which serves the images. */
    public static String baseUrl = "";

    private AppUtils() {
    }

    public static int convertDpToPixel(int dp) {
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }

    /** Fills the text's %s placeholders with args and turns written "\n" into line breaks. */
    public static String formatString(String text, Object... args) {
        String formatted = args.length > 0 ? String.format(text, args) : text;
        return formatted.replace("\\n", "\n");
    }

    /** "#RRGGBB" or "#RRGGBBAA" (alpha last, as in CSS) to an Android colour; else the default. */
    public static int convertCSSToAndroidColor(String css, int defaultColor) {
        try {
            if (css.length() == 9) {
                return Color.parseColor("#" + css.substring(7) + css.substring(1, 7));
            }
            return Color.parseColor(css);
        } catch (RuntimeException e) {
            return defaultColor;
        }
    }

    /** An asset's URL: absolute ones stay, others are read from the backend; null stays null. */
    public static String getImageUrl(String asset) {
        if (asset == null || asset.startsWith("http")) {
            return asset;
        }
        return baseUrl + asset;
    }

    /** The track's length: the distance of its last split, 0 without splits. */
    public static double calculateTrackLengthKM(SplitResult splitResult) {
        double length = 0;
        if (splitResult.splits != null) {
            for (SplitResult.Split split : splitResult.splits) {
                length = Math.max(length, split.distanceKm);
            }
        }
        return length;
    }

    public static boolean areAppNotificationsEnabled(Context context, String channelId) {
        if (!NotificationManagerCompat.from(context).areNotificationsEnabled()) {
            return false;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = context.getSystemService(NotificationManager.class).getNotificationChannel(channelId);
            return channel == null || channel.getImportance() != NotificationManager.IMPORTANCE_NONE;
        }
        return true;
    }
}
