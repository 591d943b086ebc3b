/*
 * Two-choice, no-title dialog for picking a goods type. initViews makes this class the click
 * listener of both options, and onClick closes the dialog and reports the choice through the
 * DialogButtonListener given to setListener. tv_good_type_c reports code 1 and tv_good_type_f
 * reports code 2. With no listener set, a tap only closes the dialog.
 */
package com.lc.electrician.common.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.lc.baselib.base.DialogFragment;
import com.lc.electrician.R;

public class ChooseGoodsTypeDialog extends DialogFragment implements View.OnClickListener {


    private View rootView;
    /**
     * Set after newInstance through setListener; it is a plain field and is not stored in the
     * arguments.
     */
    private DialogButtonListener listener;


    public static ChooseGoodsTypeDialog newInstance() {
        return new ChooseGoodsTypeDialog();
    }

    public void setListener(DialogButtonListener listener) {
        this.listener = listener;
    }


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The style is set before super builds the Dialog so that it takes effect.
        setStyle(STYLE_NO_TITLE, R.style.up_dialog);
        return super.onCreateDialog(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if(rootView!=null){
            //缓存的rootView需要判断是否已经被加过parent， 如果有parent需要从parent删除，要不然会发生这个rootview已经有parent的错误。
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        }else {
            //防止java.lang.IllegalStateException: The specified child already has a parent. You must call removeView() on the child's parent first.
            rootView=inflater.inflate(R.layout.dialog_choose_goods_type,container,false);
            // Runs only on the first inflation, so the two click listeners are attached once.
            initViews(rootView);
        }


        return rootView;
    }


    private void initViews(View rootView) {
        // serviceFee is tv_good_type_f (服务费) and materialFee is tv_good_type_c (材料费).
        TextView serviceFee=rootView.findViewById(R.id.tv_good_type_f);
        TextView materialFee=rootView.findViewById(R.id.tv_good_type_c);
        serviceFee.setOnClickListener(this);
        materialFee.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        int id=v.getId();
        // dismiss() runs before the listener for every registered view, so the listener sees the call
        // after it.
        dismiss();
        // The codes are fixed: the material-fee view reports 1 and the service-fee view reports 2,
        // and callers must read them the same way.
        if(id==R.id.tv_good_type_c){
            if(listener!=null){
                listener.onButtonClick(this,1);
            }
        }else if(id==R.id.tv_good_type_f){
            if(listener!=null){
                listener.onButtonClick(this,2);
            }
        }
    }
}
