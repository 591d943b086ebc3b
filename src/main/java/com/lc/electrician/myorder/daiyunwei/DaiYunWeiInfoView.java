/*
 * Adds a detail section for one order into a container the caller passes in, and handles that
 * section's PDF viewing and report upload. bindInfo inflates a layout and fills it from one order
 * detail: account, capacity, years, amount, transfer picture, transfer note and a list of PDFs.
 * Tapping a listed PDF opens a cached copy in the public downloads directory, or downloads it
 * there first, through an ACTION_VIEW intent. When orderStatus is 4, the user picks a PDF in the
 * system picker. The host must pass the picker result to handleActivityResult before commitReport
 * can confirm, upload and submit. The context kept by bindInfo is used by every later step until
 * release clears it.
 */
package com.lc.electrician.myorder.daiyunwei;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;
import androidx.documentfile.provider.DocumentFile;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.lc.baselib.base.DialogFragment;
import com.lc.baselib.net.HttpHelper;
import com.lc.baselib.net.ResponseCallback;
import com.lc.baselib.net.bean.BaseResult;
import com.lc.baselib.net.request.HttpClient;
import com.lc.baselib.permission.PermissionRequester;
import com.lc.baselib.util.HashUtil;
import com.lc.baselib.util.ListUtils;
import com.lc.baselib.util.NumberUtils;
import com.lc.baselib.util.StorageUtil;
import com.lc.electrician.ApiUrls;
import com.lc.electrician.R;
import com.lc.electrician.common.adapter.ShowPdfAdapter;
import com.lc.electrician.common.adapter.TitleAndPicAdapter;
import com.lc.electrician.common.base.AppBaseAct;
import com.lc.electrician.common.bean.AppCfgRes;
import com.lc.electrician.common.bean.OrderCommitOrderStateReq;
import com.lc.electrician.common.bean.OrderDaiYunWeiDetailRes;
import com.lc.electrician.common.bean.TitleAndPicRvBean;
import com.lc.electrician.common.callback.SingleCallback;
import com.lc.electrician.common.dialog.DialogButtonListener;
import com.lc.electrician.common.dialog.TowButtonDialog;
import com.lc.electrician.common.report.AppConfigManager;
import com.lc.electrician.common.report.FileDownloader;
import com.lc.electrician.common.report.PicUploader;
import com.lc.electrician.common.report.ToastUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * Not a view itself: it inflates its own layout into the given container and keeps references to
 * the widgets it needs later.
 */
public class DaiYunWeiInfoView {

    private TextView tvReport;

    private TextView tvKhh;

    private TextView tvCapacity;

    private TextView tvYears;

    private TextView tvOrderAmount;

    /**
     * Passed to PicUploader.uploadPics with each upload, and replaced by the returned list when
     * the upload callback reports code 0.
     */
    private ArrayList<String> pdfPaths = new ArrayList<>();

    /**
     * Holds the picked file's name without its extension, or null after a rejected pick;
     * commitReport goes ahead only when this is non-empty.
     */
    private String pdfName;

    private SingleCallback operaListener;

    private Context context;

    private TitleAndPicAdapter picAdapter;

    private RecyclerView rvTransferPic;
    /**
     * Stores the last picker result, even a null one; uploadPdfAndCommit reads its data URI when
     * the user confirms.
     */
    private Intent pickedIntent;

    public void setCallback(SingleCallback callback) {
        operaListener = callback;
    }

