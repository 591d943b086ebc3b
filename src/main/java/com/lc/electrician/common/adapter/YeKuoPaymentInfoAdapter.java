/*
 * Binds each payment record to a row showing its time and amount strings as given and loading its
 * receipt image from pics at 400x320.
 */
package com.lc.electrician.common.adapter;

import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.lc.baselib.imageloaderwrapper.ImageLoaderManager;
import com.lc.electrician.R;
import com.lc.electrician.common.bean.OrderYeKuoDetailRes;

import java.util.List;

public class YeKuoPaymentInfoAdapter extends BaseQuickAdapter<OrderYeKuoDetailRes.PaymentInfo, BaseViewHolder> {

    public YeKuoPaymentInfoAdapter(@Nullable List<OrderYeKuoDetailRes.PaymentInfo> data) {
        super(R.layout.item_ye_kuo_payment_info, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, OrderYeKuoDetailRes.PaymentInfo item) {
        helper.setText(R.id.tv_payment_time, item.create_time);
        helper.setText(R.id.tv_payment_amount, item.money);
        ImageLoaderManager.newRequest(mContext).size(400, 320)
                .load(item.pics)
                .into((ImageView) helper.getView(R.id.iv_payment_receipt));
    }
}
