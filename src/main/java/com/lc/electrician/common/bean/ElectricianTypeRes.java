/*
 * Turns the types map of string ids to names into ElectricianType items with int ids.
 */
package com.lc.electrician.common.bean;

import com.lc.baselib.net.bean.BaseResult;
import com.lc.baselib.util.NumberUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class ElectricianTypeRes extends BaseResult {
    public HashMap<String, String> types;

    /**
     * Builds a fresh list on each call, so isClick set on items from an earlier call is lost;
     * {"3":"X"} gives id 3, name "X", unselected.
     */
    public ArrayList<ElectricianType> getElectricianTypeList() {
        ArrayList<ElectricianType> list = new ArrayList<>();
        if (types == null || types.isEmpty()) {
            return list;
        }
        for (String key : this.types.keySet()) {
            ElectricianType type = new ElectricianType();
            type.id = NumberUtils.parseInt(key);
            type.name = this.types.get(key);
            type.isClick = false;
            list.add(type);
        }
        return list;
    }

    public class ElectricianType {
        public int id;
        public String name;
        /** 点击选中状态 */
        public boolean isClick;
    }
}
