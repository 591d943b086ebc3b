/*
 * Builds the read-only lease-order cards that the detail screen stacks into one LinearLayout.
 * addSurveyInfo inflates the survey-result card. addStartInfo and addEndInfo each call it first
 * and then, when the order has a meter, append a second card with the meter and lease fields. The
 * end card also lists the install and removal photos via buildPicItems. The class keeps no state,
 * so the caller must clear the container before calling again or the cards pile up.
 */
package com.lc.electrician.myorder.lease;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lc.baselib.util.DateUtils;
import com.lc.baselib.util.NumberUtils;
import com.lc.electrician.R;
import com.lc.electrician.common.adapter.TitleAndPicAdapter;
import com.lc.electrician.common.bean.OrderLeaseDetailRes;
import com.lc.electrician.common.bean.TitleAndPicRvBean;

import java.util.ArrayList;

/**
 * 租赁订单详情视图
 */

public class LeaseDetailViews {

    public LeaseDetailViews() {
    }

    /**
     * 结束租表的信息
     */
    public void addEndInfo(Context context, OrderLeaseDetailRes.Detail detail, LinearLayout examinationSurveyLayout) {
        // 勘察， 开始，结束

        addSurveyInfo(context, detail, examinationSurveyLayout);
        // With no meter, or a meter with an empty id, only the survey card (if any) is shown and
        // the meter card is skipped entirely.
        if (detail.meter_info == null) {
            return;
        }
        if (TextUtils.isEmpty(detail.meter_info.id)) {
            return;
        }
        // Inflated without a parent and then added, so the card's own root layout params are not
        // applied against the container.
        View endContent = View.inflate(context, R.layout.view_ele_lease_end_info, null);
        examinationSurveyLayout.addView(endContent);

        View meterRemoveInfoLayout = endContent.findViewById(R.id.ll_meter_remove_info);
        TextView meterApplyRemoveTime = endContent.findViewById(R.id.tv_apply_remove_time);
        TextView meterRemoveReason = endContent.findViewById(R.id.tv_meter_remove_reason);
        View meterUninstallInfoLayout = endContent.findViewById(R.id.ll_meter_uninstall_info);
        TextView meterUninstallTime = endContent.findViewById(R.id.tv_meter_uninstall_time);

        TextView meterInstallTimeText = endContent.findViewById(R.id.tv_meter_install_time);
        TextView meterNumberText = endContent.findViewById(R.id.tv_meter_id);
        TextView leaseStartTimeText = endContent.findViewById(R.id.tv_lease_start_time);
        TextView leaseEndTimeText = endContent.findViewById(R.id.tv_lease_end_time);
        TextView meterStartNumberText = endContent.findViewById(R.id.tv_meter_start_number);
        TextView meterEndNumberText = endContent.findViewById(R.id.tv_meter_end_number);


        // The removal-request block shows only once an end-apply date exists; the reason is shown
        // unchanged, even when empty.
        if (!TextUtils.isEmpty(detail.end_apply_date)) {
            // 有申请结束时间
            meterRemoveInfoLayout.setVisibility(View.VISIBLE);
            meterApplyRemoveTime.setText(detail.end_apply_date);
            meterRemoveReason.setText(detail.end_note);
        } else {
            meterRemoveInfoLayout.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(detail.uninstall_time)) {
            /// 已经拆除的时间
            meterUninstallInfoLayout.setVisibility(View.VISIBLE);
            // uninstall_time is a string of seconds, parsed and scaled to milliseconds, e.g.
            // "1600000000" becomes 1600000000000 before formatting.
            meterUninstallTime.setText(
                    DateUtils.formatMillis
                            ((NumberUtils.parseLong(detail.uninstall_time)) * 1000L, "yyyy-MM-dd HH:mm:ss"));
        } else {
            meterUninstallInfoLayout.setVisibility(View.GONE);
        }

        // Unlike the uninstall block, install time is formatted with no emptiness check, so the
        // field is always filled with whatever parseLong yields.
        meterInstallTimeText.setText(DateUtils.formatMillis
                ((NumberUtils.parseLong(detail.install_time)) * 1000L, "yyyy-MM-dd HH:mm:ss"));
        meterNumberText.setText(detail.meter_info.sn);
        leaseStartTimeText.setText(detail.date_start);
        leaseEndTimeText.setText(detail.date_end);

        meterStartNumberText.setText(detail.number_start);
        meterEndNumberText.setText(detail.number_end);

        RecyclerView livePicRecyclerView = endContent.findViewById(R.id.rv_live_pic);
        // Item animations are turned off for this nested list.
        livePicRecyclerView.setItemAnimator(null);
        livePicRecyclerView.setLayoutManager(new LinearLayoutManager(context));
        TitleAndPicAdapter picAdapter = new TitleAndPicAdapter(buildPicItems(detail));
        livePicRecyclerView.setAdapter(picAdapter);
    }

