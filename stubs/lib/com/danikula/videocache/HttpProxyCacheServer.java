// Stand-in for HttpProxyCacheServer of com.danikula:videocache, which no reachable registry serves.
// RMGM.getProxy makes one with (Context) and MovieExActivity asks it for getProxyUrl(String).
// It caches nothing: the player is given the original URL.
package com.danikula.videocache;

import android.content.Context;

public class HttpProxyCacheServer {

    public HttpProxyCacheServer(Context context) {
    }

    public String getProxyUrl(String url) {
        return url;
    }
}