    /**
     * Returns before inflating anything when date_start is empty, so in that case context stays
     * unset and nothing is added to the container.
     */
    public void bindInfo(Context ctx, OrderDaiYunWeiDetailRes.Detail detail, LinearLayout container) {
        if(TextUtils.isEmpty(detail.date_start)){
            return;
        }
        this.context = ctx;
        View view = View.inflate(context, R.layout.view_ele_dai_yun_wei_info, null);
        container.addView(view);



        tvKhh = view.findViewById(R.id.tv_dai_yun_wei_khh);

        tvCapacity = view.findViewById(R.id.tv_capacity);
        tvYears = view.findViewById(R.id.tv_years);
        tvOrderAmount = view.findViewById(R.id.tv_order_amount);

        if(!TextUtils.isEmpty(detail.khh)){
            tvKhh.setText(detail.khh);
        }

        if(!TextUtils.isEmpty(detail.years)){
            showYears(NumberUtils.parseInt(detail.years));
        }
        // Unlike khh and years, capacity is set without an emptiness check, so an empty or null
        // value clears the text.
        tvCapacity.setText(detail.capacity);

        // The picture list only appears when a transfer picture exists, and it is read-only
        // because setEditable is false.
        if(!TextUtils.isEmpty(detail.transfer_pic)){
            rvTransferPic = view.findViewById(R.id.rv_examination_pic);
            rvTransferPic.setVisibility(View.VISIBLE);
            rvTransferPic.setItemAnimator(null);
            rvTransferPic.setLayoutManager(new LinearLayoutManager(context));
            picAdapter = new TitleAndPicAdapter(buildPicList(detail));
            picAdapter.setEditable(false);
            rvTransferPic.setAdapter(picAdapter);
        }
        // A transfer_state of 3 is the only case that shows the transfer note row.
        if(detail.transfer_state == 3){
            view.findViewById(R.id.rl_transfer_note).setVisibility(View.VISIBLE);
            TextView tvTransferNote = view.findViewById(R.id.tv_transfer_note);
            tvTransferNote.setText(detail.transfer_note);
        }


        // orderAmount is turned into a string by appending "" before formatMoney, and the result
        // is put into the s_cash_format resource string.
        tvOrderAmount.setText(context.getResources().getString(R.string.s_cash_format, NumberUtils.formatMoney(detail.orderAmount + "")));

        // The PDF block stays hidden unless detail.pdfs has at least one entry.
        if(ListUtils.size(detail.pdfs) > 0){
            view.findViewById(R.id.ll_dai_yun_wei_pdf).setVisibility(View.VISIBLE);
            RecyclerView rvPdf = view.findViewById(R.id.rv_dai_yun_wei_pdf);
            rvPdf.setItemAnimator(null);
            rvPdf.setLayoutManager(new LinearLayoutManager(context));
            ShowPdfAdapter pdfAdapter = new ShowPdfAdapter(detail.pdfs);
            rvPdf.setAdapter(pdfAdapter);

            pdfAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
                @Override
                public void onItemChildClick(BaseQuickAdapter adapter, View v, int position) {
                    // Only a click on the tv_show_pdf child of an item starts the download; other
                    // child clicks are ignored.
                    if (v.getId() == R.id.tv_show_pdf) {
                        OrderDaiYunWeiDetailRes.PdfInfo pdfInfo = ((ShowPdfAdapter)adapter).getItem(position);
                        if(pdfInfo != null){
                            if(!TextUtils.isEmpty(pdfInfo.pdfs)){
                                downloadAndOpenPdf(pdfInfo.pdfs);
                            }
                        }

                    }
                }
            });
        }

        // tvReport is assigned only in this branch, and handlePickedFile writes the chosen name
        // into it, so the picker flow depends on this section having been bound with orderStatus
        // 4.
        if(detail.orderStatus == 4){//需要上传勘察报告 pdf文件
            tvReport = view.findViewById(R.id.tv_dai_yun_wei_baogao);
            view.findViewById(R.id.ll_dai_yun_wei_up_pdf).setVisibility(View.VISIBLE);

            view.findViewById(R.id.tv_choose_pdf_file).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    pickPdfFile();
                }
            });
        }else {
            view.findViewById(R.id.ll_dai_yun_wei_up_pdf).setVisibility(View.GONE);
        }

    }

    /**
     * The same URL always maps to the same cached file, so a second tap reopens the file instead
     * of downloading it again.
     */
    private void downloadAndOpenPdf(String url) {
        // Any URL starting with "http" passes, so https URLs are accepted too; anything else shows
        // a failure toast.
        if(TextUtils.isEmpty(url) || !url.startsWith("http")){
            ToastUtil.showToast("打开文件失败");
            return;
        }
        String path = StorageUtil.getPublicDir(context, Environment.DIRECTORY_DOWNLOADS).getAbsolutePath();
        if(path == null){
            return;
        }
        File parent = new File(path);
        if(!parent.exists()){
            parent.mkdirs();
        }

        // The local name is the md5 of the full URL plus ".pdf", so two different URLs never share
        // a cached file unless their hashes collide.
        String localFile = path + "/" + HashUtil.md5(url) + ".pdf";
        File pdf = new File(localFile);
        // A file of at least 1024 bytes counts as fully downloaded and is opened at once; a
        // missing or smaller file falls through to a new download into the same path.
        if(pdf.exists() && pdf.length() >= 1024){//应该是下载好了，直接打开
            try {
                Intent intent = new Intent();
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setAction(Intent.ACTION_VIEW);
                // 由于没有在Activity环境下启动Activity,设置下面的标签
                Uri contentUri = getShareUri(context, intent, pdf);
                intent.setDataAndType(contentUri, "application/pdf");
                context.startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return;
        }
        //走下载
        try {
            // The loading state is shown before the download starts, and each download callback
            // posts hideLoading to the main handler instead of calling it directly.
            setLoading(2);
            FileDownloader.getInstance().download(url, localFile, new FileDownloader.DownloadListener() {
                @Override
                public void onSuccess(File file) {
                    HttpClient.getInstance().getMainHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            hideLoading();
                        }
                    });
                    // The viewer intent is started from inside onSuccess itself; only hideLoading
                    // is posted to the main handler.
                    try {
                        Intent intent = new Intent();
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.setAction(Intent.ACTION_VIEW);
                        // 由于没有在Activity环境下启动Activity,设置下面的标签
                        Uri contentUri = getShareUri(context, intent, file);
                        intent.setDataAndType(contentUri, "application/pdf");
                        context.startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(Throwable e) {
                    HttpClient.getInstance().getMainHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtil.showToast("打开文件失败");
                            hideLoading();
                        }
                    });
                    // HTTP 416 (range not satisfiable) means the saved partial download cannot be
                    // resumed. The ".p" file named from the same md5 is therefore deleted, so the
                    // next tap downloads from the start.
                    if(e != null && e instanceof IOException){
                        String msg = e.getMessage();
                        if(msg != null && msg.contains("code=416")){
                            File placeFile = new File(StorageUtil.getPublicDir(context, Environment.DIRECTORY_DOWNLOADS).getAbsolutePath(), HashUtil.md5(url) + ".p");
                            if(placeFile.exists()){
                                placeFile.delete();
                            }
                        }
                    }
                }

                @Override
                public void onProgress(long current, long total) {
                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * index is the parsed years value and is used as a position in the configured years list. For
     * example, "2" picks the third entry.
     */
    private void showYears(final int index) {
        AppConfigManager.getInstance().getDaiYunWei(new AppConfigManager.DaiYunWeiCallback() {
            @Override
            public void onStart() {
                setLoading(2);
            }

            @Override
            public void onFinish() {
                hideLoading();
            }

            @Override
            public void onDaiYunWei(AppCfgRes.DaiYunWeiCfg cfg) {
                // A null config or an empty years list leaves tvYears unchanged. The loading state
                // is still cleared through onFinish.
                if (cfg == null || cfg.years.isEmpty()) {
                    return;
                }
                tvYears.setText(cfg.years.get(index));
            }
        });
    }

    /**
     * Always returns exactly one entry, with one picture (the transfer picture) under a fixed
     * title.
     */
    private ArrayList<TitleAndPicRvBean> buildPicList(OrderDaiYunWeiDetailRes.Detail detail) {
        ArrayList<TitleAndPicRvBean> list = new ArrayList<>();
        TitleAndPicRvBean item = new TitleAndPicRvBean();
        item.title = "线下支付";
        ArrayList<String> pics = new ArrayList<>();
        pics.add(detail.transfer_pic);
        item.pics = pics;
        list.add(item);
        return list;
    }

    /**
     * The picker opens only after READ_EXTERNAL_STORAGE is granted. Request code 100 must match
     * the check in handleActivityResult, and context must be an Activity for the cast to work.
     */
    private void pickPdfFile() {
        PermissionRequester.getInstance().attach(context).requestPermissions(new
                PermissionRequester.PermissionResultCallback() {
                    @Override
                    public void onGranted() {
                        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                        intent.setType("application/pdf");
                        intent.putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"application/pdf"});
                        intent.addCategory(Intent.CATEGORY_OPENABLE);
                        ((Activity) context).startActivityForResult(intent, 100);
                    }

                    @Override
                    public void onDenied() {
                        Toast.makeText(context, "访问SD卡权限被拒绝", Toast.LENGTH_SHORT).show();
                    }
                }, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    /**
     * A result that is not RESULT_OK is dropped before the request code is checked, so a cancelled
     * pick leaves the earlier pickedIntent and pdfName as they were.
     */
    protected void handleActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        if(resultCode != Activity.RESULT_OK){
            return;
        }
        if (requestCode == 100) {
            handlePickedFile(data);
        }
    }

    /**
     * The extension is everything after the first dot and must equal "pdf" exactly. For example,
     * "report.pdf" gives type "pdf" and name "report". "report.v2.pdf" gives type "v2.pdf" and is
     * rejected, and so is "REPORT.PDF", because the comparison is case-sensitive.
     */
    private void handlePickedFile(Intent data) {
        pickedIntent = data;
        if(data == null){
            return;
        }
        Uri uri = data.getData();
        if(uri == null){
            return;
        }
        DocumentFile obj = DocumentFile.fromSingleUri(context, uri);
        if (obj == null || TextUtils.isEmpty(obj.getName())) {
            return;
        }
        pdfName = obj.getName();

        //获取文件后缀
        String type = "";
        if (!TextUtils.isEmpty(pdfName) && pdfName.trim().indexOf(".") != -1){
            type = pdfName.trim().substring(pdfName.indexOf(".")+1);
            pdfName = pdfName.trim().substring(0, pdfName.indexOf("."));
        }
        // Clearing pdfName on a mismatch makes checkPdfSelected refuse the next commit, even if a
        // valid file was picked earlier; pickedIntent still holds the rejected pick.
        if (!TextUtils.equals(type, "pdf")) {
            ToastUtil.showToast("请选择符合类型的文件");
            pdfName = null;
            return;
        }

        if (!TextUtils.isEmpty(pdfName)) {
            tvReport.setText(pdfName);
        }
    }

    /**
     * Nothing is uploaded until the user presses the button with id 2 in the confirmation dialog.
     * context must be a FragmentActivity so the dialog can use its fragment manager.
     */
    public void commitReport(String orderId) {
        OrderCommitOrderStateReq rq = new OrderCommitOrderStateReq();
        if(!checkPdfSelected(rq)){
            return;
        }
        rq.targetUrl = ApiUrls.YEAR_CONFIRM_REPORT_URL;
        String msg = context.getString(R.string.is_check_report);
        rq.addParam("order_id", orderId);
        TowButtonDialog confirmDialog = TowButtonDialog.newInstance("", msg);
        confirmDialog.setListener(new DialogButtonListener() {
            @Override
            public void onButtonClick(DialogFragment dialog, int id) {
                if(id == 2){
                    uploadPdfAndCommit(rq);
                }
            }
        });
        confirmDialog.showDialog(((FragmentActivity) context).getSupportFragmentManager(), "opera_dialog");

    }

    /**
     * The picked URI is first resolved to a real file path; if that fails, its content is copied
     * into the app's external files directory. If the copy also fails, the method returns without
     * uploading and without clearing the loading state.
     */
    private void uploadPdfAndCommit(OrderCommitOrderStateReq rq) {
        ArrayList<String> pdfs = new ArrayList<>();
        File file = StorageUtil.getFileFromUri(context, pickedIntent.getData());
        if(file == null){
            //处理非常规的文件
            String name = copyUriToLocalFile(context, pickedIntent.getData());
            if(!TextUtils.isEmpty(name)){
                    pdfs.add(name);
            }else {
                return;
            }
        }else {
            pdfs.add(StorageUtil.getFileFromUri(context, pickedIntent.getData()).getAbsolutePath());
        }

        // Only the single picked file is uploaded. The upload's own onStart and onFinish show and
        // hide the loading state around it.
        PicUploader.uploadPics(context, pdfs, pdfPaths, new PicUploader.UploadBatchCallback() {
            @Override
            public void onStart() {
                setLoading(2);
            }

            @Override
            public void onFinish() {
                hideLoading();
            }

            @Override
            public void onUploaded(int code, ArrayList<String> urls) {
                // When code is 0 the returned list replaces pdfPaths and no submit happens.
                // Otherwise the first uploaded URL becomes the "pdf" param.
                if (code == 0) {
                    pdfPaths = urls;
                    onFinish();
                    return;
                }
                // The request is submitted with just the first returned URL as "pdf", in addition
                // to the order_id that commitReport already added.
                rq.addParam("pdf", urls.get(0));
                submitReport(rq);
            }
        });
    }

    /**
     * Only checks that pdfName is set; the request argument is not read.
     */
    private boolean checkPdfSelected(OrderCommitOrderStateReq rq) {
        if (TextUtils.isEmpty(pdfName)) {
            ToastUtil.showToastRes(R.string.is_null_pdf);
            return false;
        }
        return true;
    }

    /**
     * On success the server message is toasted and operaListener.onDone runs, which in the hosting
     * activity releases this object and reloads the order. On error only the loading state is
     * cleared.
     */
    private void submitReport(OrderCommitOrderStateReq rq) {
        if(rq == null){
            return;
        }
        setLoading(2);
        HttpHelper.getInstance().postAsync(context, rq, new ResponseCallback<BaseResult>() {
            @Override
            public void onSuccess(BaseResult data) throws Exception {
                hideLoading();
                if (data == null) {
                    return;
                }
                ToastUtil.showToast(data.msg);
                if (operaListener != null) {
                    operaListener.onDone();
                }
            }

            @Override
            public void onError(int errorCode, Object result) {
                hideLoading();
            }
        });
    }

    /**
     * Does nothing unless context is an AppBaseAct; 2 is the state value every caller in this
     * class passes.
     */
    private void setLoading(int state) {
        if (context instanceof AppBaseAct) {
            ((AppBaseAct) context).showState(state);
        }
    }


    private void hideLoading() {
        if (context instanceof AppBaseAct) {
            ((AppBaseAct) context).hideLoading();
        }
    }

    /**
     * After this call, any method that reads context (including callbacks still pending) finds it
     * null.
     */
    public void release() {
        context = null;
        operaListener = null;
    }


    /**
     * The copy is named after the last path segment of the URI. For example, a path ending in
     * "/documents/report.pdf" is copied to "report.pdf" in the external files directory. Returns
     * null when no name can be taken, when the target would fall outside that directory, or when
     * the copy fails.
     */
    private String copyUriToLocalFile(Context context, Uri uri) {

        File externalFilesDir = context.getExternalFilesDir(null);

        String fileName = getFileNameFromUri(uri);
        if (!TextUtils.isEmpty(fileName)) {
            File copyFile = new File(externalFilesDir + File.separator + fileName);
            // Rejects names that resolve outside the directory, such as one containing "..".
            if (!isInsideDir(externalFilesDir, copyFile)) {
                return null;
            }
            if (!copyUriToFile(context, uri, copyFile)) {
                return null;
            }
            return copyFile.getAbsolutePath();
        }
            return null;
    }

    /**
     * Compares canonical paths and requires the directory path followed by a separator as the
     * prefix. So with base "/a/files", "/a/files/x" passes, but "/a/files2/x" and "/a/files"
     * itself do not. Any IOException while resolving counts as outside.
     */
    private boolean isInsideDir(File dir, File file) {
        try {
            String base = new File(String.valueOf(dir)).getCanonicalPath();
            return file.getCanonicalPath().startsWith(base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Returns the text after the last '/' in the URI path. A path with no '/' gives null, and a
     * path ending in '/' gives an empty string, which the caller treats as no name.
     */
    private String getFileNameFromUri(Uri uri) {
        if (uri == null) return null;
        String uriString = uri.getPath();
        String displayName = null;
        int index = uriString.lastIndexOf('/');
        if (index != -1) {
            displayName = uriString.substring(index + 1);
        }
        return displayName;
    }


    /**
     * Any exception, including a failure to open the target file, is printed and turned into
     * false. A null input stream also returns false, before the target file is created.
     */
    private boolean copyUriToFile(Context context, Uri uri, File copyFile) {
        try {
            // Obtain an input stream from the URI
            InputStream inputStream = context.getContentResolver().openInputStream(uri);
            if (inputStream == null) return false;

            // Create an output stream for the target file
            OutputStream outputStream = new FileOutputStream(copyFile);

            // Copy the contents of the input stream to the output stream
            copyStream(inputStream, outputStream);

            // Close the streams
            inputStream.close();
            outputStream.close();

            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Copies through 2048-byte buffers, flushes, and closes both streams in finally while ignoring
     * errors on close. It returns the number of bytes copied as an int.
     */
    private int copyStream(InputStream inputStream, OutputStream outputStream) throws Exception, IOException {
        byte[] buffer = new byte[2048];
        BufferedInputStream in = new BufferedInputStream(inputStream, 2048);
        BufferedOutputStream out = new BufferedOutputStream(outputStream, 2048);
        int count = 0;
        int read;
        try {
            while ((read = in.read(buffer, 0, buffer.length)) != -1) {
                out.write(buffer, 0, read);
                count += read;
            }
            out.flush();
        } finally {
            try {
                out.close();
            } catch (IOException e) {
            }
            try {
                in.close();
            } catch (IOException e) {
            }
        }
        return count;
    }


    /**
     * Adds FLAG_GRANT_READ_URI_PERMISSION to the intent it is given on API 24 and later, so the
     * caller must pass the same intent it will start.
     */
    private Uri getShareUri(Context context, Intent intent, File file) {
        Uri uri;
        //在7.0以上版本获取一个共享的Uri地址
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            //与清单文件中provider的android:authorities保持一致
            uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
            //授予Uri临时访问权限的标志
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            uri = Uri.fromFile(file);
        }
        return uri;
    }
}
