/*
 * Appends an examination order's read-only detail to a LinearLayout, one inflated view per stage.
 * The stages are survey, goods, payment, service start and service end. Each public add* method
 * first calls the method for the stage before it, so a single call appends every earlier stage in
 * order and then its own. A stage whose data list is empty is skipped, but the stages before it
 * have already been added. buildPicItems turns an integer type into titled picture groups for
 * TitleAndPicAdapter.
 */
package com.lc.electrician.myorder.examination;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lc.baselib.util.ListUtils;
import com.lc.baselib.util.NumberUtils;
import com.lc.electrician.R;
import com.lc.electrician.common.adapter.GoodsAdapter;
import com.lc.electrician.common.adapter.TitleAndPicAdapter;
import com.lc.electrician.common.bean.GoodBean;
import com.lc.electrician.common.bean.OrderEleExaminationDetailRes;
import com.lc.electrician.common.bean.TitleAndPicRvBean;

import java.util.ArrayList;

public class ExaminationDetailViewBuilder {

    /**
     * The deepest entry point: one call yields all five stages. Use only one add* method per
     * container, because each one re-adds the earlier stages and calling two would show them
     * twice.
     */
    public void addServiceEndSection(Context context, OrderEleExaminationDetailRes.Detail orderDetail, LinearLayout container) {
        addServiceStartSection(context, orderDetail, container);
        // Only pics2 decides whether this stage appears; the service report group built from
        // baogao is added next to it without its own size check.
        if (ListUtils.size(orderDetail.pics2) == 0) {
            return;
        }

        View sectionView = View.inflate(context, R.layout.view_ele_install_work_pic, null);
        container.addView(sectionView);
        TextView tvTitle = (TextView) sectionView.findViewById(R.id.tv_work_title);
        tvTitle.setText("服务结束");

        RecyclerView picList = (RecyclerView) sectionView.findViewById(R.id.rv_pic);
        picList.setItemAnimator(null);
        picList.setLayoutManager(new LinearLayoutManager(context));
        // Type 4 is the one type that yields two groups, construction photos from pics2 and the
        // service report from baogao, shown in a single list.
        ArrayList<TitleAndPicRvBean> items = buildPicItems(4, orderDetail);
        TitleAndPicAdapter picAdapter = new TitleAndPicAdapter(items);
        picList.setAdapter(picAdapter);
    }
    /**
     * Adds survey, goods and payment through addPaymentSection, then the on-site photos from pics1
     * when that list is non-empty.
     */
    public void addServiceStartSection(Context context, OrderEleExaminationDetailRes.Detail orderDetail, LinearLayout container) {
        addPaymentSection(context, orderDetail, container);
        if (ListUtils.size(orderDetail.pics1) == 0) {
            return;
        }
        View sectionView = View.inflate(context, R.layout.view_ele_install_work_pic, null);
        container.addView(sectionView);
        TextView tvTitle = (TextView) sectionView.findViewById(R.id.tv_work_title);
        tvTitle.setText("服务开始");

        RecyclerView picList = (RecyclerView) sectionView.findViewById(R.id.rv_pic);
        picList.setItemAnimator(null);
        picList.setLayoutManager(new LinearLayoutManager(context));
        ArrayList<TitleAndPicRvBean> items = buildPicItems(3, orderDetail);
        TitleAndPicAdapter picAdapter = new TitleAndPicAdapter(items);
        picList.setAdapter(picAdapter);
    }
    /**
     * Adds survey and goods through addGoodsSection, then the payment proof pictures from
     * transfer_pic when present.
     */
    public void addPaymentSection(Context context, OrderEleExaminationDetailRes.Detail orderDetail, LinearLayout container) {
        addGoodsSection(context, orderDetail, container);
        if (ListUtils.size(orderDetail.transfer_pic) == 0) {
            return;
        }
        View sectionView = View.inflate(context, R.layout.view_ele_install_transfer_pic, null);
        container.addView(sectionView);
        if (orderDetail.transfer_state == 3) {
            // 该位置显示提示信息
            View tipView = sectionView.findViewById(R.id.rl_transfer_note);
            // The note row is revealed only when transfer_state equals 3, and buildPicItems uses
            // the alternate group title on the same check, so both tests must change together.
            tipView.setVisibility(View.VISIBLE);
            TextView tvNote = (TextView) sectionView.findViewById(R.id.tv_transfer_note);
            tvNote.setText(orderDetail.transfer_note);
        }
        TextView tvTitle = (TextView) sectionView.findViewById(R.id.tv_work_title);
        tvTitle.setText("确认支付");

        RecyclerView picList = (RecyclerView) sectionView.findViewById(R.id.rv_pic);
        picList.setItemAnimator(null);
        picList.setLayoutManager(new LinearLayoutManager(context));
        ArrayList<TitleAndPicRvBean> items = buildPicItems(2, orderDetail);
        TitleAndPicAdapter picAdapter = new TitleAndPicAdapter(items);
        picList.setAdapter(picAdapter);
    }
    /**
     * Adds the survey stage first, then this goods and amount stage.
     */
    public void addGoodsSection(Context context, OrderEleExaminationDetailRes.Detail orderDetail, LinearLayout container) {
        /** -------------变压器位置-----------------*/
        addSurveySection(context, orderDetail, container);

        // The stage is dropped only when there is no amount and no goods; an amount alone still
        // shows the section, but the goods block below is made visible only when goods exist.
        if (TextUtils.isEmpty(orderDetail.orderAmount) && ListUtils.size(orderDetail.goods) == 0) {
            return;
        }
        View sectionView = View.inflate(context, R.layout.view_ele_examination_goods, null);
        container.addView(sectionView);
        if (ListUtils.size(orderDetail.goods) > 0) {
            View goodsLL = sectionView.findViewById(R.id.ll_service_goods);
            goodsLL.setVisibility(View.VISIBLE);
            RecyclerView rv = (RecyclerView) sectionView.findViewById(R.id.rv_service_goods);
            GoodsAdapter goodsAdapter = new GoodsAdapter();
            rv.setAdapter(goodsAdapter);
            rv.setNestedScrollingEnabled(false);
            rv.setAnimation(null);
            rv.setLayoutManager(new LinearLayoutManager(context));

            goodsAdapter.setEnableLoadMore(false);
            // The header reuses the goods row layout with fixed column captions instead of goods
            // data.
            View titleView = View.inflate(context, R.layout.item_good_finish_view, null);
            TextView good_name = (TextView) titleView.findViewById(R.id.tv_good_name);
            TextView good_num = (TextView) titleView.findViewById(R.id.tv_good_num);
            TextView good_price = (TextView) titleView.findViewById(R.id.tv_good_price);
            good_name.setText("名称");
            good_num.setText("数量");
            good_price.setText("费用");
            goodsAdapter.addHeaderView(titleView);

            // The footer also reuses the row layout: only name and price are filled, and its
            // divider is hidden.
            View footView = View.inflate(context, R.layout.item_good_finish_view, null);
            TextView good_name_foot = (TextView) footView.findViewById(R.id.tv_good_name);
            TextView good_price_foot = (TextView) footView.findViewById(R.id.tv_good_price);
            good_name_foot.setText("合计");
            footView.findViewById(R.id.v_goods_line).setVisibility(View.GONE);
            goodsAdapter.addFooterView(footView);

            goodsAdapter.setNewData(orderDetail.goods);
            // The footer sum is recomputed from orderDetail.goods and is separate from
            // total_amount shown below.
            good_price_foot.setText(getGoodsTotalText(context, orderDetail));
        }

        TextView tvTotal = (TextView) sectionView.findViewById(R.id.tv_order_total_money);
        // total_amount is shown whenever the section exists, even with no goods; it is
        // concatenated into a string before formatMoney.
        tvTotal.setText(context.getResources().getString(R.string.s_cash_format, NumberUtils.formatMoney(""+orderDetail.total_amount)));
    }

