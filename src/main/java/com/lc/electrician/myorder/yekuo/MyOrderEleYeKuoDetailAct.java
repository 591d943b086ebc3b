/*
 * Loads one YeKuo work order by the id in the launch parameters and fills the screen from the
 * detail the server returns. Each bind runs in a fixed order: header fields, then the bottom
 * action bar (chosen from order status and the user's worker type), then progress logs, then the
 * survey area built by YeKuoOrderOperaView and YeKuoDetailSectionBuilder. Tapping the action
 * button either commits at once (status 2) or opens an operation panel in ll_ele_opera, with the
 * panel index taken from the status. When an operation completes, its callback drops the shared
 * operaView and refetches, so the whole screen is rebound from fresh data.
 */
package com.lc.electrician.myorder.yekuo;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.lc.baselib.net.ResponseCallback;
import com.lc.baselib.net.HttpHelper;
import com.lc.baselib.util.ClickUtils;
import com.lc.baselib.util.DateUtils;
import com.lc.baselib.util.ListUtils;
import com.lc.baselib.util.IntentUtils;
import com.lc.electrician.ApiUrls;
import com.lc.electrician.R;
import com.lc.electrician.common.base.AppBaseAct;
import com.lc.electrician.common.bean.EleOperaLogBean;
import com.lc.electrician.common.bean.GrabDetailByIdReq;
import com.lc.electrician.common.bean.OrderYeKuoDetailRes;
import com.lc.electrician.common.callback.SingleCallback;
import com.lc.electrician.common.report.AppConfigManager;
import com.lc.electrician.common.report.ToastUtil;
import com.lc.electrician.common.report.UserSession;

//业扩工单详情
public class MyOrderEleYeKuoDetailAct extends AppBaseAct {

    /**
     * Read from the launch parameters; sent as order_id on every fetch and passed to
     * commitOperation.
     */
    private String orderId;
    /**
     * Last fetched detail, null until the first successful response; the bind and click paths
     * check it for that reason.
     */
    private OrderYeKuoDetailRes.Detail detail;
    /**
     * Shared by the survey area, the bottom panel and activity results. It is created in
     * setupSurvey only for statuses 2 to 19, and is released and set to null once an operation
     * completes.
     */
    private YeKuoOrderOperaView operaView;
    private YeKuoDetailSectionBuilder sectionBuilder;
    private TextView tv_order_sn, tv_order_state;
    private View ll_ele_yekuo_progress_note;
    private ProgressBar pb_ele_yekuo_progress;
    private TextView tv_order_ele_yekuo_start_time;
    private LinearLayout ll_ele_yekuo_progress_note_content;
    private View ll_base_order_info;
    private TextView tv_yekuo_type;
    private TextView tv_yekuo_huhao;
    private TextView tv_yekuo_kh_name;
    private TextView tv_order_add_time;
    private TextView tv_order_city_district;
    private TextView tv_customer_name;
    private TextView tv_customer_mobile;
    private TextView tv_addr_mail;
    private TextView tv_customer_addr;
    private TextView tv_power;
    private LinearLayout ll_ele_yekuo_survey;
    private TextView tv_order_electrician_opera;
    private TextView tv_order_opera_fix;
    private View ll_order_opera_bottom;
    /**
     * Holds one operation panel at a time; it starts hidden and is cleared before each new panel.
     */
    private LinearLayout ll_ele_opera;

    @Override
    public int getLayoutId() {
        return R.layout.act_my_order_yekuo_detail;
    }

    @Override
    public boolean hasTitleBar() {
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleResWithBack(R.string.s_i_order_detail, true);

        // With no launch parameters no id can be read, so only the title is set and nothing is
        // fetched.
        if (paramsBean == null) {
            return;
        }

        // Must exist before any response arrives, because setupSurvey uses it on every bind.
        sectionBuilder = new YeKuoDetailSectionBuilder();
        initViews();

        //解析出参数
        parseArgs(savedInstanceState);
    }

