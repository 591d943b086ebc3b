/*
 * Shows titled picture groups, each row holding a nested three-column grid of thumbnails. The
 * editable flag decides whether thumbnails show their delete icon. Taps inside a grid reach the
 * PicClickListener with both the row's position and the picture's position.
 */
package com.lc.electrician.common.adapter;

import android.view.View;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.lc.baselib.util.ListUtils;
import com.lc.electrician.R;
import com.lc.electrician.common.bean.TitleAndPicRvBean;

import java.util.List;

public class TitleAndPicAdapter extends BaseQuickAdapter<TitleAndPicRvBean, BaseViewHolder> {

    private boolean editable;

    private PicClickListener picClickListener;

    public TitleAndPicAdapter(@Nullable List<TitleAndPicRvBean> data) {
        super(R.layout.item_title_and_pic, data);
    }

    public void setEditable(boolean editable) {
        // Rebinding every row rebuilds each nested adapter, so the new flag reaches every
        // thumbnail.
        this.editable = editable;
        notifyDataSetChanged();
    }

    public void setPicClickListener(PicClickListener picClickListener) {
        this.picClickListener = picClickListener;
    }

    @Override
    protected void convert(BaseViewHolder helper, TitleAndPicRvBean item) {
        helper.setText(R.id.tv_pic_title, item.title);
        // The divider is shown on every row except the last.
        helper.setGone(R.id.v_line, helper.getAdapterPosition() != ListUtils.size(getData()) - 1);
        // Every bind builds a new nested adapter and layout manager, so no thumbnail state carries
        // over from the recycled row.
        ShowThumbPicAdapter adapter = new ShowThumbPicAdapter();
        adapter.setDeletable(editable);
        RecyclerView rv_survey_pic = helper.getView(R.id.rv_survey_pic);
        // The item animator is turned off on the nested grid.
        rv_survey_pic.setItemAnimator(null);
        RecyclerView.LayoutManager manager = new GridLayoutManager(mContext, 3);
        rv_survey_pic.setLayoutManager(manager);
        rv_survey_pic.setAdapter(adapter);
        adapter.setNewData(item.pics);
        adapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                if (picClickListener != null) {
                    // The parent position is read when the tap happens, not when the row was
                    // bound, so it follows any later moves of the row.
                    picClickListener.onPicClick(adapter, view, helper.getAdapterPosition(), position);
                }
            }
        });
    }

    /**
     * Receives the nested adapter and the tapped view, then the outer row's position and the
     * picture's index inside that row.
     */
    public interface PicClickListener{
        void onPicClick(BaseQuickAdapter adapter, View view, int parentPosition, int position);
    }
}
