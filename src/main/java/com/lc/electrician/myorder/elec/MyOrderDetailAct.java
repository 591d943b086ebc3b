/*
 * Shows one order to the electrician and moves it through its work steps. It loads the order by id
 * and shows panels that depend on its status. It posts step changes, a booked time, chosen goods
 * and custom fees, or a WeChat payment request to the server. Afterwards it either reloads the
 * order or updates the shared orderDetail in place. The map plans a driving route from the device
 * location to the order address once both the order and a valid location exist, whichever arrives
 * last. Goods editing uses a second adapter over the full catalog, with a footer of editable fee
 * rows that feed the running total and the submission.
 */
package com.lc.electrician.myorder.elec;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.navi.model.NaviLatLng;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.BusRouteResult;
import com.amap.api.services.route.DrivePath;
import com.amap.api.services.route.DriveRouteResult;
import com.amap.api.services.route.RidePath;
import com.amap.api.services.route.RideRouteResult;
import com.amap.api.services.route.RouteSearch;
import com.amap.api.services.route.WalkRouteResult;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.lc.baselib.permission.PermissionRequester;
import com.lc.baselib.util.ClickUtils;
import com.lc.baselib.util.DateUtils;
import com.lc.baselib.util.IntentUtils;
import com.lc.baselib.util.ListUtils;
import com.lc.baselib.util.NumberUtils;
import com.lc.baselib.base.DialogFragment;
import com.lc.baselib.imageloaderwrapper.ImageLoaderManager;
import com.lc.baselib.net.GsonHelper;
import com.lc.baselib.net.HttpHelper;
import com.lc.baselib.net.ResponseCallback;
import com.lc.baselib.net.bean.BaseResult;
import com.lc.baselib.pay.PayActivity;
import com.lc.baselib.pay.WXPayEntryBaseActivity;
import com.lc.baselib.pay.callback.PayCallback;
import com.lc.electrician.ApiUrls;
import com.lc.electrician.R;
import com.lc.electrician.common.adapter.GoodsAdapter;
import com.lc.electrician.common.base.AppBaseAct;
import com.lc.electrician.common.bean.AllGoodsRes;
import com.lc.electrician.common.bean.BaseReq;
import com.lc.electrician.common.bean.CustomGoodsBean;
import com.lc.electrician.common.bean.CustomGoodsLocalBean;
import com.lc.electrician.common.bean.GoodBean;
import com.lc.electrician.common.bean.GrabDetailByIdReq;
import com.lc.electrician.common.bean.OrderCommitDataReq;
import com.lc.electrician.common.bean.OrderCommitGoodsReq;
import com.lc.electrician.common.bean.OrderCommitOrderStateReq;
import com.lc.electrician.common.bean.OrderDetailRes;
import com.lc.electrician.common.bean.OrderWXPayCodeRes;
import com.lc.electrician.common.bean.OrderWXPayRes;
import com.lc.electrician.common.map.DriveRouteOverlay;
import com.lc.electrician.common.map.RideRouteOverlay;
import com.lc.electrician.common.location.LocationCache;
import com.lc.electrician.common.location.LocationFetcher;
import com.lc.electrician.common.dialog.ChooseGoodsTypeDialog;
import com.lc.electrician.common.dialog.DatePickerDialog;
import com.lc.electrician.common.dialog.DialogButtonListener;
import com.lc.electrician.common.dialog.TowButtonDialog;
import com.lc.electrician.common.report.AppConfigManager;
import com.lc.electrician.common.report.LocationReporter;
import com.lc.electrician.common.report.ToastUtil;
import com.lc.electrician.myorder.RideRouteCalculateActivity;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

/**
 * 订单详情页
 */