    private void initViews() {
        //绑定界面控件
        bindViews();
        ll_ele_opera = findViewById(R.id.ll_ele_opera);
        // Hidden at start so no empty panel shows before the user picks an operation.
        ll_ele_opera.setVisibility(View.GONE);
    }

    /**
     * 解析参数
     */
    private void parseArgs(Bundle savedInstanceState) {
        // Must be set before requestDetail, which reads it when it builds the request.
        this.orderId = paramsBean.getStrParam("orderId");

        //请求服务器接口重新获取数据
        requestDetail(true);
    }

    //获取订单详情
    private void requestDetail(boolean isLoading) {
        // Both callbacks call hideLoading, so a failed request does not leave the loading state
        // up.
        showState(loadingState);
        GrabDetailByIdReq req = new GrabDetailByIdReq();
        req.targetUrl = ApiUrls.YEKUO_DETAIL_URL;
        req.addParam("order_id", this.orderId);

        HttpHelper.getInstance().postAsync(context, req, new ResponseCallback<OrderYeKuoDetailRes>() {
            @Override
            public void onSuccess(OrderYeKuoDetailRes response) {
                hideLoading();
                // A response without data leaves the previous detail and bindings untouched; only
                // a toast is shown.
                if (response == null || response.data == null) {
                    ToastUtil.showToastRes(R.string.get_orderdetail_fail);
                    return;
                }

                // Replaced before binding, because every bind step and click handler reads this
                // field.
                detail = response.data;
                bindDetail();
            }

            @Override
            public void onError(int error, Object data) {
                // Errors only clear the loading state; no message is shown and the old detail
                // stays on screen.
                hideLoading();
            }
        });
    }

    private void bindViews() {
        //获取子控件
        tv_order_sn = findViewById(R.id.tv_order_sn);
        tv_order_state = findViewById(R.id.tv_order_state);
        ll_ele_yekuo_progress_note = findViewById(R.id.ll_ele_yekuo_progress_note);
        pb_ele_yekuo_progress = findViewById(R.id.pb_ele_yekuo_progress);
        tv_order_ele_yekuo_start_time = findViewById(R.id.tv_order_ele_yekuo_start_time);
        ll_ele_yekuo_progress_note_content = findViewById(R.id.ll_ele_yekuo_progress_note_content);
        ll_base_order_info = findViewById(R.id.ll_base_order_info);
        tv_yekuo_type = findViewById(R.id.tv_yekuo_type);
        tv_yekuo_huhao = findViewById(R.id.tv_yekuo_huhao);
        tv_yekuo_kh_name = findViewById(R.id.tv_yekuo_kh_name);
        tv_order_add_time = findViewById(R.id.tv_order_add_time);
        tv_order_city_district = findViewById(R.id.tv_order_city_district);
        tv_customer_name = findViewById(R.id.tv_customer_name);
        tv_customer_mobile = (TextView) findViewById(R.id.tv_customer_mobile);
        tv_addr_mail = findViewById(R.id.tv_addr_mail);
        tv_customer_addr = (TextView) findViewById(R.id.tv_customer_addr);
        tv_power = (TextView) findViewById(R.id.tv_power);
        ll_ele_yekuo_survey = findViewById(R.id.ll_ele_yekuo_survey);
        tv_order_electrician_opera = (TextView) findViewById(R.id.tv_order_electrician_opera);
        tv_order_opera_fix = (TextView) findViewById(R.id.tv_order_opera_fix);
        ll_order_opera_bottom = findViewById(R.id.ll_order_opera_bottom);

        //控件注册点击事件
        tv_order_electrician_opera.setOnClickListener(this);
        // onClick handles all four of these and dispatches by view id.
        tv_order_opera_fix.setOnClickListener(this);
        tv_customer_mobile.setOnClickListener(this);
        tv_customer_addr.setOnClickListener(this);
    }

