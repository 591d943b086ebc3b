/*
 * Returns a list's size, and 0 for a null list.
 */
package com.lc.baselib.util;

import java.util.List;

public class ListUtils {

    public static int size(List list) {
        return list != null && list.size() >= 1 ? list.size() : 0;
    }
}
