/*
 * Builds the read-only stages of an installation order's detail page by inflating one view per
 * stage and appending it to a parent LinearLayout. Each public add method first calls the method
 * of the stage before it. A single call to addAcceptanceSection therefore lays out survey,
 * contract, transfer voucher, start of work, completion and acceptance in that top-to-bottom
 * order, while calling a middle method lays out only that stage and the ones before it. A stage is
 * skipped when its own picture list has size zero, but that does not stop later stages from being
 * drawn. Picture lists for every stage come from buildPicItems, keyed by a type code from 0 to 5.
 */
package com.lc.electrician.myorder.install;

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
import com.lc.electrician.common.bean.OrderInstallDetailRes;
import com.lc.electrician.common.bean.TitleAndPicRvBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 添加合同，转账凭证章节 视图
 */
public class InstallDetailSections {

    /**
     * 添加验收环节，完成施工
     */
    public void addAcceptanceSection(Context context, OrderInstallDetailRes.Detail detail, LinearLayout parent) {
        // Earlier stages must be appended before this one, which is why the chained call comes
        // before any view of this stage is added to parent.
        addCompletedSection(context, detail, parent);
        // No acceptance pictures means no acceptance block; the stages above it are already in
        // place and stay there.
        if (ListUtils.size(detail.pic_jg) == 0) {
            return;
        }
        // The same picture layout serves acceptance, completion and start of work; only the title
        // and the type code passed to buildPicItems differ (5, 4 and 3).
        View sectionView = View.inflate(context, R.layout.view_ele_install_work_pic, null);
        parent.addView(sectionView);
        TextView titleTv = sectionView.findViewById(R.id.tv_work_title);
        titleTv.setText("竣工验收");
        RecyclerView picRv = sectionView.findViewById(R.id.rv_pic);
        picRv.setItemAnimator(null);
        picRv.setLayoutManager(new LinearLayoutManager(context));
        picRv.setAdapter(new TitleAndPicAdapter(buildPicItems(5, detail)));
    }

    /**
     * 添加完成施工章节
     */
    public void addCompletedSection(Context context, OrderInstallDetailRes.Detail detail, LinearLayout parent) {
        // Completion sits after start of work, so start of work and everything before it are
        // appended first.
        addStartSection(context, detail, parent);
        if (ListUtils.size(detail.pic_sgwc) == 0) {
            return;
        }
        View sectionView = View.inflate(context, R.layout.view_ele_install_work_pic, null);
        parent.addView(sectionView);
        TextView titleTv = sectionView.findViewById(R.id.tv_work_title);
        titleTv.setText("完成施工");
        RecyclerView picRv = sectionView.findViewById(R.id.rv_pic);
        picRv.setItemAnimator(null);
        picRv.setLayoutManager(new LinearLayoutManager(context));
        picRv.setAdapter(new TitleAndPicAdapter(buildPicItems(4, detail)));

    }

    /**
     * 开始施工 章节
     */
    public void addStartSection(Context context, OrderInstallDetailRes.Detail detail, LinearLayout parent) {
        // Start of work follows the transfer voucher stage in the chain.
        addTransferSection(context, detail, parent);
        if (ListUtils.size(detail.pic_sg) == 0) {
            return;
        }
        View sectionView = View.inflate(context, R.layout.view_ele_install_work_pic, null);
        parent.addView(sectionView);
        TextView titleTv = sectionView.findViewById(R.id.tv_work_title);
        titleTv.setText("开始施工");
        RecyclerView picRv = sectionView.findViewById(R.id.rv_pic);
        picRv.setItemAnimator(null);
        picRv.setLayoutManager(new LinearLayoutManager(context));
        picRv.setAdapter(new TitleAndPicAdapter(buildPicItems(3, detail)));
    }

