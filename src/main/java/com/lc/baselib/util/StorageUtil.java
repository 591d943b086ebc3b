/*
 * Resolves folders and files for the app: its own typed folder with an internal fallback, shared
 * public folders, and plain paths behind file or content URIs. getFileFromUri builds on
 * getPathFromUri and keeps only readable regular files. The folder helpers create what is missing
 * before returning it.
 */
package com.lc.baselib.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.net.URLConnection;

/**
 * App and public storage folders, and paths behind content URIs.
 */
public class StorageUtil {

    /**
     * The app's own folder of the given type on external storage, or under its internal files dir
     * when external storage is unavailable. Created if missing; never null.
     */
    public static File getStorageDir(Context context, String type) {
        File dir = null;
        try {
            // This can return null or throw when external storage is unavailable; both cases lead
            // to the fallback below.
            dir = context.getExternalFilesDir(type);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (dir == null) {
            // An empty type maps to the files dir itself, otherwise to a same-named subfolder
            // inside it.
            dir = TextUtils.isEmpty(type) ? context.getFilesDir() : new File(context.getFilesDir(), type);
        }
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    /**
     * The shared public folder, e.g. Environment.DIRECTORY_PICTURES. Created if missing.
     */
    public static File getPublicDir(Context context, String envDir) {
        File dir = Environment.getExternalStoragePublicDirectory(envDir);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    /**
     * File path behind a file:// or content:// URI, or null when it cannot be resolved.
     */
    public static String getPathFromUri(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        String scheme = uri.getScheme();
        // A URI without a scheme is read as a bare path.
        if (scheme == null || ContentResolver.SCHEME_FILE.equals(scheme)) {
            return uri.getPath();
        }
        if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
            Cursor cursor = null;
            try {
                // Asks the provider for its DATA column; a provider without that column gives a
                // negative index, and the method ends in null.
                cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    int index = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                    if (index >= 0) {
                        return cursor.getString(index);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Closes the cursor on every path, including the early return.
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return null;
    }

    /**
     * The file at path, with its parent folders created.
     */
    public static File getFile(Context context, String path) {
        File file = new File(path);
        File parent = file.getParentFile();
        // A bare file name has no parent, so nothing is created.
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        return file;
    }

    /**
     * The existing readable file behind the URI, or null.
     */
    public static File getFileFromUri(Context context, Uri uri) {
        String path = getPathFromUri(context, uri);
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        File file = new File(path);
        // Folders, missing files and unreadable files all give null.
        return file.isFile() && file.canRead() ? file : null;
    }

    /**
     * MIME type from the file extension, or null when unknown.
     */
    public static String getMimeType(File file) {
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        // No extension, or a trailing dot, gives null; "photo.JPG" is looked up as "jpg".
        if (dot < 0 || dot == name.length() - 1) {
            return null;
        }
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(name.substring(dot + 1).toLowerCase());
        // Falls back to the JDK's guess from the name when Android's map has no entry.
        return type != null ? type : URLConnection.guessContentTypeFromName(name.toLowerCase());
    }
}
