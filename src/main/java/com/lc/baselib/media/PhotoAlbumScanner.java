/*
 * Queries MediaStore for external images, newest modified first, and groups them into albums keyed
 * by bucket id. Rows under 1 KB, over 45 MB or without a file path are dropped. Each album takes
 * its id and orientation from its first kept photo, keeps a count as a string, and lists its
 * photos in cursor order. The albums come back in the order their first kept photo appeared.
 */
package com.lc.baselib.media;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.lc.baselib.util.NumberUtils;
import com.lc.baselib.media.bean.PhotoAlbumData;
import com.lc.baselib.media.bean.PhotoData;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 扫描手机里的图片，存到相机胶卷列表里
 */
public class PhotoAlbumScanner {

    /**
     * Column order matters because the loop reads by index: _ID is 3, BUCKET_ID 4,
     * BUCKET_DISPLAY_NAME 5, DATA 6, ORIENTATION 7 and SIZE 9, so inserting a column shifts them
     * all.
     */
    private static final String[] PROJECTION = {
            MediaStore.Images.Media.DISPLAY_NAME,
            MediaStore.Images.Media.LATITUDE,
            MediaStore.Images.Media.LONGITUDE,
            MediaStore.Images.Media._ID,
            MediaStore.Images.Media.BUCKET_ID,
            MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
            MediaStore.Images.Media.DATA,
            MediaStore.Images.Media.ORIENTATION,
            MediaStore.Images.Media.DATE_MODIFIED,
            MediaStore.Images.Media.SIZE};

    //   拿到系统中所有的相册分类
    public static ArrayList<PhotoAlbumData> queryPhotoAlbums(Context context) {
        ArrayList<PhotoAlbumData> returnList = new ArrayList<PhotoAlbumData>();
        Cursor mCursor;
        mCursor = MediaStore.Images.Media.query(
                context.getContentResolver(),
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                PROJECTION, null,
                MediaStore.Images.Media.DATE_MODIFIED + " desc");

        // Insertion-ordered so the returned albums follow the date sort, and the bucket holding
        // the newest kept photo comes first.
        Map<String, PhotoAlbumData> map = new LinkedHashMap<String, PhotoAlbumData>();

        // A null cursor yields an empty list, the same as having no images.
        if (mCursor == null) {
            return returnList;
        }

        while (mCursor.moveToNext()) {
            String mPhotoId = mCursor.getString(3);
            String mGalleryId = mCursor.getString(4);
            String mGalleryName = mCursor.getString(5);
            String mData = mCursor.getString(6);
            int mOrientation = mCursor.getInt(7);
            long size = mCursor.getLong(9);

            // Limits are in bytes: 45 * 1024 * 1024 = 47,185,920, so a 500-byte file or a 50 MB
            // file is skipped while a 2 KB image is kept.
            if (size < 1024 || size > 45 * 1024 * 1024 || TextUtils.isEmpty(mData)) {
                continue;
            }

            // 判断该相册是否已经扫描过
            if (!map.containsKey(mGalleryId)) {
                PhotoAlbumData album = new PhotoAlbumData();
                album.name = mGalleryName;
                // The first kept row of a bucket is its newest photo, so its id and orientation
                // represent the album.
                album.bitmap = Integer.parseInt(mPhotoId);
                album.count = "1";
                album.or = mOrientation;
                album.bitList.add(new PhotoData(NumberUtils.parseInt(mPhotoId), mData, mData, mOrientation, size));
                map.put(mGalleryId, album);
            } else {
                //  否则这个id的扫描过了，就加一
                PhotoAlbumData album = map.get(mGalleryId);
                // count is a decimal string, so it is parsed, incremented and written back: "1"
                // becomes "2".
                album.count = "" + (Integer.parseInt(album.count) + 1);
                album.bitList.add(new PhotoData(NumberUtils.parseInt(mPhotoId), mData, mData, mOrientation, size));
            }
        }
        mCursor.close();

        //  所有的相册分类
        Iterator<String> it = map.keySet().iterator();

        while (it.hasNext()) {
            returnList.add(map.get(it.next()));
        }
        return returnList;
    }

}
