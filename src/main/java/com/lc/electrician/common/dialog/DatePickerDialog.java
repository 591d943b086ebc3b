/*
 * Date-time picker dialog that only accepts a moment that is not in the past. newInstance stores
 * the starting date text in the arguments and keeps the callback. initViews parses that text into
 * a Calendar, wires confirm and cancel, and starts the DatePicker with the current time and the
 * parsed one. Confirm compares the picked time with now, and only a time that is not earlier
 * closes the dialog and reaches onDateSelected. Cancel closes the dialog without a callback.
 */
package com.lc.electrician.common.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.lc.baselib.base.DialogFragment;
import com.lc.baselib.util.DateUtils;
import com.lc.electrician.R;
import com.lc.electrician.common.widget.DatePicker;

import java.util.Calendar;

public class DatePickerDialog extends DialogFragment implements View.OnClickListener {

    private View rootView;
    private DateSelectListener listener;
    private DatePicker datePicker;
    private Button confirmButton;
    private Button cancelButton;

    public interface DateSelectListener {
        void onDateSelected(Calendar calendar);
    }

    /**
     * nowDate must follow the pattern "yyyy年MM月dd日  HH:mm", with two spaces before the time,
     * because initViews hands it to DateUtils.parseDate with that pattern.
     */
    public static DatePickerDialog newInstance(String nowDate,DateSelectListener listener){
        DatePickerDialog dialog=new DatePickerDialog();
        Bundle args=new Bundle();
        args.putString("cur_date", nowDate);
        dialog.listener=listener;
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        setStyle(STYLE_NO_TITLE, R.style.up_dialog);
        return super.onCreateDialog(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (rootView != null) {
            //缓存的rootView需要判断是否已经被加过parent， 如果有parent需要从parent删除，要不然会发生这个rootview已经有parent的错误。
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        } else {
            //防止java.lang.IllegalStateException: The specified child already has a parent. You must call removeView() on the child's parent first.
            rootView = inflater.inflate(R.layout.dialog_date_picker, container, false);
            initViews(rootView);
        }


        return rootView;
    }

    private void initViews(View rootView) {
        Bundle bundle=getArguments();
        // Without arguments, neither the buttons nor the picker are set up.
        if(bundle==null){
            return;
        }
        String curDate = bundle.getString("cur_date");
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(DateUtils.parseDate(curDate, "yyyy年MM月dd日  HH:mm").getTime());

        confirmButton=rootView.findViewById(R.id.dialog_yes_or_no_ok);
        cancelButton=rootView.findViewById(R.id.dialog_yes_or_no_cancel);
        confirmButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);

        datePicker = rootView.findViewById(R.id.datepicker);
        // The picker receives the current time and the parsed starting date as its first two
        // arguments.
        datePicker.init(Calendar.getInstance(), calendar,0,30);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.dialog_yes_or_no_ok) {
            Calendar cur=Calendar.getInstance();
            Calendar select = datePicker.getSelectCalendar();
            // A time strictly earlier than now is refused with a toast, and the dialog stays open.
            // At 10:00, a pick of 09:30 the same day is refused and 10:05 passes. Now is read at
            // the moment of the tap, so a pick that was in the future can fail if confirm comes
            // later.
            if(cur.getTimeInMillis()>select.getTimeInMillis()){
                Toast.makeText(getContext(), R.string.choose_time_gone, Toast.LENGTH_SHORT).show();
                return;
            }
            dismiss();
            if (listener != null) {
                listener.onDateSelected(datePicker.getSelectCalendar());
            }
        } else if (id == R.id.dialog_yes_or_no_cancel) {
            // Cancel closes the dialog without calling the listener.
            dismiss();
        }
    }
}
