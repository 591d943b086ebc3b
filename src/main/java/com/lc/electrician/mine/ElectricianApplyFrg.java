/*
 * Collects an electrician application. The user picks one or more electrician types from a
 * three-column grid, fills four text fields and supplies three photos, and the form is then posted
 * to the apply endpoint. Grid taps toggle type ids in selectedTypeIds, and that list is joined
 * into the types parameter at submit time. Each photo tap records a slot number in
 * selectedPicIndex before opening the picker; the picked path is uploaded, and the upload callback
 * reads the same slot number to decide which URL field and ImageView get the result. A successful
 * response closes the host activity.
 */
package com.lc.electrician.mine;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.lc.baselib.imageloaderwrapper.ImageLoaderManager;
import com.lc.baselib.media.PhotoVideoSelectActivity;
import com.lc.baselib.media.bean.PhotoData;
import com.lc.baselib.net.HttpHelper;
import com.lc.baselib.net.ResponseCallback;
import com.lc.baselib.net.bean.BaseResult;
import com.lc.baselib.util.DensityUtil;
import com.lc.baselib.util.ListUtils;
import com.lc.electrician.ApiUrls;
import com.lc.electrician.R;
import com.lc.electrician.common.adapter.ElectricianTypeAdapter;
import com.lc.electrician.common.base.AppBaseFrg;
import com.lc.electrician.common.bean.BaseReq;
import com.lc.electrician.common.bean.ElectricianTypeRes;
import com.lc.electrician.common.report.AppConfigManager;
import com.lc.electrician.common.report.PicUploader;
import com.lc.electrician.common.report.ToastUtil;

import java.util.ArrayList;

//申请电工
public class ElectricianApplyFrg extends AppBaseFrg {

    //电工类型列表
    private RecyclerView typeRecyclerView;
    //用户姓名
    private EditText userNameEdit;
    //手机号
    private EditText phoneEdit;
    //身份证号
    private EditText certEdit;
    //电工证号
    private EditText electricianNumEdit;

    //身份证正面
    private ImageView certFrontImage;
    //身份证反面
    private ImageView certBackImage;
    //电工图片
    private ImageView electricianPicImage;
    //提交
    private Button submitButton;

    //电工类型列表
    private ElectricianTypeAdapter typeAdapter;
    //选中的电工类型id
    private ArrayList<Integer> selectedTypeIds = new ArrayList<>();

    /**
     * 当前选择的图片：1 身份证正面，2 身份证反面，3 电工图片
     */
    private int selectedPicIndex;

    /**
     * 身份证正面地址
     */
    private String certFrontUrl;

    /**
     * 身份证反面地址
     */
    private String certBackUrl;

    /**
     * 电工图片地址
     */
    private String electricianPicUrl;

