/*
 * Activity screen that loads one baodian order by id, shows its header, customer, progress log and
 * goods, and lets the electrician move it to the next state. The flow runs onCreate, initViews,
 * readIntentParams, fetchOrderDetail and then bindOrderDetail. That last step fills the views and
 * calls updateOperaState, bindProgressLogs and bindSurveyPanel, which picks one of three survey
 * panels by operaStatus. The bottom button sends operaStatus 2, 8 and 10 to a confirm dialog. The
 * survey and finish paths validate input into a request, may upload pictures through PicUploader,
 * and call submitOrderState, which refetches and rebinds the page. orderDetail, the selection
 * fields, pictures, uploadedPics and orderGoodsInChooseSum are shared across these steps.
 */
package com.lc.electrician.myorder.baodian;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.lc.baselib.media.PhotoVideoSelectActivity;
import com.lc.baselib.media.bean.PhotoData;
import com.lc.baselib.net.GsonHelper;
import com.lc.baselib.net.HttpHelper;
import com.lc.baselib.net.ResponseCallback;
import com.lc.baselib.net.bean.BaseResult;
import com.lc.baselib.base.DialogFragment;
import com.lc.baselib.pay.WXPayEntryBaseActivity;
import com.lc.baselib.util.ClickUtils;
import com.lc.baselib.util.DateUtils;
import com.lc.baselib.util.IntentUtils;
import com.lc.baselib.util.ListUtils;
import com.lc.baselib.util.NumberUtils;
import com.lc.electrician.ApiUrls;
import com.lc.electrician.R;
import com.lc.electrician.common.adapter.GoodsAdapter;
import com.lc.electrician.common.adapter.ShowThumbPicAdapter;
import com.lc.electrician.common.adapter.SurveyChooseValueAdapter;
import com.lc.electrician.common.base.AppBaseAct;
import com.lc.electrician.common.bean.AppCfgRes;
import com.lc.electrician.common.bean.BaoDianAllGoodsRes;
import com.lc.electrician.common.bean.EleOperaLogBean;
import com.lc.electrician.common.bean.GoodBean;
import com.lc.electrician.common.bean.GrabDetailByIdReq;
import com.lc.electrician.common.bean.OrderBaoDianDetailRes;
import com.lc.electrician.common.bean.OrderCommitOrderStateReq;
import com.lc.electrician.common.dialog.DialogButtonListener;
import com.lc.electrician.common.dialog.TowButtonDialog;
import com.lc.electrician.common.report.AppConfigManager;
import com.lc.electrician.common.report.PicUploader;
import com.lc.electrician.common.report.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 我的保电订单详情
 */
public class MyOrderBaoDianDetailAct extends AppBaseAct implements BaseQuickAdapter.OnItemChildClickListener {

    /**
     * Progress-section views. bindProgressLogs fills the bar and recolours the start dot once the
     * order has a start time.
     */
    private ProgressBar progressBar;
    private View startDot;
    private TextView startTimeNote;
    private LinearLayout progressNoteContainer;
    private View progressNoteBar;

    /**
     * Header, customer and summary views, bound once in bindTopViews and refilled on every
     * bindOrderDetail.
     */
    private TextView orderSnText;
    private TextView orderStateText;
    private TextView addTimeText;
    private TextView cityDistrictText;
    private TextView customerNameText;
    private TextView customerMobileText;
    private TextView customerAddrText;
    private TextView durationText;
    private TextView typeText;
    private TextView baodianStartTime;
    private LinearLayout surveyContainer;

    /**
     * Bound only when the editable survey panel (operaStatus 2) is built; validateSurvey reads it,
     * and it is reached only from that state.
     */
    private EditText surveyNote;//勘察备注
    private RecyclerView baodianTypeList;//保电类型
    private RecyclerView payTypeList;//支付方式
    /**
     * The type-goods list and its subtotal belong to whichever survey panel was built last.
     * bindSurveyPanel reassigns them on every rebind for states 2 and 10.
     */
    private RecyclerView chooseGoodsList;
    private TextView chooseGoodsPrice;
    private GoodsAdapter baoDianGoodsAdapter;
    /**
     * The order's own goods (orderDetail.goods), shown with a header row and a total footer added
     * in addGoodsHeaders.
     */
    private RecyclerView serviceGoodsList;
    private GoodsAdapter serviceGoodsAdapter;

    /**
     * Bottom action bar. updateOperaState sets its label and visibility, and onClick dispatches on
     * the same operaStatus values.
     */
    private View operaButton;
    private TextView operaButtonText;
    private View baseOrderInfo;

    /**
     * Paid-amount bar, hidden in initGoodsViews and shown by bindOrderDetail for paid or finished
     * states.
     */
    private View totalMoneyBar;
    private TextView totalMoneyText;
    private TextView totalGoodsPrice;
    private TextView feeTipText;
    /**
     * Amount field of the current survey panel. onItemChildClick overwrites it on each +/- tap,
     * and both validators send it as order_amount with commas stripped.
     */
    private EditText totalMoneyEdit;
    private LinearLayout serviceGoodsContainer;

    /**
     * Survey verdict, "1" (pass) or "2" (fail). buildSurveyResults resets it to "1", and the
     * verdict list's click handler updates it.
     */
    private String surveyResult;
    /**
     * String form of the chosen type id, used as the key into baoDianTypeInfos and sent as
     * baodian_type.
     */
    private String baodianTypeId;
    /**
     * value of the chosen payment item. validateSurvey maps "downPay" to pay_code "1" and any
     * other value to "2".
     */
    private String payType;

    /**
     * Read from the "orderId" intent parameter and sent as order_id in the detail request and in
     * every state request.
     */
    private String orderId;
    /**
     * Latest detail from the server, replaced on each successful fetch. Most binding methods
     * return early while it is null.
     */
    private OrderBaoDianDetailRes.Detail orderDetail;
    private ShowThumbPicAdapter picAdapter;
    /**
     * Local picture paths for the survey form. An empty string is the "add" tile, and new picks go
     * in front of it at index 0.
     */
    private List<String> pictures = new ArrayList<>();
    /**
     * Results of the last upload, handed back to PicUploader on the next upload. It is cleared
     * whenever the local picture list changes.
     */
    private List<String> uploadedPics;
    /**
     * Goods per type, keyed by type id string and fetched by loadTypeInfos. null means not loaded
     * yet, which refreshChooseGoods uses to trigger a load.
     */
    private HashMap<String, BaoDianAllGoodsRes.BaoDianTypeInfo> baoDianTypeInfos;
    // What the order's own goods shown in the goods list add up to (already in total_amount).
    private double orderGoodsInChooseSum;