    /**
     * 添加转账凭证章节: 转账凭证的照片，备注
     */
    public void addTransferSection(Context context, OrderInstallDetailRes.Detail detail, LinearLayout parent) {
        // The transfer voucher uses its own layout because it carries a note row as well as
        // pictures.
        addContractSection(context, detail, parent);
        if (ListUtils.size(detail.transfer_pic) == 0) {
            return;
        }
        View sectionView = View.inflate(context, R.layout.view_ele_install_transfer_pic, null);
        parent.addView(sectionView);
        TextView titleTv = sectionView.findViewById(R.id.tv_work_title);
        titleTv.setText("转账凭证");
        // Only transfer_state 3 reveals the note row and fills it with transfer_note; for any
        // other state the row keeps the visibility the layout gives it. The same value 3 also
        // changes the picture title in buildPicItems.
        if (detail.transfer_state == 3) {
            View noteLayout = sectionView.findViewById(R.id.rl_transfer_note);
            noteLayout.setVisibility(View.VISIBLE);
            TextView reasonTv = sectionView.findViewById(R.id.tv_transfer_note);
            reasonTv.setText(detail.transfer_note);
        }
        RecyclerView picRv = sectionView.findViewById(R.id.rv_pic);
        picRv.setItemAnimator(null);
        picRv.setLayoutManager(new LinearLayoutManager(context));
        picRv.setAdapter(new TitleAndPicAdapter(buildPicItems(2, detail)));
    }

    /**
     * 添加合同章节,包括服务物品
     */
    public void addContractSection(Context context, OrderInstallDetailRes.Detail detail,
                                   LinearLayout parent) {
        // The contract stage follows the survey, which has no predecessor and ends the chain.
        addSurveySection(context, detail, parent);
        // The whole contract block, goods table included, depends only on pic_hetong; goods alone
        // do not make it appear.
        if (ListUtils.size(detail.pic_hetong) == 0) {
            return;
        }
        View sectionView = View.inflate(context, R.layout.view_ele_install_goods, null);
        parent.addView(sectionView);
        RecyclerView goodsRv = sectionView.findViewById(R.id.rv_service_goods);
        GoodsAdapter goodsAdapter = new GoodsAdapter();
        goodsRv.setAdapter(goodsAdapter);
        goodsRv.setNestedScrollingEnabled(false);
        goodsRv.setAnimation(null);
        goodsRv.setLayoutManager(new LinearLayoutManager(context));
        goodsAdapter.setEnableLoadMore(false);

        // Header and footer rows reuse the goods item layout, so the column labels and the total
        // line up with the goods rows.
        View goodsHeaderView = View.inflate(context, R.layout.item_good_finish_view, null);
        TextView nameTv = goodsHeaderView.findViewById(R.id.tv_good_name);
        TextView numTv = goodsHeaderView.findViewById(R.id.tv_good_num);
        TextView priceTv = goodsHeaderView.findViewById(R.id.tv_good_price);
        nameTv.setText("名称");
        numTv.setText("数量");
        priceTv.setText("费用");
        goodsAdapter.addHeaderView(goodsHeaderView);
        View footerView = View.inflate(context, R.layout.item_good_finish_view, null);
        TextView footerNameTv = footerView.findViewById(R.id.tv_good_name);
        TextView footerPriceTv = footerView.findViewById(R.id.tv_good_price);
        footerNameTv.setText("合计");
        View lineView = footerView.findViewById(R.id.v_goods_line);
        // The footer hides the item divider that ordinary rows show.
        lineView.setVisibility(View.GONE);
        goodsAdapter.addFooterView(footerView);
        goodsAdapter.setNewData(detail.goods);
        // The total is computed from detail.goods, the same list handed to the adapter just above.
        footerPriceTv.setText(calcGoodsTotal(context, detail));
        RecyclerView picRv = sectionView.findViewById(R.id.rv_ht_pic);
        picRv.setItemAnimator(null);
        picRv.setLayoutManager(new LinearLayoutManager(context));
        picRv.setAdapter(new TitleAndPicAdapter(buildPicItems(1, detail)));
    }

