/*
 * A checkable grid cell that inflates its own layout holding an image, a check icon and a
 * selection background. setChecked keeps the check icon and the background in step with a stored
 * flag, and both toggle and isChecked go through that flag. The getters hand out the inflated
 * child views.
 */
package com.lc.baselib.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Checkable;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.DrawableRes;

import com.lc.baselib.AppResources;

public class PhotoGridItem extends RelativeLayout implements Checkable {
    private boolean checked;
    private ScaleImageView imageView;
    private ImageView checkView;
    private Context context;
    private ImageView bgSelectedView;

    public PhotoGridItem(Context context) {
        // Both shorter constructors chain here, so the layout is always inflated.
        this(context, null, 0);
    }

    public PhotoGridItem(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PhotoGridItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        // Inflating with this as the root attaches the children, which lets the findViewById
        // lookups below find them.
        LayoutInflater.from(context).inflate(AppResources.LayoutRes.item_photo_gridview, this);

        imageView = findViewById(AppResources.IdRes.photo_img_view);

        imageView.setImageWidth(200);
        imageView.setImageHeight(200);

        checkView = findViewById(AppResources.IdRes.photo_select);
        bgSelectedView = findViewById(AppResources.IdRes.iv_selected_bg);
    }

    @Override
    public void setChecked(boolean checked) {
        // The flag is set before the views are updated, so isChecked stays correct even if
        // updating the icons throws.
        this.checked = checked;
        try {
            if (checked) {
            	checkView.setImageResource(AppResources.DrawableRes.icon_choose_pic_selected);
            	bgSelectedView.setVisibility(View.VISIBLE);
            } else {
            	checkView.setImageResource(AppResources.DrawableRes.icon_choose_pic_unselect);
            	bgSelectedView.setVisibility(View.GONE);
            }
        } catch (Throwable e) {
        }
    }

    public ImageView getImageView() {
        return imageView;
    }
    
    public ImageView getCheckView() {
    	return checkView;
    }
    
    public ImageView getBgSelectedView() {
    	return bgSelectedView;
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    public void toggle() {
        setChecked(!checked);
    }

    /**
     * Sets the image view's background, not its image; setImageResId sets the image.
     */
    public void setImgResID(int id) {
        if (imageView != null){
            imageView.setBackgroundResource(id);
        }
    }

    /**
     * 设置图片
     * @param drawableRes 图片资源
     */
    public void setImageResId(@DrawableRes int drawableRes){
        try {
            if (imageView != null){
                imageView.setImageResource(drawableRes);
            }
        } catch (Exception e) {
        }
    }
}
