/*
 * Shows picture thumbnails at 400x320, where an empty string item stands for an add-picture slot
 * with a placeholder image. Each branch both sets its own click forwarding and clears the other
 * branch's listener, because recycled holders would otherwise keep the previous item's click
 * behaviour.
 */
package com.lc.electrician.common.adapter;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.lc.baselib.imageloaderwrapper.ImageLoaderManager;
import com.lc.electrician.R;

public class ShowThumbPicAdapter extends BaseQuickAdapter<String, BaseViewHolder> {

    /**
     * Read in convert, so a change takes effect only for rows bound after it.
     */
    private boolean deletable = false;

    public ShowThumbPicAdapter() {
        super(R.layout.item_show_thumb_pic);
    }

    public void setDeletable(boolean deletable) {
        this.deletable = deletable;
    }

    @Override
    protected void convert(BaseViewHolder helper, String item) {
        // In the empty slot the delete icon is hidden, thumbnail taps go to the child-click
        // listener, and any listener left on the delete icon is removed.
        if (TextUtils.isEmpty(item)) {
            ImageLoaderManager.newRequest(mContext).size(400, 320)
                    .placeholder(R.mipmap.icon_choose_pic_def)
                    .into((ImageView) helper.getView(R.id.iv_pic_thumb));
            helper.setGone(R.id.iv_delete, false);
            helper.addOnClickListener(R.id.iv_pic_thumb);
            helper.setOnClickListener(R.id.iv_delete, (View.OnClickListener) null);
        } else {
            // For a real picture, the delete icon shows only when deletable is set. Delete taps
            // are forwarded, and the thumbnail's click listener is cleared.
            helper.setGone(R.id.iv_delete, deletable);
            helper.addOnClickListener(R.id.iv_delete);
            helper.setOnClickListener(R.id.iv_pic_thumb, (View.OnClickListener) null);
            ImageLoaderManager.newRequest(mContext).size(400, 320)
                    .load(item)
                    .into((ImageView) helper.getView(R.id.iv_pic_thumb));
        }
    }
}
