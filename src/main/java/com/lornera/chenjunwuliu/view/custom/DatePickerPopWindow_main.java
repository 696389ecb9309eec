/*
 * Builds a white, full-width popup in code: a title, a spinner-style DatePicker, hour and minute
 * NumberPickers and a confirm button. The start string is parsed once to set all four pickers. The
 * confirm button reads them back, hands one formatted string to TimeSelected and dismisses the
 * popup. The window exists from construction, and callers show it through showAtLocation.
 */
package com.lornera.chenjunwuliu.view.custom;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lornera.chenjunwuliu.control.listener.TimeSelected;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * 日期时间选择弹窗：传入 "yyyyMMddHHmmss" 格式的初始时间，确定后回传 "yyyy-MM-dd HH:mm"。
 * It holds its PopupWindow rather than extending it: PopupWindow's hidden
 * showAtLocation(IBinder, ...) would make the caller's showAtLocation(findViewById(...), ...) ambiguous.
 */
public class DatePickerPopWindow_main {
    private final PopupWindow popupWindow;

    public DatePickerPopWindow_main(Context context, String startTime, final TimeSelected timeSelected) {
        popupWindow = new PopupWindow(context);
        Calendar c = Calendar.getInstance();
        // If parsing fails for any reason, the exception is only printed and the calendar keeps
        // the current time as the start.
        try {
            c.setTime(new SimpleDateFormat("yyyyMMddHHmmss").parse(startTime));
        } catch (Exception e) {
            e.printStackTrace();
        }

        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setGravity(Gravity.CENTER_HORIZONTAL);

        TextView title = new TextView(context);
        title.setText("请选择时间");
        title.setTextSize(16);
        title.setPadding(0, 20, 0, 0);
        content.addView(title);

        // Widget_DatePicker is the spinner style, small enough for a popup.
        final DatePicker datePicker = new DatePicker(context, null, 0, android.R.style.Widget_DatePicker);
        // Calendar months count from zero, the same as DatePicker's, so the month passes straight
        // through here. The +1 is needed only when formatting the result.
        datePicker.init(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH), null);
        content.addView(datePicker);

        LinearLayout timeLay = new LinearLayout(context);
        timeLay.setGravity(Gravity.CENTER_VERTICAL);
        // The hour range is 0 to 23 (24-hour clock) and the minute range is 0 to 59. Both are
        // preset from the parsed calendar.
        final NumberPicker hourPicker = numberPicker(context, 23, c.get(Calendar.HOUR_OF_DAY));
        final NumberPicker minutePicker = numberPicker(context, 59, c.get(Calendar.MINUTE));
        timeLay.addView(hourPicker);
        TextView colon = new TextView(context);
        colon.setText(" : ");
        timeLay.addView(colon);
        timeLay.addView(minutePicker);
        content.addView(timeLay);

        Button sure = new Button(context);
        sure.setText("确定");
        sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The month index is raised by one and every field is zero-padded. Month index 2,
                // hour 9 and minute 7 produce "-03-" and "09:07". Seconds are dropped.
                timeSelected.timeSelected(String.format(Locale.CHINA, "%04d-%02d-%02d %02d:%02d",
                        datePicker.getYear(), datePicker.getMonth() + 1, datePicker.getDayOfMonth(),
                        hourPicker.getValue(), minutePicker.getValue()));
                // The callback runs before the dismiss, so it still sees the popup showing.
                popupWindow.dismiss();
            }
        });
        content.addView(sure);

        popupWindow.setContentView(content);
        popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Focusable lets the pickers take touch and keyboard input. With a background set, a tap
        // outside closes the popup without calling TimeSelected.
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
    }

    public void showAtLocation(View parent, int gravity, int x, int y) {
        popupWindow.showAtLocation(parent, gravity, x, y);
    }

    private NumberPicker numberPicker(Context context, int max, int value) {
        NumberPicker picker = new NumberPicker(context);
        picker.setMinValue(0);
        picker.setMaxValue(max);
        picker.setValue(value);
        // The formatter changes only the displayed text. getValue still returns the plain number,
        // so 5 shows as "05" but is read as 5.
        picker.setFormatter(new NumberPicker.Formatter() {
            @Override
            public String format(int v) {
                return String.format(Locale.CHINA, "%02d", v);
            }
        });
        return picker;
    }
}
