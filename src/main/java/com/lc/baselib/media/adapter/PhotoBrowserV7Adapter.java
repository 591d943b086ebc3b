/*
 * Feeds a ViewPager with one page per local photo, inflating each page when the pager asks and
 * removing it when the pager destroys it. Each page shows a zoomable image view filled by the
 * image loader. A tap on it notifies the optional exit listener and then finishes the hosting
 * activity. If loading fails, a tip text explains why, worded by the mode given at construction.
 * Pages are keyed by their root view: instantiateItem returns it, and isViewFromObject compares
 * against it.
 */
package com.lc.baselib.media.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.lc.baselib.AppResources;
import com.lc.baselib.imageloaderwrapper.ImageLoaderManager;
import com.lc.baselib.imageloaderwrapper.LoadListener;
import com.lc.baselib.media.bean.PhotoData;
import com.lc.baselib.util.ImageUtils;
import com.lc.baselib.widget.ZoomImageView;

import java.util.ArrayList;

/**
 * 图片浏览适配器
 */

public class PhotoBrowserV7Adapter extends PagerAdapter {

    /**
     * Must be an Activity, because the tap handler casts it in order to finish the screen.
     */
    private Context context;
    private LayoutInflater inflater;
    private ArrayList<PhotoData> photos;
    /**
     * A value of 1 selects the expired-image message on load failure; any other value selects the
     * generic failure message.
     */
    private int mode = 0;
    private BrowserExitListener tapListener;

    public PhotoBrowserV7Adapter(Context context, ArrayList<PhotoData> photos, int mode) {
        this.context = context;
        this.photos = photos;
        inflater = LayoutInflater.from(this.context);
        this.mode = mode;
    }

    public void setTapListener(BrowserExitListener tapListener) {
        this.tapListener = tapListener;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        final PhotoData photo = photos.get(position);
        // Inflated without a parent and attached to the container only at the end. For a null
        // photo, the bare view is returned without being added.
        final View view = inflater.inflate(AppResources.LayoutRes.item_photo_browser, null);
        if (photo == null) return view;
        final TextView tipsView = view.findViewById(AppResources.IdRes.tv_tips);
        final ZoomImageView zoomImageView = view.findViewById(AppResources.IdRes.zoom_img);
        final SubsamplingScaleImageView scaleImageView = view.findViewById(AppResources.IdRes.imageView);
        zoomImageView.setOnViewTapListener(new ZoomImageView.OnViewTapListener() {
            @Override
            public void onViewTap(View view, float x, float y) {
                if (tapListener != null) {
                    tapListener.onExit();
                }
                ((Activity) context).finish();
            }
        });
        zoomImageView.setVisibility(View.VISIBLE);
        // The photo path is turned into a file URI and decoded as RGB_565, which takes two bytes
        // per pixel instead of four.
        ImageLoaderManager.newRequest(context).load("file://" + photo.path).format(Bitmap.Config.RGB_565)
                .into(zoomImageView, new LoadListener() {
                    @Override
                    public void onProgress(int progress) {
                    }

                    @Override
                    public void onResult(LoadResult result) {
                        tipsView.setVisibility(View.GONE);
                        try {
                            int width = result.getBitmap().getWidth();
                            int height = result.getBitmap().getHeight();
                            // Integer division decides the layout. A 1000×1999 bitmap gives 1 and
                            // goes into the zoom view, while 1000×2000 gives 2 and skips this
                            // branch, leaving the subsampling view's visibility as laid out. The
                            // width check comes first so a zero width never reaches the division.
                            if (width == 0 || height / width < 2) {
                                // The photo's stored orientation is applied before display, so
                                // rotated camera shots appear upright.
                                zoomImageView.setImageBitmap(ImageUtils.rotateBitmap(photo.orientation, result.getBitmap()));
                                zoomImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                                zoomImageView.setVisibility(View.VISIBLE);
                                //下面图片控件不显示
                                scaleImageView.setVisibility(View.GONE);
                            }
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(Exception e) {
                        tipsView.setVisibility(View.VISIBLE);
                        // The same failure shows different text depending on the mode given to the
                        // constructor.
                        if (mode == 1) {
                            tipsView.setText("图片已过期");
                        } else {
                            tipsView.setText("图片加载失败");
                        }
                    }
                });
        container.addView(view);
        return view;
    }


    @Override
    public int getCount() {
        return photos.size();
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // This matches because instantiateItem returns the page's root view as the key object.
        return view == object;
    }

    /**
     * Lets the host react to a tap before the activity is finished.
     */
    public interface BrowserExitListener {
        void onExit();
    }
}
