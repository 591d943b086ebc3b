/*
 * Shows a grid of device photos with a camera cell at position 0, tracks the user's picks and
 * returns them to the caller as a serializable list under "map". An AlbumLoadTask scans albums off
 * the main thread and fills the placeholder album the adapter already holds. The album picker, the
 * full-screen browser and the camera report back through onActivityResult. selectedPhotos, keyed
 * by photo id and kept in pick order, is the source of the result, and selectCount and the title
 * counter are updated alongside it. The static maxSelectCount comes from the "num" extra and caps
 * how many photos can be picked.
 */
package com.lc.baselib.media;

import android.Manifest;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.lc.baselib.AppResources;
import com.lc.baselib.base.BaseFragAct;
import com.lc.baselib.media.adapter.PhotoGridAdapter;
import com.lc.baselib.media.bean.PhotoAlbumData;
import com.lc.baselib.media.bean.PhotoData;
import com.lc.baselib.permission.PermissionRequester;
import com.lc.baselib.util.ImageUtils;
import com.lc.baselib.util.IntentUtils;
import com.lc.baselib.util.ListUtils;
import com.lc.baselib.util.StorageUtil;
import com.lc.baselib.util.ToastUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * desc:选择图片或者视频
 */
public class PhotoVideoSelectActivity extends BaseFragAct implements PhotoGridAdapter.OnPhotoSelectListener {

    /**
     * Static, so the value set from the launching intent is shared by every instance until the
     * next launch overwrites it.
     */
    public static int maxSelectCount = 99;
    public static int defaultSelectCount = 1;
    private TextView photoVideoTv;
    private TextView rightButton;
    private TextView previewTv;
    private GridView gridView;
    private PhotoGridAdapter photoAdapter;
    private ArrayList<PhotoAlbumData> albums = null;
    private int currentPosition;
    /**
     * Number of picked photos; most paths change it together with selectedPhotos, and the
     * photoFrom 3 path resets it to the map's size.
     */
    private int selectCount = 0;

    private AlbumLoadTask loadTask;
    private PhotoAlbumData currentAlbum;

    /**
     * Photo id to picked photo; insertion order decides the order of the returned list.
     */
    LinkedHashMap<Integer, PhotoData> selectedPhotos = new LinkedHashMap<Integer, PhotoData>();

    private List<String> pathList = new ArrayList<String>();

    @Override
    public int getLayoutId() {
        return AppResources.LayoutRes.act_select_photo_video;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
    }


    @Override
    protected void onResume() {
        super.onResume();
    }

