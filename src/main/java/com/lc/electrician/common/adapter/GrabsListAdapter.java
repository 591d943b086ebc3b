/*
 * Binds each grab-order item to a card showing the order type, description, city and district,
 * distance from a supplied location, grab state and relative time. The order-type text comes from
 * a different source depending on type_id, and for type 99 it is filled in later by an app-config
 * callback. The distance uses whatever location was last passed to setLocation and falls back to
 * an empty label when that location is invalid.
 */
package com.lc.electrician.common.adapter;

import android.text.TextUtils;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.lc.baselib.util.DateUtils;
import com.lc.baselib.util.NumberUtils;
import com.lc.electrician.R;
import com.lc.electrician.common.bean.AppCfgRes;
import com.lc.electrician.common.bean.GrabBean;
import com.lc.electrician.common.geo.GeoUtils;
import com.lc.electrician.common.location.LocationFetcher;
import com.lc.electrician.common.report.AppConfigManager;

public class GrabsListAdapter extends BaseQuickAdapter<GrabBean, BaseViewHolder> {

    /**
     * Read in convert on every bind, so a new value affects only rows bound after it is set.
     */
    AMapLocation location;

    public GrabsListAdapter() {
        super(R.layout.item_grab_order_view);
    }

    public void setLocation(AMapLocation location) {
        this.location = location;
    }

    @Override
    protected void convert(BaseViewHolder helper, GrabBean item) {
        helper.setText(R.id.tv_electrician_type, AppConfigManager.getInstance().getStatusText(this.mContext, 0, item.type_id));
        // The type_id chooses the order-type text: 50 uses getBaoDianType, 52 uses getYeKuoType,
        // 99 fills the text asynchronously, and any other value shows faultType.
        if (item.type_id == 50) {
            helper.setText(R.id.tv_order_type, item.getBaoDianType());
        } else if (item.type_id == 52) {
            helper.setText(R.id.tv_order_type, item.getYeKuoType());
        } else if (item.type_id == 99) {
            bindPowerYears((TextView) helper.getView(R.id.tv_order_type), item);
        } else {
            //故障描述
            helper.setText(R.id.tv_order_type, item.faultType);
        }
        // An empty description leaves the view INVISIBLE rather than GONE, so the card keeps its
        // layout space.
        if (!TextUtils.isEmpty(item.faultDesc)) {
            //问题描述
            helper.setText(R.id.tv_order_desc, item.faultDesc);
            helper.setVisible(R.id.tv_order_desc, true);
        } else {
            helper.setVisible(R.id.tv_order_desc, false);
        }
        helper.setText(R.id.tv_order_city_district, item.cityName + "  " + item.districtName);
        // An invalid location blanks the label, so a recycled row does not keep another order's
        // distance.
        if (LocationFetcher.isInvalid(location)) {
            helper.setText(R.id.tv_order_distance, "");
        } else {
            // The order's lat and lng strings are parsed to doubles. The integer distance is then
            // divided by 1000 and formatted with one decimal, so 1500 shows as "1.5" inside the
            // s_distance string.
            int distance = GeoUtils.distance(location.getLatitude(), location.getLongitude(),
                    NumberUtils.parseDouble(item.getLat()), NumberUtils.parseDouble(item.getLng()));
            helper.setText(R.id.tv_order_distance, this.mContext.getString(R.string.s_distance, NumberUtils.formatFloat(distance / 1000.0f,
                    "0.0")));
        }
        // A grabbable order shows the state button, hides the no-grab image and forwards button
        // taps to the child-click listener, while any other order shows the image and hides the
        // button.
        if (item.isGrabOrder()) {
            helper.setVisible(R.id.tv_order_state, true);
            helper.setGone(R.id.iv_no_grab, false);
            helper.addOnClickListener(R.id.tv_order_state);
        } else {
            helper.setVisible(R.id.iv_no_grab, true);
            helper.setGone(R.id.tv_order_state, false);
        }
        helper.setText(R.id.tv_order_time, DateUtils.formatRelativeTime(item.add_time, ""));
    }

    private void bindPowerYears(TextView tv_order_type, GrabBean item) {
        // The text is set when the callback fires, on the TextView captured for this bind.
        AppConfigManager.getInstance().getDaiYunWei(new AppConfigManager.DaiYunWeiCallback() {
            @Override
            public void onStart() {

            }

            @Override
            public void onDaiYunWei(AppCfgRes.DaiYunWeiCfg daiYunWeiCfg) {
                // If there is no config or no years list, the row keeps whatever text it already
                // had.
                if (daiYunWeiCfg == null || daiYunWeiCfg.years == null) {
                    return;
                }
                // item.years is parsed to an int and used as an index into the config's years
                // list, then joined to power with a space.
                tv_order_type.setText(item.power + " " + daiYunWeiCfg.years.get(NumberUtils.parseInt(item.years)));
            }

            @Override
            public void onFinish() {

            }
        });
    }
}