    private void bindDetail() {
        if (detail == null) {
            return;
        }

        //给界面子控件赋值
        tv_order_sn.setText(getString(R.string.order_service_sn_tip, detail.orderSn));
        // add_time is in seconds. Multiplying by a long literal gives milliseconds in long
        // arithmetic, so 2000000000 becomes 2000000000000 rather than overflowing int.
        tv_order_add_time.setText(getString(R.string.my_order_baodian_add_time, DateUtils.formatMillis(detail.add_time * 1000L, "yyyy-MM-dd HH:mm:ss")));
        tv_yekuo_huhao.setText(detail.huhao);
        tv_yekuo_kh_name.setText(detail.khname);
        tv_addr_mail.setText(detail.address_mail);
        // City and district are joined with no separator.
        tv_order_city_district.setText(detail.cityName + detail.districtName);
        tv_customer_mobile.setText(detail.customerMobile);
        tv_yekuo_type.setText(detail.ywtype);
        tv_power.setText(detail.power);
        //根据工单状态，底部功能条和提示语
        updateOperaButtons();
        //客户姓名
        if (TextUtils.isEmpty(detail.customerName)) {
            // An empty name is shown masked instead of blank.
            tv_customer_name.setText("***");
        } else {
            tv_customer_name.setText(detail.customerName);
        }
        tv_customer_addr.setText(detail.address);
        //有进度日志，则显示
        bindProgressLogs();

        //根据工单状态显示操作界面
        setupSurvey();
    }

    //有进度日志，则显示
    private void bindProgressLogs() {
        if (detail == null) {
            return;
        }

        //有送电时间，第二段进度显示完成
        if (!TextUtils.isEmpty(detail.songdian_time)) {
            // Progress goes straight to full; no value between 0 and 100 is ever set.
            pb_ele_yekuo_progress.setProgress(100);
            tv_order_ele_yekuo_start_time.setText(getString(R.string.my_order_yekuo_plan_time, detail.songdian_time));
            //第二段的起点图片变色
            findViewById(R.id.v_ele_yekuo_start).setBackgroundResource(R.drawable.bg_color_3caaab_r_90);
        }
        //有工单日志，则显示进度列表
        if (ListUtils.size(detail.logs) > 0) {
            // With no logs, the note section keeps whatever visibility the layout gives it.
            ll_ele_yekuo_progress_note.setVisibility(View.VISIBLE);
            //清空之前所有的日志
            ll_ele_yekuo_progress_note_content.removeAllViews();
            //遍历显示日志
            for (EleOperaLogBean log : detail.logs) {
                // One row is inflated per log, so rows appear in the same order as detail.logs.
                View itemView = View.inflate(context, R.layout.item_baodian_progress_view, null);
                TextView order_progress_time = (TextView) itemView.findViewById(R.id.order_progress_time);
                TextView order_progress_note = (TextView) itemView.findViewById(R.id.order_progress_note);
                // log_time is also in seconds; this pattern has two spaces between date and time,
                // unlike the header's.
                order_progress_time.setText(DateUtils.formatMillis(log.log_time * 1000L, "yyyy-MM-dd  HH:mm"));
                order_progress_note.setText(log.action_note);
                ll_ele_yekuo_progress_note_content.addView(itemView);
            }
        }
    }

    //根据工单状态创建操作界面
    private void setupSurvey() {
        // Cleared first because both the inline operation and the section builder add views here
        // on every rebind.
        ll_ele_yekuo_survey.removeAllViews();
        int status = detail.orderStatus;
        // Only statuses 2 through 19 get an operation helper. Outside this range operaView keeps
        // its earlier value, which is null after a completed operation.
        if (status >= 2 && status < 20) {
            operaView = new YeKuoOrderOperaView();
            // Runs after an operation has been submitted successfully.
            operaView.setCallback(new SingleCallback() {
                @Override
                public void onDone() {
                    //操作提交成功，则重新获取详情数据
                    requestDetail(false);
                    //关闭下方的操作面板
                    ll_ele_opera.removeAllViews();
                    ll_ele_opera.setVisibility(View.GONE);
                    // The bar opens panels through operaView, which is dropped below, so it stays
                    // hidden until the refetch binds it again.
                    ll_order_opera_bottom.setVisibility(View.GONE);
                    // Released only after the panels that used it are cleared; the refetch's
                    // setupSurvey creates a new one.
                    operaView.release();
                    operaView = null;
                }
            });
            if (status == 2) {
                // Status 2 has no panel: the operation with index -1 is bound inline in the survey
                // area, and onClick commits it with the same index.
                operaView.bindOperation(context, detail, -1, ll_ele_yekuo_survey);
            }
        }

        // Added after any inline operation, so these sections appear below it.
        sectionBuilder.show(context, detail, ll_ele_yekuo_survey);
    }