public class MyOrderDetailAct extends AppBaseAct implements RouteSearch.OnRouteSearchListener,
        BaseQuickAdapter.OnItemChildClickListener, PayCallback, LocationFetcher.LocationCallback {

    /**
     * Table for the order's own goods: addGoodsTableHeader gives it a header row and a total
     * footer, and refreshOrderDetail fills it from orderDetail.goods with the custom fees appended
     * as extra rows.
     */
    private LinearLayout serviceGoodsLayout;
    private RecyclerView serviceGoodsRecycler;
    private GoodsAdapter goodsAdapter;
    private TextView totalPriceText;
    private MapView mapView;

    /**
     * Goods-picking panel. Only loadChooseGoodsList shows it, and submit or back hides it; the fee
     * rows in chooseGoodsAdapter's footer are read back through readCustomGoodsRow.
     */
    private LinearLayout chooseGoodsLayout;
    private RecyclerView chooseGoodsRecycler;
    private EditText elecKhhEdit;
    private GoodsAdapter chooseGoodsAdapter;
    private TextView chooseGoodsPriceText;

    /**
     * Maps goods_id to the order's own GoodBean and skips the "-1" fee rows. loadChooseGoodsList
     * builds it only when the order has goods; submitGoods uses it to send goods already in the
     * order by rec_id instead of goods_id.
     */
    private HashMap<String, GoodBean> goodsMap;
    /**
     * Latest valid location; planRoute needs it and asks for another location while it is still
     * null.
     */
    private AMapLocation lastLocation;
    /**
     * Shared order state. Each successful load replaces it; between loads, commitOperaState and
     * submitBookDate change operaStatus and serviceTime on it directly so the buttons update
     * without a reload.
     */
    private OrderDetailRes.Detail orderDetail;
    private RouteSearch routeSearch;
    /**
     * Start value shown by both date pickers. initServiceTime rounds it to a half-hour slot, and a
     * picked date replaces it.
     */
    private Calendar serviceCalendar;
    private String orderId;
    private TextView getServiceTimeText;
    private TextView orderServiceTimeText;
    private TextView operaText;
    private TextView orderStateText;
    private LinearLayout customGoodsContainer;
    private LinearLayout customGoodsTitleLayout;

    private TextView operaFinishText;
    private View operaBottomLayout;

    private View finishPayLayout;
    private View payLayout;
    private ImageView payBarcodeImage;
    private TextView goPayText;

    private TextView orderSnText;
    private View orderInfoLayout;
    private TextView orderTypeText;
    private TextView faultDescText;
    private TextView addTimeText;
    private TextView cityDistrictText;
    private TextView businessOrderText;
    private TextView customerNameText;
    private TextView customerMobileText;
    private TextView customerAddrText;
    private TextView elecKhhText;
    private TextView orderFromText;

    /**
     * Budget for location requests made by planRoute while no location is held. Each such call
     * requests a location and decrements the budget, and requests stop once it is below zero, so a
     * start of 5 allows at most six requests (at 5, 4, 3, 2, 1 and 0).
     */
    private int locateRetryCount = 5;

    @Override
    public int getLayoutId() {
        return R.layout.act_my_order_detail;
    }

    @Override
    public boolean hasTitleBar() {
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleResWithBack(R.string.s_i_order_detail, true);
        // The map view is set up before the paramsBean check so that the lifecycle overrides
        // below, which forward to mapView, find it in place.
        initMap(savedInstanceState);
        // paramsBean supplies the order id read in initData, so without it the views and data
        // loading are skipped.
        if(null == paramsBean){
            return;
        }
        initViews();
        // Both the granted and the denied path call initData, so the order loads either way. A
        // missing location is handled later by the LocationFetcher.isInvalid checks and by the
        // retries in planRoute.
        PermissionRequester.getInstance().attach(this).requestPermissions(new PermissionRequester.PermissionResultCallback() {
            @Override
            public void onGranted() {
                initData(savedInstanceState);
            }

            @Override
            public void onDenied() {
                initData(savedInstanceState);
            }
        }, "android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION");
    }

    /**
     * Every view must be bound here before initData starts, because the network callbacks write
     * straight into these fields.
     */
    private void initViews() {
        findOrderViews();
        initServiceGoods();
        initChooseGoods();
    }

    private void findOrderViews() {
        orderSnText = findViewById(R.id.tv_order_sn);
        orderStateText = findViewById(R.id.tv_order_state);
        orderInfoLayout = findViewById(R.id.ll_base_order_info);
        orderTypeText = findViewById(R.id.tv_order_type);
        elecKhhText = findViewById(R.id.tv_show_elec_khh);
        faultDescText = findViewById(R.id.tv_order_fault_desc);
        addTimeText = findViewById(R.id.tv_order_add_time);
        cityDistrictText = findViewById(R.id.tv_order_city_district);
        businessOrderText = findViewById(R.id.tv_is_business_order);
        orderFromText = findViewById(R.id.tv_order_from);

        customerNameText = findViewById(R.id.tv_customer_name);
        customerMobileText = findViewById(R.id.tv_customer_mobile);
        customerAddrText = findViewById(R.id.tv_customer_addr);

        getServiceTimeText = findViewById(R.id.tv_get_service_time);
        orderServiceTimeText = findViewById(R.id.tv_order_service_time);

        payLayout = findViewById(R.id.ll_order_pay);
        payBarcodeImage = findViewById(R.id.iv_pay_barcode);
        goPayText = findViewById(R.id.tv_go_pay);
        // The pay text, the customer mobile and the address all send their clicks to this
        // activity's onClick.
        goPayText.setOnClickListener(this);

        finishPayLayout = findViewById(R.id.ll_order_finish_pay);
        operaText = findViewById(R.id.tv_order_electrician_opera);
        operaFinishText = findViewById(R.id.tv_order_opart_finish);
        operaBottomLayout = findViewById(R.id.ll_order_opera_bottom);

        operaText.setOnClickListener(this);
        operaFinishText.setOnClickListener(this);
        // The second action button starts hidden; refreshOperaButton shows it for operaStatus 5
        // when goods exist and for operaStatus 7.
        operaFinishText.setVisibility(View.GONE);

        customerMobileText.setOnClickListener(this);
        customerAddrText.setOnClickListener(this);
    }

    private void initServiceGoods() {
        serviceGoodsLayout = findViewById(R.id.ll_service_goods);
        serviceGoodsRecycler = findViewById(R.id.rv_service_goods);
        goodsAdapter = new GoodsAdapter();

        serviceGoodsRecycler.setAdapter(goodsAdapter);
        serviceGoodsRecycler.setNestedScrollingEnabled(false);
        serviceGoodsRecycler.setAnimation(null);
        serviceGoodsRecycler.setLayoutManager(new LinearLayoutManager(context));
        // Load-more is off because each list is filled in one call to setNewData.
        goodsAdapter.setEnableLoadMore(false);

        addGoodsTableHeader();
    }

    private void initChooseGoods() {
        chooseGoodsLayout = findViewById(R.id.ll_choose_goods);
        elecKhhEdit = findViewById(R.id.et_elec_khh);
        chooseGoodsPriceText = findViewById(R.id.tv_choose_goods_price);

        chooseGoodsRecycler = findViewById(R.id.rv_choose_service_goods);
        chooseGoodsAdapter = new GoodsAdapter(false);

        chooseGoodsRecycler.setAdapter(chooseGoodsAdapter);
        chooseGoodsRecycler.setNestedScrollingEnabled(false);
        chooseGoodsRecycler.setAnimation(null);
        chooseGoodsRecycler.setLayoutManager(new LinearLayoutManager(context));
        chooseGoodsAdapter.setEnableLoadMore(false);
        // Item child clicks on iv_reduce and iv_add in this list go to onItemChildClick, which
        // changes quantities.
        chooseGoodsAdapter.setOnItemChildClickListener(this);

        findViewById(R.id.tv_choose_goods).setOnClickListener(this);
        findViewById(R.id.tv_choose_goods_go_back).setOnClickListener(this);
        // tv_choose_goods submits the panel; the back text and v_specs_content both close it and
        // drop the fee rows.
        findViewById(R.id.v_specs_content).setOnClickListener(this);

        // The footer holds a title row, a container of fee rows and an add button; the title stays
        // hidden until the first row is added.
        View customGoodsFoot = View.inflate(context, R.layout.item_custom_goods_foot, null);
        chooseGoodsAdapter.addFooterView(customGoodsFoot);

        customGoodsTitleLayout = customGoodsFoot.findViewById(R.id.ll_add_custom_goods_title);
        customGoodsContainer = customGoodsFoot.findViewById(R.id.ll_add_custom_goods_content);
        customGoodsFoot.findViewById(R.id.iv_add_custom_goods).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null argument creates a new, empty row tagged -1.
                addCustomGoodsRow(null);
            }
        });
    }

    /**
     * Empties the fee row container and hides its title, so the next loadChooseGoodsList rebuilds
     * the rows from orderDetail.fees alone.
     */
    private void clearCustomGoods() {
        if (customGoodsContainer != null) {
            customGoodsContainer.removeAllViews();
        }
        if (customGoodsTitleLayout.getVisibility() == View.VISIBLE) {
            customGoodsTitleLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Adds one editable fee row. The row view's tag is its identity: -1 for a new fee, otherwise
     * the existing fee's id, and readCustomGoodsRow uses it to pick the bean type. The type text's
     * tag holds the fee type: 2 shows 服务费 and any other value shows 材料费. On a new row this tag
     * stays null until a type is picked.
     */
    private void addCustomGoodsRow(final CustomGoodsBean data) {
        if (customGoodsTitleLayout.getVisibility() == View.GONE) {
            customGoodsTitleLayout.setVisibility(View.VISIBLE);
        }
        View rowView = View.inflate(context, R.layout.item_custom_goods_edit, null);
        final EditText moneyEdit = rowView.findViewById(R.id.et_custom_goods_money);
        final TextView typeText = rowView.findViewById(R.id.et_custom_goods_type);
        final EditText titleEdit = rowView.findViewById(R.id.et_custom_goods_title);

        customGoodsContainer.addView(rowView);
        if (data == null) {
            // Only new rows scroll into view; rows restored from the order are added while the
            // panel is still hidden.
            rowView.setTag(-1);
            scrollToLastCustomGoods();
        } else {
            rowView.setTag(data.id);
            moneyEdit.setText(data.money);
            typeText.setText(data.type_id == 2 ? "服务费" : "材料费");
            typeText.setTag(data.type_id);
            typeText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.icon_droplist, 0);
            titleEdit.setText(data.title);
        }

        // Each edit to the money field recomputes the panel total, which rereads every fee row.
        moneyEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                chooseGoodsPriceText.setText(formatChooseGoodsTotal());
            }
        });
        typeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View clickedView) {
                ChooseGoodsTypeDialog goodsTypeDialog = ChooseGoodsTypeDialog.newInstance();
                goodsTypeDialog.setListener(new DialogButtonListener() {
                    @Override
                    public void onButtonClick(DialogFragment dialog, int button) {
                        // clickedView is typeText itself, so the chosen button number becomes the
                        // fee type that readCustomGoodsRow reads back.
                        clickedView.setTag(button);
                        if (button == 2) {
                            typeText.setText("服务费");
                        } else {
                            typeText.setText("材料费");
                        }
                        typeText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.icon_droplist, 0);
                    }
                });
                goodsTypeDialog.showDialog(getSupportFragmentManager(), "goods_type_dialog");
            }
        });
    }

    /**
     * Scrolls one position past the last visible child so the footer holding the new row comes
     * into view. For example, if the last visible child sits at layout position 8, it scrolls to
     * 9.
     */
    private void scrollToLastCustomGoods() {
        int childCount = chooseGoodsRecycler.getChildCount();
        View lastChild = chooseGoodsRecycler.getChildAt(childCount - 1);
        int adapterPosition = chooseGoodsRecycler.getChildLayoutPosition(lastChild);
        chooseGoodsRecycler.smoothScrollToPosition(adapterPosition + 1);
    }

    /**
     * Turns a fee row back into a bean. Tag -1 gives a CustomGoodsLocalBean whose type_id is -1
     * when no type was picked. Any other tag gives a CustomGoodsBean carrying that id, which
     * submitGoods tells apart with instanceof, so CustomGoodsBean is a subtype of
     * CustomGoodsLocalBean. Texts are taken as typed and may be empty; callers check them.
     */
    private CustomGoodsLocalBean readCustomGoodsRow(View rowView) {
        EditText titleEdit = rowView.findViewById(R.id.et_custom_goods_title);
        TextView typeText = rowView.findViewById(R.id.et_custom_goods_type);
        EditText moneyEdit = rowView.findViewById(R.id.et_custom_goods_money);
        int goodsId = (int) rowView.getTag();

        if (goodsId == -1) {
            CustomGoodsLocalBean localBean = new CustomGoodsLocalBean();
            localBean.title = titleEdit.getText().toString();
            localBean.money = moneyEdit.getText().toString();
            Object goodsTypeObj = typeText.getTag();
            if (goodsTypeObj == null) {
                localBean.type_id = -1;
            } else {
                localBean.type_id = (int) goodsTypeObj;
            }
            return localBean;
        }
        CustomGoodsBean goodsBean = new CustomGoodsBean();
        goodsBean.id = goodsId;
        goodsBean.title = titleEdit.getText().toString();
        goodsBean.money = moneyEdit.getText().toString();
        // Existing rows hold a type tag from the moment addCustomGoodsRow sets it from
        // data.type_id; the type dialog can only replace it.
        goodsBean.type_id = (int) typeText.getTag();
        return goodsBean;
    }

    /**
     * 添加表头
     */
    private void addGoodsTableHeader() {
        // The header and the footer reuse the goods row layout, so their three columns line up
        // with the item rows.
        View goodHead = View.inflate(context, R.layout.item_good_finish_view, null);
        TextView nameText = goodHead.findViewById(R.id.tv_good_name);
        TextView numText = goodHead.findViewById(R.id.tv_good_num);
        TextView countText = goodHead.findViewById(R.id.tv_good_price);

        nameText.setText("名称");
        numText.setText("数量");
        countText.setText("费用");

        goodsAdapter.addHeaderView(goodHead);

        View goodFoot = View.inflate(context, R.layout.item_good_finish_view, null);
        TextView totalTipText = goodFoot.findViewById(R.id.tv_good_name);
        // totalPriceText lives in this footer; refreshOrderDetail sets it from formatOrderTotal.
        totalPriceText = goodFoot.findViewById(R.id.tv_good_price);

        totalTipText.setText("合计");
        // The divider is hidden on the total row only.
        goodFoot.findViewById(R.id.v_goods_line).setVisibility(View.GONE);
        goodsAdapter.addFooterView(goodFoot);
    }

    private void initMap(Bundle savedInstanceState) {
        mapView = findViewById(R.id.mapview);
        // An AMap MapView needs onCreate with the saved state before its map is used; onResume,
        // onPause, onSaveInstanceState and onDestroy below forward the rest of the lifecycle.
        mapView.onCreate(savedInstanceState);
        mapView.getMap().getUiSettings().setZoomControlsEnabled(false);
    }

    /**
     * 刷新订单信息
     */
    private void refreshOrderDetail() {
        if (null == orderDetail) {
            return;
        }

        orderSnText.setText(getString(R.string.order_service_sn_tip, orderDetail.orderSn));

        orderTypeText.setText(orderDetail.faultType);
        // add_time is in seconds, so it is multiplied by 1000L to get milliseconds; the long
        // literal keeps a value such as 1,700,000,000 from overflowing int arithmetic.
        addTimeText.setText(DateUtils.formatMillis(orderDetail.add_time * 1000L, "yyyy-MM-dd HH:mm:ss"));
        faultDescText.setText(orderDetail.faultDesc);
        cityDistrictText.setText(orderDetail.cityName + orderDetail.districtName);
        // A blank elec_khh leaves both fields unchanged, so a value already typed into the edit
        // field is kept.
        if (!TextUtils.isEmpty(orderDetail.elec_khh)) {
            elecKhhEdit.setText(orderDetail.elec_khh);
            elecKhhText.setText(orderDetail.elec_khh);
        }
        businessOrderText.setText(orderDetail.getCompanyText());

        // Both orderStatus 2 and 4 count as paid: the order info, the map and the action bar are
        // hidden, and only the finished summary and the goods table are shown.
        if (orderDetail.orderStatus == 2 || orderDetail.orderStatus == 4) {
            orderStateText.setText("已支付");

            finishPayLayout.setVisibility(View.VISIBLE);
            orderInfoLayout.setVisibility(View.GONE);
            mapView.setVisibility(View.GONE);
            serviceGoodsLayout.setVisibility(View.VISIBLE);
            operaBottomLayout.setVisibility(View.GONE);
        } else {
            finishPayLayout.setVisibility(View.GONE);
            orderInfoLayout.setVisibility(View.VISIBLE);
            // A refresh at operaStatus 4 (departed, not yet arrived) registers the order with
            // LocationReporter again; commitOperaState adds it on reaching 4 and removes it on
            // reaching 5.
            if (orderDetail.operaStatus <= 7 && orderDetail.operaStatus == 4) {
                LocationReporter.getInstance().addPendingOrder(orderDetail.orderId);
            }
            // An unpaid order at operaStatus 10 swaps the map for the payment panel and fetches
            // its QR code.
            if (orderDetail.orderStatus == 1 && orderDetail.operaStatus == 10) {
                mapView.setVisibility(View.GONE);
                payLayout.setVisibility(View.VISIBLE);

                loadPayQrCode();
            }
            refreshOperaButton();
        }
        // Custom fees are appended to goods as pseudo goods with goods_id "-1" and num 1, so both
        // the table and formatOrderTotal include them. For example, goods priced "50" × 2 plus a
        // fee of "30" total 130. loadChooseGoodsList skips these "-1" entries when it matches
        // catalog goods.
        if (ListUtils.size(orderDetail.fees) > 0) {
            if (ListUtils.size(orderDetail.goods) == 0) {
                // A null or empty goods list is replaced with a new list so the fee rows can be
                // added to it.
                orderDetail.goods = new ArrayList<>();
            }

            for (CustomGoodsBean customGoodsBean : orderDetail.fees) {
                GoodBean goodBean = new GoodBean();
                goodBean.goods_id = "-1";
                goodBean.goods_name = customGoodsBean.title;
                goodBean.shop_price = customGoodsBean.money;
                goodBean.num = 1;
                orderDetail.goods.add(goodBean);
            }
        }

        if (ListUtils.size(orderDetail.goods) == 0) {
            serviceGoodsLayout.setVisibility(View.GONE);
        } else {
            // 显示服务项目
            serviceGoodsLayout.setVisibility(View.VISIBLE);
            goodsAdapter.setNewData(orderDetail.goods);
            totalPriceText.setText(formatOrderTotal());
        }

        if (TextUtils.isEmpty(orderDetail.customerName)) {
            // An empty customer name is shown masked.
            customerNameText.setText("***");
        } else {
            customerNameText.setText(orderDetail.customerName);
        }
        customerMobileText.setText(orderDetail.customerMobile);
        customerAddrText.setText(orderDetail.address);
        orderFromText.setText(orderDetail.baodian_type_name);
        // Runs last so serviceCalendar starts from the serviceTime just received.
        initServiceTime();
    }

    /**
     * 刷新操作按钮状态
     */
    private void refreshOperaButton() {
        if (orderDetail == null) {
            return;
        }
        // AppConfigManager supplies the status label first. Status 5 and status 30 then override
        // it, and the branches below pick the buttons: 2 books a time, 3 departs, 4 arrives, 5
        // picks fees or starts work, and 7 edits fees or finishes. Status 10, status 30 and any
        // other value hide the bar.
        orderStateText.setText(AppConfigManager.getInstance()
                .getStatusText(context, 1, orderDetail.operaStatus));
        operaBottomLayout.setVisibility(View.VISIBLE);
        if (orderDetail.operaStatus == 2) {
            // 确认预约
            operaText.setText("确认预约时间");
        } else if (orderDetail.operaStatus == 3) {
            // 出发
            operaText.setText("确认出发");
        } else if (orderDetail.operaStatus == 4) {
            // 到达
            operaText.setText("确认到达");
        } else if (orderDetail.operaStatus == 5) {
            // At status 5 the next step depends on whether goods are chosen. Without goods the
            // main button opens fee selection. With goods it becomes 修改费用, and the second button
            // starts work.
            if (ListUtils.size(orderDetail.goods) == 0) {
                orderStateText.setText("费用选择");
                operaText.setText("费用选择");
            } else {
                orderStateText.setText("开始作业");
                // 已选择服务项目,有确认与开始按钮
                operaText.setText("修改费用");

                operaText.setBackgroundResource(R.drawable.bg_color_ff3b3d_circle_15);
                operaFinishText.setText("开始作业");
                operaFinishText.setVisibility(View.VISIBLE);
            }
        } else if (orderDetail.operaStatus == 7) {
            // 完成,有修改费用与完成服务按钮
            operaText.setText("修改费用");

            operaText.setBackgroundResource(R.drawable.bg_color_ff3b3d_circle_15);
            operaFinishText.setText("确认完成");
            operaFinishText.setVisibility(View.VISIBLE);
        } else if (orderDetail.operaStatus == 10) {
            operaBottomLayout.setVisibility(View.GONE);
        } else if (orderDetail.operaStatus == 30) {
            orderStateText.setText("已取消");
            operaBottomLayout.setVisibility(View.GONE);
        } else {
            operaBottomLayout.setVisibility(View.GONE);
        }
    }

    /**
     * 初始化服务时间
     */
    private void initServiceTime() {
        if (orderDetail == null) {
            return;
        }
        String serviceTimeStr = orderDetail.serviceTime;
        // Starts from the current time; a booked time that parses replaces it.
        serviceCalendar = Calendar.getInstance();
        // With no booked time and the order not cancelled (30), the clickable text for picking a
        // time is shown instead of the time, and only then does it get its click listener.
        if (TextUtils.isEmpty(serviceTimeStr) && orderDetail.operaStatus != 30) {
            getServiceTimeText.setVisibility(View.VISIBLE);
            getServiceTimeText.setOnClickListener(this);
            orderServiceTimeText.setVisibility(View.GONE);
        } else {
            orderServiceTimeText.setVisibility(View.VISIBLE);
            getServiceTimeText.setVisibility(View.GONE);
            Date serviceDate = DateUtils.parseDate(serviceTimeStr, "yyyy-MM-dd HH:mm");
            if (serviceDate == null) {
                // No booked time (e.g. a cancelled order) or one in another form: shown as it is.
                orderServiceTimeText.setText(serviceTimeStr);
            } else {
                serviceCalendar.setTimeInMillis(serviceDate.getTime());
                orderServiceTimeText.setText(DateUtils.formatDate(serviceDate, "yyyy-MM-dd HH:mm"));
            }
        }
        // Rounds the picker's start to a half-hour slot: minutes above 30 move to the next full
        // hour, otherwise the minutes become 30. For example, 14:45 becomes 15:00, 14:10 and 14:30
        // both become 14:30, and 23:50 becomes 00:00 on the next day. Seconds are not reset.
        int minute = serviceCalendar.get(Calendar.MINUTE);
        int hour = serviceCalendar.get(Calendar.HOUR_OF_DAY);
        if (minute > 30) {
            hour++;
            // Hour 24 is wrapped to 0 by hand, and the date moves one day forward.
            if (hour == 24) {
                hour = 0;
                serviceCalendar.add(Calendar.DAY_OF_MONTH, 1);
            }
            serviceCalendar.set(Calendar.MINUTE, 0);
            serviceCalendar.set(Calendar.HOUR_OF_DAY, hour);

        } else {
            serviceCalendar.set(Calendar.MINUTE, 30);
        }
    }

    private void initData(Bundle savedInstanceState) {
        // routeSearch is built before the first load because loadOrderDetail may call planRoute,
        // which uses it. The location request and the order load run side by side; planRoute runs
        // after each, and it only searches a route once both orderDetail and lastLocation exist.
        routeSearch = new RouteSearch(this);
        routeSearch.setRouteSearchListener(this);
        orderId = paramsBean.getStrParam("orderId");

        loadOrderDetail(true);
        LocationCache.getInstance().requestLocation(this);
    }

    /**
     * 获取订单详情
     */
    private void loadOrderDetail(final boolean refreshMap) {
        showState(loadingState);
        GrabDetailByIdReq grabDetailReq = new GrabDetailByIdReq();
        grabDetailReq.targetUrl = ApiUrls.ORDER_DETAIL_URL;
        grabDetailReq.addParam("order_id", orderId);
        HttpHelper.getInstance().postAsync(context, grabDetailReq, new ResponseCallback<OrderDetailRes>() {
            @Override
            public void onSuccess(OrderDetailRes orderDetailRes) {
                hideLoading();
                if (null != orderDetailRes && orderDetailRes.data != null) {
                    orderDetail = orderDetailRes.data;
                    // orderStatus 3 becomes operaStatus 30 so that refreshOperaButton shows 已取消
                    // without buttons and initServiceTime does not offer time picking.
                    if (orderDetail.orderStatus == 3) {
                        orderDetail.operaStatus = 30;
                    }
                    refreshOrderDetail();
                    // The route is planned only on the first load, and only while the order is
                    // neither paid (orderStatus 2) nor at operaStatus 10. Later reloads pass
                    // false, so planRoute does not add another destination marker each time.
                    if (refreshMap && orderDetail.orderStatus != 2 && orderDetail.operaStatus != 10) {
                        planRoute();
                    }
                } else {
                    // Empty data gives a toast, while onError below only hides the loading state.
                    ToastUtil.showToastRes(R.string.get_orderdetail_fail);
                }
            }

            @Override
            public void onError(int errorCode, Object error) {
                hideLoading();
            }
        });
    }

    /**
     * Fetches the payment QR code for orderSn and needs orderDetail to be set; refreshOrderDetail
     * is the only caller. showFailMsg false and an empty onError keep failures silent, and the
     * image is shown only when code_url is non-empty.
     */
    private void loadPayQrCode() {
        BaseReq baseReq = new BaseReq();
        baseReq.targetUrl = ApiUrls.GET_PAYMENT_URL;
        baseReq.showFailMsg = false;
        baseReq.addParam("order_sn", orderDetail.orderSn);
        HttpHelper.getInstance().postAsync(context, baseReq, new ResponseCallback<OrderWXPayCodeRes>() {

            @Override
            public void onSuccess(OrderWXPayCodeRes orderWXPayRes) {
                if (orderWXPayRes == null) {
                    return;
                }
                if (!TextUtils.isEmpty(orderWXPayRes.code_url)) {
                    payBarcodeImage.setVisibility(View.VISIBLE);
                    ImageLoaderManager.newRequest(context).load(orderWXPayRes.code_url)
                            .into(payBarcodeImage);
                }
            }

            @Override
            public void onError(int errorCode, Object error) {

            }
        });
    }

    /**
     * Requests WeChat payment parameters for orderSn and passes them to PayActivity.start as a
     * string map. Before that, the appId and this activity are stored in static fields of
     * WXPayEntryBaseActivity so the payment result comes back to onPayResult. A missing result
     * returns without starting payment.
     */
    private void requestWxPay() {
        showState(errorState);
        BaseReq baseReq = new BaseReq();
        baseReq.targetUrl = ApiUrls.PAYMENT_ORDER_URL;
        baseReq.addParam("order_sn", orderDetail.orderSn);
        HttpHelper.getInstance().postAsync(context, baseReq, new ResponseCallback<OrderWXPayRes>() {

            @Override
            public void onSuccess(OrderWXPayRes orderWXPayRes) {
                hideLoading();
                if (orderWXPayRes == null || orderWXPayRes.result == null) {
                    return;
                }
                OrderWXPayRes.WXPayInfo payInfo = orderWXPayRes.result;
                HashMap<String, String> uuMap = new HashMap<>();
                uuMap.put("appid", payInfo.appid);
                uuMap.put("noncestr", payInfo.noncestr);
                uuMap.put("Package", payInfo.Package);
                uuMap.put("timestamp", payInfo.timestamp);
                uuMap.put("prepayid", payInfo.prepayid);
                uuMap.put("parterid", payInfo.partnerid);
                uuMap.put("sign", payInfo.sign);
                WXPayEntryBaseActivity.appId = payInfo.appid;
                WXPayEntryBaseActivity.callback = MyOrderDetailAct.this;
                PayActivity.start(context, uuMap);
            }

            @Override
            public void onError(int errorCode, Object error) {
                hideLoading();
            }
        });
    }

    /**
     * 加载作业时筛选的的作业列表
     */
    private void loadChooseGoodsList() {
        // Lists every goods that can be chosen for the order's faultType.
        if (orderDetail == null) {
            return;
        }
        showState(errorState);
        OrderCommitOrderStateReq getGoodsReq = new OrderCommitOrderStateReq();
        getGoodsReq.addParam("elec_bxlx", orderDetail.faultType);
        getGoodsReq.targetUrl = ApiUrls.GET_PRODUCTS_URL;
        getGoodsReq.showFailMsg = false;
        HttpHelper.getInstance().postAsync(context, getGoodsReq, new ResponseCallback<AllGoodsRes>() {
            @Override
            public void onSuccess(AllGoodsRes allGoodsRes) {
                hideLoading();
                if (null == allGoodsRes || allGoodsRes.data == null) {
                    return;
                }
                // Builds one flat list. For each of goods_service, goods_biaoji and goods_product
                // that has goods, it adds a title GoodBean (isTitle, goods_id "-1") and then that
                // group's goods.
                ArrayList<GoodBean> allGoodsList = new ArrayList<>();

                if (allGoodsRes.data.goods_service != null && ListUtils.size(allGoodsRes.data.goods_service.goods) > 0) {
                    GoodBean categoryBean = new GoodBean();
                    categoryBean.goods_id = "-1";
                    categoryBean.goods_name = allGoodsRes.data.goods_service.cat_name;
                    categoryBean.isTitle = true;
                    allGoodsList.add(categoryBean);
                    allGoodsList.addAll(allGoodsRes.data.goods_service.goods);
                }
                if (allGoodsRes.data.goods_biaoji != null && ListUtils.size(allGoodsRes.data.goods_biaoji.goods) > 0) {
                    GoodBean categoryBean = new GoodBean();
                    categoryBean.goods_name = allGoodsRes.data.goods_biaoji.cat_name;
                    categoryBean.goods_id = "-1";
                    categoryBean.isTitle = true;
                    allGoodsList.add(categoryBean);
                    allGoodsList.addAll(allGoodsRes.data.goods_biaoji.goods);
                }

                if (allGoodsRes.data.goods_product != null && ListUtils.size(allGoodsRes.data.goods_product.goods) > 0) {
                    GoodBean categoryBean = new GoodBean();
                    categoryBean.goods_name = allGoodsRes.data.goods_product.cat_name;
                    categoryBean.goods_id = "-1";
                    categoryBean.isTitle = true;
                    allGoodsList.add(categoryBean);
                    allGoodsList.addAll(allGoodsRes.data.goods_product.goods);
                }

                // Copies each order goods' quantity onto the first catalog entry with the same
                // goods_id and records it in goodsMap. For example, an order holding goods "12" ×
                // 2 shows that catalog row at 2. Fee rows ("-1") are skipped, which also keeps
                // them from matching the title rows that share that id.
                int orderGoodsSize = ListUtils.size(orderDetail.goods);
                int allGoodsSize = ListUtils.size(allGoodsList);
                if (orderGoodsSize > 0) {
                    goodsMap = new HashMap<>();
                    for (int i = 0; i < orderGoodsSize; i++) {
                        GoodBean orderGoods = orderDetail.goods.get(i);
                        if (!TextUtils.equals(orderGoods.goods_id, "-1")) {
                            goodsMap.put(orderGoods.goods_id, orderGoods);
                            for (int j = 0; j < allGoodsSize; j++) {
                                if (TextUtils.equals(orderGoods.goods_id, allGoodsList.get(j).goods_id)) {
                                    allGoodsList.get(j).num = orderGoods.num;
                                    break;
                                }
                            }
                        }
                    }
                }

                // The first catalog entry named 上门服务费 is set to 1 each time the panel opens, after
                // the quantities are copied above.
                for (GoodBean goodBean : allGoodsList) {
                    if (TextUtils.equals(goodBean.goods_name, "上门服务费")) {
                        goodBean.num = 1;
                        break;
                    }
                }
                // Existing fees become editable rows tagged with their ids before the panel is
                // shown.
                if (ListUtils.size(orderDetail.fees) > 0) {
                    for (CustomGoodsBean fee : orderDetail.fees) {
                        addCustomGoodsRow(fee);
                    }
                }
                chooseGoodsLayout.setVisibility(View.VISIBLE);
                chooseGoodsAdapter.setNewData(allGoodsList);
                // The total is computed after setNewData so it reads the new list together with
                // the restored fee rows.
                chooseGoodsPriceText.setText(formatChooseGoodsTotal());
            }

            @Override
            public void onError(int errorCode, Object error) {
                hideLoading();
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Clicks that ClickUtils.isFastClick(2000) flags are dropped. This covers every view
        // handled here, including those that open dialogs or send requests.
        if (ClickUtils.isFastClick(2000)) {
            return;
        }
        int id = v.getId();
        // Picking a time here and confirming a time at operaStatus 2 both end in submitBookDate
        // with the chosen calendar.
        if (id == R.id.tv_get_service_time) {
            // 选择服务时间
            DatePickerDialog dateDialog = DatePickerDialog.newInstance(DateUtils.formatMillis(serviceCalendar.getTimeInMillis(),
                    "yyyy年MM月dd日  HH:mm"), new DatePickerDialog.DateSelectListener() {
                @Override
                public void onDateSelected(Calendar calendar) {
                    MyOrderDetailAct.this.serviceCalendar = calendar;
                    String serviceDateStr = DateUtils.formatDate(calendar.getTime(), "yyyy-MM-dd HH:mm");
                    submitBookDate(serviceDateStr);
                }
            });
            dateDialog.showDialog(getSupportFragmentManager(), "choose_date");
            return;
        } else if (id == R.id.tv_order_electrician_opera) {
            if (orderDetail == null) {
                return;
            }
            // Only steps 3 and 4 fill baseTipStr; steps 5 and 7 open the goods panel and then
            // return at the empty-tip check without a dialog.
            String baseTipStr = "";
            final OrderCommitOrderStateReq stateChangeReq = new OrderCommitOrderStateReq();
            stateChangeReq.addParam("order_id", orderId);
            if (orderDetail.operaStatus == 2) {
                // 时间为确认
                DatePickerDialog dateDialog = DatePickerDialog.newInstance(DateUtils.formatMillis(serviceCalendar.getTimeInMillis(),
                        "yyyy年MM月dd日  HH:mm"), new DatePickerDialog.DateSelectListener() {
                    @Override
                    public void onDateSelected(Calendar calendar) {
                        MyOrderDetailAct.this.serviceCalendar = calendar;
                        String serviceDateStr = DateUtils.formatDate(calendar.getTime(), "yyyy-MM-dd HH:mm");
                        submitBookDate(serviceDateStr);
                    }
                });
                dateDialog.showDialog(getSupportFragmentManager(), "choose_date");
                return;
            }
            if (orderDetail.operaStatus == 3) {
                // 出发
                stateChangeReq.targetUrl = ApiUrls.ORDER_START_URL;
                baseTipStr = getString(R.string.start_go_c_tip);
                // needLocation makes commitOperaState stop with a toast when no valid location is
                // available, so departing and arriving are always sent with coordinates.
                stateChangeReq.needLocation = true;
            } else if (orderDetail.operaStatus == 4) {
                // 到达
                stateChangeReq.targetUrl = ApiUrls.GOTOED_URL;
                baseTipStr = getString(R.string.start_gotoed_c_tip);
                stateChangeReq.needLocation = true;
            } else if (orderDetail.operaStatus == 5) {
                // 费用选择
                loadChooseGoodsList();
            } else if (orderDetail.operaStatus == 7) {
                // 修改费用
                loadChooseGoodsList();
            }
            if (TextUtils.isEmpty(baseTipStr)) {
                return;
            }
            final TowButtonDialog towButtonDialog = TowButtonDialog.newInstance("",
                    baseTipStr);
            towButtonDialog.setListener(new DialogButtonListener() {
                @Override
                public void onButtonClick(DialogFragment dialog, int button) {
                    // Only button 2 leads to commitOperaState.
                    if (button == 2) {
                        commitOperaState(stateChangeReq);
                    }
                }
            });
            towButtonDialog.showDialog(getSupportFragmentManager(), "opera_dialog");
            return;
        } else if (id == R.id.tv_order_opart_finish) {
            String finishTipStr = "";
            final OrderCommitOrderStateReq stateChangeReq = new OrderCommitOrderStateReq();
            stateChangeReq.addParam("order_id", orderId);
            // The second button acts only at status 5, and only when goods exist, to start work,
            // and at status 7 to confirm completion; other states leave finishTipStr empty and
            // return.
            if (orderDetail.operaStatus == 5) {
                // 开始作业
                if (ListUtils.size(orderDetail.goods) == 0) {
                    // 费用选择
                    return;
                }
                finishTipStr = getString(R.string.start_work_tip);
                stateChangeReq.targetUrl = ApiUrls.BEGIN_URL;
            } else if (orderDetail.operaStatus == 7) {
                finishTipStr = getString(R.string.end_work_tip);
                stateChangeReq.targetUrl = ApiUrls.TO_SUCCESS_URL;
            }
            if (TextUtils.isEmpty(finishTipStr)) {
                return;
            }
            final TowButtonDialog towButtonDialog = TowButtonDialog.newInstance("",
                    finishTipStr);
            towButtonDialog.setListener(new DialogButtonListener() {
                @Override
                public void onButtonClick(DialogFragment dialog, int button) {
                    if (button == 2) {
                        commitOperaState(stateChangeReq);
                    }
                }
            });
            towButtonDialog.showDialog(getSupportFragmentManager(), "opera_dialog");
            return;
        } else if (id == R.id.tv_customer_mobile) {
            if (orderDetail == null) {
                return;
            }
            if (TextUtils.isEmpty(orderDetail.customerMobile)) {
                return;
            }
            IntentUtils.callPhone(context, orderDetail.customerMobile);
            return;
        } else if (id == R.id.tv_customer_addr) {
            // Opens RideRouteCalculateActivity with a fresh location as the start and the order's
            // lat/lng as the end; a missing order or an invalid location does nothing. The new
            // location also refreshes lastLocation.
            LocationCache.getInstance().requestLocation(new LocationFetcher.LocationCallback() {
                @Override
                public void onLocationResult(AMapLocation location) {
                    if (orderDetail == null) {
                        return;
                    }
                    if (context == null) {
                        return;
                    }
                    if (LocationFetcher.isInvalid(location)) {
                        return;
                    }
                    MyOrderDetailAct.this.lastLocation = location;
                    Intent intent = new Intent(context, RideRouteCalculateActivity.class);
                    intent.putExtra("end_navilatlng", new NaviLatLng(NumberUtils.parseDouble(orderDetail.getLat())
                            , NumberUtils.parseDouble(orderDetail.getLng())));
                    intent.putExtra("start_navilatlng", new NaviLatLng(location.getLatitude(), location.getLongitude()));
                    context.startActivity(intent);
                }
            });
            return;
        } else if (id == R.id.tv_choose_goods) {
            submitGoods();
        } else if (id == R.id.tv_choose_goods_go_back || id == R.id.v_specs_content) {
            chooseGoodsLayout.setVisibility(View.GONE);
            clearCustomGoods();
        } else if (id == R.id.tv_go_pay) {
            requestWxPay();
        } else {
            super.onClick(v);
        }
        return;
    }

    /**
     * 提交作业状态修改
     *
     * @param stateChangeReq 状态改变的网络请求
     */
    private void commitOperaState(final OrderCommitOrderStateReq stateChangeReq) {
        // Each step change first asks for a location. Coordinates are added whenever it is valid,
        // but only requests with needLocation fail without one.
        if (null == stateChangeReq) {
            return;
        }
        showState(errorState);
        LocationCache.getInstance().requestLocation(new LocationFetcher.LocationCallback() {
            @Override
            public void onLocationResult(AMapLocation location) {
                if (stateChangeReq.needLocation && LocationFetcher.isInvalid(location)) {
                    ToastUtil.showToastRes(R.string.location_fail_tip);
                    hideLoading();
                    return;
                }
                if (!LocationFetcher.isInvalid(location)) {
                    // Coordinates are sent as strings built from the doubles.
                    stateChangeReq.addParam("latitude", "" + location.getLatitude());
                    stateChangeReq.addParam("longitude", "" + location.getLongitude());
                }
                HttpHelper.getInstance().postAsync(context, stateChangeReq, new ResponseCallback<BaseResult>() {
                    @Override
                    public void onSuccess(BaseResult baseResult) throws Exception {
                        hideLoading();
                        if (baseResult == null) {
                            return;
                        }
                        ToastUtil.showToast(baseResult.msg);
                        // After status 7 the server decides the next state, so the order is
                        // reloaded. Other steps advance locally: below 5 by one (3 to 4, 4 to 5)
                        // and 5 to 7.
                        if (orderDetail.operaStatus == 7) {
                            loadOrderDetail(false);
                            return;
                        }
                        if (orderDetail.operaStatus < 5) {
                            orderDetail.operaStatus = orderDetail.operaStatus + 1;
                        } else if (orderDetail.operaStatus == 5) {
                            orderDetail.operaStatus = 7;
                        }
                        // Reaching 4 starts location reporting for the order and reaching 5 stops
                        // it, matching the re-registration in refreshOrderDetail.
                        if (orderDetail.operaStatus == 4) {
                            // 已出发,添加实时位置
                            LocationReporter.getInstance().addPendingOrder(orderDetail.orderId);
                        } else if (orderDetail.operaStatus == 5) {
                            LocationReporter.getInstance().removePendingOrder(orderDetail.orderId);
                        }
                        refreshOperaButton();
                        orderStateText.setText(AppConfigManager.getInstance()
                                .getStatusText(context, 1, orderDetail.operaStatus));
                    }

                    @Override
                    public void onError(int errorCode, Object error) {
                        hideLoading();
                    }
                });
            }
        });


    }

    /**
     * 选择服务项目完成
     */
    private void submitGoods() {
        String elecKhhStr = elecKhhEdit.getText().toString();
        // elec_khh must be entered before anything is collected or sent.
        if (TextUtils.isEmpty(elecKhhStr)) {
            ToastUtil.showToastRes(R.string.elec_khh_hint);
            return;
        }
        // 新选择的产品
        HashMap<String, Integer> orderGoods = new HashMap<>();
        // 订单中已有的产品,按rec_id提交
        HashMap<String, Integer> serviceGoods = new HashMap<>();
        boolean checkGoods = false;
        ArrayList<GoodBean> serviceTotals = new ArrayList<>();
        // Goods already in the order (found in goodsMap) go into serviceGoods keyed by rec_id even
        // at 0, so a lowered or removed quantity reaches the server. Other goods go into
        // orderGoods keyed by goods_id only when num > 0. For example, order goods "12" (rec_id
        // "r1") set to 0 plus new goods "15" set to 3 send oldnums {"r1":0} and nums {"15":3}.
        for (GoodBean goodBean : chooseGoodsAdapter.getData()) {
            String goodsId = goodBean.goods_id;
            if (goodBean.num > 0) {
                serviceTotals.add(goodBean);
            }
            if (goodsMap != null && goodsMap.containsKey(goodsId)) {
                serviceGoods.put(goodsMap.get(goodsId).rec_id, goodBean.num);
                checkGoods = true;
                continue;
            }
            if (goodBean.num > 0) {
                orderGoods.put(goodBean.goods_id, goodBean.num);
                checkGoods = true;
            }
        }
        // Existing fees need a title and money. Fully blank new rows (no title, money or type) are
        // skipped. A partly filled new row or an incomplete existing fee stops the whole submit
        // with a toast.
        int customGoodsSize = customGoodsContainer.getChildCount();
        ArrayList<CustomGoodsBean> customFees = new ArrayList<>();
        ArrayList<CustomGoodsLocalBean> localFees = new ArrayList<>();
        for (int i = 0; i < customGoodsSize; i++) {
            CustomGoodsLocalBean feeBean = readCustomGoodsRow(customGoodsContainer.getChildAt(i));
            if (feeBean instanceof CustomGoodsBean) {
                if (!TextUtils.isEmpty(feeBean.title) && !TextUtils.isEmpty(feeBean.money)) {
                    customFees.add((CustomGoodsBean) feeBean);
                } else {
                    ToastUtil.showToast("请完善自定义费用信息");
                    return;
                }
            } else {
                if (TextUtils.isEmpty(feeBean.title) && TextUtils.isEmpty(feeBean.money) && feeBean.type_id == -1) {
                    continue;
                }
                if (!TextUtils.isEmpty(feeBean.title) && !TextUtils.isEmpty(feeBean.money) && feeBean.type_id != -1) {
                    localFees.add(feeBean);
                } else {
                    ToastUtil.showToast("请完善自定义费用信息");
                    return;
                }
            }
        }
        // checkGoods is already true when any order goods is present in the list, even at 0, so
        // this tip only appears when nothing at all would be sent.
        if (!checkGoods && ListUtils.size(customFees) == 0 && ListUtils.size(localFees) == 0) {
            ToastUtil.showToastRes(R.string.submit_goods_tip);
            return;
        }
        showState(errorState);
        OrderCommitGoodsReq commitGoodsReq = new OrderCommitGoodsReq();
        commitGoodsReq.addParam("order_id", orderId);
        commitGoodsReq.addParam("elec_khh", elecKhhStr);
        // Empty maps and lists are left out of the request; each filled one is sent as JSON.
        if (!orderGoods.isEmpty()) {
            commitGoodsReq.addParam("nums", GsonHelper.getInstance().toJson(orderGoods));
        }
        if (!serviceGoods.isEmpty()) {
            commitGoodsReq.addParam("oldnums", GsonHelper.getInstance().toJson(serviceGoods));
        }
        if (ListUtils.size(localFees) > 0) {
            commitGoodsReq.addParam("fees", GsonHelper.getInstance().toJson(localFees));
        }
        if (ListUtils.size(customFees) > 0) {
            commitGoodsReq.addParam("oldfees", GsonHelper.getInstance().toJson(customFees));
        }
        commitGoodsReq.targetUrl = ApiUrls.SERVICE_GOODS_URL;
        HttpHelper.getInstance().postAsync(context, commitGoodsReq, new ResponseCallback<BaseResult>() {
            @Override
            public void onSuccess(BaseResult baseResult) throws Exception {
                hideLoading();
                if (baseResult == null) {
                    return;
                }
                // On success the panel closes and its rows are cleared; the reload then rebuilds
                // goods and fees from the server.
                chooseGoodsLayout.setVisibility(View.GONE);
                clearCustomGoods();
                ToastUtil.showToast(baseResult.msg);
                loadOrderDetail(false);
            }

            @Override
            public void onError(int errorCode, Object error) {
                hideLoading();
            }
        });
    }

    /**
     * Sends book_date in the yyyy-MM-dd HH:mm pattern that initServiceTime parses.
     */
    private void submitBookDate(final String serviceDateStr) {
        showState(errorState);
        OrderCommitDataReq commitDataReq = new OrderCommitDataReq();
        commitDataReq.addParam("order_id", orderId)
                .addParam("book_date", serviceDateStr);
        commitDataReq.targetUrl = ApiUrls.SERVICE_TIME_URL;
        HttpHelper.getInstance().postAsync(context, commitDataReq, new ResponseCallback<BaseResult>() {
            @Override
            public void onSuccess(BaseResult baseResult) throws Exception {
                hideLoading();
                if (baseResult == null) {
                    return;
                }
                ToastUtil.showToast(baseResult.msg);
                // The booked time, and status 3 when booking from status 2, are applied locally
                // instead of reloading the order.
                orderDetail.serviceTime = serviceDateStr;
                if (orderDetail.operaStatus == 2) {
                    orderDetail.operaStatus = 3;
                }
                getServiceTimeText.setVisibility(View.GONE);
                orderServiceTimeText.setVisibility(View.VISIBLE);
                orderServiceTimeText.setText(serviceDateStr);
                orderStateText.setText(AppConfigManager.getInstance()
                        .getStatusText(context, 1, orderDetail.operaStatus));
                refreshOperaButton();
            }

            @Override
            public void onError(int errorCode, Object error) {
                hideLoading();
            }
        });
    }

    /**
     * 定位回调
     */
    @Override
    public void onLocationResult(AMapLocation location) {
        // Location results can arrive after the screen is gone; a null context stops all further
        // work here.
        if (context == null) {
            return;
        }
        // An invalid fix is ignored here. A new request comes only from the retry in planRoute.
        if (!LocationFetcher.isInvalid(location)) {
            lastLocation = location;
            planRoute();
        }
    }

    /**
     * 规划路径
     */
    public void planRoute() {
        // Each call centres the camera on the order at zoom 17 and adds a destination marker, even
        // when it then only asks for a location again.
        if (orderDetail == null) {
            return;
        }
        // 地图上显示目的地
        mapView.getMap().moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(NumberUtils.parseDouble(orderDetail.getLat())
                , NumberUtils.parseDouble(orderDetail.getLng())), 17));
        mapView.getMap().addMarker(new MarkerOptions().position(new LatLng(NumberUtils.parseDouble(orderDetail.getLat())
                , NumberUtils.parseDouble(orderDetail.getLng()))));
        // No location yet: another request is made within the locateRetryCount budget, and its
        // result comes back through onLocationResult, which calls planRoute again.
        if (lastLocation == null) {
            // 定位失败
            if (locateRetryCount < 0) {
                return;
            }
            LocationCache.getInstance().requestLocation(this);
            locateRetryCount--;
            return;
        }
        // 路径规划
        LatLonPoint fromLatLonPoint = new LatLonPoint(lastLocation.getLatitude(), lastLocation.getLongitude());
        LatLonPoint toLatLonPoint = new LatLonPoint(NumberUtils.parseDouble(orderDetail.getLat())
                , NumberUtils.parseDouble(orderDetail.getLng()));

        RouteSearch.FromAndTo fromAndTo = new RouteSearch.FromAndTo(
                fromLatLonPoint, toLatLonPoint);
        // Driving query with mode 2 and no waypoints or avoided areas; the result arrives
        // asynchronously in onDriveRouteSearched.
        RouteSearch.DriveRouteQuery query = new RouteSearch.DriveRouteQuery(fromAndTo,
                2, null, null, "");
        try {
            routeSearch.calculateDriveRouteAsyn(query);
        } catch (Exception e) {
            // Search failures are only printed, and the map keeps the destination marker.
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
        // The static payment callback set in requestWxPay is cleared so payment results no longer
        // reach this destroyed screen.
        WXPayEntryBaseActivity.callback = null;
    }


    /**
     * planRoute only issues driving queries, so bus and walk results are not handled.
     */
    @Override
    public void onBusRouteSearched(BusRouteResult busRouteResult, int i) {

    }

    @Override
    public void onDriveRouteSearched(DriveRouteResult driveRouteResult, int code) {
        // 1000 is the AMap success code; other codes leave the map with only the destination
        // marker.
        if (code == 1000) {
            if (driveRouteResult != null && ListUtils.size(driveRouteResult.getPaths()) > 0) {
                DrivePath drivePath = driveRouteResult.getPaths().get(0);
                if (drivePath == null) {
                    return;
                }
                // Clearing the map removes the destination marker added in planRoute before the route
                // overlay is drawn. Only the first returned path is used.
                mapView.getMap().clear();
                DriveRouteOverlay drivingRouteOverlay = new DriveRouteOverlay(
                        context, mapView.getMap(), drivePath,
                        driveRouteResult.getStartPos(),
                        driveRouteResult.getTargetPos(), null);
                // The overlay's own markers are hidden and a single-colour line is drawn;
                // zoomToFit then frames the whole route, replacing the zoom-17 camera set in
                // planRoute.
                drivingRouteOverlay.setMarkersVisible(false);
                drivingRouteOverlay.setColorfulLine(false);
                drivingRouteOverlay.clear();
                drivingRouteOverlay.addToMap();
                drivingRouteOverlay.zoomToFit();
            }
        }
    }

    @Override
    public void onWalkRouteSearched(WalkRouteResult walkRouteResult, int i) {

    }

    @Override
    public void onRideRouteSearched(RideRouteResult rideRouteResult, int code) {
        if (code == 1000) {
            if (rideRouteResult != null && rideRouteResult.getPaths() != null && rideRouteResult.getPaths().size() > 0) {
                RidePath ridePath = rideRouteResult.getPaths().get(0);
                // Handles ride results the same way as driving results.
                mapView.getMap().clear();// 清理地图上的所有覆盖物
                RideRouteOverlay rideRouteOverlay = new RideRouteOverlay(
                        this, mapView.getMap(), ridePath,
                        rideRouteResult.getStartPos(),
                        rideRouteResult.getTargetPos());
                rideRouteOverlay.clear();
                rideRouteOverlay.addToMap();
                rideRouteOverlay.zoomToFit();
            }
        }
    }

    @Override
    public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
        int id = view.getId();
        GoodBean goodBean = chooseGoodsAdapter.getItem(position);
        if (goodBean == null) {
            return;
        }
        if (id == R.id.iv_reduce) {
            if (goodBean.num == 0) {
                return;
            }
            goodBean.num--;
        } else if (id == R.id.iv_add) {
            goodBean.num++;
        }
        chooseGoodsAdapter.notifyItemChanged(position);
        chooseGoodsPriceText.setText(formatChooseGoodsTotal());
    }

    /**
     * 计算订单价格
     */
    private String formatOrderTotal() {
        // Sums parseDouble(shop_price) × num over the order goods, including the fee pseudo rows,
        // and shows "0.00" when there are none. For example, "19.9" × 3 gives 59.7, which is then
        // passed to formatMoney.
        if (null == orderDetail || ListUtils.size(orderDetail.goods) == 0) {
            return context.getResources().getString(R.string.s_cash_format, "0.00");
        }
        double totalDouble = 0;
        for (GoodBean goodBean : orderDetail.goods) {
            totalDouble += (NumberUtils.parseDouble(goodBean.shop_price) * goodBean.num);
        }
        return context.getResources().getString(R.string.s_cash_format, NumberUtils.formatMoney("" + totalDouble));
    }

    /**
     * 计算作业中费用总数
     */
    private String formatChooseGoodsTotal() {
        // Adds the adapter goods with num > 0 to the money of every fee row, whatever its type and
        // whether or not it is complete. For example, goods "50" × 2 and a fee row of "30" give
        // 130.
        if (null == chooseGoodsAdapter || ListUtils.size(chooseGoodsAdapter.getData()) == 0) {
            return context.getResources().getString(R.string.s_cash_format, "0.00");
        }
        double totalDouble = 0;
        for (GoodBean goodBean : chooseGoodsAdapter.getData()) {
            if (goodBean.num > 0) {
                totalDouble += (NumberUtils.parseDouble(goodBean.shop_price) * goodBean.num);
            }
        }
        int customFeeSize = customGoodsContainer.getChildCount();
        for (int i = 0; i < customFeeSize; i++) {
            CustomGoodsLocalBean feeBean = readCustomGoodsRow(customGoodsContainer.getChildAt(i));
            totalDouble += NumberUtils.parseDouble(feeBean.money);
        }
        return context.getResources().getString(R.string.s_cash_format, NumberUtils.formatMoney("" + totalDouble));
    }

    @Override
    public void onPayResult(boolean isPaySuccess) {
        // Only a successful payment reloads; the refreshed orderStatus then decides whether the
        // paid layout is shown.
        if (isPaySuccess) {
            loadOrderDetail(false);
        }
    }
}
