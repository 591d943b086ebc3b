/*
 * Holds the full addresses of the server endpoints as public string constants, each made by
 * joining one base address with a relative path. Nothing here sends requests; callers hand these
 * strings to the network layer. The paths are grouped by their second segment: auth and user
 * endpoints, a grab/order set, then one group per order kind (baodian, charge, checks, Yearorder,
 * OrderMeter, Yekuo). Each order-kind group has both an orders list path and a get_detail path,
 * plus paths for its own steps.
 */
package com.lc.electrician;

import com.lc.electrician.common.config.AppConfig;

/**
 * Has no instance state; every member is a static constant.
 */
public class ApiUrls {

    /**
     * Copied from AppConfig.baseUrl once, when this class is first initialized, and every constant
     * below is concatenated at that same moment, so any setup of AppConfig.baseUrl has to happen
     * before ApiUrls is first touched. The paths below have no leading slash, so the base must end
     * with one: a base of "X/" gives "X/elecworker/auth/login" for LOGIN_URL, while "X" would give
     * "Xelecworker/auth/login".
     */
    public static final String BASE_URL = AppConfig.baseUrl;

    /**
     * 用户注册协议
     */
    public final static String AUTH_AGREEMENT_URL = BASE_URL + "elecworker/auth/get_page?doc_code=appxieyi";
    /**
     * 隐私政策
     */
    public final static String PRIVACY_URL = BASE_URL + "elecworker/auth/get_page?doc_code=privacy";
    /**
     * The auth paths are spread through the file: this one and SEND_SMS_URL here, LOGIN_URL and
     * LOGIN_SMS_URL just below, and FORGET_URL further down among the user paths; all of them
     * share the elecworker/auth/ prefix.
     */
    public final static String AUTH_UPGRADE_URL = BASE_URL + "elecworker/auth/upgrade";
    public final static String SEND_SMS_URL = BASE_URL + "elecworker/auth/send_sms";
    /**
     * 密码登录
     */
    public final static String LOGIN_URL = BASE_URL + "elecworker/auth/login";
    /**
     * Although it is declared between the two login paths, this one uses elecworker/user/, not
     * elecworker/auth/.
     */
    public final static String GET_MY_URL = BASE_URL + "elecworker/user/get_my";
    /**
     * 短信登录
     */
    public final static String LOGIN_SMS_URL = BASE_URL + "elecworker/auth/login_sms";

    public final static String USER_INDEX_URL = BASE_URL + "elecworker/user/index";
    public final static String SET_PUSH_ID_URL = BASE_URL + "elecworker/user/set_push_id";

    /**
     * 首页-抢单
     */
    public final static String GRABS_V2_URL = BASE_URL + "elecworker/order/grabsV2";

    /**
     * 抢单
     */
    public final static String GRAB_URL = BASE_URL + "elecworker/order/grab";

    /**
     * 抢单详情
     */
    public final static String GRAB_DETAIL_URL = BASE_URL + "elecworker/order/grabdetail";

    /**
     * 首页-我的订单
     */
    public final static String USER_ORDERS_URL = BASE_URL + "elecworker/user/orders";

    /**
     * ORDER_DETAIL_URL and ORDER_START_URL use the user prefix, while GRAB_DETAIL_URL above uses
     * elecworker/order/; the two detail paths are separate endpoints.
     */
    public final static String ORDER_DETAIL_URL = BASE_URL + "elecworker/user/orderdetail";

    /**
     * 上门时间预约
     */
    public final static String SERVICE_TIME_URL = BASE_URL + "elecworker/user/servicetime";

    public final static String ORDER_START_URL = BASE_URL + "elecworker/user/order_start";

    /**
     * 已上门
     */
    public final static String GOTOED_URL = BASE_URL + "elecworker/user/gotoed";

    /**
     * 开始施工
     */
    public final static String BEGIN_URL = BASE_URL + "elecworker/user/begin";

    /**
     * 完工
     */
    public final static String TO_SUCCESS_URL = BASE_URL + "elecworker/user/to_success";

    /**
     * Every path from here to GET_CFG_URL uses elecworker/user/, except FORGET_URL.
     */
    public final static String SERVICE_GOODS_URL = BASE_URL + "elecworker/user/servicegoods";

    public final static String GET_PRODUCTS_URL = BASE_URL + "elecworker/user/get_products";
    public final static String UPLOAD_LNGLAT_URL = BASE_URL + "elecworker/user/upload_lnglat";
    public final static String MY_GOODS_URL = BASE_URL + "elecworker/user/mygoods";
    public final static String UPLOAD_PIC_URL = BASE_URL + "elecworker/user/upload_pic";
    public final static String GET_WORKER_TYPES_URL = BASE_URL + "elecworker/user/get_worker_types";
    public final static String APPLY_URL = BASE_URL + "elecworker/user/apply";
    /**
     * The only auth path in this run of user paths; it shares elecworker/auth/ with the login
     * paths.
     */
    public final static String FORGET_URL = BASE_URL + "elecworker/auth/forget";
    public final static String GET_CFG_URL = BASE_URL + "elecworker/user/get_cfg";

