/*
 * Holds two static per-host tables read by HostResolver, host-name fragments and an override
 * address; each getter returns null while its map is null or lacks the host.
 */
package com.lc.baselib.net.request;

import java.util.ArrayList;
import java.util.HashMap;

public class DnsConfig {

    private static HashMap<String, ArrayList<String>> hostGroups;
    private static HashMap<String, String> ipOverrides;

    public static ArrayList<String> getHostGroup(String host) {
        if (hostGroups == null) {
            return null;
        }
        return hostGroups.get(host);
    }

    public static String getIpOverride(String host) {
        if (ipOverrides == null) {
            return null;
        }
        return ipOverrides.get(host);
    }
}
