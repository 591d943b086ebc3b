/*
 * Response type that adds a single string result to the BaseResult fields.
 */
package com.lc.electrician.common.bean;

import com.lc.baselib.net.bean.BaseResult;

public class UpPicRes extends BaseResult {

    public String result;
}
