/*
 * Generic single-choice list dialog that shows a title and a list of values and hands back the one
 * tapped. newInstance stores the title and the value list in the arguments and keeps the callback
 * in a field. initViews reads both arguments, fills in the title and binds the list to
 * ValueAdapter. Its item click calls onValueSelected and then closes the dialog. Each row shows
 * its value's toString().
 */
package com.lc.electrician.common.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.lc.baselib.base.DialogFragment;
import com.lc.electrician.R;

import java.util.ArrayList;
import java.util.List;

public class ChooseArrayValueDialog<T> extends DialogFragment {

    private View rootView;
    private ValueAdapter valueAdapter;
    private ValueSelectListener listener;


    /**
     * The values go into the arguments as a Serializable, so the list and its elements have to be
     * serializable whenever the arguments are saved. The listener is kept only in the field, not
     * in the bundle.
     */
    public static <T> ChooseArrayValueDialog newInstance(String title,ArrayList<T> values,ValueSelectListener<T> listener){
        Bundle bundle=new Bundle();
        bundle.putString("title",title);
        bundle.putSerializable("values",values);
        ChooseArrayValueDialog<T> dialog=new ChooseArrayValueDialog<>();
        dialog.setArguments(bundle);
        dialog.listener=listener;
        return dialog;
    }

    public interface ValueSelectListener<T> {
        void onValueSelected(int index, T value);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The no-title style is set before super creates the Dialog.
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
            rootView=inflater.inflate(R.layout.dialog_choose_array_list,container,false);
            // initViews runs only on first inflation, so the adapter and its click listener are
            // set up once.
            initViews(rootView);
        }

        return rootView;
    }

    private void initViews(View rootView) {

        Bundle bundle=getArguments();
        TextView title=rootView.findViewById(R.id.dialog_title);
        RecyclerView rvList=rootView.findViewById(R.id.rv_choose_values);
        rvList.setLayoutManager(new LinearLayoutManager(getContext()));
        // An empty or missing title leaves the title text from the layout in place.
        String s_title=bundle.getString("title");
        // This cast is unchecked, so the element type T is not verified at runtime; the result is
        // whatever list newInstance stored.
        ArrayList<T> values=(ArrayList<T>)bundle.getSerializable("values");
        if(!TextUtils.isEmpty(s_title)){
            title.setText(s_title);
        }
        valueAdapter=new ValueAdapter(values);
        rvList.setAdapter(valueAdapter);
        valueAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // The index passed is the adapter position, so it matches the index in the values
                // list. The listener runs before dismiss() is called.
                if(listener!=null){
                    listener.onValueSelected(position,(T)valueAdapter.getItem(position));
                }
                dismiss();
            }
        });



    }

    // R.layout.item_choose_values_view
    private class ValueAdapter extends BaseQuickAdapter<T, BaseViewHolder> {

        public ValueAdapter(@Nullable List<T> data) {
            super(R.layout.item_choose_values_view,data);
        }

        @Override
        protected void convert(BaseViewHolder helper, T item) {
            // Row text is item.toString(), so the type T decides what the user sees.
            helper.setText(R.id.tv_value_name,item.toString());
        }
    }


}
