// Stand-in for ren.yale CacheWebView (ren.yale.android:cachewebviewlib, not served by any registry): NORMAL follows
// the server's HTTP cache headers, FORCE keeps every cacheable file until the cache is full.
package ren.yale.android.cachewebviewlib;

public enum CacheType {
    NORMAL, FORCE
}