    /**
     * 计算物品总价格
     */
    private String calcGoodsTotal(Context context, OrderInstallDetailRes.Detail detail) {
        // A null detail or a goods list of size zero gives the formatted zero amount.
        if (detail == null || ListUtils.size(detail.goods) == 0) {
            return context.getResources().getString(R.string.s_cash_format, "0.00");
        }
        double total = 0;
        List<GoodBean> data = detail.goods;
        for (GoodBean good : data) {
            // Every good counts, whatever its num; for example shop_price "12.5" with num 2 plus
            // "3" with num 1 gives 28.0, which is passed as text to formatMoney and then into the
            // cash format string.
            total += NumberUtils.parseDouble(good.shop_price) * good.num;
        }
        return context.getResources().getString(R.string.s_cash_format, NumberUtils.formatMoney(total + ""));
    }

    /**
     * 添加看车章节
     */
    public void addSurveySection(Context context, OrderInstallDetailRes.Detail detail,
                                 LinearLayout parent) {
        // The survey is the first stage and is gated on the car spot pictures alone.
        if (ListUtils.size(detail.pic_car) == 0) {
            return;
        }
        View sectionView = View.inflate(context, R.layout.view_ele_install_end_survey, null);
        parent.addView(sectionView);
        TextView timeTv = sectionView.findViewById(R.id.tv_survey_time);
        TextView surveyResultTv = sectionView.findViewById(R.id.tv_survey_result);
        TextView remarkTv = sectionView.findViewById(R.id.tv_survey_note);
        timeTv.setText(detail.kancan_time);
        View installInfoLayout = sectionView.findViewById(R.id.ll_install_info);
        String remark = detail.admin_note;
        // An empty or null admin_note is shown as 无.
        remarkTv.setText(TextUtils.isEmpty(remark) ? "无" : remark);
        // check_state 1 is the only value that shows the install info and survey pictures; every
        // other value shows 未通过 and hides that block.
        if (detail.check_state == 1) {
            // 通过
            surveyResultTv.setText("通过");
            installInfoLayout.setVisibility(View.VISIBLE);
            TextView chargeTypeTv = sectionView.findViewById(R.id.tv_install_charge_type);
            // An empty dlly selects the AC label and hides the DC-only rows; any non-empty dlly
            // selects DC and fills them, appending the units shown (dbm, kW, A, m) to the raw
            // values.
            if (TextUtils.isEmpty(detail.dlly)) {
                chargeTypeTv.setText("交流");
                sectionView.findViewById(R.id.ll_charge_type_direct_info).setVisibility(View.GONE);
            } else {
                chargeTypeTv.setText("直流");
                sectionView.findViewById(R.id.ll_charge_type_direct_info).setVisibility(View.VISIBLE);
                TextView electrifyTv = sectionView.findViewById(R.id.tv_install_electrify);
                // sftd 0 reads 否; any other value reads 是.
                electrifyTv.setText(detail.sftd == 0 ? "否" : "是");
                TextView dllyTv = sectionView.findViewById(R.id.tv_install_dlly);
                dllyTv.setText(detail.dlly);
                TextView xhlyTv = sectionView.findViewById(R.id.tv_install_xhly);
                xhlyTv.setText(detail.xhly);
                TextView xhqdTv = sectionView.findViewById(R.id.tv_install_xhqd);
                xhqdTv.setText(detail.xhqd + " dbm");
                TextView ydzglTv = sectionView.findViewById(R.id.tv_install_ydzgl);
                ydzglTv.setText(detail.ydzgl + " kW");
                TextView dgljydqTv = sectionView.findViewById(R.id.tv_install_dgljydq);
                dgljydqTv.setText(detail.dgldq + " kW");
                TextView sddlqggTv = sectionView.findViewById(R.id.tv_install_sddlqgg);
                sddlqggTv.setText(detail.sddlqgg + " A");
                TextView sdjxggTv = sectionView.findViewById(R.id.tv_install_sdjxgg);
                sdjxggTv.setText(detail.sdjxgg);
                TextView zccdTv = sectionView.findViewById(R.id.tv_install_zccd);
                zccdTv.setText(detail.kccd + " m");
                TextView dlggTv = sectionView.findViewById(R.id.tv_install_dlgg);
                dlggTv.setText(detail.dlgg);
            }
            TextView installTypeTv = sectionView.findViewById(R.id.tv_install_type);
            // Install type and wiring method are filled for both AC and DC.
            installTypeTv.setText(detail.azfs);
            TextView dlpsTv = sectionView.findViewById(R.id.tv_install_dlps);
            dlpsTv.setText(detail.dlfs);
            RecyclerView picRv = sectionView.findViewById(R.id.rv_install_pic);
            picRv.setItemAnimator(null);
            picRv.setLayoutManager(new LinearLayoutManager(context));
            // Type 0 gives the five survey picture groups.
            picRv.setAdapter(new TitleAndPicAdapter(buildPicItems(0, detail)));
        } else {
            surveyResultTv.setText("未通过");
            installInfoLayout.setVisibility(View.GONE);
        }
    }

