/*
 * Runs an install-survey form inside a host screen. setup binds views from a root view, builds
 * single-choice option rows, picker dialogs and a five-group photo list, and keeps each current
 * choice in a field. The dialogs and the photo picker cast the context to an activity type, so the
 * host must pass one and must call setup before any other method. Picked photos come back through
 * onActivityResult into the row that onPicClick recorded. commitSurvey validates the form into a
 * request and asks for confirmation. It then posts the request directly when there are no photos,
 * or hands them to PicUploader, whose callback can add photo parameters and post. Success is
 * reported through the SingleCallback.
 */
package com.lc.electrician.myorder.install;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.lc.baselib.base.DialogFragment;
import com.lc.baselib.media.PhotoVideoSelectActivity;
import com.lc.baselib.media.bean.PhotoData;
import com.lc.baselib.net.HttpHelper;
import com.lc.baselib.net.ResponseCallback;
import com.lc.baselib.net.bean.BaseResult;
import com.lc.baselib.util.ListUtils;
import com.lc.electrician.ApiUrls;
import com.lc.electrician.R;
import com.lc.electrician.common.adapter.ShowThumbPicAdapter;
import com.lc.electrician.common.adapter.SurveyChooseValueAdapter;
import com.lc.electrician.common.adapter.TitleAndPicAdapter;
import com.lc.electrician.common.base.AppBaseAct;
import com.lc.electrician.common.bean.AppCfgRes;
import com.lc.electrician.common.bean.OrderCommitOrderStateReq;
import com.lc.electrician.common.bean.OrderInstallDetailRes;
import com.lc.electrician.common.bean.TitleAndPicRvBean;
import com.lc.electrician.common.callback.SingleCallback;
import com.lc.electrician.common.dialog.ChooseArrayValueDialog;
import com.lc.electrician.common.dialog.ChooseInstallDlpsDialog;
import com.lc.electrician.common.dialog.DialogButtonListener;
import com.lc.electrician.common.dialog.TowButtonDialog;
import com.lc.electrician.common.report.PicUploader;
import com.lc.electrician.common.report.ToastUtil;

import java.util.ArrayList;

/**
 * Implements PicClickListener so that thumbnail and delete taps in the photo list come back to
 * onPicClick.
 */
public class InstallSurveyHelper implements TitleAndPicAdapter.PicClickListener {

    /**
     * Values sent as the state parameter. STATE_YES also keeps the install-info block visible and
     * turns on the full checks in validateAndFill.
     */
    private static final String STATE_YES = "1";
    private static final String STATE_NO = "2";
    /**
     * Values for powerOnValue. validateAndFill sends this choice only in its direct-current
     * branch.
     */
    private static final String POWER_ON_YES = "1";
    private static final String POWER_ON_NO = "0";
    /**
     * Compared against the order's installTypeTxt and against the option values. CHARGE_DC shows
     * the extra direct-current block and makes its fields required.
     */
    private static final String CHARGE_DC = "直流";
    private static final String CHARGE_AC = "交流";
    // request code for picking pictures
    private static final int REQUEST_CODE_SELECT_PIC = 191;



    private Context context;
    private SingleCallback callback;
    /**
     * List handed to PicUploader with each batch. It is cleared whenever the photo set changes,
     * and it can be replaced by the list the upload callback returns.
     */
    private ArrayList<String> pendingPics;
    /**
     * These defaults match the items the option builders pre-select. Each builder also resets its
     * field, so the stored value and the highlighted item agree before any tap.
     */
    private String stateValue = STATE_YES;
    private String powerOnValue = POWER_ON_YES;
    private EditText surveyNote;
    private View installInfoLayout;
    private View chargeTypeDirectLayout;
    /**
     * Replaced in setup with CHARGE_DC when the order's install type says so. Changed later only
     * by taps on the charge-type row.
     */
    private String chargeType = CHARGE_AC;

    private TextView powerSourceText;
    private TextView signalSourceText;
    private EditText signalStrengthEdit;
    private EditText totalPowerEdit;
    private EditText appliancePowerEdit;
    private EditText breakerSpecEdit;
    private EditText lineSpecEdit;
    private EditText surveyLengthEdit;
    private EditText cableSpecEdit;

