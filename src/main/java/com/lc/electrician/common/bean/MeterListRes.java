/*
 * Lists selectable meters as sn and id pairs under data.
 */
package com.lc.electrician.common.bean;

import com.lc.baselib.net.bean.BaseResult;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 可选的表号列表
 */
public class MeterListRes extends BaseResult {

    public ArrayList<MeterInfo> data;

    /**
     * toString returns sn alone, so the string form omits id.
     */
    public class MeterInfo implements Serializable {
        public String sn;
        public String id;

        @Override
        public String toString() {
            return sn;
        }
    }
}
