/*
 * Tests the large photo browser opened from the picker. It covers the page counter in the title,
 * swiping, selecting under the one-photo limit, and how the browser's result updates the picker.
 * openPicker writes three photos and opens the picker from the apply form's front-photo field. The
 * grid has four cells because position 0 is the camera cell. Results are handed from one launched
 * activity to the other with receiveResult, using the intent each was started with.
 */
package com.lc.baselib.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.lc.baselib.media.bean.PhotoData;
import com.lc.baselib.widget.PhotoGridItem;
import com.lc.electrician.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;

public class AlbumBrowserTest extends MediaTestBase {

    /**
     * Set by openPicker and used by the tests that follow it.
     */
    private PhotoVideoSelectActivity picker;
    private GridView grid;

    /** The apply form's picker (one photo at most) over three photos, newest first. */
    private File[] openPicker() throws Exception {
        // The store lists the newest photo first, so grid positions 1, 2 and 3 hold p3, p2 and p1;
        // files follows the same order.
        File[] files = {photo("Camera", "p3.png", 3000), photo("Camera", "p2.png", 2000), photo("Camera", "p1.png", 1000)};
        openApplyForm().findViewById(R.id.iv_user_cert_pic_front).performClick();
        picker = launch(awaitStarted(PhotoVideoSelectActivity.class));
        grid = picker.findViewById(R.id.gv_photo_video);
        idleUntil(() -> grid.getChildCount() == 4);
        return files;
    }

    @Test
    public void tappedPhotoOpensLargeSwipesSelectsAndCompletes() throws Exception {
        File[] files = openPicker();
        // Position 2 is p2, the second photo, hence the title 2/3.
        grid.performItemClick(grid.getChildAt(2), 2, 2);
        Intent open = awaitStarted(BaseAlbumBrowserAct.class);
        BaseAlbumBrowserAct browser = launch(open);
        ViewPager pager = browser.findViewById(R.id.vp_photo_browser);
        assertEquals("2/3", text(browser, R.id.tv_title));
        // The test waits until at least one page has its photo drawn before it swipes.
        idleUntil(() -> shown(pager) > 0);

        // Page index 2 is p1, the third and oldest photo.
        pager.setCurrentItem(2);
        assertEquals("3/3", text(browser, R.id.tv_title));
        browser.findViewById(R.id.rl_select).performClick();
        // Selecting shows the count against the limit of one. Selecting again clears it, and the
        // third click leaves p1 selected.
        assertEquals("完成(1/1)", text(browser, R.id.right_btn));
        browser.findViewById(R.id.rl_select).performClick();
        assertEquals("完成", text(browser, R.id.right_btn));
        browser.findViewById(R.id.rl_select).performClick();
        pager.setCurrentItem(0);
        assertEquals("1/3", text(browser, R.id.tv_title));
        browser.findViewById(R.id.rl_select).performClick();
        // With p1 already selected, selecting p3 on page 0 hits the limit and p1 stays the only
        // selection.
        assertEquals("最多选择1张图片", ShadowToast.getTextOfLatestToast());

        browser.findViewById(R.id.right_btn).performClick();
        assertTrue(browser.isFinishing());
        // The browser's result reaches the picker, which finishes at once with the selection under
        // "map". files[2] is p1.
        shadowOf(picker).receiveResult(open, Activity.RESULT_OK, shadowOf(browser).getResultIntent());
        assertTrue(picker.isFinishing());
        @SuppressWarnings("unchecked")
        ArrayList<PhotoData> map = (ArrayList<PhotoData>) shadowOf(picker).getResultIntent().getSerializableExtra("map");
        assertEquals(1, map.size());
        assertEquals(files[2].getAbsolutePath(), map.get(0).path);
    }

    @Test
    public void previewOfTheSelectionUnselectedThereClearsThePickersSelection() throws Exception {
        openPicker();
        ((PhotoGridItem) grid.getChildAt(1)).getCheckView().performClick();
        assertEquals("完成(1/1)", text(picker, R.id.btn_right_v7));
        picker.findViewById(R.id.preview_tv).performClick();
        Intent open = awaitStarted(BaseAlbumBrowserAct.class);
        BaseAlbumBrowserAct browser = launch(open);
        // Preview shows only the selection, so the browser has a single page.
        assertEquals("1/1", text(browser, R.id.tv_title));

        browser.findViewById(R.id.rl_select).performClick();
        // Unselecting in the browser and leaving with back still returns RESULT_OK, and that
        // result clears the picker's selection.
        browser.findViewById(R.id.iv_back).performClick();
        shadowOf(picker).receiveResult(open, Activity.RESULT_OK, shadowOf(browser).getResultIntent());
        assertEquals("完成", text(picker, R.id.btn_right_v7));
        picker.findViewById(R.id.btn_right_v7).performClick();
        // With nothing selected, the picker's done button only shows a toast and the picker stays
        // open.
        assertEquals("未选择照片", ShadowToast.getTextOfLatestToast());
        assertFalse(picker.isFinishing());
    }

    /** Pages whose photo has been drawn into the zoom view. */
    private static int shown(ViewPager pager) {
        int n = 0;
        // Only the pages the ViewPager has built are its children, so this counts the nearby pages
        // that have drawn their photo.
        for (int i = 0; i < pager.getChildCount(); i++) {
            ImageView zoom = ((ViewGroup) pager.getChildAt(i)).findViewById(R.id.zoom_img);
            n += zoom != null && zoom.getDrawable() != null ? 1 : 0;
        }
        return n;
    }
}
