package com.lc.electrician.grab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lc.electrician.MainV2Act;
import com.lc.electrician.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

public class GrabListTest extends GrabTestBase {
    static final List<String> BY_DISTANCE = Arrays.asList("电力业扩", "代运维", "充电桩安装", "电表租赁", "电工维修", "电力检修", "保电", "电工维修");
    static final List<String> BY_TIME = Arrays.asList("电力业扩", "电表租赁", "代运维", "电力检修", "充电桩安装", "保电", "电工维修", "电工维修");

    @Test
    public void nearbyOrdersShowSortAndRefreshOnTheTimer() {
        setFix(30.2650, 120.1560);
        MainV2Act main = logInConsented();
        RecyclerView list = main.findViewById(R.id.rv_grab_order);
        idleUntil(() -> texts(rows(list), R.id.tv_electrician_type).equals(BY_DISTANCE));
        assertEquals("杭州市", ((TextView) main.findViewById(R.id.tv_city)).getText().toString());
        assertEquals("高压新装 1000kVA", texts(rows(list), R.id.tv_order_type).get(0));
        assertEquals("0.8km", texts(rows(list), R.id.tv_order_distance).get(0));
        assertEquals("杭州市  西湖区", texts(rows(list), R.id.tv_order_city_district).get(0));

        main.findViewById(R.id.tv_grab_by_time).performClick();
        idleUntil(() -> texts(rows(list), R.id.tv_electrician_type).equals(BY_TIME));

        long asked = calls("grabsV2");
        advance(5000);
        idleUntil(() -> calls("grabsV2") > asked);
    }

    @Test
    public void withoutAFixTheListSaysWhyAndRetries() {
        MainV2Act main = logInConsented();
        idleUntil(() -> "定位失败，请稍后重试".equals(ShadowToast.getTextOfLatestToast()));
        RecyclerView list = main.findViewById(R.id.rv_grab_order);
        assertTrue(rows(list).isEmpty());

        setFix(30.2650, 120.1560);
        advance(60_000);
        idleUntil(() -> rows(list).size() == 8);
    }
}
