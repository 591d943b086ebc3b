/*
 * Shows one grabbable order on a map and lets the worker take it. onCreate binds the map, then,
 * once the location permission request ends either way, initViews uses a GrabBean passed in under
 * "grab" or fetches one by "orderId" from the server. showOrderOnMap centres and marks the order's
 * coordinates. Once LocationCache delivers a valid location, showOrderOnMap fills the distance
 * text and starts an asynchronous drive-route search, which onDriveRouteSearched draws over the
 * map. The take button posts the order to the grab endpoint; on code 1 the matching my-order
 * detail screen opens, RESULT_OK is set and this screen finishes, while the MapView follows the
 * activity's own lifecycle callbacks.
 */
package com.lc.electrician.grab;

import android.Manifest;
import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.BusRouteResult;
import com.amap.api.services.route.DrivePath;
import com.amap.api.services.route.DriveRouteResult;
import com.amap.api.services.route.RidePath;
import com.amap.api.services.route.RideRouteResult;
import com.amap.api.services.route.RouteSearch;
import com.amap.api.services.route.WalkRouteResult;
import com.lc.baselib.permission.PermissionRequester;
import com.lc.baselib.util.ListUtils;
import com.lc.baselib.util.ActivityStarter;
import com.lc.baselib.util.NumberUtils;
import com.lc.baselib.net.HttpHelper;
import com.lc.baselib.net.ResponseCallback;
import com.lc.baselib.net.bean.BundleParamsBean;
import com.lc.electrician.R;
import com.lc.electrician.ApiUrls;
import com.lc.electrician.common.base.AppBaseAct;
import com.lc.electrician.common.bean.AppCfgRes;
import com.lc.electrician.common.bean.GrabBean;
import com.lc.electrician.common.bean.GrabDetailByIdReq;
import com.lc.electrician.common.bean.GrabDetailRes;
import com.lc.electrician.common.bean.GrabOrderReq;
import com.lc.electrician.common.bean.GrabOrderRes;
import com.lc.electrician.common.location.LocationFetcher;
import com.lc.electrician.common.location.LocationCache;
import com.lc.electrician.common.map.DriveRouteOverlay;
import com.lc.electrician.common.map.RideRouteOverlay;
import com.lc.electrician.common.geo.GeoUtils;
import com.lc.electrician.common.report.AppConfigManager;
import com.lc.electrician.common.report.ToastUtil;
import com.lc.electrician.myorder.baodian.MyOrderBaoDianDetailAct;
import com.lc.electrician.myorder.daiyunwei.MyOrderDaiYunWeiDetailAct;
import com.lc.electrician.myorder.elec.MyOrderDetailAct;
import com.lc.electrician.myorder.examination.MyOrderEleExaminationDetailAct;
import com.lc.electrician.myorder.install.MyOrderEleInstallDetailAct;
import com.lc.electrician.myorder.lease.MyOrderLeaseDetailAct;
import com.lc.electrician.myorder.yekuo.MyOrderEleYeKuoDetailAct;