    /**
     * Without paramsBean only the title is set; no views are bound and nothing is fetched.
     * initViews must run before the fetch, because the response callback writes into those views.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleResWithBack(R.string.s_i_order_detail, true);
        if (paramsBean == null)
            return;
        initViews();
        readIntentParams(savedInstanceState);
    }

    /**
     * 显示初始化视图
     */
    private void initViews() {
        bindTopViews();
        initGoodsViews();
    }

    /**
     * 读取界面参数
     */
    private void readIntentParams(Bundle savedInstanceState) {
        // The detail request is sent immediately, so the page stays in the loading state until the
        // callback arrives.
        orderId = paramsBean.getStrParam("orderId");
        fetchOrderDetail(true);
    }

    /**
     * 获取订单详情
     */
    private void fetchOrderDetail(boolean showLoading) {
        showState(loadingState);
        GrabDetailByIdReq reqBean = new GrabDetailByIdReq();
        reqBean.targetUrl = ApiUrls.BAODIAN_DETAIL_URL;
        reqBean.addParam("order_id", orderId);
        HttpHelper.getInstance().postAsync(context, reqBean, new ResponseCallback<OrderBaoDianDetailRes>() {
            @Override
            public void onSuccess(OrderBaoDianDetailRes obj) {
                hideLoading();
                // An empty body or empty data shows a toast and leaves the previous orderDetail
                // and views unchanged.
                if (obj == null || obj.data == null) {
                    ToastUtil.showToastRes(R.string.get_orderdetail_fail);
                    return;
                }
                orderDetail = obj.data;
                bindOrderDetail();
            }

            @Override
            public void onError(int state, Object res) {
                hideLoading();
            }
        });
    }

    /**
     * 绑定顶部视图
     */
    private void bindTopViews() {

        // Only looks up views and wires clicks; the values come later from bindOrderDetail.
        orderSnText = findViewById(R.id.tv_order_sn);
        orderStateText = findViewById(R.id.tv_order_state);

        progressBar = findViewById(R.id.pb_baodian_progress);
        startDot = findViewById(R.id.v_baodian_start);
        startTimeNote = findViewById(R.id.tv_order_baodian_start_time);
        progressNoteBar = findViewById(R.id.ll_baodian_progress_note);
        progressNoteContainer = findViewById(R.id.ll_baodian_progress_note_content);

        baseOrderInfo = findViewById(R.id.ll_base_order_info);
        addTimeText = findViewById(R.id.tv_order_add_time);
        cityDistrictText = findViewById(R.id.tv_order_city_district);
        customerNameText = findViewById(R.id.tv_customer_name);
        customerMobileText = findViewById(R.id.tv_customer_mobile);
        customerAddrText = findViewById(R.id.tv_customer_addr);

        durationText = findViewById(R.id.tv_baodi_duration);
        typeText = findViewById(R.id.tv_baodi_type);
        baodianStartTime = findViewById(R.id.tv_baodi_start_time);
        surveyContainer = findViewById(R.id.ll_baodian_survey);

        operaButtonText = findViewById(R.id.tv_order_electrician_opera);
        operaButton = findViewById(R.id.ll_order_opera_bottom);
        // These three views route to onClick. The address view has no branch there and falls
        // through to super.onClick.
        operaButtonText.setOnClickListener(this);
        customerMobileText.setOnClickListener(this);
        customerAddrText.setOnClickListener(this);
    }

    /**
     * 商品相关初始化
     */
    private void initGoodsViews() {

        // Sets up the read-only list of the order's goods; the header and footer rows must be
        // added before data is set.
        serviceGoodsContainer = findViewById(R.id.ll_service_goods);
        serviceGoodsList = findViewById(R.id.rv_service_goods);
        serviceGoodsAdapter = new GoodsAdapter();
        serviceGoodsList.setAdapter(serviceGoodsAdapter);
        serviceGoodsList.setNestedScrollingEnabled(false);
        serviceGoodsList.setAnimation(null);
        serviceGoodsList.setLayoutManager(new LinearLayoutManager(context));
        serviceGoodsAdapter.setEnableLoadMore(false);
        addGoodsHeaders();

        // The paid-total bar starts hidden; bindOrderDetail shows it only for paid or finished
        // states.
        totalMoneyBar = findViewById(R.id.ll_order_total_money);
        totalMoneyText = findViewById(R.id.tv_order_total_money);
        totalMoneyBar.setVisibility(View.GONE);
    }

    /**
     * 商品表头
     */
    private void addGoodsHeaders() {
        //添加头部
        View titleView = View.inflate(context, R.layout.item_good_finish_view, null);
        // The header row reuses the goods item layout, so its columns line up with the goods rows
        // below it.
        TextView goodName = titleView.findViewById(R.id.tv_good_name);
        TextView goodNum = titleView.findViewById(R.id.tv_good_num);
        TextView goodMoney = titleView.findViewById(R.id.tv_good_price);
        goodName.setText("名称");
        goodNum.setText("数量");
        goodMoney.setText("费用");
        serviceGoodsAdapter.addHeaderView(titleView);

        View totalView = View.inflate(context, R.layout.item_good_finish_view, null);
        TextView totalText = totalView.findViewById(R.id.tv_good_name);
        // Kept as a field so bindOrderDetail can write the computed total into this footer row.
        totalGoodsPrice = totalView.findViewById(R.id.tv_good_price);
        totalText.setText("合计");
        View line = totalView.findViewById(R.id.v_goods_line);
        // Hides the footer's divider line.
        line.setVisibility(View.GONE);
        serviceGoodsAdapter.addFooterView(totalView);
    }

