/*
 * Gives the picker tests a media store backed by an in-memory SQLite images table, registered
 * under the "media" authority before each test. photo writes a real PNG under DCIM and inserts a
 * matching row, so the picker's queries return paths to files that exist. The static album and
 * photo-list fields of the album screens are cleared before each test, because they would
 * otherwise carry over. openApplyForm logs in and opens the apply form from the main screen, which
 * is where the pickers are launched.
 */
package com.lc.baselib.media;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore.Images.Media;

import com.lc.baselib.base.FragmentSingleAct;
import com.lc.electrician.AppTestBase;
import com.lc.electrician.MainV2Act;
import com.lc.electrician.R;

import org.junit.Before;
import org.robolectric.Robolectric;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Random;

import javax.imageio.ImageIO;

/** The device's photo store for the picker tests: real image files and their MediaStore rows. */
public abstract class MediaTestBase extends AppTestBase {

    /** The images table of the device's media store, in SQLite as the real provider keeps it. */
    public static class MediaRows extends ContentProvider {
        /**
         * Created in onCreate, and each setupContentProvider call builds a new provider, so every
         * test starts with an empty table.
         */
        private SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            db = SQLiteDatabase.create(null);
            // The columns match the MediaStore image fields that photo fills in.
            db.execSQL("CREATE TABLE images (_id INTEGER PRIMARY KEY, _display_name TEXT, latitude REAL,"
                    + " longitude REAL, bucket_id TEXT, bucket_display_name TEXT, _data TEXT, orientation INTEGER,"
                    + " date_modified INTEGER, _size INTEGER)");
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // The URI is ignored, and the caller's projection, selection and sort order go
            // straight to the images table.
            return db.query("images", projection, selection, args, null, null, sortOrder);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // The new row's id is appended to the caller's URI. A failed insert returns -1 and so
            // yields a URI ending in /-1.
            return Uri.withAppendedPath(uri, String.valueOf(db.insert("images", null, values)));
        }

        /**
         * Type lookups, deletes and updates do nothing: null for the type, and zero rows for the
         * other two.
         */
        @Override public String getType(Uri uri) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String selection, String[] args) { return 0; }
    }

    @Before
    public void emptyMediaStore() {
        // Registering again under "media" replaces the earlier provider, along with its table.
        Robolectric.setupContentProvider(MediaRows.class, "media");
        // These statics outlive a test, so a stale album or photo list would leak into the next
        // one.
        PhotoAlbumActivity.selectedAlbum = null;
        BaseAlbumBrowserAct.photoList = null;
    }

    /** A noisy PNG (a few KB), seeded so each photo differs. */
    protected static byte[] png(int w, int h, long seed) throws Exception {
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        // The seed fixes the pixels, so the same seed always gives the same bytes. photo passes
        // the modified time, so photos with different times differ.
        Random r = new Random(seed);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                // Random noise keeps the PNG from compressing to almost nothing. nextInt(0xFFFFFF)
                // yields 0 through 0xFFFFFE.
                img.setRGB(x, y, r.nextInt(0xFFFFFF));
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    /** A photo file in the album's folder, and its row in the media store (taken at the given second). */
    protected File photo(String album, String name, long modified) throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory(), "DCIM/" + album);
        // mkdirs is called on every photo; it simply returns false once the folder already exists.
        dir.mkdirs();
        File file = new File(dir, name);
        Files.write(file.toPath(), png(40, 40, modified));
        ContentValues v = new ContentValues();
        v.put(Media.DISPLAY_NAME, name);
        // The bucket id comes from the album name's hashCode, so every photo of one album shares a
        // bucket.
        v.put(Media.BUCKET_ID, String.valueOf(album.hashCode()));
        v.put(Media.BUCKET_DISPLAY_NAME, album);
        v.put(Media.DATA, file.getAbsolutePath());
        v.put(Media.ORIENTATION, 0);
        // The picker and the album list order photos by this value, largest first, and it also
        // serves as the PNG seed.
        v.put(Media.DATE_MODIFIED, modified);
        // The size is read after the file has been written, so it matches the bytes on disk.
        v.put(Media.SIZE, file.length());
        app.getContentResolver().insert(Media.EXTERNAL_CONTENT_URI, v);
        return file;
    }

    /** Logged in, 我的 tab, 申请电工: the form that asks for the ID card and certificate photos. */
    protected FragmentSingleAct openApplyForm() {
        return launch(applyFormIntent());
    }

    /** The intent that 申请电工 on the 我的 tab starts the form with. */
    protected Intent applyFormIntent() {
        MainV2Act main = logIn();
        main.findViewById(R.id.rb_tab4).performClick();
        // The apply entry exists only once the 我的 tab's page has been inflated.
        idleUntil(() -> main.findViewById(R.id.rl_electrician_apply) != null);
        main.findViewById(R.id.rl_electrician_apply).performClick();
        return awaitStarted(FragmentSingleAct.class);
    }
}
