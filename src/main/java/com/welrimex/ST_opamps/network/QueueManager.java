package com.welrimex.ST_opamps.network;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * Process-wide holder of the Volley RequestQueue. It is created lazily on the first getInstance
 * call, on the application context so that no activity is kept.
 */
public class QueueManager {

    private static QueueManager queueManager;

    private RequestQueue mRequestQueue;

    public static synchronized QueueManager getInstance(Context context) {
        if (queueManager == null) {
            queueManager = new QueueManager(context);
        }
        return queueManager;
    }

    private QueueManager(Context context) {
        mRequestQueue = Volley.newRequestQueue(context.getApplicationContext());
    }

    public <T> void addToRequestQueue(Request<T> request) {
        mRequestQueue.add(request);
    }
}