    /**
     * 绑定订单详情到视图
     */
    private void bindOrderDetail() {
        if (orderDetail == null)
            return;
        // Runs after every successful fetch, so each setter overwrites whatever the previous fetch
        // bound.
        orderSnText.setText(getString(R.string.order_service_sn_tip, orderDetail.orderSn));
        // add_time is in seconds and is multiplied by 1000 to get the milliseconds formatMillis
        // expects.
        addTimeText.setText(getString(R.string.my_order_baodian_add_time, DateUtils.formatMillis(orderDetail.add_time * 1000L, "yyyy-MM-dd HH:mm:ss")));
        cityDistrictText.setText(orderDetail.cityName + orderDetail.districtName);
        customerMobileText.setText(orderDetail.customerMobile);

        if (!TextUtils.isEmpty(orderDetail.baoDianTypeTxt)) {
            typeText.setText(orderDetail.baoDianTypeTxt);
        }

        // The duration text is set only when both start and end are positive; otherwise the
        // layout's default stays.
        if (orderDetail.baoDianStart > 0 && orderDetail.baoDianEnd > 0) {
            durationText.setText(getString(R.string.my_order_baodian_duration, orderDetail.baoDianHour));
        }

        // Sets the state label and the bottom button before the panels are built; the button's
        // action is chosen again on click from the same operaStatus.
        updateOperaState();

        // Shown for orderStatus 2 or 4, or for orderStatus 1 with operaStatus 15. In other states
        // the bar keeps its earlier visibility, which starts as GONE.
        if (orderDetail.orderStatus == 2 || orderDetail.orderStatus == 4 || (orderDetail.orderStatus == 1 && orderDetail.operaStatus == 15)) {
            totalMoneyBar.setVisibility(View.VISIBLE);
            totalMoneyText.setText(context.getResources().getString(R.string.s_cash_format, NumberUtils.formatMoney(orderDetail.total_amount)));
        }

        // With no order goods the whole section is hidden, so the header and footer rows are
        // hidden too.
        if (ListUtils.size(orderDetail.goods) == 0) {
            serviceGoodsContainer.setVisibility(View.GONE);
        } else {
            serviceGoodsContainer.setVisibility(View.VISIBLE);
            serviceGoodsAdapter.setNewData(orderDetail.goods);
            totalGoodsPrice.setText(calcServiceGoodsTotal());
        }
        // A missing name is shown as "***".
        if (TextUtils.isEmpty(orderDetail.customerName)) {
            customerNameText.setText("***");
        } else {
            customerNameText.setText(orderDetail.customerName);
        }
        customerAddrText.setText(orderDetail.address);

        // bindSurveyPanel runs last because its goods merge in refreshChooseGoods reads
        // orderDetail.goods.
        bindProgressLogs();
        bindSurveyPanel();

    }

    /**
     * 绑定资料日志
     */
    private void bindProgressLogs() {
        if (orderDetail == null)
            return;
        // A positive baoDianStart fills the bar to 100 and recolours the start dot; otherwise the
        // note shows "未开始" and the bar is left as is.
        if (orderDetail.baoDianStart > 0) {
            String time = DateUtils.formatMillis(orderDetail.baoDianStart * 1000L, "yyyy-MM-dd HH:mm");
            baodianStartTime.setText(time);
            startTimeNote.setText(getString(R.string.my_order_baodian_start_time, time));
            progressBar.setProgress(100);
            startDot.setBackgroundResource(R.drawable.bg_color_3caaab_r_90);
        } else {
            startTimeNote.setText(getString(R.string.my_order_baodian_start_time, "未开始"));
        }
        // The log rows are rebuilt from scratch, so a refetch does not duplicate them. With no
        // logs the bar keeps its earlier visibility.
        if (ListUtils.size(orderDetail.logs) > 0) {
            progressNoteBar.setVisibility(View.VISIBLE);
            progressNoteContainer.removeAllViews();
            for (EleOperaLogBean log : orderDetail.logs) {
                View itemView = View.inflate(context, R.layout.item_baodian_progress_view, null);
                TextView time = itemView.findViewById(R.id.order_progress_time);
                TextView note = itemView.findViewById(R.id.order_progress_note);
                // log_time is in seconds, converted to milliseconds like add_time.
                time.setText(DateUtils.formatMillis(log.log_time * 1000L, "yyyy-MM-dd  HH:mm"));
                note.setText(log.action_note);
                progressNoteContainer.addView(itemView);
            }
        }
    }

