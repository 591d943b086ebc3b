/*
 * Launches system screens for a phone call, an APK install and a camera capture. callPhone goes
 * through the PermissionRequester singleton, so its context must be a FragmentActivity; it dials
 * only once CALL_PHONE is granted and shows a toast otherwise. File locations pass through
 * getFileUri, which gives a FileProvider content URI from API 24 on and a plain file URI below
 * that. imageFile remembers where the last capture was asked to write.
 */
package com.lc.baselib.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.lc.baselib.permission.PermissionRequester;

import java.io.File;

public class IntentUtils {

    /**
     * Set before the camera is launched and reset to null if launching fails; it is shared by
     * every caller of startImageCapture.
     */
    public static File imageFile;

    public static void callPhone(final Context context, final String phoneNumber) {
        PermissionRequester.getInstance().attach(context).requestPermissions(new PermissionRequester.PermissionResultCallback() {
            @Override
            public void onGranted() {
                // ACTION_CALL places the call directly rather than opening the dialer.
                Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phoneNumber));
                context.startActivity(intent);
            }

            @Override
            public void onDenied() {
                Toast.makeText(context, "打电话权限被拒绝", Toast.LENGTH_SHORT).show();
            }
        }, Manifest.permission.CALL_PHONE);
    }

    public static void installApk(Context context, String apkPath) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // NEW_TASK lets a non-Activity context start the installer, and the read grant below lets
        // the installer open a content URI.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        File file = new File(apkPath);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.setDataAndType(getFileUri(context, file), "application/vnd.android.package-archive");
        context.startActivity(intent);
    }

    public static void startImageCapture(Activity activity, File file) {
        try {
            imageFile = file;
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            Uri uri = getFileUri(activity, file);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            // The activity's onActivityResult receives request code 2, and the picture is written
            // to the given file rather than returned in the intent.
            activity.startActivityForResult(intent, 2);
        } catch (Exception e) {
            // Any failure, such as no camera app or a file outside the provider's paths, clears
            // imageFile and shows a toast.
            imageFile = null;
            Toast.makeText(activity, "无法打开相机", Toast.LENGTH_SHORT).show();
        }
    }

    public static Uri getFileUri(Context context, File file) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // The authority is the package name plus ".fileprovider", so a provider with that
            // authority must be declared and the file must lie under one of its paths, or this
            // throws IllegalArgumentException.
            return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
        } else {
            return Uri.fromFile(file);
        }
    }
}
