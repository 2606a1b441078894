// Stand-in for the analytics SDK's session (com.localytics.android.LocalyticsSession). It sends
// nothing: each call is only written to the log under the tag "LocalyticsSession".
package com.localytics.android;

import android.content.Context;
import android.util.Log;

public class LocalyticsSession {

    private static final String TAG = "LocalyticsSession";

    public LocalyticsSession(Context context, String appKey) {
        Log.i(TAG, "new session " + appKey);
    }

    public void open() {
        Log.i(TAG, "open");
    }

    public void close() {
        Log.i(TAG, "close");
    }

    public void upload() {
        Log.i(TAG, "upload");
    }
}
