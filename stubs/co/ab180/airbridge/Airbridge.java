// Stand-in for the Airbridge attribution SDK: logs each tracked event with all it carries and
// keeps the current user in memory.
package co.ab180.airbridge;

import android.util.Log;

import co.ab180.airbridge.event.Event;

import java.util.Map;

public class Airbridge {
    private static final String TAG = "Airbridge";
    private static final User currentUser = new User();

    public static User getCurrentUser() { return currentUser; }

    /**
     * Only logs the event in this stub, whereas the Airbridge SDK records it and sends it to its
     * servers.
     */
    public static void trackEvent(Event event) {
        Log.i(TAG, "trackEvent " + event + " user=" + currentUser.getId());
    }

    public static void trackEvent(String category) {
        trackEvent(new Event(category));
    }

    public static void trackEvent(String category, String action, String label, Number value, Map<String, Object> attributes) {
        Log.i(TAG, "trackEvent {category=" + category + ", action=" + action + ", label=" + label
                + ", value=" + value + ", customAttributes=" + attributes + "} user=" + currentUser.getId());
    }

    public static class User {
        private String id;

        public String getId() { return id; }

        public void setId(String id) {
            Log.i(TAG, "user id " + id);
            this.id = id;
        }
    }
}
