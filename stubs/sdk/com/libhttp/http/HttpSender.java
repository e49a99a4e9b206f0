// Stand-in for the camera cloud SDK's HttpSender: keeps the application context for its requests; not the vendor's code.
package com.libhttp.http;

import android.content.Context;

public class HttpSender {
    private static HttpSender instance;
    private Context context;

    public static synchronized HttpSender getInstance() {
        if (instance == null) instance = new HttpSender();
        return instance;
    }

    public synchronized void initContext(Context context) {
        this.context = context.getApplicationContext();
    }
}
