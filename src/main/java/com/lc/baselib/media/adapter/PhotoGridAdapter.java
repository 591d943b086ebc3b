/*
 * Backs a photo-picker grid. The first cell is a camera tile and the other cells show the current
 * album's photos, so each adapter position is one more than the album index. Each photo cell loads
 * a 200×200 thumbnail, mirrors the photo's select flag, and reports taps on its check view to the
 * listener by adapter position. The held GridView reference lets updateChecked refresh one
 * on-screen cell without rebinding the grid. setData swaps the album and redraws every cell.
 */
package com.lc.baselib.media.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.lc.baselib.AppResources;
import com.lc.baselib.imageloaderwrapper.ImageLoaderManager;
import com.lc.baselib.media.bean.PhotoAlbumData;
import com.lc.baselib.media.bean.PhotoData;
import com.lc.baselib.widget.PhotoGridItem;

import java.util.ArrayList;

public class PhotoGridAdapter extends BaseAdapter {

    private Context context;
    private PhotoAlbumData album;
    private GridView gridView;
    private OnPhotoSelectListener listener;
    private int selectedIndex = 0;

    public PhotoGridAdapter(Context context, PhotoAlbumData album, GridView gridView, OnPhotoSelectListener listener) {
        this.context = context;
        this.album = album;
        this.gridView = gridView;
        this.listener = listener;
    }

    @Override
    public int getCount() {
        // The extra cell is the camera tile, so an album of 5 photos gives 6 cells. The album and
        // its bitList must be non-null here.
        return album.bitList.size() + 1;
    }

    @Override
    public Object getItem(int position) {
        return getPhoto(position);
    }

    public PhotoData getPhoto(int position) {
        // Position 0 is the camera tile and maps to null; position 3 maps to bitList index 2.
        int index = position - 1;
        return index < 0 ? null : album.bitList.get(index);
    }

    public void setData(PhotoAlbumData album) {
        this.album = album;
        selectedIndex = 0;
        notifyDataSetChanged();
    }

    /**
     * Returns the album's own list rather than a copy, or a new empty list when there is no album
     * or list.
     */
    public ArrayList<PhotoData> getPhotos() {
        if (album != null && album.bitList != null) {
            return album.bitList;
        }
        return new ArrayList<>();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        PhotoGridItem gridItem;
        if (convertView == null) {
            gridItem = new PhotoGridItem(context);
            // Each new cell is sized to fill the slot the grid gives it.
            AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT);
            gridItem.setLayoutParams(params);
        } else {
            gridItem = (PhotoGridItem) convertView;
        }
        Object tag = gridItem.getTag();
        if (tag instanceof String) {
            //取消之前的请求
            String url = (String) tag;
            ImageLoaderManager.newRequest(context).size(200, 200)
                    .load(url);
        }
        // The camera tile reuses the same cell class but hides its check view, so it cannot be
        // selected.
        if (position == 0) {
            gridItem.setImageResId(AppResources.DrawableRes.icon_dynamic_publish_camera_choice);
            gridItem.setTag(position);
            gridItem.setChecked(false);
            View checkView = gridItem.getCheckView();
            checkView.setVisibility(View.GONE);
        } else {
            PhotoData data = getPhoto(position);
            if (data == null) return null;
            String url = "file://" + data.path;
            ImageView imageView = gridItem.getImageView();
            // A placeholder shows in the cell until the local file finishes loading at 200×200.
            ImageLoaderManager.newRequest(context).size(200, 200)
                    .placeholder(AppResources.DrawableRes.circle_pic_def)
                    .load(url).into(imageView);

            boolean select = data.select;
            // Both the check mark and the selected background follow data.select, so a recycled
            // cell never keeps its previous photo's state.
            gridItem.setChecked(select);
            if (select) {
                gridItem.getBgSelectedView().setVisibility(View.VISIBLE);
            } else {
                gridItem.getBgSelectedView().setVisibility(View.GONE);
            }
            View checkView = gridItem.getCheckView();
            checkView.setVisibility(View.VISIBLE);
            // The tag is rewritten on every bind, so a recycled cell reports its current position,
            // not an earlier one.
            checkView.setTag(position);
            checkView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        // Sends the adapter position, which getPhoto maps back to the album index
                        // by subtracting one.
                        listener.onSelect((int) v.getTag());
                    }
                }
            });
        }
        return gridItem;
    }

    /**
     * Converts the adapter position to a child index of the grid. With the first visible position
     * at 10, position 14 becomes child 4. Positions above the visible range give a negative index
     * and are skipped. Any exception, such as a null child or position 0 having no photo, is
     * caught and ignored.
     */
    public void updateChecked(int position) {
        try {
            int first = position - gridView.getFirstVisiblePosition();
            if (first >= 0) {
                PhotoGridItem item = (PhotoGridItem) gridView.getChildAt(first);
                item.setChecked(getPhoto(position).select);
            }
        } catch (Throwable ignored) {
        }
    }

    public interface OnPhotoSelectListener {
        void onSelect(int postion);
    }

}
