/*
 * Walks a 保电 order, type 50, through its detail screen: the survey form with type, note, payment
 * way, goods and photos, then starting and finishing, and finally the paid state after reopening.
 * Each step is submitted through pressAndConfirm, and its success is read from the bottom button's
 * new label or the order state, then checked again in the order stored by the fake server. The
 * other two tests cover the refusals: a survey with no photos opens no confirm dialog, a survey
 * that is not passed ends the order, and a failed photo upload stops before the survey is sent.
 */
package com.lc.electrician.myorder.baodian;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.lc.electrician.AppTestBase;
import com.lc.electrician.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** 保电 orders (type 50) from the 订单 tab: survey, start, finish, payment. */
public class BaoDianOrderTest extends AppTestBase {

    /**
     * Logs in, opens the type-50 order, and waits for its number to show, which means the detail
     * request has been answered and bound.
     */
    private MyOrderBaoDianDetailAct open(String orderId) {
        MyOrderBaoDianDetailAct act = openMyOrder(logIn(), "50", orderId, MyOrderBaoDianDetailAct.class);
        idleUntil(() -> text(act, R.id.tv_order_sn).contains(orderId));
        return act;
    }

    private static int goods(MyOrderBaoDianDetailAct act) {
        RecyclerView list = act.findViewById(R.id.rv_choose_service_goods);
        // Gives 0 while the layout has no goods list, so a wait on the count also holds across
        // screens without one.
        return list == null ? 0 : list.getAdapter().getItemCount();
    }

    /** Taps + {@code times} times on row {@code position} of the goods list. */
    private static void add(MyOrderBaoDianDetailAct act, int position, int times) {
        // The row is looked up again before every tap, because each tap rebinds the list and may
        // hand the row a different holder.
        for (int k = 0; k < times; k++) row(act.findViewById(R.id.rv_choose_service_goods), position).findViewById(R.id.iv_add).performClick();
    }

    private void pickSurveyPhotos(MyOrderBaoDianDetailAct act, int... sizes) {
        RecyclerView pics = act.findViewById(R.id.rv_survey_pic);
        // The last thumbnail is the add-photo cell; tapping it opens the picker, and pickPhotos
        // then supplies one file per given size.
        row(pics, pics.getAdapter().getItemCount() - 1).findViewById(R.id.iv_pic_thumb).performClick();
        pickPhotos(act, sizes);
    }

    @Test
    public void surveyStartFinishThenPaid() {
        MyOrderBaoDianDetailAct act = open("5002");
        // Four goods show once the first type's catalogue has loaded; choosing another type swaps
        // in that type's list and fee label.
        idleUntil(() -> goods(act) == 4); // 临时保电, the first type, is chosen
        row(act.findViewById(R.id.rv_baodian_type), 1).performClick(); // 活动保电
        assertEquals("活动保电费用", text(act, R.id.tv_baodi_feiyong_tip));
        assertEquals(3, goods(act));
        ((EditText) act.findViewById(R.id.et_survey_note)).setText("场地可接入临时电源");
        row(act.findViewById(R.id.rv_order_pay_type), 1).performClick(); // 线上支付
        add(act, 0, 2); // 保电人员 300.00/小时
        add(act, 2, 1); // 方案编制 1000.00/次
        // Two hours at 300.00 plus one plan at 1000.00 gives 1600.00, shown with a grouping comma.
        assertEquals("1,600.00", text(act, R.id.et_total_money));
        pickSurveyPhotos(act, 8, 12);
        pressAndConfirm(act, R.id.tv_order_electrician_opera);
        idleUntil(() -> text(act, R.id.tv_order_electrician_opera).equals("开始保电"));

        JsonObject o = server.order("5002");
        // The server gets the chosen rows' codes, "2" for the second type and "2" for the second
        // payment way, rather than their labels.
        assertEquals("2", o.get("baodian_type").getAsString());
        assertEquals("1600.00", o.get("total_amount").getAsString());
        assertEquals("2", o.get("pay_code").getAsString());
        assertEquals(2, o.getAsJsonArray("baodian_kancan_pics").size());
        // The stored photo URL must be one the fake server actually received as an upload, not a
        // local path.
        assertTrue(server.uploads().contains(o.getAsJsonArray("baodian_kancan_pics").get(0).getAsString()));
        assertEquals("重要活动保电", text(act, R.id.tv_baodi_type));
        assertEquals("场地可接入临时电源", text(act, R.id.tv_survey_note));
        assertEquals("线上支付", text(act, R.id.tv_survey_type));

        pressAndConfirm(act, R.id.tv_order_electrician_opera);
        idleUntil(() -> text(act, R.id.tv_order_electrician_opera).equals("确认完成"));
        // Finishing offers a shorter list of two goods, added on top of what the survey already
        // put on the order.
        idleUntil(() -> goods(act) == 2);
        add(act, 1, 1); // 应急照明 100.00/小时, next to the 2 h of 保电人员 already on the order
        // 1600.00 plus one hour at 100.00 gives 1700.00.
        assertEquals("1,700.00", text(act, R.id.et_total_money));
        pressAndConfirm(act, R.id.tv_order_electrician_opera);
        idleUntil(() -> act.findViewById(R.id.ll_order_opera_bottom).getVisibility() == View.GONE);
        assertEquals("1700.00", server.order("5002").get("total_amount").getAsString());
        assertFalse(server.order("5002").has("pics2")); // the survey photos are not sent again
        assertEquals("待支付", text(act, R.id.tv_order_state));
        assertEquals("¥1,700.00", text(act, R.id.tv_order_total_money));

        server.markPaid("5002");
        // Relaunching with the same intent fetches the order again, so the paid state comes from
        // the server and not from the old screen.
        MyOrderBaoDianDetailAct again = launch(act.getIntent());
        idleUntil(() -> text(again, R.id.tv_order_state).equals("已支付"));
        assertEquals(View.GONE, again.findViewById(R.id.ll_order_opera_bottom).getVisibility());
    }

