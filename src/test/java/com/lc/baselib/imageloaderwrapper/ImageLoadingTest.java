/*
 * Tests image loading through Glide on Robolectric with native graphics. It covers the splash
 * picture served by the test server, the rounded head picture on the fourth tab, and the copies
 * ImageUtils makes of picked pictures. Each test starts with Glide torn down and the session
 * logged out, so Glide builds anew with the app's configuration. idleInPlace polls on real time
 * because decoding runs on background threads, and it leaves the clock still so timed steps such
 * as the splash's delay don't fire early.
 */
package com.lc.baselib.imageloaderwrapper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.cache.LruResourceCache;
import com.lc.baselib.net.HttpHelperTest;
import com.lc.baselib.util.ImageUtils;
import com.lc.electrician.AppTestBase;
import com.lc.electrician.MainV2Act;
import com.lc.electrician.R;
import com.lc.electrician.common.report.CommonSharedPrefs;
import com.lc.electrician.common.report.UserSession;
import com.lc.electrician.login.AppLoadingAct;
import com.lc.electrician.login.LoginAct;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageLoadingTest extends AppTestBase {

    /** Glide and the session outlive a test: this device starts with neither set up. */
    @Before
    public void freshDevice() {
        // Without the teardown, a Glide instance from an earlier test would be reused and the
        // cache size check would prove nothing.
        Glide.tearDown();
        UserSession.getInstance().logout(app, false);
    }

    /** Runs what is due on the main looper without moving the clock, until the condition holds (10 s). */
    private static void idleInPlace(BooleanSupplier condition) throws InterruptedException {
        // The deadline is wall-clock time because the loads finish on real threads and not on the
        // scheduler's clock.
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            assertTrue("condition not met in 10 s", System.currentTimeMillis() < end);
            // The sleep gives background work time to post its results. idle then runs whatever is
            // due on the main looper without advancing the clock.
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void splashShowsPlaceholderThenServedPictureWithTheAppsCacheAndMovesOn3sAfterIt() throws Exception {
        // These are the preferences the splash relies on here: the "st_agress" flag set, and "ld"
        // pointing at a picture on the test server.
        CommonSharedPrefs.getInstance().putBoolean(app, "st_agress", true);
        CommonSharedPrefs.getInstance().putString(app, "ld", server.baseUrl() + "files/splash.png");
        AppLoadingAct splash = Robolectric.buildActivity(AppLoadingAct.class).setup().get();
        ImageView bg = splash.findViewById(R.id.iv_bg);
        // Drawables from one resource share a ConstantState, so comparing states tells the
        // placeholder apart from the served picture.
        Drawable.ConstantState placeholder = app.getDrawable(R.mipmap.loading_def).getConstantState();
        idleInPlace(() -> bg.getDrawable() != null);
        assertEquals(placeholder, bg.getDrawable().getConstantState());

        idleInPlace(() -> bg.getDrawable().getConstantState() != placeholder);
        Bitmap shown = ((BitmapDrawable) bg.getDrawable()).getBitmap();
        // Masking off the alpha byte compares only the RGB of the top-middle pixel.
        assertEquals(0x3caaab, shown.getPixel(shown.getWidth() / 2, 0) & 0xFFFFFF);
        // The listener heard of it: the next screen comes 3 s after the picture, not 4 s after the start.
        advance(2950);
        // At 2950 ms the splash is still open, and 100 ms later, 3050 ms in total, it has
        // finished. That pins the delay to 3 s counted from the picture's arrival.
        assertFalse(splash.isFinishing());
        advance(100);
        assertTrue(splash.isFinishing());
        assertNotNull(awaitStarted(LoginAct.class));

        // memoryCache is a private field of Glide, so it is read by reflection.
        Field memory = Glide.class.getDeclaredField("memoryCache");
        memory.setAccessible(true);
        // 50 * 1024 * 1024 is 52,428,800 bytes.
        assertEquals(50 * 1024 * 1024, ((LruResourceCache) memory.get(Glide.get(app))).getMaxSize());
        // The journal file shows the disk cache was created under this directory name in the app's
        // cache dir.
        assertTrue(new File(app.getCacheDir(), "bbtree_image_manager_disk_cache/journal").exists());
    }

    @Test
    public void mineTabHeadPictureFromServerHasRoundedCorners() throws Exception {
        MainV2Act main = logIn();
        main.findViewById(R.id.rb_tab4).performClick();
        // The head view exists only after the tab's page has been inflated.
        idleUntil(() -> main.findViewById(R.id.iv_head) != null);
        ImageView head = main.findViewById(R.id.iv_head);
        Drawable.ConstantState placeholder = app.getDrawable(R.mipmap.ic_launcher_round).getConstantState();
        // The head first shows the launcher icon as a placeholder, so the test waits for a bitmap
        // that isn't it.
        idleUntil(() -> head.getDrawable() instanceof BitmapDrawable && head.getDrawable().getConstantState() != placeholder);
        Bitmap shown = ((BitmapDrawable) head.getDrawable()).getBitmap();
        // A transparent corner pixel shows the corners were rounded, and the opaque centre shows
        // the picture itself is there.
        assertEquals(0, Color.alpha(shown.getPixel(0, 0)));
        assertEquals(255, Color.alpha(shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2)));
    }

    @Test
    public void pickedPicturesGetClosedWholeCopiesAndABrokenOneGetsNone() throws Exception {
        // A 64x48 blue JPEG plus a byte-for-byte copy, so each ImageUtils path starts from its own
        // file.
        Bitmap picture = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.BLUE);
        File photo = new File(app.getFilesDir(), "photo.jpg");
        File other = new File(app.getFilesDir(), "other.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        Files.copy(photo.toPath(), other.toPath());

        // A picture that decodes gets a separate compressed copy, so the path returned differs
        // from the input.
        String copy = ImageUtils.getCompressedPath(app, photo.getPath());
        assertNotEquals(photo.getPath(), copy);
        // The copy's file must no longer be open once the call returns, and at 64 pixels wide it
        // is whole.
        assertFalse(HttpHelperTest.openFiles().contains(new File(copy).getCanonicalPath()));
        assertEquals(64, BitmapFactory.decodeFile(copy).getWidth());

        // cacheImage works in the background, and getCachedPath returns an empty string until the
        // copy exists.
        ImageUtils.cacheImage(app, other.getPath());
        idleInPlace(() -> !ImageUtils.getCachedPath(app, other.getPath()).isEmpty());
        File cached = new File(ImageUtils.getCachedPath(app, other.getPath()));
        assertFalse(HttpHelperTest.openFiles().contains(cached.getCanonicalPath()));
        assertEquals(64, BitmapFactory.decodeFile(cached.getPath()).getWidth());

        File broken = new File(app.getFilesDir(), "broken.jpg");
        Files.write(broken.toPath(), "not a picture".getBytes());
        // A file that doesn't decode gets no copy, and its own path comes back. The second call
        // checks that this also holds on a repeat.
        assertEquals(broken.getPath(), ImageUtils.getCompressedPath(app, broken.getPath()));
        assertEquals(broken.getPath(), ImageUtils.getCompressedPath(app, broken.getPath()));
    }
}
