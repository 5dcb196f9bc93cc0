package org.rtc;

import android.view.MotionEvent;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds the IOEvent message of a key: {"IOEvent":{"key":..,"event":..,"x":..,"y":..,"w":..,
 * "h":..,"odd":..,"id":..}}, where action 0, 1 and 2 give the events "down", "up" and "move".
 */
public class IOEventJson {
    private static final String[] EVENTS = {"down", "up", "move"};

    public String jsonMotionEvent(MotionEvent ev, String key, int w, int h, float x, float y,
                                  boolean odd, int action, int id) {
        JSONObject event = new JSONObject();
        try {
            event.put("key", key).put("event", EVENTS[action]).put("x", x).put("y", y)
                    .put("w", w).put("h", h).put("odd", odd).put("id", id);
            return new JSONObject().put("IOEvent", event).toString();
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