    //根据业扩工单状态，底部功能条和提示语
    private void updateOperaButtons() {
        if (detail == null) {
            return;
        }
        // The label comes from the app config under category 9, keyed by orderStatus.
        String orderState = AppConfigManager.getInstance().getStatusText(context, 9, detail.orderStatus);
        tv_order_state.setText(orderState);
        // Above 19 no worker type has an action, so the bar is hidden and the button texts are
        // left as they were.
        if (detail.orderStatus > 19) {
            ll_order_opera_bottom.setVisibility(View.GONE);
            return;
        }

        //显示底部功能条，先隐藏修改按钮
        ll_order_opera_bottom.setVisibility(View.VISIBLE);
        // Reset to hidden on each bind; only worker type 9 at status 19 turns it back on.
        tv_order_opera_fix.setVisibility(View.GONE);
        //操作权限
        int worker_typeid = UserSession.getInstance().getWorkerTypeId("4");
        // Each worker type owns its own statuses. For example, type 2 at status 2 sees 确认查勘, but
        // at status 3 sees no bar, because status 3 belongs to type 3.
        if (worker_typeid == 2) {
            if (detail.orderStatus == 2) {
                tv_order_electrician_opera.setText("确认查勘");
            } else if (detail.orderStatus == 4) {
                tv_order_electrician_opera.setText("上传供电方案");
            } else {
                ll_order_opera_bottom.setVisibility(View.GONE);
            }
        } else if (worker_typeid == 3) {
            if (detail.orderStatus == 3) {
                tv_order_electrician_opera.setText("供电方案审核");
            } else {
                ll_order_opera_bottom.setVisibility(View.GONE);
            }
        } else if (worker_typeid == 4) {
            if (detail.orderStatus == 7) {
                tv_order_electrician_opera.setText("设计方案审核");
            } else {
                ll_order_opera_bottom.setVisibility(View.GONE);
            }
        } else if (worker_typeid == 8) {
            if (detail.orderStatus == 5) {
                tv_order_electrician_opera.setText("分配设计人员");
            } else if (detail.orderStatus == 12) {
                tv_order_electrician_opera.setText("分配负责人");
            } else {
                ll_order_opera_bottom.setVisibility(View.GONE);
            }
        } else if (worker_typeid == 7) {
            if (detail.orderStatus == 6) {
                tv_order_electrician_opera.setText("上传设计方案");
            } else {
                ll_order_opera_bottom.setVisibility(View.GONE);
            }
        } else if (worker_typeid == 9) {
            if (detail.orderStatus == 13) {
                tv_order_electrician_opera.setText("组织实施");
            } else if (detail.orderStatus == 14) {
                tv_order_electrician_opera.setText("物资准备");
            } else if (detail.orderStatus == 15) {
                tv_order_electrician_opera.setText("项目开工");
            } else if (detail.orderStatus == 16) {
                //中间验收
                tv_order_electrician_opera.setText("中间验收");
            } else if (detail.orderStatus == 17) {
                //竣工验收
                tv_order_electrician_opera.setText("竣工验收");
            } else if (detail.orderStatus == 18) {
                tv_order_electrician_opera.setText("确认送电计划");
            } else if (detail.orderStatus == 19) {
                // At status 19 two buttons show: this one opens panel 13, the same panel status 18
                // uses, while the main button opens panel 14.
                tv_order_opera_fix.setText("修改送电计划");
                tv_order_opera_fix.setVisibility(View.VISIBLE);
                tv_order_electrician_opera.setText("项目送电");
            } else {
                ll_order_opera_bottom.setVisibility(View.GONE);
            }
        } else if (worker_typeid == 10) {
            if (detail.orderStatus == 10) {
                tv_order_electrician_opera.setText("上传合同");
            } else {
                ll_order_opera_bottom.setVisibility(View.GONE);
            }
        } else {
            // Worker types not listed above never see the bar.
            ll_order_opera_bottom.setVisibility(View.GONE);
        }
    }