    @Test
    public void surveyWantsPhotosAndNotPassedEndsTheOrder() {
        MyOrderBaoDianDetailAct act = open("5002");
        ((EditText) act.findViewById(R.id.et_survey_note)).setText("现场无接入条件");
        press(act.findViewById(R.id.tv_order_electrician_opera));
        assertEquals("请上传勘察照片", ShadowToast.getTextOfLatestToast());
        // Missing photos stop the press before the confirm dialog is even shown.
        assertNull(act.getSupportFragmentManager().findFragmentByTag("opera_dialog"));

        pickSurveyPhotos(act, 8);
        row(act.findViewById(R.id.rv_survey_result), 1).performClick(); // 不通过
        pressAndConfirm(act, R.id.tv_order_electrician_opera);
        idleUntil(() -> text(act, R.id.tv_order_state).equals("勘察未通过"));
        JsonObject o = server.order("5002");
        // A survey that is not passed sets the order to status 3 and keeps the note, but stores no
        // type text.
        assertEquals(3, o.get("order_status").getAsInt());
        assertEquals("现场无接入条件", o.get("baodian_kancan_note").getAsString());
        assertFalse(o.has("baodian_type_txt"));
        assertEquals(View.GONE, act.findViewById(R.id.ll_order_opera_bottom).getVisibility());
    }

    @Test
    public void failedPhotoUploadClosesTheLoadingDialog() {
        MyOrderBaoDianDetailAct act = open("5002");
        idleUntil(() -> goods(act) == 4);
        ((EditText) act.findViewById(R.id.et_survey_note)).setText("现场具备接入条件");
        add(act, 0, 1);
        pickSurveyPhotos(act, 0); // an empty file: the server refuses it
        // An array so the callback, which runs later, can record what it saw.
        boolean[] loadingShown = {false};
        // Registered before the press so the attach of the short-lived loading dialog cannot be
        // missed.
        act.getSupportFragmentManager().registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
            @Override
            public void onFragmentAttached(FragmentManager fm, Fragment f, Context context) {
                loadingShown[0] |= "loading".equals(f.getTag());
            }
        }, false);
        pressAndConfirm(act, R.id.tv_order_electrician_opera);
        // The loading dialog must both have appeared and be gone again after the refused upload,
        // or the screen would stay blocked.
        idleUntil(() -> server.calls().contains("user/upload_pic") && loadingShown[0]
                && act.getSupportFragmentManager().findFragmentByTag("loading") == null);
        // Nothing was stored, the survey was never sent, and the order's step stays at 2.
        assertTrue(server.uploads().isEmpty());
        assertFalse(server.calls().contains("baodian/confirm_kanca"));
        assertEquals(2, server.order("5002").get("opera_status").getAsInt());
    }
}