    /**
     * Binds the views, routes the photo and submit clicks to onClick, sets up the type grid and
     * then starts loading the type list. The adapter must exist before loadElectricianTypes runs,
     * because that callback fills it.
     */
    @Override
    public void initView(Bundle savedInstanceState) {
        setTitleResWithBack( R.string.electrician_apply,true);
        typeRecyclerView = findView(R.id.rv_electrician_type);

        userNameEdit = findView(R.id.ev_user_name);
        phoneEdit = findView(R.id.ev_apply_phone);
        certEdit = findView(R.id.ev_user_cert);
        electricianNumEdit = findView(R.id.ev_user_electrician_num);

        certFrontImage = findView(R.id.iv_user_cert_pic_front);
        certBackImage = findView(R.id.iv_user_cert_pic_back);
        electricianPicImage = findView(R.id.iv_user_electrician_pic);
        submitButton = findView(R.id.btn_apply_sumbit);

        certFrontImage.setOnClickListener(this);
        certBackImage.setOnClickListener(this);
        electricianPicImage.setOnClickListener(this);
        submitButton.setOnClickListener(this);

        //初始化电工类型
        typeRecyclerView.setLayoutManager(new GridLayoutManager(context, 3));
        // With no item animator, the notifyItemChanged call in the click handler redraws a toggled
        // cell without a change animation.
        typeRecyclerView.setItemAnimator(null);
        typeRecyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                // Adds 10dp, converted to pixels for the screen density, below each grid cell; no
                // side or top spacing is set.
                outRect.bottom = DensityUtil.dip2px(context, 10.0F);
            }
        });
        typeAdapter = new ElectricianTypeAdapter();
        typeRecyclerView.setAdapter(typeAdapter);

        typeAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                ElectricianTypeRes.ElectricianType type = typeAdapter.getItem(position);
                if (type == null) {
                    return;
                }
                // The id list and the item's isClick flag are toggled together, so the ids sent on
                // submit match the highlighted cells. For example, with [3, 5] selected, tapping
                // type 5 finds index 1 and removes it, leaving [3]; tapping type 7 instead appends
                // it, giving [3, 7].
                int index = selectedTypeIds.indexOf(type.id);
                if (index >= 0) {
                    // Removing by the found int position picks remove(int) on this Integer list,
                    // so the entry is deleted by its index and not looked up by value.
                    selectedTypeIds.remove(index);
                } else {
                    selectedTypeIds.add(type.id);
                }
                type.isClick = !type.isClick;
                typeAdapter.notifyItemChanged(position);
            }
        });

        loadElectricianTypes();
    }

    /**
     * 加载电工类型
     */
    private void loadElectricianTypes() {
        // onStart shows the loading state and onFinish hides it; a null result leaves the grid
        // empty.
        AppConfigManager.getInstance().getElectricianTypes(new AppConfigManager.ElectricianTypeCallback() {
            @Override
            public void onElectricianTypes(ElectricianTypeRes res) {
                if (res != null) {
                    typeAdapter.setNewData(res.getElectricianTypeList());
                }
            }

            @Override
            public void onStart() {
                showState(loadingState);
            }

            @Override
            public void onFinish() {
                hideLoading();
            }
        });
    }

    //选择照片或提交申请
    @Override
    public void onClick(View v) {
        // Each image sets its slot number before the picker opens, because the upload callback
        // later reads that number to know which field to fill.
        if (v.getId() == R.id.iv_user_cert_pic_front) {
            selectedPicIndex = 1;
            openPhotoPicker();
        }else if (v.getId() == R.id.iv_user_cert_pic_back){
            selectedPicIndex = 2;
            openPhotoPicker();
        }else if (v.getId() == R.id.iv_user_electrician_pic){
            selectedPicIndex = 3;
            openPhotoPicker();
        }else if (v.getId() == R.id.btn_apply_sumbit){
            submitApply();
        }
    }

    private void openPhotoPicker(){
        Intent intent = new Intent(context, PhotoVideoSelectActivity.class);
        intent.putExtra("num", 1);
        // 191 is the request code that onActivityResult matches. The num extra is 1, and only the
        // first returned entry is used in any case.
        startActivityForResult(intent, 191);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick returns here and leaves selectedPicIndex and any earlier URL unchanged.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        if (requestCode == 191) {
            if (data != null) {
                String picPath = "";
                // The picker's selection comes back as a serializable list under "map".
                // ListUtils.size guards an empty or missing list, and picPath stays empty in that
                // case, which ends the handling below.
                ArrayList<PhotoData> list = (ArrayList<PhotoData>) data.getSerializableExtra("map");
                if (ListUtils.size(list) != 0) {
                    picPath = list.get(0).path;
                }

                if (TextUtils.isEmpty(picPath)) {
                    return;
                }
                handleSelectedPhoto(picPath);
            }
        }
    }


    /**
     * 上传选中的图片并显示
     */
    private void handleSelectedPhoto(String picPath) {
        // Uploads the local file and, on success, stores the returned remote URL in the field
        // chosen by selectedPicIndex and shows it in the matching ImageView. submitApply sends
        // only these URLs, never local paths. selectedPicIndex is read when the upload finishes,
        // so it is whatever slot was tapped last at that moment.
        PicUploader.uploadPic(context, picPath, new PicUploader.UploadSuccessCallback() {
            @Override
            public void onUploadSuccess(String picUrl) {
                if (selectedPicIndex == 1) {
                    certFrontUrl = picUrl;
                    ImageLoaderManager.newRequest(context)
                            .load(picUrl)
                            .into(certFrontImage);
                } else if (selectedPicIndex == 2) {
                    certBackUrl = picUrl;
                    ImageLoaderManager.newRequest(context)
                            .load(picUrl)
                            .into(certBackImage);

                } else if (selectedPicIndex == 3) {
                    electricianPicUrl = picUrl;
                    ImageLoaderManager.newRequest(context)
                            .load(picUrl)
                            .into(electricianPicImage);
                }
            }

            public void onFailure() {
                showState(errorState);
            }

            @Override
            public void onFinish() {
                hideLoading();
            }
        });
    }

    //提交申请
    private void submitApply() {
        // The checks run in form order and stop at the first gap with a single toast. Nothing is
        // sent until the types, the four text fields and all three photo URLs are present.
        if (ListUtils.size(selectedTypeIds) == 0) {
            ToastUtil.showToast(getString(R.string.apply_electrician_type_tip));
            return;
        }
        String types = "";
        int size = ListUtils.size(selectedTypeIds);
        // Joins the ids with commas and no trailing comma. For [3, 7], the loop appends "3," and
        // then "7", giving "3,7".
        for (int i=0;i<size;i++){
            if (i == size - 1) {
                types += String.valueOf(selectedTypeIds.get(i));
            } else {
                types += String.valueOf(selectedTypeIds.get(i)) + ",";
            }
        }
        // Text is taken as typed with no trimming, so input made only of spaces passes the empty
        // check.
        String realName = userNameEdit.getText().toString();
        if (TextUtils.isEmpty(realName)) {
            ToastUtil.showToast(getString(R.string.please_input) + getString(R.string.apply_user_name));
            return;
        }
        String mobile = phoneEdit.getText().toString();
        if (TextUtils.isEmpty(mobile)) {
            ToastUtil.showToast(getString(R.string.login_name_hint));
            return;
        }
        String cert = certEdit.getText().toString();
        if (TextUtils.isEmpty(cert)) {
            ToastUtil.showToast(getString(R.string.apply_user_cert_hint));
            return;
        }
        String electricianNum = electricianNumEdit.getText().toString();
        if (TextUtils.isEmpty(electricianNum)) {
            ToastUtil.showToast(getString(R.string.apply_user_electrician_num_hint));
            return;
        }
        if (TextUtils.isEmpty(certFrontUrl)) {
            ToastUtil.showToast(getString(R.string.apply_user_cert_pic_front_tip));
            return;
        }
        if (TextUtils.isEmpty(certBackUrl)) {
            ToastUtil.showToast(getString(R.string.apply_user_cert_pic_back_tip));
            return;
        }
        if (TextUtils.isEmpty(electricianPicUrl)) {
            ToastUtil.showToast(getString(R.string.apply_user_electrician_pic_tip));
            return;
        }

        showState(errorState);

        // The parameter names are the keys the apply endpoint receives; the three photo parameters
        // carry the uploaded URLs.
        BaseReq req = new BaseReq();
        req.targetUrl = ApiUrls.APPLY_URL;
        req.addParam("types", types);
        req.addParam("realname", realName);
        req.addParam("mobile", mobile);
        req.addParam("sfz_sn", cert);
        req.addParam("worker_sn", electricianNum);
        req.addParam("sfz_front", certFrontUrl);
        req.addParam("sfz_back", certBackUrl);
        req.addParam("woker_pic", electricianPicUrl);

        // On success, the server message is toasted when present, and the activity is closed even
        // if the result is null. On error, only the loading state is cleared, and the filled form
        // stays on screen.
        HttpHelper.getInstance().postAsync(context, req, new ResponseCallback<BaseResult>() {
            @Override
            public void onSuccess(BaseResult baseResult) throws Exception {
                hideLoading();
                if (baseResult != null) {
                    ToastUtil.showToast(baseResult.msg);
                }
                finishActivity();
            }

            @Override
            public void onError(int errorCode, Object msg) {
                hideLoading();
            }
        });
    }

    @Override
    public int getLayoutId() {
        return R.layout.frg_electrician_apply;
    }

    @Override
    public boolean hasTitleBar() {
        // The title bar shown here is the one that setTitleResWithBack fills in initView.
        return true;
    }
}