    /**
     * 各种点击事件
     */
    @Override
    public void onClick(View v) {
        // Taps within 2000 ms of the previous one are ignored, so a double tap cannot commit or
        // open a panel twice.
        if (ClickUtils.isFastClick(2000)) {
            return;
        }

        int viewId = v.getId();
        if (viewId == R.id.tv_order_electrician_opera) {
            if (detail == null) {
                return;
            }

            // Status 2 commits without a panel, using the operation bound inline in setupSurvey.
            if (detail.orderStatus == 2) {
                if (operaView != null) {
                    operaView.commitOperation(-1, orderId);
                }

            } else if (detail.orderStatus == 3) {
                // The panel index follows the status: 3 to 7 map to 0 to 4, 10 maps to 5, and 12
                // to 19 map to 7 to 14. So status 15 opens panel 10.
                showOperaPanel(0);
            } else if (detail.orderStatus == 4) {
                showOperaPanel(1);
            } else if (detail.orderStatus == 5) {
                showOperaPanel(2);
            } else if (detail.orderStatus == 6) {
                showOperaPanel(3);
            } else if (detail.orderStatus == 7) {
                showOperaPanel(4);
            } else if (detail.orderStatus == 10) {
                showOperaPanel(5);
            } else if (detail.orderStatus == 12) {
                showOperaPanel(7);
            } else if (detail.orderStatus == 13) {
                showOperaPanel(8);
            } else if (detail.orderStatus == 14) {
                showOperaPanel(9);
            } else if (detail.orderStatus == 15) {
                showOperaPanel(10);
            } else if (detail.orderStatus == 16) {
                showOperaPanel(11);
            } else if (detail.orderStatus == 17) {
                showOperaPanel(12);
            } else if (detail.orderStatus == 18) {
                showOperaPanel(13);
            } else if (detail.orderStatus == 19) {
                showOperaPanel(14);
            }
        } else if (viewId == R.id.tv_order_opera_fix) {
            // Only status 19 shows this button, so at any other status the tap does nothing.
            if (detail.orderStatus == 19) {
                showOperaPanel(13);
            }
        } else if (viewId == R.id.tv_customer_mobile) {
            if (detail == null) {
                return;
            }
            // An empty number is skipped instead of opening a call with nothing to dial.
            if (TextUtils.isEmpty((detail.customerMobile))) {
                return;
            }
            IntentUtils.callPhone(context, detail.customerMobile);
        } else if (viewId == R.id.tv_opera_go_back) {
            //关闭操作界面
            ll_ele_opera.removeAllViews();
            // Closing only hides the panel; operaView and the inline operation are kept.
            ll_ele_opera.setVisibility(View.GONE);
        } else {
            // Any other id goes to the base class, including the customer address, which is
            // registered above.
            super.onClick(v);
        }
    }

    //显示底部操作面板
    //param : operaIndex:操作下标
    private void showOperaPanel(int operaIndex) {
        // One panel at a time: the previous panel is removed before the new one is bound.
        ll_ele_opera.removeAllViews();
        // Needs operaView to be set. This holds while the bar can be tapped, since the bar shows
        // only for statuses 2 to 19 and onDone hides it when it nulls operaView.
        operaView.bindOperation(context, detail, operaIndex, ll_ele_opera);
        //控件注册[返回上一层]
        View tv_opera_go_back = ll_ele_opera.findViewById(R.id.tv_opera_go_back);
        tv_opera_go_back.setOnClickListener(this);
        ll_ele_opera.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (operaView != null) {
            // Results from screens launched by an operation are passed to operaView; once it has
            // been released, they are dropped.
            operaView.onPickResult(requestCode, resultCode, data);
        }
    }
}
