/*
 * Process-wide set of allowed hosts: addHostOf fills it from URLs, and isWhitelisted checks a
 * URL's host against it. Both methods lock the single instance, so any thread may call them.
 */
package com.lc.baselib.util;

import android.net.Uri;
import android.text.TextUtils;

import java.util.HashSet;
import java.util.Set;

/**
 * Hosts whose http(s) pages may open in the in-app web view. A host matches itself and its
 * sub-domains. The app adds its own server, whose pages it already shows in its web views.
 */
public class UrlWhitelist {

    private static final UrlWhitelist instance = new UrlWhitelist();

    private final Set<String> hosts = new HashSet<>();

    public static UrlWhitelist getInstance() {
        return instance;
    }

    /** Whitelists the host of the given http(s) URL. */
    public synchronized void addHostOf(String url) {
        // Strings that parse without a host, such as relative paths, add nothing.
        String host = TextUtils.isEmpty(url) ? null : Uri.parse(url.trim()).getHost();
        if (host != null) {
            hosts.add(host.toLowerCase());
        }
    }

    public synchronized boolean isWhitelisted(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        Uri uri = Uri.parse(url.trim());
        String scheme = uri.getScheme();
        String host = uri.getHost();
        // Only http and https URLs that have a host can match.
        if (host == null || !("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme))) {
            return false;
        }
        host = host.toLowerCase();
        for (String allowed : hosts) {
            // The dot lets a.example.com match example.com while notexample.com does not.
            if (host.equals(allowed) || host.endsWith("." + allowed)) {
                return true;
            }
        }
        return false;
    }
}
