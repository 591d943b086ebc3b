/*
 * Lists PDF entries with their upload time and a view button, and forwards button taps to the
 * item-child click listener.
 */
package com.lc.electrician.common.adapter;

import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.lc.baselib.util.DateUtils;
import com.lc.electrician.R;
import com.lc.electrician.common.bean.OrderDaiYunWeiDetailRes;

import java.util.List;

public class ShowPdfAdapter extends BaseQuickAdapter<OrderDaiYunWeiDetailRes.PdfInfo, BaseViewHolder> {

    public ShowPdfAdapter(@Nullable List<OrderDaiYunWeiDetailRes.PdfInfo> data) {
        super(R.layout.item_show_pdf, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, OrderDaiYunWeiDetailRes.PdfInfo item) {
        // create_time is in seconds and is multiplied by 1000L into milliseconds, so 60 becomes
        // 60000. The long multiplication keeps large second counts from overflowing an int.
        helper.setText(R.id.tv_pdf_up_date, DateUtils.formatMillis(item.create_time * 1000L, "yyyy-MM-dd HH:mm:ss"));
        helper.addOnClickListener(R.id.tv_show_pdf);
    }

}
