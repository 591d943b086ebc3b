/*
 * Builds the read-only detail page of an expansion order by inflating one layout per stage,
 * filling it from a single OrderYeKuoDetailRes.Detail and appending it to a caller-supplied
 * LinearLayout. show is the entry point: it calls showSurveyInfo, which ends by calling the
 * contract, implementation, material, start, mid-inspection, final-inspection, power-plan,
 * power-on and reply builders in that fixed order, so sections appear top to bottom in that
 * sequence. Each builder returns early and adds nothing when its gating field is empty.
 * buildPicBeans turns a section code into title-plus-photo rows for TitleAndPicAdapter. The
 * design-plan PDF link downloads the file into a hashed cache path and opens it with an external
 * viewer.
 */
package com.lc.electrician.myorder.yekuo;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lc.baselib.net.request.HttpClient;
import com.lc.baselib.util.HashUtil;
import com.lc.baselib.util.ListUtils;
import com.lc.baselib.util.NumberUtils;
import com.lc.baselib.util.StorageUtil;
import com.lc.electrician.R;
import com.lc.electrician.common.adapter.TitleAndPicAdapter;
import com.lc.electrician.common.adapter.YeKuoPaymentInfoAdapter;
import com.lc.electrician.common.base.AppBaseAct;
import com.lc.electrician.common.bean.OrderYeKuoDetailRes;
import com.lc.electrician.common.bean.TitleAndPicRvBean;
import com.lc.electrician.common.report.FileDownloader;
import com.lc.electrician.common.report.ToastUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Holds no view state of its own; every call appends new views, and rootLayout is never cleared
 * here, so calling show twice on the same layout duplicates all sections.
 */
public class YeKuoDetailSectionBuilder {

    /**
     * Set only by show and read by openPdf, showLoading and hideLoading; if a caller invokes
     * showSurveyInfo directly without show, this stays unset when the PDF link is tapped.
     */
    private Context context;

    /**
     * Precondition: detail and rootLayout must be non-null, since every builder dereferences both
     * without checks.
     */
    public void show(Context context, OrderYeKuoDetailRes.Detail detail, LinearLayout rootLayout) {
        // Stored before any section is built so the PDF click listener created later can reach it
        // after this method returns.
        this.context = context;
        //勘察信息
        showSurveyInfo(context, detail, rootLayout);
    }

