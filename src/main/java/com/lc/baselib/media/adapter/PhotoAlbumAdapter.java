/*
 * Binds album entries to list rows: each row shows the album name with its photo count and loads
 * the album's first photo as a 200×200 cover through the shared image loader.
 */
package com.lc.baselib.media.adapter;

import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.lc.baselib.AppResources;
import com.lc.baselib.imageloaderwrapper.ImageLoaderManager;
import com.lc.baselib.media.bean.PhotoAlbumData;

public class PhotoAlbumAdapter extends BaseQuickAdapter<PhotoAlbumData, BaseViewHolder> {

    public PhotoAlbumAdapter() {
        super(AppResources.LayoutRes.item_photoalbum);
    }

    @Override
    protected void convert(BaseViewHolder holder, PhotoAlbumData data) {
        // The label for name "Camera" and count 12 reads "Camera ( 12 )". The cover reads bitList
        // index 0, so every album shown must hold at least one photo.
        holder.setText(AppResources.IdRes.photoalbum_item_name, data.name + " ( " + data.count + " )");
        ImageLoaderManager.newRequest(mContext)
                .load(data.bitList.get(0).path)
                .size(200, 200)
                .into((ImageView) holder.getView(AppResources.IdRes.photoalbum_item_image));
    }
}
