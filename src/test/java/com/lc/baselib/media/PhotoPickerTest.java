/*
 * Tests the photo picker as the apply form uses it. It covers the one-photo limit and the returned
 * selection, the upload of the chosen file to the test server and its display in the form, and a
 * selected cell reused as the camera cell. It also covers the form surviving recreation with its
 * typed text, the title coming back after loading states, and a photo taken through the camera
 * cell being returned at once. Each picker is reached from a field of the apply form, and each
 * result is passed back with receiveResult.
 */
package com.lc.baselib.media;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.lc.baselib.base.BaseFrg;
import com.lc.baselib.base.FragmentSingleAct;
import com.lc.baselib.media.bean.PhotoData;
import com.lc.baselib.widget.PhotoGridItem;
import com.lc.electrician.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.ArrayList;

public class PhotoPickerTest extends MediaTestBase {

    /** The picker that the form opened, once its grid shows the camera cell and the photos. */
    private PhotoVideoSelectActivity openPicker(Intent intent, int photos) {
        PhotoVideoSelectActivity picker = launch(intent);
        GridView grid = picker.findViewById(R.id.gv_photo_video);
        // Position 0 is always the camera cell, so the grid is ready when it holds one cell more
        // than there are photos.
        idleUntil(() -> grid.getChildCount() == photos + 1);
        return picker;
    }

    private static PhotoGridItem cell(Activity picker, int position) {
        return (PhotoGridItem) ((GridView) picker.findViewById(R.id.gv_photo_video)).getChildAt(position);
    }

    @SuppressWarnings("unchecked")
    private static ArrayList<PhotoData> picked(Activity picker) {
        // The picker returns its selection as a list of PhotoData under "map".
        return (ArrayList<PhotoData>) shadowOf(picker).getResultIntent().getSerializableExtra("map");
    }

    @Test
    public void applyFormPicksOnePhotoUploadsItAndShowsIt() throws Exception {
        photo("Camera", "a.png", 1000);
        // b is the newer photo, so it sits at position 1, right after the camera cell.
        File newer = photo("Camera", "b.png", 2000);
        FragmentSingleAct form = openApplyForm();
        form.findViewById(R.id.iv_user_cert_pic_front).performClick();
        Intent pick = awaitStarted(PhotoVideoSelectActivity.class);
        PhotoVideoSelectActivity picker = openPicker(pick, 2);

        cell(picker, 1).getCheckView().performClick();
        assertTrue(cell(picker, 1).isChecked());
        assertEquals("完成(1/1)", ((TextView) picker.findViewById(R.id.btn_right_v7)).getText().toString());
        // A second check is refused with the limit toast, and the first selection stays.
        cell(picker, 2).getCheckView().performClick();
        assertEquals("最多选择1张图片", ShadowToast.getTextOfLatestToast());
        picker.findViewById(R.id.btn_right_v7).performClick();

        assertTrue(picker.isFinishing());
        assertEquals(newer.getAbsolutePath(), picked(picker).get(0).path);
        // The picker's result reaches the form, which starts the upload.
        shadowOf(form).receiveResult(pick, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        idleUntil(() -> server.uploads().size() == 1);
        // The uploaded bytes equal the file's, so this picture is sent unchanged.
        assertArrayEquals(Files.readAllBytes(newer.toPath()), server.file(server.uploads().get(0)));
        ImageView front = form.findViewById(R.id.iv_user_cert_pic_front);
        idleUntil(() -> front.getDrawable() != null);
    }

    @Test
    public void selectedCellReusedAsTheCameraCellShowsNoSelection() throws Exception {
        photo("Camera", "a.png", 1000);
        openApplyForm().findViewById(R.id.iv_user_cert_pic_front).performClick();
        PhotoVideoSelectActivity picker = openPicker(awaitStarted(PhotoVideoSelectActivity.class), 1);
        cell(picker, 1).getCheckView().performClick();
        GridView grid = picker.findViewById(R.id.gv_photo_video);
        // The adapter binds position 0 into the view that holds the selected photo, as the grid
        // does when it reuses a cell. The camera cell must then show neither a check nor the
        // selection background.
        PhotoGridItem camera = (PhotoGridItem) grid.getAdapter().getView(0, cell(picker, 1), grid);
        assertFalse(camera.isChecked());
        assertEquals(View.GONE, camera.getBgSelectedView().getVisibility());
    }

    @Test
    public void recreatedApplyFormKeepsItsFragmentAndWhatWasTyped() {
        // The form is built from the intent, without launch, so its controller can recreate it.
        ActivityController<FragmentSingleAct> form = Robolectric.buildActivity(FragmentSingleAct.class, applyFormIntent()).setup();
        type(form.get().getWindow().getDecorView(), R.id.ev_user_name, "张三");
        // recreate destroys and rebuilds the activity, and the restored fragment must still hold
        // the typed name.
        form.recreate();
        assertEquals("张三", ((EditText) form.get().getFragment().getView().findViewById(R.id.ev_user_name)).getText().toString());
    }

    @Test
    public void applyFormsTitleComesBackAfterTitleLoadingThatFollowsFullScreenLoading() {
        FragmentSingleAct form = openApplyForm();
        BaseFrg page = (BaseFrg) form.getFragment();
        // The same loading sequence as on a plain screen, here on the form's fragment; its title
        // is electrician_apply.
        page.showState(page.loadingState);
        page.hideLoading();
        page.showState(page.titleLoadingState);
        page.hideLoading();
        assertEquals(form.getString(R.string.electrician_apply), text(form, R.id.tv_title));
    }

    @Test
    public void cameraCellTakesAPhotoAndReturnsItAtOnce() throws Exception {
        photo("Camera", "a.png", 1000);
        FragmentSingleAct form = openApplyForm();
        form.findViewById(R.id.iv_user_electrician_pic).performClick();
        PhotoVideoSelectActivity picker = openPicker(awaitStarted(PhotoVideoSelectActivity.class), 1);

        GridView grid = picker.findViewById(R.id.gv_photo_video);
        // Tapping the camera cell starts an image-capture intent, not a preview.
        grid.performItemClick(cell(picker, 0), 0, 0);
        Intent capture = awaitStarted(i -> MediaStore.ACTION_IMAGE_CAPTURE.equals(i.getAction()));
        // The camera app writes its shot where the picker asked.
        byte[] shot = png(60, 40, 7);
        // The picker chooses the output location and passes it as EXTRA_OUTPUT. The test writes
        // the shot there, as a camera app would.
        Uri out = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (OutputStream os = app.getContentResolver().openOutputStream(out)) {
            os.write(shot);
        }
        // The result carries no data, because the shot is already at the output URI.
        shadowOf(picker).receiveResult(capture, Activity.RESULT_OK, null);

        // The picker finishes at once, returning only the new photo, and its file holds exactly
        // the written bytes.
        assertTrue(picker.isFinishing());
        ArrayList<PhotoData> result = picked(picker);
        assertEquals(1, result.size());
        assertArrayEquals(shot, Files.readAllBytes(new File(result.get(0).path).toPath()));
    }
}
