/*
 * Shows the device's photo albums in a two-column grid and returns the one tapped. AlbumLoadTask,
 * started from initView, scans albums off the UI thread into the albums field and hands them to
 * the adapter in onPostExecute; onDestroy cancels it. A tap stores the album in the static
 * selectedAlbum, sets RESULT_OK with an empty intent and finishes, so the caller reads its choice
 * from that field rather than from the intent.
 */
package com.lc.baselib.media;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.lc.baselib.AppResources;
import com.lc.baselib.base.BaseFragAct;
import com.lc.baselib.media.adapter.PhotoAlbumAdapter;
import com.lc.baselib.media.bean.PhotoAlbumData;
import com.lc.baselib.util.ToastUtils;

import java.util.ArrayList;

/**
 * 类功能介绍：相册界面
 */
public class PhotoAlbumActivity extends BaseFragAct {
	/**
	 * Carries the result back to the caller, since the result intent holds no extras.
	 */
	public static PhotoAlbumData selectedAlbum;
	private PhotoAlbumAdapter albumAdapter;
	private ArrayList<PhotoAlbumData> albums = null;
	private RecyclerView albumRecycler;
	private AlbumLoadTask loadTask;

	@Override
	public boolean hasTitleBar() {

		return true;
	}

	@Override
	public int getLayoutId() {

		return AppResources.LayoutRes.act_photo_album;
	}
	
	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		initView();
	}

	protected void initView() {
		setTitleResWithBack(AppResources.StringRes.select_album, true);
		albumRecycler = findViewById(AppResources.IdRes.rv_photoalbum);
		albumRecycler.setLayoutManager(new GridLayoutManager(context, 2));
		albumAdapter = new PhotoAlbumAdapter();
		albumRecycler.setAdapter(albumAdapter);
		// The task is kept so onDestroy can cancel it.
		loadTask = new AlbumLoadTask();
		loadTask.execute();
		albumAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {

			@Override
			public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
				selectedAlbum = (PhotoAlbumData) albumAdapter.getItem(position);
				Intent intent = new Intent();
				setResult(RESULT_OK, intent);
				finish();
			}
		});
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		int id = v.getId();
		if (id == AppResources.IdRes.btn_left) {
			finish();
		}
	}

	public class AlbumLoadTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			try {
				// A task cancelled before it starts skips the scan.
				if (isCancelled()) {
					return null;
				}
				// -----------------加载相册--------------------
				albums = PhotoAlbumScanner.queryPhotoAlbums(context);
			} catch (Exception e) {
			} catch (OutOfMemoryError e) {
				// On OutOfMemoryError, albums keeps its earlier value, possibly null, and that is
				// what the adapter receives; a null one is reported.
				System.gc();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			if (isCancelled()) {
				return;
			}
			// -----------------加载相册--------------------
			if (albums == null) {
				// A scan that threw leaves albums as it was, which is null on a first load; the
				// toast is shown but the value is still handed to the adapter.
				ToastUtils.show(context, "相册读取失败");
			}
			albumAdapter.setNewData(albums);
		}
	}

	@Override
	public void onDoubleClick() {
	}

	@Override
	protected void onDestroy() {
		if (loadTask != null) {
			// cancel(true) may interrupt the scanning thread and keeps the result from reaching
			// the adapter after the screen is gone.
			loadTask.cancel(true);
		}
		super.onDestroy();
	}
}
