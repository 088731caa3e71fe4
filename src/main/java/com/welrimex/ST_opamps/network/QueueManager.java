package com.welrimex.ST_opamps.network;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;

import java.io.File;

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
        // Built as Volley.newRequestQueue builds it, without that class: it also names the Apache
        // HTTP client, which the JVM host does not have, so loading it fails there.
        File cacheDir = new File(context.getApplicationContext().getCacheDir(), "volley");
        mRequestQueue = new RequestQueue(new DiskBasedCache(cacheDir), new BasicNetwork(new HurlStack()));
        mRequestQueue.start();
    }

    public <T> void addToRequestQueue(Request<T> request) {
        mRequestQueue.add(request);
    }
}
