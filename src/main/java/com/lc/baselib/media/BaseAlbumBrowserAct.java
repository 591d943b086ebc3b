/*
 * Full-screen pager over the shared static photoList that opens at the intent's "mPosition" and
 * lets the user mark photos, up to "total_number" of them. Picks are kept in three places that
 * change together: the select flag on each PhotoData, selectedMap keyed by list index, and the
 * selectedNumber counter, which starts from the intent's "select_number" and is never recounted
 * from the map. The page listener keeps position, title and select icon on the shown page, and
 * onClick toggles a pick, returns the picks, or goes back. Leaving by back key, back icon or the
 * adapter's exit callback sets a result that depends on photoFrom.
 */
package com.lc.baselib.media;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.viewpager.widget.ViewPager;

import com.lc.baselib.AppResources;
import com.lc.baselib.util.ImageUtils;
import com.lc.baselib.util.ListUtils;
import com.lc.baselib.base.BaseFragAct;
import com.lc.baselib.media.adapter.PhotoBrowserV7Adapter;
import com.lc.baselib.media.bean.PhotoData;
import com.lc.baselib.widget.NoTouchErrorViewPager;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class BaseAlbumBrowserAct extends BaseFragAct implements PhotoBrowserV7Adapter.BrowserExitListener {

    /**
     * Index into photoList of the page on screen; onPageSelected updates it and the select toggle
     * reads it.
     */
    protected int position;
    /**
     * Mirrors the select flag of the photo at position, so a tap on the select area knows whether
     * to add or remove.
     */
    private boolean selected;
    /**
     * Cap on picks; selectedNumber below is seeded from the intent and only moved by one per
     * toggle.
     */
    private int totalNumber;
    private int selectedNumber;

    private TextView titleText;
    private ImageView backIcon;
    private ImageView selectIcon;
    private Button rightButton;

    protected NoTouchErrorViewPager viewPager;
    private PhotoData currentPhoto;
    protected PhotoBrowserV7Adapter adapter;
    /**
     * Static and shared with the screen that opens this one, which must fill it before onCreate.
     * Flags set here are seen by that screen through the same list.
     */
    public static ArrayList<PhotoData> photoList;
    private RelativeLayout selectLayout;
    protected int photoFrom = 0;
    /**
     * Keyed by index in photoList; insertion order makes the returned list follow pick order, with
     * photos already flagged on entry first, in list order.
     */
    LinkedHashMap<Integer, PhotoData> selectedMap = new LinkedHashMap<>();

    @Override
    public int getLayoutId() {
        return AppResources.LayoutRes.act_base_album_browser;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setTitleWithLeftIconAndRightButton("", AppResources.DrawableRes.icon_back, getString(AppResources.StringRes.complete));
        showState(errorState);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                                    ViewGroup.LayoutParams.MATCH_PARENT);

        Intent intent = getIntent();
        if (intent != null) {
            position = intent.getIntExtra("mPosition", 0);
            totalNumber = intent.getIntExtra("total_number", 0);
            selectedNumber = intent.getIntExtra("select_number", 0);
            photoFrom = intent.getIntExtra("photoFrom", 0);
        }

        // Seeds the map from photos already flagged; with indices 1 and 4 flagged the map holds
        // keys 1 then 4.
        if (ListUtils.size(BaseAlbumBrowserAct.photoList) > 0) {
            for (int i = 0; i < photoList.size(); i++) {
                if (photoList.get(i).select) {
                    selectedMap.put(i, photoList.get(i));
                }
            }
        }

        viewPager = this.findViewById(AppResources.IdRes.vp_photo_browser);
        selectLayout = this.findViewById(AppResources.IdRes.rl_select);
        selectIcon = this.findViewById(AppResources.IdRes.iv_select);
        rightButton = this.findViewById(AppResources.IdRes.right_btn);
        rightButton.setOnClickListener(this);
        backIcon = this.findViewById(AppResources.IdRes.iv_back);
        backIcon.setOnClickListener(this);
        titleText = this.findViewById(AppResources.IdRes.tv_title);

        // Mode 4 hides the complete button and the select area, so the pager only views photos.
        if (photoFrom == 4) {
            rightButton.setVisibility(View.GONE);
            selectLayout.setVisibility(View.GONE);
        }

        rightButton.setText(getString(AppResources.StringRes.complete));
        // One-based page over list size; position 0 in a list of 5 fills in "1" and "5".
        titleText.setText(getString(AppResources.StringRes.album_select_total, "" + (position + 1), "" + ListUtils.size(photoList)));
        selectLayout.setOnClickListener(this);

        // The page listener is added only further down, so it is not called for the opening page;
        // the first icon is set here instead. position must be a valid index into photoList.
        if (photoList != null) {
            selected = photoList.get(position).select;
            if (selected) {
                selectIcon.setImageResource(AppResources.DrawableRes.icon_choose_pic_selected);
            } else {
                selectIcon.setImageResource(AppResources.DrawableRes.icon_choose_pic_unselect);
            }
            adapter = new PhotoBrowserV7Adapter(context, photoList, photoFrom);
            adapter.setTapListener(this);
            viewPager.setAdapter(adapter);
            viewPager.setCurrentItem(position);
        }

        // The button starts from the counts passed in the intent, not from the size of
        // selectedMap.
        updateSelectButton(selectedNumber, totalNumber);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int page) {

                position = page;
                titleText.setText(getString(AppResources.StringRes.album_select_total, "" + (position + 1), "" + ListUtils.size(photoList)));
                currentPhoto = photoList.get(page);
                selected = currentPhoto.select;

                if (selected) {
                    selectIcon.setImageResource(AppResources.DrawableRes.icon_choose_pic_selected);
                } else {
                    selectIcon.setImageResource(AppResources.DrawableRes.icon_choose_pic_unselect);
                }
            }

            @Override
            public void onPageScrolled(int page, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }

        });
    }

    /**
     * With no picks the button shows the plain label and one background; otherwise it appends the
     * count, so 2 picks of 9 shows the label followed by "(2/9)" on the other background.
     */
    private void updateSelectButton(int selNumber, int allNumber) {
        if (selNumber == 0) {
            rightButton.setText(getString(AppResources.StringRes.complete));
            rightButton.setBackgroundResource(AppResources.DrawableRes.bg_btn_selected_93e8ce);
        } else {
            rightButton.setText(getString(AppResources.StringRes.complete) + "(" + selNumber + "/" + allNumber + ")");
            rightButton.setBackgroundResource(AppResources.DrawableRes.bg_btn_selected_01ccd4);
        }
    }

    @Override
    public void onBackPressed() {
        // Mode 2 hands back the whole list under "previewList" so the caller sees changed flags;
        // mode 3 returns only the mode; any other mode sets no result here.
        if (photoFrom == 2) {
            Intent intent = new Intent();

            Bundle bundle = new Bundle();
            bundle.putSerializable("previewList", photoList);
            bundle.putInt("photoFrom", 2);
            intent.putExtras(bundle);

            setResult(Activity.RESULT_OK, intent);

        } else if (photoFrom == 3) {
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putInt("photoFrom", 3);
            intent.putExtras(bundle);

            setResult(Activity.RESULT_OK, intent);
        }
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        if (id == AppResources.IdRes.rl_select) {
            if (ListUtils.size(photoList) == 0) {
                return;
            }

            if (!selected) {
                // Blocks a new pick once the cap is reached; with totalNumber 9, selectedNumber 9
                // gives 9 > 8 and shows the limit toast.
                if (selectedNumber > totalNumber - 1) {
                    Toast.makeText(context, "最多选择" + totalNumber + "张图片", Toast.LENGTH_SHORT).show();
                    return;
                }
                try {
                    // The file must exist and be non-empty before it can be picked. Any Throwable
                    // while checking or caching returns with nothing changed.
                    File localFile = new File(photoList.get(position).path);
                    if (!localFile.exists() || localFile.length() == 0) {
                        Toast.makeText(context, "选择的图片已被删除", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    ImageUtils.cacheImage(getApplication(), localFile.getAbsolutePath());
                } catch (Throwable e) {
                    return;
                }

                selectIcon.setImageResource(AppResources.DrawableRes.icon_choose_pic_selected);
                // Flag, map, selected and counter are updated together so the three stores stay in
                // step.
                photoList.get(position).select = true;
                selectedMap.put(position, photoList.get(position));
                selected = true;
                selectedNumber = selectedNumber + 1;

            } else {
                selectIcon.setImageResource(AppResources.DrawableRes.icon_choose_pic_unselect);
                photoList.get(position).select = false;
                selected = false;
                // The int position is boxed to the Integer key used when it was added.
                selectedMap.remove(position);
                selectedNumber = selectedNumber - 1;
            }

            updateSelectButton(selectedNumber, totalNumber);

        } else if (id == AppResources.IdRes.right_btn) {
            //发送
            if (selectedNumber > 0) {
                // Copies map values in insertion order into the list returned under "selectMap"
                // with mode 4. When selectedNumber is 0 the tap does nothing.
                ArrayList<PhotoData> mList = new ArrayList<>();
                if (selectedMap != null && selectedMap.size() > 0) {
                    Set<Map.Entry<Integer, PhotoData>> entrys = selectedMap.entrySet();
                    for (Map.Entry<Integer, PhotoData> mapEntry : entrys) {
                        mList.add(mapEntry.getValue());
                    }
                }
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putInt("photoFrom", 4);
                bundle.putSerializable("selectMap", mList);
                intent.putExtras(bundle);
                setResult(Activity.RESULT_OK, intent);
                finish();

            }

        } else if (id == AppResources.IdRes.iv_back) {
            //返回
            if (photoFrom == 2) {
                // Same results as onBackPressed, followed by finish.
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putSerializable("previewList", photoList);
                bundle.putInt("photoFrom", 2);
                intent.putExtras(bundle);

                setResult(Activity.RESULT_OK, intent);

            } else if (photoFrom == 3) {
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putInt("photoFrom", 3);
                intent.putExtras(bundle);

                setResult(Activity.RESULT_OK, intent);
            }
            finish();
        }
    }

    @Override
    public void onExit() {
        // Sets the same results as the back paths but does not call finish itself.
        if (photoFrom == 2) {
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putSerializable("previewList", photoList);
            bundle.putInt("photoFrom", 2);
            intent.putExtras(bundle);
            setResult(Activity.RESULT_OK, intent);

        } else if (photoFrom == 3) {
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putInt("photoFrom", 3);
            intent.putExtras(bundle);
            setResult(Activity.RESULT_OK, intent);
        }
    }

    @Override
    public boolean hasTitleBar() {

        return false;
    }
}
