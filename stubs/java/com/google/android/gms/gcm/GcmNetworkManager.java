/*
 * Stand-in for Google Play services' task scheduler (play-services-gcm is not served here).
 * schedule(task) delivers the task to its service as an ACTION_TASK_READY intent carrying the
 * tag, after the task's delay; a periodic task again each period.
 */
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

public class GcmNetworkManager {
    public static final int RESULT_SUCCESS = 0;
    public static final int RESULT_RESCHEDULE = 1;
    public static final int RESULT_FAILURE = 2;

    private static GcmNetworkManager instance;
    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<String, Runnable> scheduled = new HashMap<>();

    private GcmNetworkManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized GcmNetworkManager getInstance(Context context) {
        if (instance == null) {
            instance = new GcmNetworkManager(context);
        }
        return instance;
    }

    public synchronized void schedule(final Task task) {
        Runnable old = scheduled.get(task.getTag());
        if (old != null) {
            if (!task.isUpdateCurrent()) {
                return;
            }
            handler.removeCallbacks(old);
        }
        Runnable run = new Runnable() {
            @Override
            public void run() {
                synchronized (GcmNetworkManager.this) {
                    if (task.getPeriodMillis() > 0) {
                        handler.postDelayed(this, task.getPeriodMillis());
                    } else {
                        scheduled.remove(task.getTag());
                    }
                }
                context.startService(new Intent(GcmTaskService.SERVICE_ACTION_EXECUTE_TASK)
                        .setClassName(context, task.getServiceName())
                        .putExtra("tag", task.getTag()));
            }
        };
        scheduled.put(task.getTag(), run);
        handler.postDelayed(run, task.getDelayMillis());
    }
}
