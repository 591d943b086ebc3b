/*
 * Tests the album list opened from the picker's album title. It writes photos into two albums,
 * checks that the list shows the newest album first with its count and cover, and checks that
 * choosing an album refills the picker's grid with that album's photos. A photo removed from disk
 * after the scan must be refused with a toast.
 */
package com.lc.baselib.media;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lc.baselib.media.bean.PhotoData;
import com.lc.baselib.widget.PhotoGridItem;
import com.lc.electrician.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

public class PhotoAlbumTest extends MediaTestBase {

    @Test
    public void albumListShowsEachAlbumAndPickingOneShowsItsPhotos() throws Exception {
        File c1 = photo("Camera", "c1.png", 1000);
        File c2 = photo("Camera", "c2.png", 3000);
        photo("Screenshots", "s1.png", 4000);
        openApplyForm().findViewById(R.id.iv_user_cert_pic_back).performClick();
        PhotoVideoSelectActivity picker = launch(awaitStarted(PhotoVideoSelectActivity.class));
        GridView grid = picker.findViewById(R.id.gv_photo_video);
        // Three photos and the camera cell make four cells.
        idleUntil(() -> grid.getChildCount() == 4);

        picker.findViewById(R.id.photo_video_tv).performClick();
        Intent open = awaitStarted(PhotoAlbumActivity.class);
        PhotoAlbumActivity albums = launch(open);
        RecyclerView list = albums.findViewById(R.id.rv_photoalbum);
        // The three photos fall into two albums, so the list has two rows.
        idleUntil(() -> list.getChildCount() == 2);
        // Newest album first, each with its count and its newest photo as the cover.
        assertEquals("Screenshots ( 1 )", name(list, 0));
        assertEquals("Camera ( 2 )", name(list, 1));
        ImageView cover = list.getChildAt(1).findViewById(R.id.photoalbum_item_image);
        idleUntil(() -> cover.getDrawable() != null);

        // Tapping the Camera row gives the album screen's result, which is then handed to the
        // picker.
        list.getChildAt(1).performClick();
        shadowOf(picker).receiveResult(open, Activity.RESULT_OK, shadowOf(albums).getResultIntent());
        // Camera's two photos plus the camera cell make three cells, so the camera cell stays at
        // position 0.
        idleUntil(() -> grid.getChildCount() == 3);
        assertEquals("Camera", ((TextView) picker.findViewById(R.id.photo_video_tv)).getText().toString());
        // c2, modified at 3000, comes before c1 at 1000.
        assertEquals(c2.getAbsolutePath(), ((PhotoData) grid.getItemAtPosition(1)).path);
        assertEquals(c1.getAbsolutePath(), ((PhotoData) grid.getItemAtPosition(2)).path);
        // A photo deleted since the scan can't be picked.
        c1.delete();
        ((PhotoGridItem) grid.getChildAt(2)).getCheckView().performClick();
        assertEquals("选择的图片已被删除", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Reads a row's album title, which includes its photo count.
     */
    private static String name(RecyclerView list, int row) {
        return ((TextView) list.getChildAt(row).findViewById(R.id.photoalbum_item_name)).getText().toString();
    }
}
