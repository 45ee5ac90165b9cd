/*
 * Exposes the app's notification drawable resource ID as a constant that other packages can use.
 */
package icons;

import com.cocos.game.R;

public class NotificationIcons {
    public static final int smallIcon = R.drawable.notification_icon;
}