    /**
     * GET_PAYMENT_URL and PAYMENT_ORDER_URL use the user prefix, while the charge, checks and
     * Yekuo groups each have their own upload_payment path, so none of these can stand in for
     * another.
     */
    public final static String GET_PAYMENT_URL = BASE_URL + "elecworker/user/get_payment";

    /**
     * 提交付款凭证
     */
    public final static String PAYMENT_ORDER_URL = BASE_URL + "elecworker/user/payment_order";

    /**
     * 包点订单列表
     */
    public final static String BAODIAN_ORDERS_URL = BASE_URL + "elecworker/baodian/orders";
    /**
     * 包点订单详情
     */
    public final static String BAODIAN_DETAIL_URL = BASE_URL + "elecworker/baodian/get_detail";
    /**
     * 获取公用选项
     */
    public final static String BAODIAN_CONFIG_URL = BASE_URL + "elecworker/baodian/get_config";
    /**
     * The baodian, charge and checks groups each have a get_goods path; pick the constant whose
     * prefix matches the kind of order being handled.
     */
    public final static String BAODIAN_GOODS_URL = BASE_URL + "elecworker/baodian/get_goods";
    /**
     * 包点提交勘察
     */
    public final static String BAODIAN_CONFIRM_KANCA_URL = BASE_URL + "elecworker/baodian/confirm_kanca";
    /**
     * 包点确认到场 to_start
     */
    public final static String BAODIAN_TO_START_URL = BASE_URL + "elecworker/baodian/to_start";
    /**
     * 包点完工 to_end
     */
    public final static String BAODIAN_TO_END_URL = BASE_URL + "elecworker/baodian/to_end";

    /**
     * 充电桩订单列表
     */
    public final static String CHARGE_ORDERS_URL = BASE_URL + "elecworker/charge/orders";
    /**
     * 充电桩订单详情
     */
    public final static String CHARGE_DETAIL_URL = BASE_URL + "elecworker/charge/get_detail";
    /**
     * 提交勘察
     */
    public final static String CHARGE_CONFIRM_KANCA_URL = BASE_URL + "elecworker/charge/confirm_kanca";
    /**
     * 获取充电桩商品选项
     */
    public final static String CHARGE_GOODS_URL = BASE_URL + "elecworker/charge/get_goods";
    /**
     * 确认签订合同
     */
    public final static String CHARGE_CONFIRM_HTQD_URL = BASE_URL + "elecworker/charge/confirm_htqd";
    /**
     * 提交付款凭证
     */
    public final static String CHARGE_UPLOAD_PAYMENT_URL = BASE_URL + "elecworker/charge/upload_payment";
    /**
     * 确认施工
     */
    public final static String CHARGE_BEGIN_WORK_URL = BASE_URL + "elecworker/charge/begin_work";
    /**
     * 施工完成确认 success_work
     */
    public final static String CHARGE_SUCCESS_WORK_URL = BASE_URL + "elecworker/charge/success_work";
    /**
     * check_work appears only in the charge group, and the checks group that follows ends at
     * success_work. The checks group and the Yearorder group after it have the same descriptions
     * on their list and detail paths but point at different segments (checks vs Yearorder), so
     * choose by the path, not by the description.
     */
    public final static String CHARGE_CHECK_WORK_URL = BASE_URL + "elecworker/charge/check_work";

    /**
     * 年检订单详情
     */
    public final static String CHECKS_DETAIL_URL = BASE_URL + "elecworker/checks/get_detail";

    /**
     * 年检订单列表
     */
    public final static String CHECKS_ORDERS_URL = BASE_URL + "elecworker/checks/orders";

    /**
     * 提交勘察
     */
    public final static String CHECKS_CONFIRM_KANCA_URL = BASE_URL + "elecworker/checks/confirm_kanca";

    /**
     * 我要撤单
     */
    public final static String CHECKS_TO_CANCEL_URL = BASE_URL + "elecworker/checks/to_cancel";

    /**
     * 选择年检商品
     */
    public final static String CHECKS_GOODS_URL = BASE_URL + "elecworker/checks/get_goods";

    /**
     * 年检商品确认
     */
    public final static String CHECKS_CONFIRM_ADD_URL = BASE_URL + "elecworker/checks/confirm_add";
    /**
     * 提交付款凭证
     */
    public final static String CHECKS_UPLOAD_PAYMENT_URL = BASE_URL + "elecworker/checks/upload_payment";
    /**
     * 确认施工
     */
    public final static String CHECKS_BEGIN_WORK_URL = BASE_URL + "elecworker/checks/begin_work";
    /**
     * 施工完成确认 success_work
     */
    public final static String CHECKS_SUCCESS_WORK_URL = BASE_URL + "elecworker/checks/success_work";