    /**
     * 勘察信息
     */
    public void showSurveyInfo(Context context, OrderYeKuoDetailRes.Detail detail, LinearLayout rootLayout) {
        // Inflated with no parent, so it exists and is filled even when the check below keeps it
        // out of rootLayout.
        View sectionView = View.inflate(context,R.layout.view_ele_yekuo_end_survey, null);
        // Only this section depends on the design sketches. Without them it is left out of
        // rootLayout, while contract, implementation and every later section called at the end
        // of this method still show on their own data.
        if(ListUtils.size(detail.report_sjct) > 0){
            rootLayout.addView(sectionView);
        }
        TextView tvSurveyTime = sectionView.findViewById(R.id.tv_survey_time);//"勘察时间"
        TextView tvSurveyUser = sectionView.findViewById(R.id.tv_survey_user);//"勘察人"
        RecyclerView rvSurveyPic = sectionView.findViewById(R.id.rv_survey_pic);
        // Time and worker strings are shown exactly as the server sends them, without formatting.
        tvSurveyTime.setText(detail.report_time);
        tvSurveyUser.setText(detail.report_worker);
        //勘察照片
        rvSurveyPic.setItemAnimator(null);
        rvSurveyPic.setLayoutManager(new LinearLayoutManager(context));
        //现场查勘单，现场照片，设计草图
        TitleAndPicAdapter surveyAdapter = new TitleAndPicAdapter(buildPicBeans(0,detail));
        rvSurveyPic.setAdapter(surveyAdapter);
        //0:未审核；1:通过；其他:未通过
        if(detail.check_state > 0){
            //审核完成
            sectionView.findViewById(R.id.ll_examination_info).setVisibility(View.VISIBLE);
            TextView tvSurveyResult = sectionView.findViewById(R.id.tv_survey_result);//勘察结果
            TextView tvSurveyNote = sectionView.findViewById(R.id.tv_survey_note);//勘察备注
            String reason = detail.check_reason;
            // TextUtils.isEmpty treats null and "" alike, so a missing reason shows the fallback
            // text instead of a blank row.
            tvSurveyNote.setText(TextUtils.isEmpty(reason) ? "无理由" : reason);
            // Only check_state values above zero reach here, so 1 shows pass and any other
            // positive value, e.g. 2, shows fail; zero and negative values both hide the review
            // block.
            tvSurveyResult.setText(detail.check_state == 1 ? "通过" : "未通过");
        }else{
            //未审核
            sectionView.findViewById(R.id.ll_examination_info).setVisibility(View.GONE);
        }
        //供电方案
        if(!TextUtils.isEmpty(detail.report_gdfa_zs)){
            //供电方案
            sectionView.findViewById(R.id.ll_gdfa_info).setVisibility(View.VISIBLE);
            // This block is gated on the same report_gdfa_zs string that buildPicBeans(1) wraps,
            // so the row is never built from an empty value.
            RecyclerView rvGdfaPic = sectionView.findViewById(R.id.rv_gdfa_pic);//供电方案照片
            rvGdfaPic.setItemAnimator(null);
            rvGdfaPic.setLayoutManager(new LinearLayoutManager(context));
            TitleAndPicAdapter gdfaAdapter = new TitleAndPicAdapter(buildPicBeans(1,detail));
            rvGdfaPic.setAdapter(gdfaAdapter);
        }else{
            sectionView.findViewById(R.id.ll_gdfa_info).setVisibility(View.GONE);
        }
        //设计方案
        if(!TextUtils.isEmpty(detail.sheji_pic)){
            //设计方案
            sectionView.findViewById(R.id.ll_design_programme).setVisibility(View.VISIBLE);
            //设计方案日期
            TextView tvDesignProgrammeTime = sectionView.findViewById(R.id.design_programme_time);//设计方案日期
            // Shown only inside the design-plan block; its visibility depends on sheji_pic, not on
            // sheji_time itself.
            tvDesignProgrammeTime.setText(detail.sheji_time);
            //查看设计方案
            View tvShowPdf = sectionView.findViewById(R.id.tv_show_pdf);//查看设计方案
            // The listener captures detail and passes the stored URL straight to openPdf, which
            // validates it before doing anything.
            tvShowPdf.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openPdf(detail.sheji_pic);
                }
            });
            //审核pdf 0未审核 1通过 其他未通过
            if(detail.confirm_pic_state > 0){
                //审核完成
                 TextView tvExaminePdf = sectionView.findViewById(R.id.tv_examine_design_programme);//审查PDF方案
                 TextView tvExaminePdfReason = sectionView.findViewById(R.id.tv_examine_design_programme_reason);//审查PDF方案理由
                 String reason = detail.reason_sjfa;
                 tvExaminePdfReason.setText(TextUtils.isEmpty(reason) ? "无理由" : reason);
                 // Same three-way rule as the survey review: 1 means passed, any other positive
                 // value means failed.
                 tvExaminePdf.setText(detail.confirm_pic_state == 1 ? "通过" : "未通过");
            }else{
                //未审核
                sectionView.findViewById(R.id.ll_examine_design_programme).setVisibility(View.GONE);
                // Both review rows are hidden together when confirm_pic_state is zero or negative,
                // leaving only the date and the view link.
                sectionView.findViewById(R.id.ll_examine_design_programme2).setVisibility(View.GONE);
            }
        }else{
            //无设计方案
            sectionView.findViewById(R.id.ll_design_programme).setVisibility(View.GONE);
        }
        //合同信息
        showContractInfo(context,detail,rootLayout);
        //实施
        showImplementationInfo(context,detail,rootLayout);
        //物资准备
        showMaterialPreparationInfo(context,detail,rootLayout);
        //项目开工
        showProjectStartInfo(context,detail,rootLayout);
        //中间验收
        showMidInspectionInfo(context,detail,rootLayout);
        //竣工验收
        showFinalInspectionInfo(context,detail,rootLayout);
        //送电计划
        showPlanTimeInfo(context,detail,rootLayout);
        //项目送电
        showPowerOnInfo(context,detail,rootLayout);
        //回复
        showReplyInfo(context,detail,rootLayout);
    }

    /**
     * 合同信息
     */
    public void showContractInfo(Context context, OrderYeKuoDetailRes.Detail detail, LinearLayout rootLayout) {
        // Contract photos gate the whole section, so the amount and the charge items below are
        // also hidden when there are no contract photos, even if money_list has entries.
        if(ListUtils.size(detail.hetong_pic) == 0){
            return;
        }
        View sectionView = View.inflate(context,R.layout.view_ele_yekuo_ht_info, null);
        rootLayout.addView(sectionView);
        //合同金额
        TextView tvHtAmount = sectionView.findViewById(R.id.tv_ht_amount);
        // Amount text comes from NumberUtils.formatMoney rather than the raw field.
        tvHtAmount.setText(NumberUtils.formatMoney(detail.pay_money));
        //合同照片
        RecyclerView rvHtPic = sectionView.findViewById(R.id.rv_ht_pic);
        rvHtPic.setItemAnimator(null);
        rvHtPic.setLayoutManager(new LinearLayoutManager(context));
        //合同照片
        TitleAndPicAdapter htPicAdapter = new TitleAndPicAdapter(buildPicBeans(2,detail));
        rvHtPic.setAdapter(htPicAdapter);

        //收费项目
        if(ListUtils.size(detail.money_list) > 0){
            //收费项目
            sectionView.findViewById(R.id.ll_payment_info).setVisibility(View.VISIBLE);
            RecyclerView rvPaymentPzPic = sectionView.findViewById(R.id.rv_payment_pz_pic);
            rvPaymentPzPic.setItemAnimator(null);
            rvPaymentPzPic.setLayoutManager(new LinearLayoutManager(context));
            // The charge list is handed to the adapter as is; this block only decides whether its
            // container is visible.
            YeKuoPaymentInfoAdapter paymentInfoAdapter = new YeKuoPaymentInfoAdapter(
                    detail.money_list);
            rvPaymentPzPic.setAdapter(paymentInfoAdapter);
        }else{
            sectionView.findViewById(R.id.ll_payment_info).setVisibility(View.GONE);
        }
    }

    /**
     * 实施：现场照片
     */
    public void showImplementationInfo(Context context, OrderYeKuoDetailRes.Detail detail, LinearLayout rootLayout) {
        // The section is built only when there is at least one site photo; sg_time alone does not
        // make it appear.
        if(ListUtils.size(detail.sg_clmx) == 0){
            return;
        }
        View sectionView = View.inflate(context,R.layout.view_ele_yekuo_implementation_info,null);
        rootLayout.addView(sectionView);
        TextView tvImplementationTime = sectionView.findViewById(R.id.tv_implementation_time);//实施时间
        tvImplementationTime.setText(detail.sg_time);
        RecyclerView rvLivePic = sectionView.findViewById(R.id.rv_live_pic);
        rvLivePic.setItemAnimator(null);
        rvLivePic.setLayoutManager(new LinearLayoutManager(context));
        TitleAndPicAdapter livePicAdapter = new TitleAndPicAdapter(buildPicBeans(3,detail));
        rvLivePic.setAdapter(livePicAdapter);
    }

    /**
     * 物资准备：铭牌照片、主设备照片
     */
    public void showMaterialPreparationInfo(Context context, OrderYeKuoDetailRes.Detail detail, LinearLayout rootLayout) {
        // Only the nameplate list gates this section; once it is shown, the equipment row built by
        // buildPicBeans(4) may still have an empty photo list.
        if(detail.pic_clzb == null || ListUtils.size(detail.pic_clzb.pic_dlj) == 0){
            return;
        }
        // This layout is shared by five sections, each distinguished only by the title text set
        // next.
        View sectionView = View.inflate(context,R.layout.view_ele_yekuo_material_preparation_info, null);
        rootLayout.addView(sectionView);
        TextView tvShowTitle = sectionView.findViewById(R.id.tv_show_title);//物资准备
        tvShowTitle.setText("物资准备");
        RecyclerView rvShowPic = sectionView.findViewById(R.id.rv_show_pic);
        rvShowPic.setItemAnimator(null);
        rvShowPic.setLayoutManager(new LinearLayoutManager(context));
        //铭牌照片、主设备照片
        TitleAndPicAdapter adapter = new TitleAndPicAdapter(buildPicBeans(4,detail));
        rvShowPic.setAdapter(adapter);
    }


    /**
     * 项目开工：一个模块，现场照片
     */
    public void showProjectStartInfo(Context context, OrderYeKuoDetailRes.Detail detail, LinearLayout rootLayout) {
        // Gated on pic_byqjw.pic_tjjc, the same list that buildPicBeans(5) shows, so a non-null
        // pic_byqjw without photos adds nothing.
        if(detail.pic_byqjw == null || ListUtils.size(detail.pic_byqjw.pic_tjjc) == 0){
            return;
        }
        View sectionView = View.inflate(context,R.layout.view_ele_yekuo_material_preparation_info, null);
        rootLayout.addView(sectionView);
        TextView tvShowTitle = sectionView.findViewById(R.id.tv_show_title);//项目开工
        tvShowTitle.setText("项目开工");
        RecyclerView rvShowPic = sectionView.findViewById(R.id.rv_show_pic);
        rvShowPic.setItemAnimator(null);
        rvShowPic.setLayoutManager(new LinearLayoutManager(context));

        //现场照片
        TitleAndPicAdapter adapter = new TitleAndPicAdapter(buildPicBeans(5,detail));
        rvShowPic.setAdapter(adapter);
    }


    /**
     * 中间验收：一个模块，验收照片
     */
    public void showMidInspectionInfo(Context context, OrderYeKuoDetailRes.Detail detail, LinearLayout rootLayout) {
        // The explicit null check comes before ListUtils.size so an absent list skips the section.
        if(detail.jgys_pic == null || ListUtils.size(detail.jgys_pic) == 0){
            return;
        }
        View sectionView = View.inflate(context,R.layout.view_ele_yekuo_material_preparation_info, null);
        rootLayout.addView(sectionView);
        TextView tvShowTitle = sectionView.findViewById(R.id.tv_show_title);//中间验收
        tvShowTitle.setText("中间验收");
        RecyclerView rvShowPic = sectionView.findViewById(R.id.rv_show_pic);
        rvShowPic.setItemAnimator(null);
        rvShowPic.setLayoutManager(new LinearLayoutManager(context));
        //验收照片
        TitleAndPicAdapter adapter = new TitleAndPicAdapter(buildPicBeans(6,detail));
        rvShowPic.setAdapter(adapter);

    }


    /**
     * 竣工验收：一个模块，现场照片
     */
    public void showFinalInspectionInfo(Context context, OrderYeKuoDetailRes.Detail detail, LinearLayout rootLayout) {
        // Same rule as the mid-inspection section, applied to dahuo_pic, which buildPicBeans(7)
        // shows.
        if(detail.dahuo_pic == null || ListUtils.size(detail.dahuo_pic) == 0){
            return;
        }
        View sectionView = View.inflate(context,R.layout.view_ele_yekuo_material_preparation_info, null);
        rootLayout.addView(sectionView);
        TextView tvShowTitle = sectionView.findViewById(R.id.tv_show_title);//竣工验收
        tvShowTitle.setText("竣工验收");
        RecyclerView rvShowPic = sectionView.findViewById(R.id.rv_show_pic);
        rvShowPic.setItemAnimator(null);
        rvShowPic.setLayoutManager(new LinearLayoutManager(context));
        //现场照片
        TitleAndPicAdapter adapter = new TitleAndPicAdapter(buildPicBeans(7,detail));
        rvShowPic.setAdapter(adapter);
    }

    

    /**
     * 送电计划：送电时间
     */
    public void showPlanTimeInfo(Context context, OrderYeKuoDetailRes.Detail detail, LinearLayout rootLayout) {
        // Only a non-empty planned time adds this section; it holds a single text field and no
        // photos.
        if(TextUtils.isEmpty(detail.songdian_time)){
            return;
        }
        View sectionView = View.inflate(context, R.layout.view_ele_yekuo_plan_time_info, null);
        rootLayout.addView(sectionView);
        TextView tvPlanTime = sectionView.findViewById(R.id.tv_plan_time);//送电计划时间
        tvPlanTime.setText(detail.songdian_time);
    }

    /**
     * 项目送电：工作票
     */
    public void showPowerOnInfo(Context context, OrderYeKuoDetailRes.Detail detail, LinearLayout rootLayout) {
        // Gated on sg_gzp, the list that buildPicBeans(8) shows.
        if(detail.sg_gzp == null || ListUtils.size(detail.sg_gzp) == 0){
            return;
        }
        View sectionView = View.inflate(context,R.layout.view_ele_yekuo_material_preparation_info, null);
        rootLayout.addView(sectionView);
        TextView tvShowTitle = sectionView.findViewById(R.id.tv_show_title);//项目送电
        tvShowTitle.setText("项目送电");
        RecyclerView rvShowPic = sectionView.findViewById(R.id.rv_show_pic);
        rvShowPic.setItemAnimator(null);
        rvShowPic.setLayoutManager(new LinearLayoutManager(context));
        //工作票
        TitleAndPicAdapter adapter = new TitleAndPicAdapter(buildPicBeans(8,detail));
        rvShowPic.setAdapter(adapter);
    }

    /**
     *  回复
     */
    public void showReplyInfo(Context context, OrderYeKuoDetailRes.Detail detail, LinearLayout rootLayout) {
        // A reply time of "0" is treated the same as no reply, so the section is added only for a
        // real time string.
        if(TextUtils.isEmpty(detail.reply_time) || TextUtils.equals(detail.reply_time,"0")){
            return;
        }
        View sectionView = View.inflate(context,R.layout.view_ele_yekuo_reply_info, null);
        rootLayout.addView(sectionView);
        TextView tvReplyStar = sectionView.findViewById(R.id.tv_reply_star);//评分
        TextView tvReplyTxt = sectionView.findViewById(R.id.tv_reply_txt);//评价内容
        TextView tvReplyLabels = sectionView.findViewById(R.id.tv_reply_labels);//标签
        TextView tvReplyTime = sectionView.findViewById(R.id.tv_reply_time);//时间
        tvReplyStar.setText(detail.reply_star);
        tvReplyTxt.setText(detail.reply_txt);
        tvReplyLabels.setText(detail.reply_labels);
        tvReplyTime.setText(detail.reply_time);
    }


    /**
     * 打开文件
     */
    private void openPdf(String pdfUrl){
        // Rejects null, empty and any string not starting with "http", showing a failure toast;
        // local paths therefore cannot be opened here.
        if(TextUtils.isEmpty(pdfUrl) || (!pdfUrl.startsWith("http"))){
            ToastUtil.showToast("打开文件失败");
            return;
        }
        // The download folder comes from StorageUtil for the stored context, which is why this
        // method depends on show having set the field.
        String parentPath = StorageUtil.getStorageDir(context, Environment.DIRECTORY_DOWNLOADS).getAbsolutePath();
        if (parentPath == null) {
            return;
        }
        final File parentFile = new File(parentPath);
        // Created on demand so the first download has a directory to write into.
        if (!parentFile.exists()) {
            parentFile.mkdirs();
        }
        // The file name is the MD5 hash of the URL plus ".pdf", so tapping the same URL again maps
        // to the same cached file instead of downloading a second copy.
        final String filePath = parentPath + "/" + HashUtil.md5(pdfUrl) + ".pdf";
        File pdfFile = new File(filePath);
        // A cached file shorter than 1024 bytes is not opened and falls through to a fresh
        // download into the same path.
        if(pdfFile.exists() && pdfFile.length() >= 1024){
            try {
                Intent intent = new Intent();
                // FLAG_ACTIVITY_NEW_TASK lets startActivity work even when the stored context is
                // not an Activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setAction(Intent.ACTION_VIEW);
                // getFileUri must run before startActivity because on newer platforms it also adds
                // the read-permission flag to this same intent.
                Uri uri = getFileUri(context,intent,pdfFile);
                intent.setDataAndType(uri, "application/pdf");
                context.startActivity(intent);
            } catch (Exception e) {
                // Any failure to open, such as no installed app handling PDFs, is only logged; the
                // user gets no toast on this path.
                e.printStackTrace();
            }
            return;
        }
        try {
            // The loading dialog appears only when the stored context is an AppBaseAct; otherwise
            // the download runs with no visible indicator.
            showLoading(2);
            FileDownloader.getInstance().download(pdfUrl, filePath, new FileDownloader.DownloadListener() {
                @Override
                public void onSuccess(final File file) {
                    // Dismissal is posted to the main handler so the dialog is touched on the UI
                    // thread regardless of which thread delivers the callback.
                    HttpClient.getInstance().getMainHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            hideLoading();
                        }
                    });
                    try {
                        Intent intent = new Intent();
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.setAction(Intent.ACTION_VIEW);
                        // Opens the File handed back by the downloader, following the same intent
                        // steps as the cached-file branch above.
                        Uri uri = getFileUri(context,intent,file);
                        intent.setDataAndType(uri, "application/pdf");
                        context.startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(Throwable e) {
                    // On failure the toast and dismissal are also posted to the main handler, so
                    // the dialog is closed on both outcomes.
                    HttpClient.getInstance().getMainHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtil.showToast("打开文件失败");
                            hideLoading();
                        }
                    });
                    // Only an IOException whose message contains "code=416" triggers cleanup; any
                    // other failure leaves the download folder untouched.
                    if (e != null && e instanceof IOException) {
                        String msg = e.getMessage();
                        if (msg != null && msg.contains("code=416")) {
                            //下载出错且发的请求区间非法，意味着本地下载文件大小已超出网络文件大小，需要清理文件
                            File file = new File(StorageUtil.getStorageDir(context, Environment.DIRECTORY_DOWNLOADS).getAbsolutePath(),
                                    HashUtil.md5(pdfUrl) + ".p");
                            // The name removed here is the URL hash with the ".p" suffix in the
                            // downloads folder, and it is deleted only if it exists.
                            if (file.exists()) {
                                file.delete();
                            }
                        }
                    }
                }

                // Progress callbacks are ignored; the dialog gives no percentage.
                @Override
                public void onProgress(long progress, long total) {
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }



    /**
     * Maps a section code to the rows one TitleAndPicAdapter shows: 0 survey, 1 supply plan, 2
     * contract, 3 implementation, 4 materials, 5 project start, 6 mid inspection, 7 final
     * inspection, 8 power-on; each row pairs a title with a photo list.
     */
    private ArrayList<TitleAndPicRvBean> buildPicBeans(int showType, OrderYeKuoDetailRes.Detail detail){
        ArrayList<TitleAndPicRvBean> data = new ArrayList<>();
        if(showType == 0){
            //勘察的照片
            for(int i = 0;i < 3;i++) {
                TitleAndPicRvBean item = new TitleAndPicRvBean();
                if (i == 0) {//勘查单
                    item.title = "现场查勘单";
                    item.pics = detail.report_kcd;
                }else if(i == 1){
                    item.title = "现场照片";
                    ArrayList<String> imgList = new ArrayList<>();
                    // The single site-photo string is wrapped in a one-element list because the
                    // row model takes a list, e.g. "a.jpg" becomes ["a.jpg"].
                    imgList.add(detail.report_gdfa);
                    item.pics = imgList;
                }else if(i == 2){//草图
                    item.title = "设计草图";
                    item.pics = detail.report_sjct;//多张
                }
                data.add(item);
            }
        }else if(showType == 1){
            //供电方案照片
            TitleAndPicRvBean item = new TitleAndPicRvBean();
            item.title = "供电方案";
            ArrayList<String> imgList = new ArrayList<>();
            // Same wrapping as the site photo: one URL string becomes a one-item list.
            imgList.add(detail.report_gdfa_zs);
            item.pics = imgList;

            data.add(item);
        }else if(showType == 2){
            //合同照片
            TitleAndPicRvBean item = new TitleAndPicRvBean();
            item.title = "合同照片";
            item.pics = detail.hetong_pic;
            data.add(item);
        }else if(showType == 3){
            //实施：现场照片
            TitleAndPicRvBean item = new TitleAndPicRvBean();
            item.title = "现场照片";
            item.pics = detail.sg_clmx;//多张
            data.add(item);
        }else if(showType == 4){
            //物资准备：铭牌照片、主设备照片
            OrderYeKuoDetailRes.MaterialPreparation clzb = detail.pic_clzb;
            // With no material object the list stays empty; when present, the nameplate row always
            // comes before the equipment row, giving two rows.
            if(clzb != null){
                TitleAndPicRvBean nameplateItem = new TitleAndPicRvBean();
                nameplateItem.title = "铭牌照片";
                nameplateItem.pics = clzb.pic_dlj;//多张

                TitleAndPicRvBean equipmentItem = new TitleAndPicRvBean();
                equipmentItem.title = "主设备照片";
                equipmentItem.pics = clzb.pic_tjjc;//多张

                data.add(nameplateItem);
                data.add(equipmentItem);
            }
        }else if(showType == 5){
            //项目开工：一个模块，现场照片
            OrderYeKuoDetailRes.MaterialPreparation pic_byqjw = detail.pic_byqjw;
            // A null pic_byqjw yields an empty list; its caller only reaches here after checking
            // that the object and its photos exist.
            if(pic_byqjw != null){
                TitleAndPicRvBean item = new TitleAndPicRvBean();
                item.title = "现场照片";
                item.pics = pic_byqjw.pic_tjjc;//多张
                data.add(item);
            }
        }else if(showType == 6){
            //中间验收：一个模块，验收照片
            TitleAndPicRvBean item = new TitleAndPicRvBean();
            item.title = "验收照片";
            item.pics = detail.jgys_pic;//多张
            data.add(item);
        }else if(showType == 7){
            //竣工验收：一个模块，现场照片
            TitleAndPicRvBean item = new TitleAndPicRvBean();
            item.title = "现场照片";
            item.pics = detail.dahuo_pic;//多张
            data.add(item);
        }else if(showType == 8){
            //项目送电：一个模块，现场照片
            TitleAndPicRvBean item = new TitleAndPicRvBean();
            item.title = "现场照片";
            // The row is titled as site photos even though it carries the work-ticket list sg_gzp.
            item.pics = detail.sg_gzp;//多张
            data.add(item);
        }
        // Any code outside 0 to 8 falls through every branch and returns an empty list, so the
        // adapter shows nothing.
        return data;
    }
    
    /**
     * Returns a URI the viewer app can read and, as a side effect, may add a permission flag to
     * the passed intent.
     */
    private Uri getFileUri(Context context,Intent intent,File file){
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // The authority is the app package name plus ".fileprovider", so the manifest's
            // provider entry must declare that exact authority.
            uri = FileProvider.getUriForFile(context,
                    context.getPackageName() + ".fileprovider", file);
            // Grants the receiving app temporary read access to the content URI; without it the
            // viewer cannot open the file.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            // Older platforms accept a plain file URI, and no permission flag is needed.
            uri = Uri.fromFile(file);
        }
        return uri;
    }
    
    
    
     /**
      * Silently does nothing for contexts that are not AppBaseAct; loadingType is passed through
      * unchanged.
      */
     private void showLoading(int loadingType) {
        if (context instanceof AppBaseAct) {
            ((AppBaseAct) context).showLoadingDialog(loadingType);
        }
    }

    /**
     * Mirrors showLoading, so it is a no-op under the same condition and cannot fail when no
     * dialog was shown.
     */
    private void hideLoading() {
        if (context instanceof AppBaseAct) {
            ((AppBaseAct) context).dismissLoadingDialog();
        }
    }
}
