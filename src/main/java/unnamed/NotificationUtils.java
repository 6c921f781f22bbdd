/*
 * Creates a Notification.Builder bound to a notification channel id, using the Builder(Context,
 * String) constructor that Android added in API 26.
 */
package unnamed;

import android.app.Notification;
import android.content.Context;

public abstract class NotificationUtils {
    public static Notification.Builder createBuilder(Context context, String channel){
        return new Notification.Builder(context,channel);
    }
}