    private void initView() {
        setTitleWithLeftIconAndRightText(getString(AppResources.StringRes.select_photo), AppResources.DrawableRes.icon_back, getString(AppResources.StringRes.complete), AppResources.DrawableRes.bg_btn_selected_01ccd4);
        photoVideoTv = findViewById(AppResources.IdRes.photo_video_tv);
        previewTv = findViewById(AppResources.IdRes.preview_tv);
        gridView = findViewById(AppResources.IdRes.gv_photo_video);
        gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));

        Intent intent = getIntent();
        if (intent != null) {
            // The "num" extra replaces the limit; an intent without that extra sets the limit to
            // 0.
            maxSelectCount = intent.getIntExtra("num", 0);
        }

        // Empty album handed to the adapter now and filled in place by AlbumLoadTask when scanning
        // finishes.
        currentAlbum = new PhotoAlbumData();

        photoAdapter = new PhotoGridAdapter(this, currentAlbum, gridView, this);
        gridView.setAdapter(photoAdapter);
        gridView.setOnItemClickListener(onItemClickListener);

        rightButton = findViewById(AppResources.IdRes.btn_right_v7);
        // Done starts unclickable and is enabled only while selectCount is above zero.
        rightButton.setClickable(false);

        //  后台扫描相册图片
        loadTask = new AlbumLoadTask();
        loadTask.execute();

        photoVideoTv.setOnClickListener(this);
        previewTv.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        int id = view.getId();
        if (id == AppResources.IdRes.btn_right_v7) {
            // The result list follows the map's insertion order, so photos come back in the order
            // they were picked.
            if (selectCount > 0) {
                ArrayList<PhotoData> photos = new ArrayList<PhotoData>();
                if (selectedPhotos != null && selectedPhotos.size() > 0) {
                    for (Map.Entry<Integer, PhotoData> entry : selectedPhotos.entrySet()) {
                        photos.add(entry.getValue());
                    }
                }

                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putSerializable("map", photos);
                intent.putExtras(bundle);
                setResult(RESULT_OK, intent);
                finish();
            } else {
                ToastUtils.show(context, "未选择照片");
            }
        } else if (id == AppResources.IdRes.btn_left) {
            finish();
        } else if (id == AppResources.IdRes.photo_video_tv) {
            Intent intent = new Intent(this, PhotoAlbumActivity.class);
            // Request code 1001 matches no case, so the album picker's answer is handled by the
            // default branch of onActivityResult.
            startActivityForResult(intent, 1001);
            //  预览
        } else if (id == AppResources.IdRes.preview_tv) {
            if (selectedPhotos.size() > 0) {
                ArrayList<PhotoData> previewList = new ArrayList<PhotoData>();
                for (Map.Entry<Integer, PhotoData> entry : selectedPhotos.entrySet()) {
                    previewList.add(entry.getValue());
                }
                // The browser receives its photos through this static field rather than the
                // intent; photoFrom 2 marks this selected-only preview, and the browser's answer
                // arrives under request code 187.
                BaseAlbumBrowserAct.photoList = previewList;
                Intent intent = new Intent(context, BaseAlbumBrowserAct.class);
                Bundle b = new Bundle();
                b.putInt("total_number", maxSelectCount);
                b.putInt("select_number", selectCount);
                b.putInt("mPosition", 0);
                b.putInt("photoFrom", 2);
                intent.putExtras(b);
                startActivityForResult(intent, 187);
            }
        }
    }

    AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            /**
             * 点击如果是相机直接返回到相机
             */
            if (position == 0) {
                // selectCount > maxSelectCount - 1 is the same as selectCount >= maxSelectCount:
                // with a limit of 9 and 9 photos picked, the camera is refused.
                if (selectCount > maxSelectCount - 1) {
                    ToastUtils.show(context, "最多选择" + maxSelectCount + "张图片");
                    return;
                }
                onSelect(position);
            } else {
                currentPosition = position;
                // The adapter's photo list has no camera cell, so grid position 3 opens the
                // browser at index 2; photoFrom 3 marks a browse of the whole grid.
                BaseAlbumBrowserAct.photoList = photoAdapter.getPhotos();
                if (ListUtils.size(BaseAlbumBrowserAct.photoList) > 0) {
                    Intent intent = new Intent(PhotoVideoSelectActivity.this.context, BaseAlbumBrowserAct.class);
                    Bundle b = new Bundle();
                    b.putInt("total_number", maxSelectCount);
                    b.putInt("select_number", selectCount);
                    b.putInt("mPosition", position - 1);
                    b.putInt("photoFrom", 3);
                    intent.putExtras(b);
                    startActivityForResult(intent, 187);
                }
            }
        }
    };


    /**
     * Scans all albums on a worker thread and merges their photos into one list for the grid,
     * album by album, with each album newest first.
     */
    public class AlbumLoadTask extends AsyncTask<Void, Integer, Void> {
        // The worker gathers the photos here; the placeholder album, which the grid shows, takes
        // them on the main thread.
        private final PhotoAlbumData album = currentAlbum;
        private final ArrayList<PhotoData> photos = new ArrayList<PhotoData>();

        @Override
        protected Void doInBackground(Void... params) {
            try {
                if (isCancelled()) {
                    return null;
                }

                // albums is an activity field; if the scan throws before it is assigned, it stays
                // null and onAlbumsLoaded reports this with a toast.
                albums = PhotoAlbumScanner.queryPhotoAlbums(context);
                if (null != albums && albums.size() > 0) {
                    for (int i = 0; i < albums.size(); i++) {
                        photos.addAll(albums.get(i).bitList);
                    }
                }
            } catch (final Exception e) {
            } catch (OutOfMemoryError e) {
                System.gc();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void v) {
            onAlbumsLoaded(v);
        }

        protected void onAlbumsLoaded(Void v) {
            if (isCancelled()) {
                return;
            }

            if (albums == null) {
                ToastUtils.show(context, "相册读取失败");
            }
            // Runs on the main thread, so the adapter's album is only changed here; if the scan
            // failed, photos is empty and nothing is added.
            album.bitList.addAll(photos);
            if (photoAdapter != null) {
                // Passes currentAlbum rather than album: if the album picker replaced currentAlbum
                // before the scan finished, the grid keeps showing the picked album.
                photoAdapter.setData(currentAlbum);
            }
        }
    }


    @Override
    public void onSelect(int position) {
        if (position == 0) {
            // Cell 0 is the camera. Once CAMERA permission is granted, a new file in the public
            // Pictures directory becomes the capture target; a denial does nothing.
            PermissionRequester.getInstance().attach(PhotoVideoSelectActivity.this).requestPermissions(new PermissionRequester.PermissionResultCallback() {
                @Override
                public void onGranted() {
                    /**
                     * 相机需要传入一个本地的文件
                     */
                    File file = new File(StorageUtil.getPublicDir(PhotoVideoSelectActivity.this.context,
                            Environment.DIRECTORY_PICTURES), ImageUtils.generateFileName());
                    /**
                     * 去相机拍照,并且会返回到一个方法中
                     */
                    IntentUtils.startImageCapture(PhotoVideoSelectActivity.this, file);
                }

                @Override
                public void onDenied() {

                }

            }, Manifest.permission.CAMERA);


        } else {
            currentPosition = position;
            // Tapping a picked photo unpicks it; the map entry is removed by photo id, so
            // selectCount and selectedPhotos shrink together.
            if (photoAdapter.getPhoto(position).select) {
                photoAdapter.getPhoto(position).select = false;
                selectCount--;
                selectedPhotos.remove(photoAdapter.getPhoto(position).photoID);
            } else {
                // Same limit test as the camera cell, applied only when adding a photo.
                if (selectCount > maxSelectCount - 1) {
                    ToastUtils.show(context, "最多选择" + maxSelectCount + "张图片");
                    return;
                }
                // The file behind a MediaStore row may be gone or empty, and such a photo is
                // refused; any error while checking or caching also leaves the selection
                // unchanged.
                try {
                    File file = new File(photoAdapter.getPhoto(position).path);
                    // 判断文件是否已经存在,已经在sdcard中了还能选择？
                    if (!file.exists() || file.length() == 0) {
                        ToastUtils.show(context, "选择的图片已被删除");
                        return;
                    }
                    ImageUtils.cacheImage(getApplication(), file.getAbsolutePath());
                } catch (Throwable ex) {
                    return;
                }
                photoAdapter.getPhoto(position).select = true;
                // totalPosition records the grid position, which counts the camera cell.
                photoAdapter.getPhoto(position).totalPosition = position;
                selectedPhotos.put(photoAdapter.getPhoto(position).photoID, photoAdapter.getPhoto(position));
                selectCount++;
            }

            /**
             * set选择的数目和是否被选中
             */
            if (selectCount == 0) {
                // With no picks the title shows a plain Done label and the button is disabled;
                // otherwise it shows picked/limit, e.g. Done(3/9).
                setTitleWithLeftIconAndRightText(getString(AppResources.StringRes.select_photo), AppResources.DrawableRes.icon_back, getString(AppResources.StringRes.complete), AppResources.DrawableRes.bg_btn_selected_01ccd4);
                rightButton.setClickable(false);
            } else {
                setTitleWithLeftIconAndRightText(getString(AppResources.StringRes.select_photo), AppResources.DrawableRes.icon_back, getString(AppResources.StringRes.complete) + "(" + selectCount + "/" + maxSelectCount + ")", AppResources.DrawableRes.bg_btn_selected_01ccd4);
                rightButton.setClickable(true);
            }
            //  刷新view了
            // 选中或者取消
            photoAdapter.updateChecked(position);
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored for every request code.
        if (resultCode != RESULT_OK) {
            return;
        }
        // Java matches cases by value, so the default branch placed before 187 still runs only for
        // codes other than 2 and 187, such as the picker's 1001.
        switch (requestCode) {
            case 2: {
                // Case 2 reads the capture file from IntentUtils.imageFile and then clears that
                // field, so a later result cannot reuse the same file.
                if (IntentUtils.imageFile == null || !IntentUtils.imageFile.exists()) {
                    ToastUtils.show(context, "error~ photo get fail!");
                    return;
                }
                String path = IntentUtils.imageFile.getAbsolutePath();
                // Broadcasts ACTION_MEDIA_MOUNTED with the file URI so the new picture can reach
                // the media store.
                notifyMediaScanner(IntentUtils.imageFile);
                long size = IntentUtils.imageFile.length();
                IntentUtils.imageFile = null;
                if (TextUtils.isEmpty(path)) {
                    return;
                }
                ImageUtils.cacheImage(getApplication(), path);
                PhotoData photoData = new PhotoData(0, path, size);
                // The captured photo goes under key -1, after any earlier picks in the map, and
                // the activity then finishes and returns all of them together.
                selectedPhotos.put(-1, photoData);

                ArrayList<PhotoData> photos = new ArrayList<PhotoData>();
                if (selectedPhotos != null && selectedPhotos.size() > 0) {
                    for (Map.Entry<Integer, PhotoData> entry : selectedPhotos.entrySet()) {
                        photos.add(entry.getValue());
                    }
                }

                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putSerializable("map", photos);
                intent.putExtras(bundle);
                setResult(RESULT_OK, intent);
                finish();
                break;
            }
            default:
                if (data != null) {
                    // The picker hands its choice back through a static field; photos already in
                    // selectedPhotos are flagged again by id so their checks show in the new
                    // album.
                    currentAlbum = PhotoAlbumActivity.selectedAlbum;
                    if (currentAlbum != null) {
                        for (int i = 0; i < ListUtils.size(currentAlbum.bitList); i++) {
                            if (selectedPhotos.get(currentAlbum.bitList.get(i).photoID) != null) {
                                currentAlbum.bitList.get(i).select = true;
                            }
                        }
                    }
                    photoAdapter.setData(currentAlbum);
                    photoAdapter.notifyDataSetChanged();
                    photoVideoTv.setText(currentAlbum.name);
                }
                break;
            case 187:
                if (data != null) {
                    Bundle b = data.getExtras();
                    if (b != null) {
                        int photoFrom = b.getInt("photoFrom");
                        if (photoFrom == 2) {
                            // photoFrom 2 returns the previewed list with updated select flags.
                            // The selection is rebuilt from the flagged entries, and each grid
                            // photo with a matching id takes the same flag; the inner loop starts
                            // at 1 to skip the camera cell.
                            ArrayList<PhotoData> photoDatas = (ArrayList<PhotoData>) b.getSerializable("previewList");
                            if (photoAdapter != null) {
                                selectCount = 0;
                                selectedPhotos.clear();
                                for (int i = 0; i < ListUtils.size(photoDatas); i++) {
                                    if (photoDatas.get(i).select) {
                                        selectedPhotos.put(photoDatas.get(i).photoID, photoDatas.get(i));
                                        selectCount++;
                                    }
                                    for (int j = 1; j < photoAdapter.getCount(); j++) {
                                        if (photoAdapter.getPhoto(j).photoID == photoDatas.get(i).photoID) {
                                            photoAdapter.getPhoto(j).select = photoDatas.get(i).select;
                                        }
                                    }
                                }
                                if (selectCount == 0) {
                                    setTitleWithLeftIconAndRightText(getString(AppResources.StringRes.select_photo), AppResources.DrawableRes.icon_back, getString(AppResources.StringRes.complete), AppResources.DrawableRes.bg_btn_selected_01ccd4);
                                    rightButton.setClickable(false);
                                } else {
                                    setTitleWithLeftIconAndRightText(getString(AppResources.StringRes.select_photo), AppResources.DrawableRes.icon_back, getString(AppResources.StringRes.complete) + "(" + selectCount + "/" + maxSelectCount + ")", AppResources.DrawableRes.bg_btn_selected_01ccd4);
                                    rightButton.setClickable(true);
                                }
                                photoAdapter.notifyDataSetChanged();
                            }
                        } else if (photoFrom == 3) {
                            if (photoAdapter != null) {
                                // photoFrom 3 takes the grid's own select flags as the truth:
                                // missing picks are added, cleared ones removed, and selectCount
                                // is reset to the map's size.
                                for (int i = 1; i < photoAdapter.getCount(); i++) {
                                    if (photoAdapter.getPhoto(i).select) {
                                        if (selectedPhotos.get(photoAdapter.getPhoto(i).photoID) == null) {
                                            selectedPhotos.put(photoAdapter.getPhoto(i).photoID, photoAdapter.getPhoto(i));
                                        }
                                    } else {
                                        if (selectedPhotos.get(photoAdapter.getPhoto(i).photoID) != null) {
                                            selectedPhotos.remove(photoAdapter.getPhoto(i).photoID);
                                        }
                                    }
                                }

                                selectCount = selectedPhotos.size();
                                //  重新刷新选中的数目
                                if (selectCount == 0) {
                                    setTitleWithLeftIconAndRightText(getString(AppResources.StringRes.select_photo), AppResources.DrawableRes.icon_back, getString(AppResources.StringRes.complete), AppResources.DrawableRes.bg_btn_selected_01ccd4);
                                    rightButton.setClickable(false);
                                } else {
                                    setTitleWithLeftIconAndRightText(getString(AppResources.StringRes.select_photo), AppResources.DrawableRes.icon_back, getString(AppResources.StringRes.complete) + "(" + selectCount + "/" + maxSelectCount + ")", AppResources.DrawableRes.bg_btn_selected_01ccd4);
                                    rightButton.setClickable(true);
                                }
                                //  刷新数据
                                photoAdapter.notifyDataSetChanged();
                            }
                        } else if (photoFrom == 4) {
                            /**
                             * 从预览界面回来，将数据返回
                             */
                            ArrayList<PhotoData> photos = (ArrayList<PhotoData>) b.getSerializable("selectMap");
                            // photoFrom 4 passes the browser's "selectMap" list straight back as
                            // the result and finishes.
                            Intent intent = new Intent();
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("map", photos);
                            intent.putExtras(bundle);
                            setResult(RESULT_OK, intent);
                            finish();
                        }
                    }
                }
                break;
        }
    }


    /**
     * Any failure of the broadcast is printed and swallowed, so a capture still completes.
     */
    private void notifyMediaScanner(final File f) {
        try {
            Intent localIntent = new Intent(Intent.ACTION_MEDIA_MOUNTED);
            localIntent.setData(Uri.parse("file://" + f.getAbsolutePath()));
            sendBroadcast(localIntent);
        } catch (Throwable ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public boolean hasTitleBar() {
        return true;
    }
}