    /**
     * Sums shop_price × num over all goods, e.g. prices "12.5" ×2 and "3" ×1 give 28.0, passed to
     * formatMoney as "28.0"; with no goods it returns the format filled with "0.00".
     */
    private String getGoodsTotalText(Context context, OrderEleExaminationDetailRes.Detail orderDetail) {
        if (orderDetail == null || ListUtils.size(orderDetail.goods) == 0) {
            return context.getResources().getString(R.string.s_cash_format, "0.00");
        }
        double totalPrice = 0;
        for (GoodBean bean : orderDetail.goods) {
            totalPrice += NumberUtils.parseDouble(bean.shop_price) * (double)bean.num;
        }
        return context.getResources().getString(R.string.s_cash_format, NumberUtils.formatMoney("" + totalPrice));
    }

    /**
     * The first stage, with no predecessor; it needs baodian_kancan_pics and also shows capacity
     * as text.
     */
    public void addSurveySection(Context context, OrderEleExaminationDetailRes.Detail orderDetail, LinearLayout container) {
        if (ListUtils.size(orderDetail.baodian_kancan_pics) == 0) {
            return;
        }
        View sectionView = View.inflate(context, R.layout.view_ele_examination_end_survey, null);
        container.addView(sectionView);
        TextView tvCapacity = (TextView) sectionView.findViewById(R.id.tv_survey_capacity);
        tvCapacity.setText(orderDetail.capacity);

        RecyclerView picList = (RecyclerView) sectionView.findViewById(R.id.rv_examination_pic);
        picList.setItemAnimator(null);
        picList.setLayoutManager(new LinearLayoutManager(context));
        ArrayList<TitleAndPicRvBean> items = buildPicItems(0, orderDetail);
        TitleAndPicAdapter picAdapter = new TitleAndPicAdapter(items);
        picList.setAdapter(picAdapter);
    }

    /**
     * Maps a stage type to picture groups: 0 survey, 2 payment proof, 3 on-site photos, 4
     * construction photos plus report; any other value returns an empty list.
     */
    private ArrayList<TitleAndPicRvBean> buildPicItems(int type, OrderEleExaminationDetailRes.Detail orderDetail) {
        // type 4 表示一次性显示两项数据
        ArrayList<TitleAndPicRvBean> items = new ArrayList<>();
        if (type == 0) {
            TitleAndPicRvBean bean = new TitleAndPicRvBean();
            bean.title = "变压器图片";
            bean.pics = orderDetail.baodian_kancan_pics;
            items.add(bean);
        } else if (type == 2) {
            // 支付凭证
            TitleAndPicRvBean bean = new TitleAndPicRvBean();
            if (orderDetail.transfer_state == 3) {
                bean.title = "原支付凭证";
            } else {
                bean.title = "支付凭证";
            }
            bean.pics = orderDetail.transfer_pic;
            items.add(bean);
        } else if (type == 3) {
            // 现场照片
            TitleAndPicRvBean bean = new TitleAndPicRvBean();
            bean.title = "现场照片";
            bean.pics = orderDetail.pics1;
            items.add(bean);
        }  else if (type == 4) {
            // 施工照片 + 服务报告
            TitleAndPicRvBean bean = new TitleAndPicRvBean();
            bean.title = "施工照片";
            bean.pics = orderDetail.pics2;
            items.add(bean);

            bean = new TitleAndPicRvBean();
            bean.title = "服务报告";
            bean.pics = orderDetail.baogao;
            items.add(bean);
        }
        return items;
    }



}
