/* Stand-in for the AgentWeb library's AgentWebConfig (not served): only the call this app makes. */
package com.just.agentweb;

import android.content.Context;
import android.webkit.WebView;

public class AgentWebConfig {

    public static void clearDiskCache(Context context) {
        new WebView(context).clearCache(true);
    }
}
