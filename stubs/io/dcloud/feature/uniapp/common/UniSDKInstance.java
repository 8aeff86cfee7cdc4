package io.dcloud.feature.uniapp.common;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the host app's page instance a module talks to: its context, and the global
 * events it hands to the page's JavaScript, which here are recorded and logged.
 */
public class UniSDKInstance {

    /** One global event handed to JavaScript. */
    public static class GlobalEvent {
        public final String name;
        public final Map<String, Object> params;

        GlobalEvent(String name, Map<String, Object> params) {
            this.name = name;
            this.params = params;
        }
    }

    private final Context context;
    private final List<GlobalEvent> firedEvents = new ArrayList<>();

    public UniSDKInstance(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    /**
     * This stub only logs and keeps the event, where uni-app hands it to page JavaScript.
     */
    public void fireGlobalEventCallback(String eventName, Map<String, Object> params) {
        Log.i("UniSDKInstance", "global event " + eventName + " " + params);
        firedEvents.add(new GlobalEvent(eventName, params));
    }

    public List<GlobalEvent> getFiredEvents() {
        return Collections.unmodifiableList(firedEvents);
    }
}
