package com.lc.electrician.common.adapter;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.lc.baselib.imageloaderwrapper.ImageLoaderManager;
import com.lc.electrician.R;

public class ShowThumbPicAdapter extends BaseQuickAdapter<String, BaseViewHolder> {

    private boolean deletable = false;

    public ShowThumbPicAdapter() {
        super(R.layout.item_show_thumb_pic);
    }

    /**
     * Does not refresh, so the flag applies only to rows bound afterwards.
     */
    public void setDeletable(boolean deletable) {
        this.deletable = deletable;
    }

    @Override
    protected void a(BaseViewHolder helper, String item) {
        // An empty item shows the default picture and hides the delete icon. A non-empty item
        // loads its URL and shows the delete icon only when deletable.
        if (TextUtils.isEmpty(item)) {
            ImageLoaderManager.newRequest(f_3).a(400, 320)
                    .c(R.mipmap.icon_choose_pic_def)
                    .a((ImageView) helper.b(R.id.iv_pic_thumb));
            helper.a(R.id.iv_delete, false);
            helper.a(R.id.iv_pic_thumb);
            helper.a(R.id.iv_delete, (View.OnClickListener) null);
        } else {
            helper.a(R.id.iv_delete, deletable);
            helper.a(R.id.iv_delete);
            helper.a(R.id.iv_pic_thumb, (View.OnClickListener) null);
            ImageLoaderManager.newRequest(f_3).a(400, 320)
                    .a(item)
                    .a((ImageView) helper.b(R.id.iv_pic_thumb));
        }
    }
}
