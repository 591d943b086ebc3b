/*
 * Carries the grab list as GrabBean entries under data.
 */
package com.lc.electrician.common.bean;

import com.lc.baselib.net.bean.BaseResult;

import java.util.ArrayList;

/**
 * 抢单列表返回
 */
public class GrabListRes extends BaseResult {

    public ArrayList<GrabBean> data;
}