    /**
     * Mount choice, sent as azfs. It starts at the item createMountOptions flags as chosen.
     */
    private String mountType = "壁挂";
    /**
     * Stays empty until the wiring dialog reports a button. An empty value blocks commit when the
     * result is a pass.
     */
    private String wiringMode = "";
    /**
     * Text of the items picked in the source dialogs. Both must be non-empty only for
     * direct-current orders with a pass result.
     */
    private String powerSource = "";
    private String signalSource = "";
    private TextView wiringModeText;
    private EditText wiringModeEdit;
    private TitleAndPicAdapter picAdapter;


    /**
     * Row index of the photo group whose empty slot was tapped. onActivityResult reads it, so only
     * one pick can be in flight at a time.
     */
    private int picPosition;

    public InstallSurveyHelper() {
        pendingPics = new ArrayList<>();
    }

    public void setCallback(SingleCallback callback) {
        this.callback = callback;
    }

    /**
     * Binds every view, fills the option rows and the photo list, and wires their listeners. The
     * view IDs must exist under rootView. data supplies only installTypeTxt, which decides the
     * initial charge type.
     */
    public void setup(Context context, OrderInstallDetailRes.Detail data,
                      View rootView) {
        this.context = context;
        surveyNote = rootView.findViewById(R.id.et_survey_note);
        installInfoLayout = rootView.findViewById(R.id.ll_install_info);
        // Visible to match the pass result that createResultOptions pre-selects.
        installInfoLayout.setVisibility(View.VISIBLE);
        chargeTypeDirectLayout = rootView.findViewById(R.id.ll_charge_type_direct_info);
        // This visibility is replaced a few steps below, once the order's install type is known.
        chargeTypeDirectLayout.setVisibility(View.VISIBLE);
        powerSourceText = rootView.findViewById(R.id.tv_install_dlly);
        signalSourceText = rootView.findViewById(R.id.tv_install_xhly);
        signalStrengthEdit = rootView.findViewById(R.id.et_install_xhqd);
        totalPowerEdit = rootView.findViewById(R.id.et_install_ydzgl);
        appliancePowerEdit = rootView.findViewById(R.id.et_install_dgljydq);
        breakerSpecEdit = rootView.findViewById(R.id.et_install_sddlqgg);
        lineSpecEdit = rootView.findViewById(R.id.et_install_sdjxgg);
        surveyLengthEdit = rootView.findViewById(R.id.et_install_zccd);
        cableSpecEdit = rootView.findViewById(R.id.et_install_dlgg);
        // 是否通电
        final RecyclerView electrifyView = rootView.findViewById(R.id.rv_survey_electrify);
        electrifyView.setLayoutManager(new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false));
        final SurveyChooseValueAdapter electrifyAdapter = new SurveyChooseValueAdapter();
        electrifyView.setAdapter(electrifyAdapter);
        electrifyAdapter.setNewData(createPowerOnOptions());
        if (ListUtils.size(electrifyAdapter.getData()) > 0) {
            // The row's tag holds the chosen item. Seeding it with item 0 matches the choose flag
            // already set on that item, so the first tap on the other item clears it.
            electrifyView.setTag(electrifyAdapter.getItem(0));
        }
        electrifyAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {

            @Override
            public void onItemClick(BaseQuickAdapter baseQuickAdapter, View view, int i) {
                Object lastChoose = electrifyView.getTag();
                AppCfgRes.ChooseValue chooseValue = electrifyAdapter.getItem(i);
                // Identity check: tapping the chosen item again changes nothing. Example: the tag
                // holds item 0 and index 1 is tapped. Item 0 loses its flag, item 1 gains it,
                // powerOnValue becomes POWER_ON_NO, and the tag moves to item 1.
                if (chooseValue == lastChoose) {
                    return;
                }
                if (lastChoose != null) {
                    AppCfgRes.ChooseValue choose = (AppCfgRes.ChooseValue) lastChoose;
                    choose.choose = false;
                }
                chooseValue.choose = true;

                // Only BaoDianPayType carries a value. Any other ChooseValue would move the
                // highlight but leave powerOnValue unchanged.
                if (chooseValue instanceof AppCfgRes.BaoDianPayType) {
                    powerOnValue = ((AppCfgRes.BaoDianPayType) chooseValue).value;
                }
                electrifyAdapter.notifyDataSetChanged();
                electrifyView.setTag(chooseValue);
            }
        });
        // 勘测结果
        final RecyclerView resultView = rootView.findViewById(R.id.rv_survey_result);
        resultView.setLayoutManager(new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false));
        final SurveyChooseValueAdapter resultAdapter = new SurveyChooseValueAdapter();
        resultView.setAdapter(resultAdapter);
        resultAdapter.setNewData(createResultOptions());
        if (ListUtils.size(resultAdapter.getData()) > 0) {
            resultView.setTag(resultAdapter.getItem(0));
        }
        resultAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {

            @Override
            public void onItemClick(BaseQuickAdapter baseQuickAdapter, View view, int i) {
                Object lastChoose = resultView.getTag();
                AppCfgRes.ChooseValue chooseValue = resultAdapter.getItem(i);
                if (chooseValue == lastChoose) {
                    return;
                }
                if (lastChoose != null) {
                    AppCfgRes.ChooseValue choose = (AppCfgRes.ChooseValue) lastChoose;
                    choose.choose = false;
                }
                chooseValue.choose = true;

                if (chooseValue instanceof AppCfgRes.BaoDianPayType) {
                    // Same tag-based toggle as the power-on row. Here the chosen value also drives
                    // the install block below.
                    stateValue = ((AppCfgRes.BaoDianPayType) chooseValue).value;
                }
                resultAdapter.notifyDataSetChanged();
                resultView.setTag(chooseValue);

                // Hiding the block on a fail result matches validateAndFill, which then checks
                // only the note.
                if (TextUtils.equals(stateValue, STATE_YES)) {
                    installInfoLayout.setVisibility(View.VISIBLE);
                } else {
                    installInfoLayout.setVisibility(View.GONE);
                }
            }
        });

        // 是否交流
        final RecyclerView chargeTypeView = rootView.findViewById(R.id.rv_survey_charge_type);
        chargeTypeView.setLayoutManager(new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false));
        final SurveyChooseValueAdapter chargeTypeAdapter = new SurveyChooseValueAdapter();
        chargeTypeView.setAdapter(chargeTypeAdapter);
        // Must run before createChargeTypeOptions, which reads chargeType to decide which of its
        // two options is flagged.
        if (TextUtils.equals(data.installTypeTxt, CHARGE_DC)) {
            chargeType = CHARGE_DC;
            chargeTypeDirectLayout.setVisibility(View.VISIBLE);
        } else {
            chargeTypeDirectLayout.setVisibility(View.GONE);
        }
        chargeTypeAdapter.setNewData(createChargeTypeOptions());
        if (ListUtils.size(chargeTypeAdapter.getData()) > 0) {
            // Index 0 is the direct-current option and index 1 the alternating one, in the order
            // createChargeTypeOptions builds them. The tag therefore points at the item already
            // flagged as chosen.
            chargeTypeView.setTag(chargeTypeAdapter.getItem(TextUtils.equals(chargeType, CHARGE_DC) ? 0 : 1));
        }
        chargeTypeAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {

            @Override
            public void onItemClick(BaseQuickAdapter baseQuickAdapter, View view, int i) {
                Object lastChoose = chargeTypeView.getTag();
                AppCfgRes.ChooseValue chooseValue = chargeTypeAdapter.getItem(i);
                if (chooseValue == lastChoose) {
                    return;
                }
                if (lastChoose != null) {
                    AppCfgRes.ChooseValue choose = (AppCfgRes.ChooseValue) lastChoose;
                    choose.choose = false;
                }
                chooseValue.choose = true;

                if (chooseValue instanceof AppCfgRes.BaoDianPayType) {
                    chargeType = ((AppCfgRes.BaoDianPayType) chooseValue).value;
                }
                chargeTypeAdapter.notifyDataSetChanged();
                chargeTypeView.setTag(chooseValue);

                // Keeps the direct-current block in step with the choice. validateAndFill requires
                // its fields only while chargeType is CHARGE_DC.
                if (TextUtils.equals(chargeType, CHARGE_DC)) {
                    chargeTypeDirectLayout.setVisibility(View.VISIBLE);
                } else {
                    chargeTypeDirectLayout.setVisibility(View.GONE);
                }
            }
        });

        // 信号来源
        signalSourceText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each open builds a fresh option list, and the stored text is the chosen item's
                // toString. The unconditional cast fails with ClassCastException unless context is
                // a FragmentActivity.
                ChooseArrayValueDialog.newInstance("请选择信号来源", createSignalSourceOptions(),
                        new ChooseArrayValueDialog.ValueSelectListener<AppCfgRes.ChooseValue>() {

                            @Override
                            public void onValueSelected(int position, AppCfgRes.ChooseValue item) {
                                signalSource = item.toString();
                                signalSourceText.setText(signalSource);
                            }
                        }).showDialog(((FragmentActivity) context).getSupportFragmentManager(), "years_dialog");
            }
        });

        // 电力来源
        powerSourceText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same pattern as the signal-source picker, storing into powerSource.
                ChooseArrayValueDialog.newInstance("请选择电力来源", createPowerSourceOptions(),
                        new ChooseArrayValueDialog.ValueSelectListener<AppCfgRes.ChooseValue>() {

                            @Override
                            public void onValueSelected(int position, AppCfgRes.ChooseValue item) {
                                powerSource = item.toString();
                                powerSourceText.setText(powerSource);
                            }
                        }).showDialog(((FragmentActivity) context).getSupportFragmentManager(), "years_dialog");
            }
        });

        //电力敷设
        wiringModeText = rootView.findViewById(R.id.tv_install_dlps);
        wiringModeEdit = rootView.findViewById(R.id.et_install_dlps);
        wiringModeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new dialog is created on every tap, and its button index selects the wiring
                // mode.
                final ChooseInstallDlpsDialog dlpsDialog = ChooseInstallDlpsDialog.newInstance();
                dlpsDialog.setListener(new DialogButtonListener() {

                    @Override
                    public void onButtonClick(DialogFragment dialog, int which) {
                        // The free-text box is hidden on every press and shown only for 其他, whose
                        // typed text replaces wiringMode at commit. A which outside 1 to 4 keeps
                        // the previous wiringMode but still rewrites the label.
                        wiringModeEdit.setVisibility(View.GONE);
                        if (which == 1) {
                            wiringMode = "PVC管";
                        } else if (which == 2) {
                            wiringMode = "镀锌管";
                        } else if (which == 3) {
                            wiringMode = "桥架";
                        } else if (which == 4) {
                            wiringMode = "其他";
                            wiringModeEdit.setVisibility(View.VISIBLE);

                        }
                        wiringModeText.setText(wiringMode);
                        wiringModeText.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                                R.mipmap.icon_droplist, 0);
                    }
                });

                // Unlike the source pickers, this dialog is shown only when context is a
                // FragmentActivity. Otherwise the tap does nothing.
                if (context instanceof FragmentActivity) {
                    dlpsDialog.showDialog(((FragmentActivity) context).getSupportFragmentManager(), "dlps_dialog");
                }
            }
        });

        // 安装方式
        final RecyclerView installTypeView = rootView.findViewById(R.id.rv_install_type);
        installTypeView.setLayoutManager(new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false));
        final SurveyChooseValueAdapter installTypeAdapter = new SurveyChooseValueAdapter();
        installTypeView.setAdapter(installTypeAdapter);
        installTypeAdapter.setNewData(createMountOptions());
        if (ListUtils.size(installTypeAdapter.getData()) > 0) {
            // Seeds the tag with the 壁挂 item that createMountOptions flags as chosen.
            installTypeView.setTag(installTypeAdapter.getItem(0));
        }
        installTypeAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {

            @Override
            public void onItemClick(BaseQuickAdapter baseQuickAdapter, View view, int i) {
                Object lastChoose = installTypeView.getTag();
                AppCfgRes.ChooseValue chooseValue = installTypeAdapter.getItem(i);
                if (chooseValue == lastChoose) {
                    return;
                }
                if (lastChoose != null) {
                    AppCfgRes.ChooseValue choose = (AppCfgRes.ChooseValue) lastChoose;
                    choose.choose = false;
                }
                chooseValue.choose = true;

                if (chooseValue instanceof AppCfgRes.BaoDianPayType) {
                    // Stores the option's value string directly, so azfs receives 壁挂 or 立柱.
                    mountType = ((AppCfgRes.BaoDianPayType) chooseValue).value;
                }
                installTypeAdapter.notifyDataSetChanged();
                installTypeView.setTag(chooseValue);
            }
        });

        final RecyclerView picView = rootView.findViewById(R.id.rv_install_pic);
        picView.setItemAnimator(null);
        picView.setLayoutManager(new LinearLayoutManager(context));
        picAdapter = new TitleAndPicAdapter(createPicGroups());
        picAdapter.setEditable(true);
        // Routes thumbnail and delete taps from every group to onPicClick.
        picAdapter.setPicClickListener(this);
        picView.setAdapter(picAdapter);
    }

    /**
     * Builds the five photo groups in a fixed order. The upload callback matches the same titles
     * to choose parameter keys, so a title changed here must also change there. Each list starts
     * with one empty entry, which onPicClick treats as the slot that opens the picker.
     */
    private ArrayList<TitleAndPicRvBean> createPicGroups() {
        final ArrayList<TitleAndPicRvBean> groups = new ArrayList<>();
        for (int i = 0; i < 5; ++i) {
            TitleAndPicRvBean group = new TitleAndPicRvBean();
            if (i == 0) {
                group.title = "车位照片";
            } else if (i == 1) {
                group.title = "电源点照片";
            } else if (i == 2) {
                group.title = "安装位置照片";
            } else if (i == 3) {
                group.title = "走线照片";
            } else if (i == 4) {
                group.title = "施工方案照片";
            }

            final ArrayList<String> groupPics = new ArrayList<>();
            groupPics.add("");
            group.pics = groupPics;
            groups.add(group);
        }

        return groups;
    }

    /**
     * Resets powerOnValue to the pre-flagged first option, so the field and the highlight agree
     * even if setup runs again.
     */
    private ArrayList<AppCfgRes.ChooseValue> createPowerOnOptions() {
        powerOnValue = POWER_ON_YES;
        final ArrayList<AppCfgRes.ChooseValue> options = new ArrayList<>();
        AppCfgRes.BaoDianPayType option1 = new AppCfgRes.BaoDianPayType();
        option1.txt = "是";
        option1.value = POWER_ON_YES;
        option1.choose = true;
        options.add(option1);

        AppCfgRes.BaoDianPayType option2 = new AppCfgRes.BaoDianPayType();
        option2.txt = "否";
        option2.value = POWER_ON_NO;
        options.add(option2);

        return options;
    }

    /**
     * Resets stateValue to the flagged pass option for the same reason.
     */
    private ArrayList<AppCfgRes.ChooseValue> createResultOptions() {
        stateValue = STATE_YES;
        final ArrayList<AppCfgRes.ChooseValue> options = new ArrayList<>();
        AppCfgRes.BaoDianPayType option1 = new AppCfgRes.BaoDianPayType();
        option1.txt = "通过";
        option1.value = STATE_YES;
        option1.choose = true;
        options.add(option1);

        AppCfgRes.BaoDianPayType option2 = new AppCfgRes.BaoDianPayType();
        option2.txt = "不通过";
        option2.value = STATE_NO;
        options.add(option2);

        return options;
    }

    /**
     * Reads chargeType, so it must run after setup has applied the order's install type. Exactly
     * one of the two options is flagged.
     */
    private ArrayList<AppCfgRes.ChooseValue> createChargeTypeOptions() {
        boolean chooseDirect = TextUtils.equals(chargeType, CHARGE_DC);
        final ArrayList<AppCfgRes.ChooseValue> options = new ArrayList<>();
        AppCfgRes.BaoDianPayType option1 = new AppCfgRes.BaoDianPayType();
        option1.txt = "直流";
        option1.value = CHARGE_DC;
        option1.choose = chooseDirect;
        options.add(option1);

        AppCfgRes.BaoDianPayType option2 = new AppCfgRes.BaoDianPayType();
        option2.txt = CHARGE_AC;
        option2.value = CHARGE_AC;
        option2.choose = !chooseDirect;
        options.add(option2);

        return options;
    }

    /**
     * These options carry only txt, with no value and no choose flag. The dialog listener keeps
     * the item's toString instead.
     */
    private ArrayList<AppCfgRes.ChooseValue> createPowerSourceOptions() {
        final ArrayList<AppCfgRes.ChooseValue> options = new ArrayList<>();
        AppCfgRes.BaoDianPayType option1 = new AppCfgRes.BaoDianPayType();
        option1.txt = "供电局报装";
        options.add(option1);

        AppCfgRes.BaoDianPayType option2 = new AppCfgRes.BaoDianPayType();
        option2.txt = "物业";
        options.add(option2);

        AppCfgRes.BaoDianPayType option3 = new AppCfgRes.BaoDianPayType();
        option3.txt = "家用电";
        options.add(option3);

        AppCfgRes.BaoDianPayType option4 = new AppCfgRes.BaoDianPayType();
        option4.txt = "其他";
        options.add(option4);

        return options;
    }

    /**
     * Same shape as the power-source options: text only, with the result taken from toString.
     */
    private ArrayList<AppCfgRes.ChooseValue> createSignalSourceOptions() {
        final ArrayList<AppCfgRes.ChooseValue> options = new ArrayList<>();
        AppCfgRes.BaoDianPayType option1 = new AppCfgRes.BaoDianPayType();
        option1.txt = "移动";
        options.add(option1);

        AppCfgRes.BaoDianPayType option2 = new AppCfgRes.BaoDianPayType();
        option2.txt = "联通";
        options.add(option2);

        AppCfgRes.BaoDianPayType option3 = new AppCfgRes.BaoDianPayType();
        option3.txt = "电信";
        options.add(option3);

        return options;
    }

    /**
     * Resets mountType and uses it as the first option's value, so that option and the field start
     * equal.
     */
    private ArrayList<AppCfgRes.ChooseValue> createMountOptions() {
        mountType = "壁挂";
        final ArrayList<AppCfgRes.ChooseValue> options = new ArrayList<>();
        AppCfgRes.BaoDianPayType option1 = new AppCfgRes.BaoDianPayType();
        option1.txt = "壁挂";
        option1.value = mountType;
        option1.choose = true;
        options.add(option1);

        AppCfgRes.BaoDianPayType option2 = new AppCfgRes.BaoDianPayType();
        option2.txt = "立柱";
        option2.value = "立柱";
        options.add(option2);

        return options;
    }


    /**
     * Handles only RESULT_OK results for REQUEST_CODE_SELECT_PIC that carry data. Every other
     * result is ignored.
     */
    protected void onActivityResult(int requestCode, final int resultCode, @Nullable Intent data) {
        if (resultCode != Activity.RESULT_OK) {
            return;
        }

        if (requestCode == REQUEST_CODE_SELECT_PIC && data != null) {
            // The picker returns its selection as a serializable PhotoData list under the map
            // extra.
            final ArrayList<PhotoData> result = (ArrayList<PhotoData>) data.getSerializableExtra("map");
            // The row chosen in onPicClick. Its list is edited in place, so the adapter sees the
            // change after the notify call below.
            final ArrayList<String> picPaths = picAdapter.getItem(picPosition).pics;
            String filePath;
            for (final PhotoData photo : result) {
                filePath = photo.path;
                if (TextUtils.isEmpty(filePath)) {
                    continue;
                }

                // Each new path goes in at index 0, which keeps the empty slot last and skips
                // duplicates. Example: starting from [""] with picks a then b, the list becomes
                // [a, ""] and then [b, a, ""].
                if (!picPaths.contains(filePath)) {
                    picPaths.add(0, filePath);
                }
            }

            // The photo set has changed, so the previous pending list no longer applies. The
            // delete path clears it as well.
            pendingPics.clear();
            picAdapter.notifyDataSetChanged();
        }
    }


    @Override
    public void onPicClick(BaseQuickAdapter adapter, View view, int position, int picIndex) {
        int viewId = view.getId();
        if (viewId == R.id.iv_pic_thumb) {
            if ((adapter instanceof ShowThumbPicAdapter)) {
                final String item = (String) adapter.getItem(picIndex);
                // Only the empty slot opens the picker. Filled thumbnails do nothing here.
                if (TextUtils.isEmpty(item)) {
                    // Recorded before launching, because the result arrives later without any row
                    // information.
                    picPosition = position;
                    Intent intent = new Intent(context, PhotoVideoSelectActivity.class);
                    intent.putExtra("num", 99);
                    ((Activity) context).startActivityForResult(intent, REQUEST_CODE_SELECT_PIC);
                }
            }
        } else if (viewId == R.id.iv_delete) {
            ((ShowThumbPicAdapter) adapter).remove(picIndex);
            // A delete changes the photo set, so the pending list is dropped, as it is after a
            // pick.
            pendingPics.clear();
        }
    }

    /**
     * Entry point for submitting the survey of one order. Nothing is sent until the user confirms
     * in the dialog.
     */
    public void commitSurvey(String orderId) {
        final OrderCommitOrderStateReq req = new OrderCommitOrderStateReq();
        // Validation runs first, so a missing field shows its toast and no dialog appears. After
        // this check req holds every form parameter.
        if (!validateAndFill(req)) {
            return;
        }
        req.targetUrl = ApiUrls.CHARGE_CONFIRM_KANCA_URL;

        final String tip = context.getString(R.string.is_check_survey);
        // order_id is added last, after the form parameters and the target URL.
        req.addParam("order_id", orderId);

        final TowButtonDialog confirmDialog = TowButtonDialog.newInstance("", tip);
        confirmDialog.setListener(new DialogButtonListener() {

            @Override
            public void onButtonClick(DialogFragment dialog, int which) {
                // Only button 2 continues to the upload. Any other button sends nothing.
                if (which == 2) {
                    uploadPicsThenCommit(req);
                }
            }
        });
        confirmDialog.showDialog(((FragmentActivity) context).getSupportFragmentManager(), "opera_dialog");
    }

    /**
     * Collects the photos of all groups and either posts at once or uploads first.
     */
    private void uploadPicsThenCommit(final OrderCommitOrderStateReq req) {
        final ArrayList<String> pics = new ArrayList<>();
        // Photos are flattened in group order. The callback relies on that order when it splits
        // the returned list back per group.
        for (final TitleAndPicRvBean group : picAdapter.getData()) {
            pics.addAll(group.getPics());
        }
        // A failed survey may have no photos: PicUploader then calls nothing back, so send it as is.
        if (pics.isEmpty()) {
            submitRequest(req);
            return;
        }

        PicUploader.uploadPics(context, pics, pendingPics, new PicUploader.UploadBatchCallback() {
            @Override
            public void onUploaded(int code, ArrayList<String> qiNiuPics) {
                if (code == 0) {
                    pendingPics = qiNiuPics;
                    onFinish();
                } else {
                    String key;
                    int picsCount;
                    String picStr;
                    // Each group takes its next picsCount entries from the front of the returned
                    // list and joins them with commas. Example: picsCount 2 and a list [a, b, c]
                    // give "a,b" and leave [c] for the next group. A picsCount of 0 sends an empty
                    // string, and a title matching none of the five is sent under an empty key.
                    for (final TitleAndPicRvBean group : picAdapter.getData()) {
                        picStr = "";
                        key = "";
                        if (TextUtils.equals(group.title, "车位照片")) {
                            key = "pic_car";
                        } else if (TextUtils.equals(group.title, "电源点照片")) {
                            key = "pic_dyd";
                        } else if (TextUtils.equals(group.title, "安装位置照片")) {
                            key = "pic_azwz";
                        } else if (TextUtils.equals(group.title, "走线照片")) {
                            key = "pic_zx";
                        } else if (TextUtils.equals(group.title, "施工方案照片")) {
                            key = "pic_sgfa";
                        }
                        picsCount = group.picsCount;
                        while (picsCount > 0) {
                            picStr += qiNiuPics.remove(0);
                            // The pre-decrement puts a comma after every entry except the last.
                            if (--picsCount != 0) {
                                picStr += ",";
                            }
                        }
                        req.addParam(key, picStr);
                    }

                    // Posts only after every group has taken its entries from the list.
                    submitRequest(req);
                }
            }

            @Override
            public void onStart() {
                // Uses the same loading state as submitRequest.
                showLoading(2);
            }

            @Override
            public void onFinish() {
                hideLoading();
            }
        });
    }

    /**
     * Checks the form and adds parameters as it goes. It returns false at the first failure after
     * showing a toast, so req may already hold some parameters, and commitSurvey then drops it.
     */
    private boolean validateAndFill(final OrderCommitOrderStateReq req) {
        final String note = surveyNote.getText().toString();
        // A fail result needs a note, while a pass result accepts an empty one.
        if (TextUtils.isEmpty(note) && TextUtils.equals(stateValue, STATE_NO)) {
            ToastUtil.showToastRes(R.string.my_order_baodian_survey_not_tip);
            return false;
        }

        if (TextUtils.equals(stateValue, STATE_YES)) {
            // The direct-current fields are checked in screen order and added only once all nine
            // are non-empty.
            if (TextUtils.equals(chargeType, CHARGE_DC)) {
                if (TextUtils.isEmpty(powerSource)) {
                    ToastUtil.showToast("请选择电力来源");
                    return false;
                }
                if (TextUtils.isEmpty(signalSource)) {
                    ToastUtil.showToast("请选择信号来源");
                    return false;
                }
                String signalStrength = signalStrengthEdit.getText().toString();
                if (TextUtils.isEmpty(signalStrength)) {
                    ToastUtil.showToast("请输入信号强度");
                    return false;
                }
                String totalPowerStr = totalPowerEdit.getText().toString();
                if (TextUtils.isEmpty(totalPowerStr)) {
                    ToastUtil.showToast("请输入用电总功率");
                    return false;
                }

                String appliancePowerStr = appliancePowerEdit.getText().toString();
                if (TextUtils.isEmpty(appliancePowerStr)) {
                    ToastUtil.showToast("请输入大功率家用电器功率");
                    return false;
                }

                String pwBreakSpec = breakerSpecEdit.getText().toString();
                if (TextUtils.isEmpty(pwBreakSpec)) {
                    ToastUtil.showToast("请输入上端断路器规格");
                    return false;
                }

                String pwLineSpec = lineSpecEdit.getText().toString();
                if (TextUtils.isEmpty(pwLineSpec)) {
                    ToastUtil.showToast("请输入上端进线规格");
                    return false;
                }

                String surveyLength = surveyLengthEdit.getText().toString();
                if (TextUtils.isEmpty(surveyLength)) {
                    ToastUtil.showToast("请输入勘测长度");
                    return false;
                }

                String cableSpec = cableSpecEdit.getText().toString();
                if (TextUtils.isEmpty(cableSpec)) {
                    ToastUtil.showToast("请输入电缆规格");
                    return false;
                }

                // sftd is sent only inside this direct-current branch.
                req.addParam("sftd", powerOnValue);
                req.addParam("dlly", powerSource);
                req.addParam("xhly", signalSource);
                req.addParam("xhqd", signalStrength);
                req.addParam("ydzgl", totalPowerStr);
                req.addParam("dgldq", appliancePowerStr);
                req.addParam("sddlqgg", pwBreakSpec);
                req.addParam("sdjxgg", pwLineSpec);
                req.addParam("kccd", surveyLength);
                req.addParam("dlgg", cableSpec);
            }

            // dlpsMode starts as the chosen button text and is replaced by the typed text when 其他
            // was chosen.
            String dlpsMode = wiringMode;
            if (TextUtils.isEmpty(dlpsMode)) {
                ToastUtil.showToastRes(R.string.my_order_install_survey_dlfs_tip);
                return false;
            }

            if (TextUtils.equals(wiringMode, "其他")) {
                dlpsMode = wiringModeEdit.getText().toString();
                if (TextUtils.isEmpty(dlpsMode)) {
                    ToastUtil.showToastRes(R.string.my_order_install_survey_dlfs_tip);
                    return false;
                }
            }

            // Each group must have a non-empty getPics list. The toast names the first group that
            // fails.
            for (final TitleAndPicRvBean group : picAdapter.getData()) {
                if (ListUtils.size(group.getPics()) == 0) {
                    ToastUtil.showToast(context.getString(R.string.my_order_install_survey_pic_tip, group.title));
                    return false;
                }
            }

            // For a pass result the note is optional and is added only when present.
            if (!TextUtils.isEmpty(note)) {
                req.addParam("admin_note", note);
            }

            req.addParam("state", stateValue);
            req.addParam("azfs", mountType);
            req.addParam("dlfs", dlpsMode);
            req.addParam("charge_type", chargeType);
        } else {
            // A fail result sends only the note and the state. The other choices are not added.
            req.addParam("admin_note", note);
            req.addParam("state", stateValue);
        }

        return true;
    }

    /**
     * Posts the filled request and reports success through callback.
     */
    private void submitRequest(OrderCommitOrderStateReq req) {
        if (req == null) {
            return;
        }

        showLoading(2);
        HttpHelper.getInstance().postAsync(context, req, new ResponseCallback<BaseResult>() {
            @Override
            public void onSuccess(BaseResult baseResult) throws Exception {
                hideLoading();
                // A null result only hides the loading state. No toast is shown and callback is
                // not notified.
                if (baseResult == null) {
                    return;
                }
                ToastUtil.showToast(baseResult.msg);

                // callback can be null, for example after release, and then no one is notified.
                if (callback != null) {
                    callback.onDone();
                }
            }

            @Override
            public void onError(int errCode, Object result) {
                // Errors only hide the loading state. The request is not retried, and callback is
                // not called.
                hideLoading();
            }
        });
    }

    /**
     * Does nothing unless context is an AppBaseAct, so loading is shown only when the host is that
     * activity type.
     */
    private void showLoading(int state) {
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
     * Drops the context and callback. Later calls that reach context fail until setup runs again.
     */
    public void release() {
        context = null;
        callback = null;
    }
}
