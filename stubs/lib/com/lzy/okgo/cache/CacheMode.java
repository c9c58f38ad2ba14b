// Stand-in for com.lzy.okgo.cache.CacheMode of OkGo 3.x (not served by any registry).
package com.lzy.okgo.cache;

public enum CacheMode {
    NO_CACHE
}