    /**
     * Returns zero, one or two sections in fixed order (install photo, then removal photo), each
     * holding exactly one picture URL string; empty fields are skipped rather than shown as blank
     * sections.
     */
    private ArrayList<TitleAndPicRvBean> buildPicItems(OrderLeaseDetailRes.Detail detail) {
        ArrayList<TitleAndPicRvBean> list = new ArrayList<>();

        if (!TextUtils.isEmpty(detail.pic_start)) {
            //  开始图片
            TitleAndPicRvBean installPicBean = new TitleAndPicRvBean();
            installPicBean.title = "安装图片";
            ArrayList<String> picList = new ArrayList<>();
            picList.add(detail.pic_start);
            installPicBean.pics = picList;
            list.add(installPicBean);
        }

        if (!TextUtils.isEmpty(detail.pic_cai)) {
            //  结束图片
            TitleAndPicRvBean removePicBean = new TitleAndPicRvBean();
            removePicBean.title = "拆表图片";

            ArrayList<String> picList = new ArrayList<>();
            picList.add(detail.pic_cai);
            removePicBean.pics = picList;
            list.add(removePicBean);
        }

        return list;
    }

    /**
     * 租赁中的视图
     */
    public void addStartInfo(Context context, OrderLeaseDetailRes.Detail detail, LinearLayout linearLayout) {
        //  勘查视图+ 开始租赁视图
        addSurveyInfo(context, detail, linearLayout);

        // Same meter guard as the end card: without a meter id, the lease-start fields are not
        // shown.
        if (detail.meter_info == null) {
            return;
        }
        if (TextUtils.isEmpty(detail.meter_info.id)) {
            return;
        }
        View startContent = View.inflate(context, R.layout.view_ele_lease_start_info, null);
        linearLayout.addView(startContent);
        TextView installTime = startContent.findViewById(R.id.tv_meter_install_time);
        TextView meterNumberText = startContent.findViewById(R.id.tv_meter_id);
        TextView leaseStartTimeText = startContent.findViewById(R.id.tv_lease_start_time);
        TextView leaseEndTimeText = startContent.findViewById(R.id.tv_lease_end_time);

        View meterRemoveInfoLayout = startContent.findViewById(R.id.ll_meter_remove_info);
        TextView meterApplyRemoveTime = startContent.findViewById(R.id.tv_apply_remove_time);
        TextView meterRemoveReason = startContent.findViewById(R.id.tv_meter_remove_reason);

        // The seconds-to-milliseconds conversion matches the end card, so both cards show the same
        // install time for the same data.
        installTime.setText(DateUtils.formatMillis
                ((NumberUtils.parseLong(detail.install_time)) * 1000L, "yyyy-MM-dd HH:mm:ss"));

        meterNumberText.setText(detail.meter_info.sn);
        leaseStartTimeText.setText(detail.date_start);
        leaseEndTimeText.setText(detail.date_end);

        // 判断是否有结束信息
        if (!TextUtils.isEmpty(detail.end_apply_date)) {
            meterRemoveInfoLayout.setVisibility(View.VISIBLE);
            meterApplyRemoveTime.setText(detail.end_apply_date);
            meterRemoveReason.setText(detail.end_note);
        } else {
            meterRemoveInfoLayout.setVisibility(View.GONE);
        }

    }

    /**
     * 添加勘查视图
     */
    public void addSurveyInfo(Context context, OrderLeaseDetailRes.Detail detail, LinearLayout container) {
        // kacan_status 0 means no survey card at all; 1 renders as passed and any other value
        // renders as not passed.
        if (detail.kacan_status == 0) {
            //不添加
            return;
        }

        View surveyContent = View.inflate(context, R.layout.view_ele_lease_end_survey, null);
        container.addView(surveyContent);
        TextView surveyTimeText = surveyContent.findViewById(R.id.tv_survey_time);
        TextView surveyResultText = surveyContent.findViewById(R.id.tv_survey_result);


        TextView surveyNoteText = surveyContent.findViewById(R.id.tv_survey_note);

        // kanca_time is already numeric here, so it is scaled by 1000 directly without string
        // parsing.
        surveyTimeText.setText(DateUtils.formatMillis((detail.kanca_time) * 1000L, "yyyy-MM-dd HH:mm:ss"));
        View infoLayout = surveyContent.findViewById(R.id.ll_install_info);

        // 1 通过，其他为未通过
        String kanca_note = detail.kanca_note;
        // An empty note shows the placeholder character instead of a blank line.
        surveyNoteText.setText(
                TextUtils.isEmpty(kanca_note) ? "无" : kanca_note);
        if (detail.kacan_status == 1) {
            surveyResultText.setText("通过");
        } else {
            surveyResultText.setText("未通过");
        }
    }

}