    /**
     * 为看车，合同签订，转账凭证，开始施工等添加图片
     */
    private ArrayList<TitleAndPicRvBean> buildPicItems(int type, OrderInstallDetailRes.Detail detail) {
        // Each bean's pics holds the detail's own list reference, not a copy. An unknown type code
        // returns an empty list.
        ArrayList<TitleAndPicRvBean> picItems = new ArrayList<>();
        // Type 0 always yields five beans in the fixed order car spot, power point, install
        // position, wiring, construction plan, even when some of those lists are empty.
        if (type == 0) {
            //看车
            for (int i = 0; i < 5; i++) {
                TitleAndPicRvBean bean = new TitleAndPicRvBean();
                if (i == 0) {
                    bean.title = "车位照片";
                    bean.pics = detail.pic_car;
                } else if (i == 1) {
                    bean.title = "电源点照片";
                    bean.pics = detail.pic_dyd;
                } else if (i == 2) {
                    bean.title = "安装位置照片";
                    bean.pics = detail.pic_azwz;
                } else if (i == 3) {
                    bean.title = "走线照片";
                    bean.pics = detail.pic_zx;
                } else if (i == 4) {
                    bean.title = "施工方案照片";
                    bean.pics = detail.pic_sgfa;
                }
                picItems.add(bean);
            }
        } else if (type == 1) {
            // 合同
            TitleAndPicRvBean bean = new TitleAndPicRvBean();
            bean.title = "合同照片";
            bean.pics = detail.pic_hetong;
            picItems.add(bean);
        } else if (type == 2) {
            TitleAndPicRvBean bean = new TitleAndPicRvBean();
            // The title follows transfer_state the same way the note row does in
            // addTransferSection.
            if (detail.transfer_state == 3) {
                bean.title = "原转账凭证";
            } else {
                bean.title = "转账凭证";
            }
            bean.pics = detail.transfer_pic;
            picItems.add(bean);
        } else if (type == 3) {
            TitleAndPicRvBean bean = new TitleAndPicRvBean();
            bean.title = "开始施工";
            bean.pics = detail.pic_sg;
            picItems.add(bean);
        } else if (type == 4) {
            TitleAndPicRvBean bean = new TitleAndPicRvBean();
            bean.title = "完成照片";
            bean.pics = detail.pic_sgwc;
            picItems.add(bean);
        } else if (type == 5) {
            TitleAndPicRvBean bean = new TitleAndPicRvBean();
            bean.title = "验收照片";
            bean.pics = detail.pic_jg;
            picItems.add(bean);
        }
        return picItems;
    }

}
