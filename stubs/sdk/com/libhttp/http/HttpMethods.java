// Stand-in for the camera cloud SDK's HttpMethods: keeps the application context for its requests; not the vendor's code.
package com.libhttp.http;

import android.content.Context;

public class HttpMethods {
    private static HttpMethods instance;
    private Context context;

    public static synchronized HttpMethods getInstance() {
        if (instance == null) instance = new HttpMethods();
        return instance;
    }

    public synchronized void initContext(Context context) {
        this.context = context.getApplicationContext();
    }
}
