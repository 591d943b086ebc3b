/*
 * Pairs a title with a picture list; getPics returns the non-empty entries and records how many
 * there are.
 */
package com.lc.electrician.common.bean;

import android.text.TextUtils;

import com.lc.baselib.util.ListUtils;

import java.util.ArrayList;

public class TitleAndPicRvBean {
    public String title;
    public ArrayList<String> pics;
    public int picsCount;
    public boolean isSingle = false;

    /**
     * Builds a new list on each call and leaves pics untouched; for example ["a", "", null, "b"]
     * gives ["a", "b"] and sets picsCount to 2.
     */
    public ArrayList<String> getPics(){
        ArrayList<String> data = new ArrayList<>();
        for (String pic : pics) {
            if (!TextUtils.isEmpty(pic)) {
                data.add(pic);
            }
        }
        picsCount = ListUtils.size(data);
        return data;
    }
}