    /**
     * 保电勘察页面
     */
    private void bindSurveyPanel() {
        // Clears the old panel so each rebind shows exactly one panel for the current operaStatus.
        surveyContainer.removeAllViews();
        // operaStatus 2 builds the editable survey form, 10 builds the finish form with goods and
        // amount, and any other value builds a read-only summary.
        if (orderDetail.operaStatus == 2) {
            // The form holds five inputs: verdict, type, payment, pictures and goods with the
            // amount. Each single-choice list keeps its chosen item in the RecyclerView's tag.
            View surveyChoose = View.inflate(context, R.layout.view_baodian_start_survey, null);
            surveyNote = surveyChoose.findViewById(R.id.et_survey_note);
            RecyclerView chooseResultList = surveyChoose.findViewById(R.id.rv_survey_result);
            chooseResultList.setLayoutManager(new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false));
            SurveyChooseValueAdapter chooseValueAdapter = new SurveyChooseValueAdapter();
            chooseResultList.setAdapter(chooseValueAdapter);
            chooseValueAdapter.setNewData(buildSurveyResults());
            if (ListUtils.size(chooseValueAdapter.getData()) > 0) {
                // Seeds the tag with the first item because buildSurveyResults marks that item as chosen, so
                // the first tap on another item clears it.
                chooseResultList.setTag(chooseValueAdapter.getItem(0));
            }
            // Single-choice pattern shared by the three lists. Tapping the current tag item does
            // nothing; otherwise the old item's choose flag is cleared, the new one is set, and
            // the tag moves to it.
            chooseValueAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                    Object old = chooseResultList.getTag();
                    AppCfgRes.ChooseValue resultItem = chooseValueAdapter.getItem(position);
                    if (resultItem == old) {
                        return;
                    }
                    if (old != null) {
                        ((AppCfgRes.ChooseValue) old).choose = false;
                    }
                    resultItem.choose = true;
                    // surveyResult follows the pass/fail choice: "1" for 通过 and "2" for 不通过.
                    // validateSurvey branches on it.
                    if (resultItem instanceof AppCfgRes.BaoDianPayType) {
                        surveyResult = ((AppCfgRes.BaoDianPayType) resultItem).value;
                    }
                    chooseValueAdapter.notifyDataSetChanged();
                    chooseResultList.setTag(resultItem);
                }
            });

            // Choosing a type updates baodianTypeId and rebuilds the goods list and fee tip for
            // that type through refreshChooseGoods.
            baodianTypeList = surveyChoose.findViewById(R.id.rv_baodian_type);
            baodianTypeList.setLayoutManager(new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false));
            SurveyChooseValueAdapter choseBaodianTypeAdapter = new SurveyChooseValueAdapter();
            baodianTypeList.setAdapter(choseBaodianTypeAdapter);
            choseBaodianTypeAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(BaseQuickAdapter adapter, View itemView, int position) {
                    Object old = baodianTypeList.getTag();
                    AppCfgRes.ChooseValue typeItem = choseBaodianTypeAdapter.getItem(position);
                    if (typeItem == old)
                        return;
                    if (old != null) {
                        ((AppCfgRes.ChooseValue) old).choose = false;
                    }

                    if (typeItem instanceof AppCfgRes.BaoDianType) {
                        AppCfgRes.BaoDianType obj = (AppCfgRes.BaoDianType) typeItem;
                        baodianTypeId = "" + obj.id;
                        refreshChooseGoods("" + obj.id, false);
                    }
                    typeItem.choose = true;
                    choseBaodianTypeAdapter.notifyDataSetChanged();
                    baodianTypeList.setTag(typeItem);
                }
            });

            // Only BaoDianPayType items update payType and the tag; loadBaoDianConfig fills this
            // list with cfg.payments.
            payTypeList = surveyChoose.findViewById(R.id.rv_order_pay_type);
            payTypeList.setLayoutManager(new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false));
            SurveyChooseValueAdapter choosePayTypeAdapter = new SurveyChooseValueAdapter();
            payTypeList.setAdapter(choosePayTypeAdapter);

            choosePayTypeAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(BaseQuickAdapter adapter, View itemView, int position) {
                    AppCfgRes.ChooseValue typeItem = choosePayTypeAdapter.getItem(position);
                    Object old = payTypeList.getTag();
                    if (typeItem == old) {
                        return;
                    }
                    if (old != null) {
                        ((AppCfgRes.ChooseValue) old).choose = false;
                    }
                    if (typeItem instanceof AppCfgRes.BaoDianPayType) {
                        AppCfgRes.BaoDianPayType obj = (AppCfgRes.BaoDianPayType) typeItem;
                        payType = obj.value;
                        typeItem.choose = true;
                        choosePayTypeAdapter.notifyDataSetChanged();
                        payTypeList.setTag(typeItem);
                    }
                }
            });

            // Deletable three-column grid backed directly by the pictures list, so adapter
            // removals and additions in onActivityResult act on the same list.
            picAdapter = new ShowThumbPicAdapter();
            picAdapter.setDeletable(true);
            RecyclerView picList = surveyChoose.findViewById(R.id.rv_survey_pic);
            picList.setLayoutManager(new GridLayoutManager(context, 3));
            picList.setItemAnimator(null);
            picList.setAdapter(picAdapter);

            // Appends the empty "add" tile. Tapping an item whose path is empty opens the picker
            // instead of previewing.
            pictures.add("");
            picAdapter.setNewData(pictures);

            picAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
                @Override
                public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                    int id = view.getId();
                    if (id == R.id.iv_pic_thumb) {
                        if (adapter instanceof ShowThumbPicAdapter) {
                            String currentPic = (String) adapter.getItem(position);
                            if (TextUtils.isEmpty(currentPic)) {
                                //添加图片
                                Intent chooseImageIntent = new Intent(context, PhotoVideoSelectActivity.class);
                                // Request code 191 is matched in onActivityResult.
                                chooseImageIntent.putExtra("num", 99);
                                ((Activity) context).startActivityForResult(chooseImageIntent,  191);
                            }
                        }
                    } else if (id == R.id.iv_delete) {
                        ((ShowThumbPicAdapter) adapter).remove(position);
                        // The earlier upload results no longer match the changed local list, so
                        // they are dropped.
                        if (uploadedPics != null)
                            uploadedPics.clear();
                    }
                }
            });

            // The amount field starts empty here; the first +/- tap on a good fills it.
            totalMoneyEdit = surveyChoose.findViewById(R.id.et_total_money);
            feeTipText = surveyChoose.findViewById(R.id.tv_baodi_feiyong_tip);

            chooseGoodsPrice = surveyChoose.findViewById(R.id.tv_choose_goods_price);
            chooseGoodsList = surveyChoose.findViewById(R.id.rv_choose_service_goods);
            baoDianGoodsAdapter = new GoodsAdapter(false);
            chooseGoodsList.setAdapter(baoDianGoodsAdapter);
            chooseGoodsList.setNestedScrollingEnabled(false);
            chooseGoodsList.setAnimation(null);
            chooseGoodsList.setLayoutManager(new LinearLayoutManager(context));
            baoDianGoodsAdapter.setEnableLoadMore(false);
            // The +/- buttons on each goods row are handled by this activity's onItemChildClick.
            baoDianGoodsAdapter.setOnItemChildClickListener(this);
            surveyContainer.addView(surveyChoose);
            // Fills the type and payment lists from app config, preselects the first of each, and
            // loads that type's goods.
            loadBaoDianConfig();
        } else if (orderDetail.operaStatus == 10) {
            // Finish panel, which shows the recorded survey note, payment name and pictures and
            // lets the quantity-billed goods and the amount be edited.
            View surveyDetail = View.inflate(context, R.layout.view_baodian_finish_survey, null);
            TextView surveyNote = surveyDetail.findViewById(R.id.tv_survey_note);
            surveyNote.setText(orderDetail.baodian_kancan_note);

            TextView payType = surveyDetail.findViewById(R.id.tv_survey_type);
            payType.setText(orderDetail.pay_name);

            View picContainer = surveyDetail.findViewById(R.id.ll_survey_pic);
            if (ListUtils.size(orderDetail.baodian_kancan_pics) > 0) {
                picContainer.setVisibility(View.VISIBLE);
                RecyclerView picRecycle = surveyDetail.findViewById(R.id.rv_survey_pic);
                picRecycle.setLayoutManager(new GridLayoutManager(context, 3));
                ShowThumbPicAdapter thumbPicAdapter = new ShowThumbPicAdapter();
                picRecycle.setAdapter(thumbPicAdapter);
                thumbPicAdapter.setNewData(orderDetail.baodian_kancan_pics);
                picRecycle.setItemAnimator(null);
            }

            // Prefilled with the order's total_amount, so validateEnd can pass with no goods
            // changed.
            totalMoneyEdit = surveyDetail.findViewById(R.id.et_total_money);
            totalMoneyEdit.setText(NumberUtils.formatMoney(orderDetail.total_amount));

            feeTipText = surveyDetail.findViewById(R.id.tv_baodi_feiyong_tip);

            chooseGoodsPrice = surveyDetail.findViewById(R.id.tv_choose_goods_price);
            chooseGoodsList = surveyDetail.findViewById(R.id.rv_choose_service_goods);
            baoDianGoodsAdapter = new GoodsAdapter(false);
            chooseGoodsList.setAdapter(baoDianGoodsAdapter);
            chooseGoodsList.setNestedScrollingEnabled(false);
            chooseGoodsList.setAnimation(null);
            chooseGoodsList.setLayoutManager(new LinearLayoutManager(context));
            baoDianGoodsAdapter.setEnableLoadMore(false);
            baoDianGoodsAdapter.setOnItemChildClickListener(this);
            // The finish panel has no picker: photos left from a survey form are not sent again.
            pictures.clear();

            // isFinish true keeps only goods measured in "小时" or "度电" and leaves the fee tip
            // unchanged.
            loadTypeInfos(orderDetail.baoDianType, true);

            surveyContainer.addView(surveyDetail);
        } else {
            // Read-only summary of the recorded survey, with no inputs.
            View surveyDetail = View.inflate(context, R.layout.view_baodian_def_survey, null);
            TextView surveyNote = surveyDetail.findViewById(R.id.tv_survey_note);
            surveyNote.setText(orderDetail.baodian_kancan_note);

            TextView payType = surveyDetail.findViewById(R.id.tv_survey_type);
            payType.setText(orderDetail.pay_name);

            View picContainer = surveyDetail.findViewById(R.id.ll_survey_pic);
            if (ListUtils.size(orderDetail.baodian_kancan_pics) > 0) {
                picContainer.setVisibility(View.VISIBLE);
                RecyclerView picRecycle = surveyDetail.findViewById(R.id.rv_survey_pic);
                picRecycle.setLayoutManager(new GridLayoutManager(context, 3));
                ShowThumbPicAdapter thumbPicAdapter = new ShowThumbPicAdapter();
                picRecycle.setAdapter(thumbPicAdapter);
                thumbPicAdapter.setNewData(orderDetail.baodian_kancan_pics);
                picRecycle.setItemAnimator(null);
            }
            surveyContainer.addView(surveyDetail);
        }
    }

    /**
     * 按订单状态更新状态信息
     */
    private void updateOperaState() {
        // orderStatus 2 or 4 overrides operaStatus: the label reads "已支付" and no action is
        // offered.
        if (orderDetail == null)
            return;
        if (orderDetail.orderStatus == 2 || orderDetail.orderStatus == 4) {
            orderStateText.setText("已支付");
            operaButton.setVisibility(View.GONE);
        } else {
            // The label text comes from AppConfigManager, looked up with 3 and the operaStatus.
            orderStateText.setText(AppConfigManager.getInstance().getStatusText(context, 3, orderDetail.operaStatus));
            operaButton.setVisibility(View.VISIBLE);
            // The button labels match onClick's dispatch: 2 confirms the survey, 8 starts and 10
            // finishes. Any other operaStatus hides the button.
            if (orderDetail.operaStatus == 2)
                operaButtonText.setText("确认勘察");
            else if (orderDetail.operaStatus == 8)
                operaButtonText.setText("开始保电");
            else if (orderDetail.operaStatus == 10)
                operaButtonText.setText("确认完成");
            else {
                operaButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Fills the type and payment lists from config. The first entry of each is preselected and its
     * field set, so confirming without tapping sends those defaults.
     */
    private void loadBaoDianConfig() {
        AppConfigManager.getInstance().getBaoDian(new AppConfigManager.BaoDianCallback() {
            @Override
            public void onBaoDian(AppCfgRes.BaoDianCfg cfg) {
                if (cfg != null) {
                    if (ListUtils.size(cfg.baoDianTypes) > 0) {
                        List<AppCfgRes.ChooseValue> list = new ArrayList<>();
                        list.addAll(cfg.baoDianTypes);
                        RecyclerView.Adapter adapter = baodianTypeList.getAdapter();
                        // The adapter check guards against config arriving when the list is not a
                        // SurveyChooseValueAdapter.
                        if (adapter instanceof SurveyChooseValueAdapter && ListUtils.size(list) > 0) {
                            list.get(0).choose = true;
                            baodianTypeId = "" + cfg.baoDianTypes.get(0).id;
                            // Loads goods for the default type; the goods list stays empty until
                            // that request returns.
                            loadTypeInfos(baodianTypeId, false);
                            baodianTypeList.setTag(list.get(0));
                            ((SurveyChooseValueAdapter) adapter).setNewData(list);
                        }
                    }
                    // Same pattern for payments: the first entry is marked chosen, payType is set
                    // and the tag is seeded so a later tap clears it.
                    if (ListUtils.size(cfg.payments) > 0) {
                        List<AppCfgRes.ChooseValue> list = new ArrayList<>();
                        list.addAll(cfg.payments);
                        RecyclerView.Adapter adapter = payTypeList.getAdapter();
                        if (adapter instanceof SurveyChooseValueAdapter && ListUtils.size(list) > 0) {
                            list.get(0).choose = true;
                            payType = cfg.payments.get(0).value;
                            payTypeList.setTag(list.get(0));
                            ((SurveyChooseValueAdapter) adapter).setNewData(list);
                        }
                    }
                }
            }

            @Override
            public void onStart() {

            }

            @Override
            public void onFinish() {

            }
        });
    }

    /**
     * @param baoDianTypeId 选中的类型
     * @param isFinish      是否为完成阶段
     */
    private void loadTypeInfos(String baoDianTypeId, boolean isFinish) {
        // The request carries no type; the response holds goods for all types keyed by id, and
        // refreshChooseGoods picks one locally.
        OrderCommitOrderStateReq reqBean = new OrderCommitOrderStateReq();
        reqBean.targetUrl = ApiUrls.BAODIAN_GOODS_URL;
        // Failures are not toasted, and a response without data leaves baoDianTypeInfos as it was.
        reqBean.showFailMsg = false;
        HttpHelper.getInstance().postAsync(context, reqBean, new ResponseCallback<BaoDianAllGoodsRes>() {
            @Override
            public void onSuccess(BaoDianAllGoodsRes obj) {
                if (obj == null || obj.data == null) {
                    return;
                }
                baoDianTypeInfos = obj.data;
                refreshChooseGoods(baoDianTypeId, isFinish);
            }

            @Override
            public void onError(int state, Object res) {
                hideLoading();
            }
        });
    }

    /**
     * 刷新所有商品
     */
    private void refreshChooseGoods(String baodianTypeId, boolean isFinish) {
        // Loads lazily: with no map yet it requests one and returns, and the callback calls back
        // here. Note that this path always passes isFinish false.
        if (baoDianTypeInfos == null){
            //需要加载
            loadTypeInfos(baodianTypeId, false);
            return;
        }
        // An id missing from the map leaves the goods list and tip unchanged.
        BaoDianAllGoodsRes.BaoDianTypeInfo typeInfo = baoDianTypeInfos.get(baodianTypeId);
        if (typeInfo == null)
            return;
        if (!isFinish)
            feeTipText.setText(getString(R.string.my_order_baodian_fei_yong_tip, typeInfo.mobile_name));
        // The list holds the same GoodBean objects as baoDianTypeInfos, so quantities set here or
        // by +/- taps stay on them when the user switches type and back.
        ArrayList<GoodBean> goodBeans = new ArrayList<>();
        int typeGoodsSize = ListUtils.size(typeInfo.goods);

        for (int i = 0; i < typeGoodsSize; i++) {
            GoodBean typeGood = typeInfo.goods.get(i);
            // Example: type goods with units "小时", "度电" and "个" keep the first two when isFinish
            // is true and all three when it is false.
            if (isFinish && (TextUtils.equals(typeGood.units, "小时") || TextUtils.equals(typeGood.units, "度电"))) {
                goodBeans.add(typeGood);
            } else if (!isFinish) {
                goodBeans.add(typeGood);
            }

        }
        // Copies the order's quantities onto matching goods and totals them. Example: order good
        // id "7", num 2 and shop_price "30.00" sets the listed good 7 to 2 and makes
        // orderGoodsInChooseSum 60.0. Goods with id "-1" are skipped.
        int orderGoodsSize = ListUtils.size(orderDetail.goods);
        int chooseGoodsSize = ListUtils.size(goodBeans);
        // Reset before the merge so the sum reflects only the list being built now;
        // onItemChildClick subtracts it from total_amount.
        orderGoodsInChooseSum = 0;
        if (orderGoodsSize > 0) {
            for (int i = 0; i < orderGoodsSize; i++) {
                GoodBean orderGood = orderDetail.goods.get(i);
                if (!TextUtils.equals(orderGood.goods_id, "-1")) {
                    for (int k = 0; k < chooseGoodsSize; k++) {
                        GoodBean chooseGood = goodBeans.get(k);
                        if (TextUtils.equals(orderGood.goods_id, chooseGood.goods_id)) {
                            chooseGood.num = orderGood.num;
                            orderGoodsInChooseSum += NumberUtils.parseDouble(orderGood.shop_price) * orderGood.num;
                            // Only the first matching goods_id in the list takes the order's
                            // quantity.
                            break;
                        }
                    }
                }
            }
        }
        baoDianGoodsAdapter.setNewData(goodBeans);
        // The subtotal counts only goods with num above zero.
        chooseGoodsPrice.setText(calcChooseGoodsTotal());
    }

    //////////////////////////////点击事件/////////////////////////////////
    @Override
    public void onClick(View v) {
        // Taps within 2000 ms of the previous click are dropped, so one press cannot open two
        // dialogs or send two requests.
        if (ClickUtils.isFastClick(2000)) {
            return;
        }
        int id = v.getId();
        // Dispatches on the same operaStatus values that updateOperaState used to label the
        // button.
        if (id == R.id.tv_order_electrician_opera) {
            if (orderDetail == null)
                return;
            if (orderDetail.operaStatus == 2) {
                showSurveyConfirm();
            } else if (orderDetail.operaStatus == 10) {
                endBaodianConfirm();
            } else if (orderDetail.operaStatus == 8) {
                startBaodianConfirm();
            }
        } else if (id == R.id.tv_customer_mobile) {
            if (orderDetail == null)
                return;
            if (TextUtils.isEmpty(orderDetail.customerMobile))
                return;
            // Passes the customer's number to IntentUtils.callPhone; nothing happens when it is
            // empty.
            IntentUtils.callPhone(context, orderDetail.customerMobile);
        } else {
            super.onClick(v);
        }
    }

    /**
     * 确认勘察
     */
    private void showSurveyConfirm() {
        // Validation runs before the dialog, so invalid input shows a toast and no dialog.
        OrderCommitOrderStateReq reqBean = new OrderCommitOrderStateReq();
        if (!validateSurvey(reqBean))
            return;
        reqBean.targetUrl = ApiUrls.BAODIAN_CONFIRM_KANCA_URL;
        String msg = getString(R.string.is_check_survey);
        reqBean.addParam("order_id", orderId);
        TowButtonDialog dlg = TowButtonDialog.newInstance("", msg);
        dlg.setListener(new DialogButtonListener() {
            @Override
            public void onButtonClick(DialogFragment dialog, int result) {
                // Only result 2 proceeds to upload and submit; any other result closes the dialog
                // without a request.
                if (result == 2) {
                    uploadPicsThenSubmit(reqBean);
                }
            }
        });
        dlg.show(getSupportFragmentManager(), "opera_dialog");
    }

    /**
     * 数据校验
     *
     * @return true, 合法的数据
     */
    private boolean validateSurvey(OrderCommitOrderStateReq reqBean) {
        //备注
        String note = surveyNote.getText().toString();
        // The note is required for both verdicts.
        if (TextUtils.isEmpty(note)) {
            ToastUtil.showToastRes(R.string.my_order_baodian_survey_not_tip);
            return false;
        }

        // Skips the empty "add" tile, so at least one real picture is required.
        ArrayList<String> localPics = new ArrayList<>();
        for (String s : pictures) {
            if (!TextUtils.isEmpty(s))
                localPics.add(s);
        }

        if (ListUtils.size(localPics) == 0) {
            ToastUtil.showToastRes(R.string.my_order_baodian_survey_pic_tip);
            return false;
        }

        // A fail verdict ("2") sends only the note and state. Goods, amount, type and payment are
        // not sent or checked.
        if (TextUtils.equals(surveyResult, "2")) {
            //不通过的时候
            reqBean.addParam("baodian_kancan_note", note);
            reqBean.addParam("state", surveyResult);
        } else {
            //通过时
            HashMap<String, Integer> goodNums = new HashMap<>();
            // Only goods with a positive quantity are sent; at least one is required for a pass.
            List<GoodBean> goodBeans = baoDianGoodsAdapter.getData();
            for (GoodBean goodBean : goodBeans) {
                if (goodBean.num > 0) {
                    goodNums.put(goodBean.goods_id, goodBean.num);
                }
            }
            String typeId = baodianTypeId;
            if (goodNums.isEmpty()) {
                ToastUtil.showToastRes(R.string.submit_goods_tip);
                return false;
            } else {
                String sum = totalMoneyEdit.getText().toString();
                if (TextUtils.isEmpty(sum)) {
                    ToastUtil.showToastRes(R.string.my_order_baodian_total_money_tip);
                    return false;
                }
                reqBean.addParam("baodian_kancan_note", note);
                reqBean.addParam("state", surveyResult);
                reqBean.addParam("baodian_type", typeId);
                // Serialised as a JSON object from goods id to count, for example {"7":2}.
                reqBean.addParam("goods_nums", GsonHelper.getInstance().toJson(goodNums));
                // Thousands separators are stripped, for example "1,175.00" becomes "1175.00".
                reqBean.addParam("order_amount", sum.replace(",", ""));
                //支付方式
                reqBean.addParam("pay_code", TextUtils.equals(payType, "downPay") ? "1" : "2");
            }
        }
        return true;
    }

    /**
     * 上传图片
     */
    private void uploadPicsThenSubmit(final OrderCommitOrderStateReq reqBean) {
        // Same filtering as validateSurvey, so the empty "add" tile is never uploaded.
        ArrayList<String> localPics = new ArrayList<>();
        for (String s : pictures) {
            if (!TextUtils.isEmpty(s))
                localPics.add(s);
        }
        // The previous results are passed along with the local paths; the callback stores the new
        // results for the next attempt.
        PicUploader.uploadPics(context, localPics, uploadedPics, new PicUploader.UploadBatchCallback() {
            @Override
            public void onStart() {
                showState(errorState);
            }

            @Override
            public void onUploaded(int state, ArrayList<String> results) {
                // state 0 stops here: the loading view is hidden and nothing is submitted, while
                // the results are still kept in uploadedPics.
                uploadedPics = results;
                if (state == 0) {
                    onFinish();
                    return;
                }
                // Joins the uploaded results with commas, for example ["a","b","c"] gives "a,b,c".
                String pics = "";
                int s = ListUtils.size(results);
                for (int i = 0; i < s; i++) {
                    if (i == s - 1) {
                        pics += results.get(i);
                    } else {
                        pics += results.get(i) + ",";
                    }
                }
                // The survey request sends the pictures as baodian_kancan_pics; the finish request
                // uses "pics".
                reqBean.addParam("baodian_kancan_pics", pics);
                submitOrderState(reqBean);
            }

            @Override
            public void onFinish() {
                hideLoading();
            }
        });
    }

    /**
     * 开始保电确认
     */
    private void startBaodianConfirm() {
        // Starting needs no input, only the order id and the confirmation.
        final OrderCommitOrderStateReq reqBean = new OrderCommitOrderStateReq();
        reqBean.addParam("order_id", orderId);
        reqBean.targetUrl = ApiUrls.BAODIAN_TO_START_URL;
        TowButtonDialog dlg = TowButtonDialog.newInstance("", getString(R.string.is_start_baodian));
        dlg.setListener(new DialogButtonListener() {
            @Override
            public void onButtonClick(DialogFragment dialog, int result) {
                if (result == 2) {
                    submitOrderState(reqBean);
                }
            }
        });
        dlg.show(getSupportFragmentManager(), "opera_dialog");
    }

    /**
     * 保电完成
     */
    private void endBaodianConfirm() {
        final OrderCommitOrderStateReq reqBean = new OrderCommitOrderStateReq();
        // Validation runs before the dialog, like the survey path.
        if (!validateEnd(reqBean))
            return;
        reqBean.addParam("order_id", orderId);
        reqBean.targetUrl = ApiUrls.BAODIAN_TO_END_URL;
        TowButtonDialog dlg = TowButtonDialog.newInstance("", getString(R.string.is_end_baodian));
        dlg.setListener(new DialogButtonListener() {
            @Override
            public void onButtonClick(DialogFragment dialog, int result) {
                if (result == 2) {
                    // The finish panel clears pictures and offers no picker, so this normally
                    // submits directly. An upload happens only if the list holds entries.
                    if (ListUtils.size(pictures) == 0) {
                        submitOrderState(reqBean);
                    } else {
                        //有图片需要上传
                        uploadPicsThenEnd(reqBean);
                    }
                }
            }
        });
        dlg.show(getSupportFragmentManager(), "opera_dialog");
    }

    /**
     * @return true, 参数合法
     */
    private boolean validateEnd(OrderCommitOrderStateReq reqBean) {
        // Collects goods with a positive quantity, for example good 7 at 2 gives {"7":2}.
        HashMap<String, Integer> goodNums = new HashMap<>();
        List<GoodBean> goodBeans = baoDianGoodsAdapter.getData();
        for (GoodBean goodBean : goodBeans) {
            if (goodBean.num > 0) {
                goodNums.put(goodBean.goods_id, goodBean.num);
            }
        }

        String money = totalMoneyEdit.getText().toString();
        // Fails only when both goods and amount are missing. Either one alone is enough.
        if (goodNums.isEmpty() && TextUtils.isEmpty(money)) {
            ToastUtil.showToastRes(R.string.my_order_baodian_total_money_tip);
            return false;
        }

        ArrayList<String> localPics = new ArrayList<>();
        for (String s : pictures) {
            if (!TextUtils.isEmpty(s))
                localPics.add(s);
        }

        // The amount is sent only when filled in, with commas stripped.
        if (!TextUtils.isEmpty(money))
            reqBean.addParam("order_amount", money.replace(",", ""));

        // The finish request sends quantities as "nums", while the survey request uses
        // "goods_nums".
        if (!goodNums.isEmpty())
            reqBean.addParam("nums", GsonHelper.getInstance().toJson(goodNums));

        return true;
    }


    /**
     * 上传完成的图片
     */
    private void uploadPicsThenEnd(final OrderCommitOrderStateReq reqBean) {
        // Same upload-then-submit flow as uploadPicsThenSubmit, but the joined list is sent as
        // "pics".
        ArrayList<String> localPics = new ArrayList<>();
        for (String s : pictures) {
            if (!TextUtils.isEmpty(s))
                localPics.add(s);
        }
        PicUploader.uploadPics(context, localPics, uploadedPics, new PicUploader.UploadBatchCallback() {
            @Override
            public void onStart() {
                showState(errorState);
            }

            @Override
            public void onUploaded(int state, ArrayList<String> results) {
                // state 0 ends the flow without submitting, keeping the results for a retry.
                uploadedPics = results;
                if (state == 0) {
                    onFinish();
                    return;
                }
                String pics = "";
                int s = ListUtils.size(results);
                for (int i = 0; i < s; i++) {
                    if (i == s - 1) {
                        pics += results.get(i);
                    } else {
                        pics += results.get(i) + ",";
                    }
                }
                reqBean.addParam("pics", pics);
                submitOrderState(reqBean);
            }

            @Override
            public void onFinish() {
                hideLoading();
            }
        });
    }

    /**
     * 更新订单状态
     */
    private void submitOrderState(OrderCommitOrderStateReq reqBean) {
        // Shared by all three transitions. Each caller has already set targetUrl and order_id on
        // the request.
        if (reqBean == null)
            return;
        showState(errorState);
        HttpHelper.getInstance().postAsync(context, reqBean, new ResponseCallback<BaseResult>() {
            @Override
            public void onSuccess(BaseResult obj) throws Exception {
                hideLoading();
                if (obj == null)
                    return;
                // Shows the server's message and refetches, which rebuilds the whole page,
                // including the survey panel, for the new state.
                ToastUtil.showToast(obj.msg);
                fetchOrderDetail(false);
            }

            @Override
            public void onError(int state, Object res) {
                // On error the page stays as it was, so the user can retry from the same panel.
                hideLoading();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the static payment callback on WXPayEntryBaseActivity when this screen is
        // destroyed.
        WXPayEntryBaseActivity.callback = null;
    }

    @Override
    public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
        // Uses the type-goods adapter's item even though both adapters share this listener; only
        // the type-goods list registers it here.
        int id = view.getId();
        GoodBean goodBean = baoDianGoodsAdapter.getItem(position);
        if (goodBean == null)
            return;
        // Reducing stops at 0; adding has no upper bound here.
        if (id == R.id.iv_reduce) {
            if (goodBean.num == 0) {
                return;
            }
            goodBean.num--;
        } else if (id == R.id.iv_add) {
            goodBean.num++;
        }
        // Refreshes the row, then the subtotal, then the amount field, in that order, since all
        // three read the same num fields.
        baoDianGoodsAdapter.notifyItemChanged(position);
        chooseGoodsPrice.setText(calcChooseGoodsTotal());
        // The amount field is rebuilt on every tap as the order's total_amount, with the order's own
        // goods in this list replaced by the selected ones, overwriting whatever was typed. Example:
        // total_amount "100.00" (no goods of this list) with 2 × 30.00 and 1 × 15.00 gives 175.00.
        double sum = NumberUtils.parseDouble(orderDetail.total_amount) - orderGoodsInChooseSum;
        // calcChooseGoodsSum gives the same number as the subtotal shown above, unformatted.
        sum = sum + calcChooseGoodsSum();
        totalMoneyEdit.setText(NumberUtils.formatMoney(sum + ""));
    }

    /**
     * 计算服务商品合计费用
     */
    private String calcServiceGoodsTotal() {
        // Sums every order good, including goods_id "-1" and zero quantities. Example: "12.5" × 2
        // plus "3" × 1 gives 28.0, formatted through s_cash_format.
        if (orderDetail == null || ListUtils.size(orderDetail.goods) == 0) {
            return context.getResources().getString(R.string.s_cash_format, "0.00");
        }
        double sum = 0;
        List<GoodBean> goodBeans = orderDetail.goods;
        for (GoodBean goodBean : goodBeans) {
            sum += NumberUtils.parseDouble(goodBean.shop_price) * goodBean.num;
        }
        return context.getResources().getString(R.string.s_cash_format, NumberUtils.formatMoney(sum + ""));
    }

    /**
     * 计算保电商品合计费用
     */
    private String calcChooseGoodsTotal() {
        // Same sum as calcChooseGoodsSum, returned as formatted text. The two must count the same
        // goods, or the shown subtotal and the amount field drift apart.
        if (baoDianGoodsAdapter == null || ListUtils.size(baoDianGoodsAdapter.getData()) == 0) {
            return context.getResources().getString(R.string.s_cash_format, "0.00");
        }
        double sum = 0;
        List<GoodBean> goodBeans = baoDianGoodsAdapter.getData();
        for (GoodBean goodBean : goodBeans) {
            if (goodBean.num > 0)
                sum += NumberUtils.parseDouble(goodBean.shop_price) * goodBean.num;
        }
        return context.getResources().getString(R.string.s_cash_format, NumberUtils.formatMoney(sum + ""));
    }

    /**
     * 计算选购保电商品合计费用
     */
    private double calcChooseGoodsSum() {
        // Returns 0 when the list is empty or not built yet, so onItemChildClick adds nothing.
        if (baoDianGoodsAdapter == null || ListUtils.size(baoDianGoodsAdapter.getData()) == 0) {
            return 0;
        }
        double sum = 0;
        List<GoodBean> goodBeans = baoDianGoodsAdapter.getData();
        for (GoodBean goodBean : goodBeans) {
            if (goodBean.num > 0) {
                sum += NumberUtils.parseDouble(goodBean.shop_price) * goodBean.num;
            }
        }
        return sum;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed picks are ignored.
        if (resultCode != RESULT_OK)
            return;
        // Request 191 is the picker opened from the survey picture grid; it returns a list of
        // PhotoData under "map".
        if (requestCode == 191 && data != null) {
            ArrayList<PhotoData> list = (ArrayList<PhotoData>) data.getSerializableExtra("map");
            for (PhotoData photoData : list) {
                String path = photoData.path;
                if (TextUtils.isEmpty(path))
                    continue;
                // Each path is inserted at index 0, so the "add" tile stays last and picks appear
                // reversed. Example: picking A then B with ["" ] gives [B, A, ""].
                pictures.add(0, path);
            }
            // The local list changed, so the earlier upload results are dropped.
            if (uploadedPics != null)
                uploadedPics.clear();
            // picAdapter wraps the same pictures list, so a data-set refresh is enough.
            picAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Builds the pass/fail verdict items, with pass preselected. surveyResult is reset to "1" to
     * match, so each rebuild of the form starts as a pass.
     */
    public ArrayList<AppCfgRes.ChooseValue> buildSurveyResults() {
        surveyResult = "1";
        ArrayList<AppCfgRes.ChooseValue> list = new ArrayList<>();
        AppCfgRes.BaoDianPayType passItem = new AppCfgRes.BaoDianPayType();
        passItem.txt = "通过";
        passItem.value = "1";
        passItem.choose = true;
        list.add(passItem);

        AppCfgRes.BaoDianPayType failItem = new AppCfgRes.BaoDianPayType();
        failItem.txt = "不通过";
        failItem.value = "2";
        list.add(failItem);

        return list;
    }

    @Override
    public int getLayoutId() {
        return R.layout.act_my_order_baodi_detail;
    }

    @Override
    public boolean hasTitleBar() {
        return true;
    }

}
