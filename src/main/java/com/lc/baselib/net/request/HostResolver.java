/*
 * Resolves host names for both OkHttp clients. A host without a group in DnsConfig gets the system
 * lookup, any failure turning into an empty list. For a grouped host, if a system address's
 * canonical or plain host name contains a group entry the system result is used; otherwise the
 * DnsConfig override address, when set, replaces it.
 */
package com.lc.baselib.net.request;

import android.text.TextUtils;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import okhttp3.Dns;

import com.lc.baselib.util.ListUtils;

public class HostResolver implements Dns {

    @Override
    public List<InetAddress> lookup(String hostname) throws UnknownHostException {
        ArrayList<String> targetHostGroup = DnsConfig.getHostGroup(hostname);
        int sizeTarget = ListUtils.size(targetHostGroup);
        if (sizeTarget>0){
            // This lookup is outside the try, so for a grouped host an UnknownHostException
            // reaches the caller.
            List<InetAddress> systemAddresses = Arrays.asList(InetAddress.getAllByName(hostname));
            int size = ListUtils.size(systemAddresses);

            for (int i = 0; i < size; i++) {
                InetAddress address = systemAddresses.get(i);
                for (int j = 0; j < sizeTarget; j++) {
                    if (address.getCanonicalHostName().contains(targetHostGroup.get(j))||address.getHostName().contains(targetHostGroup.get(j))){
                        //直接请求原域名
                        return Dns.SYSTEM.lookup(hostname);

                    }
                }
            }
            String override = DnsConfig.getIpOverride(hostname);
            if (TextUtils.isEmpty(override)){
                return Dns.SYSTEM.lookup(hostname);
            }else{
                //NOTE:由此可完成本地ip覆盖解析
                return Arrays.asList(InetAddress.getAllByName(override));
            }
        }
        try {
            //使用域名请求
            return Dns.SYSTEM.lookup(hostname);
        } catch (Exception e) {
            return new ArrayList<>();
        }

    }
}