public class GrabOrderDetailAct extends AppBaseAct
        implements RouteSearch.OnRouteSearchListener, LocationFetcher.LocationCallback {

    private TextView addressText, typeText, descText, getOrderButton, distanceText;
    private RelativeLayout getOrderLayout;
    private String orderId;
    /**
     * Null until a bean is passed in or loadOrderDetail succeeds; showOrderOnMap and grabOrder
     * return early while it is null.
     */
    private GrabBean grabBean;
    private MapView mapView;
    /**
     * Last valid location from onLocationResult; while null, showOrderOnMap asks for another one
     * instead of drawing distance and route.
     */
    private AMapLocation location;
    /**
     * Created in initViews with this activity as its listener, so search results come back to
     * onDriveRouteSearched.
     */
    private RouteSearch routeSearch;

    /**
     * Extra location requests allowed from showOrderOnMap while no fix is known. It is decremented after
     * each request and stops once below zero, so a start of 5 allows up to six requests.
     */
    private int locateRetries = 5;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleResWithBack(R.string.s_i_grab, true);

        mapView = findViewById(R.id.mapview);
        // Without params there is neither a bean nor an id to show, so the screen closes before
        // the map is used; mapView is already bound for onDestroy.
        if (paramsBean == null) {
            finish();
            return;
        }
        // The saved state goes to the map view here, and onResume, onPause, onSaveInstanceState
        // and onDestroy below pass their calls on to it.
        mapView.onCreate(savedInstanceState);
        mapView.getMap().getUiSettings().setZoomControlsEnabled(false);
        // Views are bound whether the permission is granted or denied. Without a location the
        // order is still shown, but showOrderOnMap draws no distance or route.
        PermissionRequester.getInstance().attach(this)
                .requestPermissions(new PermissionRequester.PermissionResultCallback() {
                    @Override
                    public void onGranted() {
                        initViews(savedInstanceState);
                    }

                    @Override
                    public void onDenied() {
                        initViews(savedInstanceState);
                    }
                }, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);

    }
    /**
     * Runs from the permission callback, so views are looked up only after permission handling
     * ends; paramsBean was already checked for null in onCreate.
     */
    private void initViews(Bundle savedInstanceState) {
        getOrderLayout = findViewById(R.id.rl_get_order);
        addressText = findViewById(R.id.tv_order_addr);
        typeText = findViewById(R.id.tv_order_type);
        descText = findViewById(R.id.tv_order_desc);
        distanceText = findViewById(R.id.tv_order_Distance);
        getOrderButton = findViewById(R.id.tv_get_order);
        getOrderButton.setOnClickListener(this);
        // The route search must exist before showOrderOnMap, which can run a few lines below when a bean
        // was passed in.
        routeSearch = new RouteSearch(this);
        routeSearch.setRouteSearchListener(this);
        // A bean under "grab" wins; only without one is "orderId" read and the order fetched from
        // the server.
        grabBean = paramsBean.getObjectParam("grab", GrabBean.class);
        if (grabBean == null){
            orderId = paramsBean.getStrParam("orderId");
            loadOrderDetail();
        }else {
            // A passed-in bean shows the take bar at once, while the fetched path shows it only
            // after a successful response.
            getOrderLayout.setVisibility(View.VISIBLE);
            showOrderOnMap();
            bindOrderInfo();
        }
        // Requested in both branches. onLocationResult calls showOrderOnMap, which does nothing until
        // grabBean is set.
        LocationCache.getInstance().requestLocation(this);
    }
    @Override
    public int getLayoutId() {
        return R.layout.act_grab_order_detail;
    }

    @Override
    public boolean hasTitleBar() {
        return true;
    }


    /**
     * Posts order_id to the detail endpoint and, on a response with data, stores the bean and
     * draws it; callbacks can arrive after initViews has already requested a location.
     */
    private void loadOrderDetail() {
        showState(errorState);
        GrabDetailByIdReq req = new GrabDetailByIdReq();
        req.addParam("order_id", orderId);
        req.targetUrl = ApiUrls.GRAB_DETAIL_URL;
        HttpHelper.getInstance().postAsync(context, req, new ResponseCallback<GrabDetailRes>() {
            @Override
            public void onSuccess(GrabDetailRes res) throws Exception {
                hideLoading();
                // A null response or null data hides the take bar and leaves grabBean null, so the
                // map gets no marker and grabOrder does nothing.
                if(res == null || res.data == null) {
                    ToastUtil.showToastRes(R.string.get_orderdetail_fail);
                    getOrderLayout.setVisibility(View.GONE);
                    return;
                }
                getOrderLayout.setVisibility(View.VISIBLE);
                grabBean = res.data;
                // grabBean must be assigned before showOrderOnMap and bindOrderInfo, since both read it.
                showOrderOnMap();
                bindOrderInfo();

            }

            @Override
            public void onError(int errorType, Object object) {
                // On error grabBean also stays null, so the screen shows no order and the take
                // button returns at once.
                hideLoading();
            }
        });
    }

    /**
     * Fills the address, then picks type and description texts by type_id: 50 and 53 take the type
     * from AppConfigManager's status text, 99 fills the type asynchronously and leaves the
     * description untouched, 52 clears the description, and any other id shows faultDesc and
     * faultType.
     */
    private void bindOrderInfo() {
        addressText.setText(grabBean.address);
        if (grabBean.type_id == 50 || grabBean.type_id == 53) {
            if(grabBean.type_id == 50) {
                descText.setText(grabBean.getBaoDianType());
            } else {
                descText.setText(grabBean.faultType);
            }
            typeText.setText(AppConfigManager.getInstance().getStatusText(context,0, grabBean.type_id));
        } else if(grabBean.type_id == 99) {
            bindDaiYunWeiType(typeText, grabBean);
        }else if(grabBean.type_id == 52) {
            descText.setText("");
            typeText.setText(grabBean.getYeKuoType());
        }else {
            descText.setText(grabBean.faultDesc);
            typeText.setText(grabBean.faultType);
        }
        // For an order the bean reports as not grabbable, the button's text changes and its
        // listener is removed, so tapping it never reaches grabOrder.
        if (!grabBean.isGrabOrder()){
            getOrderButton.setText(R.string.s_i_no_grab);
            getOrderButton.setOnClickListener(null);
        }

    }

    /**
     * Writes nothing until the config callback returns, then sets power, a space and the years
     * entry looked up with the parsed years value; for example years "2" gives power + " " +
     * years.get(2).
     */
    private void bindDaiYunWeiType(final TextView textView, final GrabBean grabBean) {
        AppConfigManager.getInstance().getDaiYunWei(new AppConfigManager.DaiYunWeiCallback() {

            @Override
            public void onDaiYunWei(AppCfgRes.DaiYunWeiCfg daiYunWeiCfg) {
                // A missing config or years table leaves the type text as it was.
                if(daiYunWeiCfg == null || daiYunWeiCfg.years == null) {
                    return;
                }
                textView.setText(grabBean.power + " " + daiYunWeiCfg.years.get(NumberUtils.parseInt(grabBean.years)));
            }

            @Override
            public void onFinish() {
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_get_order) {
            grabOrder();
        }
        super.onClick(v);
    }

    /**
     * Posts order_sn and type_id to the grab endpoint. A response other than code 1, or an error,
     * only hides loading and leaves this screen open so the worker can try again.
     */
    private void grabOrder() {
        if(grabBean == null) {
            return;
        }
        showState(errorState);
        GrabOrderReq req = new GrabOrderReq();
        req.addParam("order_sn", grabBean.order_sn);
        req.addParam("type_id", grabBean.type_id);
        req.targetUrl = ApiUrls.GRAB_URL;
        HttpHelper.getInstance().postAsync(context, req, new ResponseCallback<GrabOrderRes>() {

            @Override
            public void onSuccess(GrabOrderRes res) throws Exception {
                hideLoading();
                // Only code 1 is a grab (an order taken already answers code 0 with an empty msg).
                if(res == null || res.code != 1) {
                    return;
                }
                ToastUtil.showToast(res.msg);
                // type_id picks the detail screen: 50, 53, 54, 99, 100 and 52 each map to their
                // own activity, and any other id falls back to MyOrderDetailAct;
                // GrabOrderHomePageFrg.showGrabResult repeats this mapping.
                Class targetClass;
                if(grabBean.type_id == 50) {
                    targetClass = MyOrderBaoDianDetailAct.class;
                } else if(grabBean.type_id == 53) {
                    targetClass = MyOrderEleInstallDetailAct.class;
                } else if(grabBean.type_id == 54) {
                    targetClass = MyOrderEleExaminationDetailAct.class;
                } else if(grabBean.type_id == 99) {
                    // 代运维订单
                    targetClass = MyOrderDaiYunWeiDetailAct.class;
                } else if(grabBean.type_id == 100) {
                    targetClass = MyOrderLeaseDetailAct.class;
                } else if(grabBean.type_id == 52) {
                    targetClass = MyOrderEleYeKuoDetailAct.class;
                } else {
                    targetClass = MyOrderDetailAct.class;
                }
                BundleParamsBean bean = new BundleParamsBean();
                bean.addParam("orderId", grabBean.orderId);
                ActivityStarter.start(context, targetClass, bean);
                // RESULT_OK tells a caller that started this screen for a result that an order was
                // taken; GrabOrderHomePageFrg refreshes its list on it for request 10001.
                setResult(Activity.RESULT_OK);
                finish();
            }

            @Override
            public void onError(int errorType, Object object) {
                hideLoading();
            }
        });
    }

    /**
     * Receives the answer to each requestLocation made in initViews and showOrderOnMap.
     */
    @Override
    public void onLocationResult(AMapLocation location) {
        // Results arriving once context is null are ignored, since showOrderOnMap reads strings through
        // context.
        if(context == null) {
            return;
        }
        // An invalid fix is dropped without calling showOrderOnMap.
        if(!LocationFetcher.isInvalid(location)) {
            this.location = location;
            showOrderOnMap();
        }
    }

    /**
     * Can run up to three ways (from initViews, loadOrderDetail and each location result), and
     * every call with a bean moves the camera to the order at zoom 17 and adds one more marker.
     * The coordinates are parsed from getLat and getLng on each use.
     */
    public void showOrderOnMap() {
        if(grabBean == null) {
            return;
        }
        mapView.getMap().moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(NumberUtils.parseDouble(grabBean.getLat()), NumberUtils.parseDouble(grabBean.getLng())), 17));
        mapView.getMap().addMarker(new MarkerOptions().position(new LatLng(NumberUtils.parseDouble(grabBean.getLat()), NumberUtils.parseDouble(grabBean.getLng()))));
        // Without a location it asks LocationCache again and returns; distance and route wait
        // until onLocationResult calls back in here.
        if(location == null) {
            if(locateRetries < 0) {
                return;
            }
            LocationCache.getInstance().requestLocation(this);
            locateRetries --;
            return ;
        }
        // GeoUtils.distance returns an int, shown in kilometres with one decimal; for example 2340
        // gives 2340/1000f = 2.34, formatted as "2.3".
        final int distance = GeoUtils.distance(location.getLatitude(), location.getLongitude(), NumberUtils.parseDouble(grabBean.getLat()), NumberUtils.parseDouble(grabBean.getLng()));
        // 米 --->> 千米
        distanceText.setText(context.getString(R.string.s_distance, NumberUtils.formatFloat(distance/1000f, "0.0")));

        LatLonPoint startPoint = new LatLonPoint(location.getLatitude(), location.getLongitude());
        LatLonPoint endPoint = new LatLonPoint(NumberUtils.parseDouble(grabBean.getLat()), NumberUtils.parseDouble(grabBean.getLng()));
        RouteSearch.FromAndTo fromAndTo = new RouteSearch.FromAndTo(startPoint, endPoint);
        RouteSearch.DriveRouteQuery query = new RouteSearch.DriveRouteQuery(fromAndTo, 2, null, null, "");// 第一个参数表示路径规划的起点和终点，第二个参数表示驾车模式，第三个参数表示途经点，第四个参数表示避让区域，第五个参数表示避让道路
        // 异步路径规划驾车模式查询
        try{
            // The search answers through onDriveRouteSearched; an exception while starting it is
            // printed and the map keeps only the marker.
            routeSearch.calculateDriveRouteAsyn(query);
        }catch (Exception e){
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
    }


    /**
     * Only drive and ride results are drawn; the bus and walk callbacks do nothing.
     */
    @Override
    public void onBusRouteSearched(BusRouteResult busRouteResult, int i) {

    }

    @Override
    public void onDriveRouteSearched(DriveRouteResult driveRouteResult, int rCode) {
        // Only rCode 1000 with at least one path is drawn; any other result leaves the camera and
        // marker set by showOrderOnMap.
        if (rCode == 1000) {
            if (driveRouteResult != null && ListUtils.size(driveRouteResult.getPaths())>0){
                DrivePath drivePath = driveRouteResult.getPaths().get(0);
                if(drivePath == null) {
                    return;
                }
                // Clearing the map removes the order marker before the route is drawn, and
                // zoomToFit then replaces the zoom-17 camera with a view fitting the whole route.
                mapView.getMap().clear();
                DriveRouteOverlay drivingRouteOverlay = new DriveRouteOverlay(context, mapView.getMap(), drivePath, driveRouteResult.getStartPos(),driveRouteResult.getTargetPos(), null);
                drivingRouteOverlay.setMarkersVisible(false);//不显示起点终点图标
                drivingRouteOverlay.setColorfulLine(false);//不绿色路线
                drivingRouteOverlay.clear();
                drivingRouteOverlay.addToMap();
                drivingRouteOverlay.zoomToFit();
            }
        }
    }

    /**
     * Draws the first ride path the same way as the drive handler, but keeps the overlay's default
     * marker and line settings.
     */
    @Override
    public void onRideRouteSearched(RideRouteResult rideRouteResult, int rCode) {
        if (rCode == 1000) {
            if (rideRouteResult != null && rideRouteResult.getPaths() != null) {
                if (rideRouteResult.getPaths().size() > 0) {
                    RidePath ridePath =rideRouteResult.getPaths().get(0);
                    mapView.getMap().clear();
                    RideRouteOverlay rideRouteOverlay = new RideRouteOverlay(this, mapView.getMap(), ridePath,
                            rideRouteResult.getStartPos(),
                            rideRouteResult.getTargetPos());
                    rideRouteOverlay.clear();
                    rideRouteOverlay.addToMap();
                    rideRouteOverlay.zoomToFit();

                }
            }
        }
    }

    @Override
    public void onWalkRouteSearched(WalkRouteResult walkRouteResult, int errorCode) {

    }

}