    /**
     * 年检订单列表
     */
    public final static String YEAR_ORDERS_URL = BASE_URL + "elecworker/Yearorder/orders";
    /**
     * 年检订单详情
     */
    public final static String YEAR_DETAIL_URL = BASE_URL + "elecworker/Yearorder/get_detail";
    /**
     * 提交勘察
     */
    public final static String YEAR_CONFIRM_KANCA_URL = BASE_URL + "elecworker/Yearorder/confirm_kanca";
    /**
     * 确认缴费
     */
    public final static String YEAR_CONFIRM_PAYMENT_URL = BASE_URL + "elecworker/Yearorder/confirm_payment";
    /**
     * 确认申报 confirm_report
     */
    public final static String YEAR_CONFIRM_REPORT_URL = BASE_URL + "elecworker/Yearorder/confirm_report";


    /**
     * 电表租赁订单列表
     */
    public final static String METER_ORDERS_URL = BASE_URL + "elecworker/OrderMeter/orders";
    /**
     * 电表租赁订单详情
     */
    public final static String METER_DETAIL_URL = BASE_URL + "elecworker/OrderMeter/get_detail";
    /**
     * 提交勘察
     */
    public final static String METER_CONFIRM_KANCA_URL = BASE_URL + "elecworker/OrderMeter/confirm_kanca";
    /**
     * 开始租赁
     */
    public final static String METER_BEGIN_RENT_URL = BASE_URL + "elecworker/OrderMeter/begin_rent";
    /**
     * 租赁结束 rent_end
     */
    public final static String METER_RENT_END_URL = BASE_URL + "elecworker/OrderMeter/rent_end";
    /**
     * OrderMeter, like Yearorder and Yekuo, is written with capital letters; if the server matches
     * paths case-sensitively, these segments must stay exactly as written.
     */
    public final static String METER_GET_METERS_URL = BASE_URL + "elecworker/OrderMeter/get_meters";

    /**
     * The Yekuo list and detail paths follow the same orders/get_detail pair used by every
     * order-kind group above.
     */
    public final static String YEKUO_ORDERS_URL = BASE_URL + "elecworker/Yekuo/orders";
    public final static String YEKUO_DETAIL_URL = BASE_URL + "elecworker/Yekuo/get_detail";
    /**
     * 电工勘察 post_kanca
     */
    public final static String YEKUO_POST_KANCA_URL = BASE_URL + "elecworker/Yekuo/post_kanca";
    /**
     * 提交勘察 confirm_kanca
     */
    public final static String YEKUO_CONFIRM_KANCA_URL = BASE_URL + "elecworker/Yekuo/confirm_kanca";
    /**
     * The Yekuo group has the most step paths of any group. Each constant name is the group prefix
     * plus the path segment in upper case, so upload_gdfa becomes YEKUO_UPLOAD_GDFA_URL.
     */
    public final static String YEKUO_UPLOAD_GDFA_URL = BASE_URL + "elecworker/Yekuo/upload_gdfa";
    public final static String YEKUO_SET_SJRY_URL = BASE_URL + "elecworker/Yekuo/set_sjry";
    public final static String YEKUO_POST_SJT_URL = BASE_URL + "elecworker/Yekuo/post_sjt";
    public final static String YEKUO_CONFIRM_SJFA_URL = BASE_URL + "elecworker/Yekuo/confirm_sjfa";
    /**
     * 确认签订合同 confirm_htqd
     */
    public final static String YEKUO_CONFIRM_HTQD_URL = BASE_URL + "elecworker/Yekuo/confirm_htqd";
    /**
     * 提交付款凭证 upload_payment
     */
    public final static String YEKUO_UPLOAD_PAYMENT_URL = BASE_URL + "elecworker/Yekuo/upload_payment";
    /**
     * Yekuo mixes set_, post_ and confirm_ segments; the full path string, not the name prefix, is
     * what has to match the server route.
     */
    public final static String YEKUO_SET_FZR_URL = BASE_URL + "elecworker/Yekuo/set_fzr";
    public final static String YEKUO_CONFIRM_ZZSS_URL = BASE_URL + "elecworker/Yekuo/confirm_zzss";
    public final static String YEKUO_POST_CLZB_URL = BASE_URL + "elecworker/Yekuo/post_clzb";
    public final static String YEKUO_ORDER_BEGIN_URL = BASE_URL + "elecworker/Yekuo/order_begin";
    public final static String YEKUO_CONFIRM_ZJYS_URL = BASE_URL + "elecworker/Yekuo/confirm_zjys";
    public final static String YEKUO_CONFIRM_JGYS_URL = BASE_URL + "elecworker/Yekuo/confirm_jgys";
    public final static String YEKUO_POST_SDFA_URL = BASE_URL + "elecworker/Yekuo/post_sdfa";

    /**
     * Closes the Yekuo group; order_success is a different segment from to_success
     * (TO_SUCCESS_URL) and from the success_work paths of the charge and checks groups.
     */
    public final static String YEKUO_ORDER_SUCCESS_URL = BASE_URL + "elecworker/Yekuo/order_success";
}
