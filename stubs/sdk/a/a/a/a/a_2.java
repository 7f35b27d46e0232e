// Stand-in for an obfuscated date-picker dialog of a third-party library: a dialog with a title,
// a top button, year/month/day wheels and 取消/确定 buttons.
package a.a.a.a;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.os.Build;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import java.util.Calendar;

/**
 * Date picker dialog. Configure it with the setters, show it with k(), close it with a().
 * Months and days are 1-based; j0/i0/f0 return the selection as text, month and day with two
 * digits (e.g. "2024", "03", "05").
 */
public class a_2 {

    /**
     * Receives the date picked with the 确定 button.
     */
    public interface h {
        void b(String year, String month, String day);
    }

    /**
     * Receives wheel changes: index within the wheel's items, and the item's text.
     */
    public interface g {
        /** The month wheel changed. */
        void a(int index, String item);

        /** The year wheel changed. */
        void b(int index, String item);

        /** The day wheel changed. */
        void c(int index, String item);
    }

    private final Dialog dialog;
    private final LinearLayout topBar;
    private final LinearLayout wheelRow;
    private final LinearLayout buttonBar;
    private final TextView titleView;
    private final TextView topButton;
    private final View topLine;
    private final NumberPicker yearPicker;
    private final NumberPicker monthPicker;
    private final NumberPicker dayPicker;
    private final TextView[] labels;
    private final TextView cancelButton;
    private final TextView confirmButton;

    /** f: wheels wrap around at their ends. */
    private boolean cycle;
    /** F: the dialog sits at the bottom of the screen, full width. */
    private boolean atBottom;
    /** B: the 年/月/日 labels are shown next to the wheels. */
    private boolean showLabels = true;
    /** q0: a touch outside the dialog closes it. */
    private boolean cancelOnTouchOutside = true;

    private int startYear = 1900, startMonth = 1, startDay = 1;
    private int endYear = 2100, endMonth = 12, endDay = 31;
    private int year, month, day;

    private h pickListener;
    private g wheelListener;

    public a_2(Activity activity) {
        Calendar today = Calendar.getInstance();
        year = today.get(Calendar.YEAR);
        month = today.get(Calendar.MONTH) + 1;
        day = today.get(Calendar.DAY_OF_MONTH);

        dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);

        topBar = new LinearLayout(activity);
        topBar.setOrientation(LinearLayout.HORIZONTAL);
        topBar.setGravity(Gravity.CENTER_VERTICAL);
        titleView = newText(activity, "", 16);
        topBar.addView(titleView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        topButton = newText(activity, "", 15);
        topBar.addView(topButton);
        root.addView(topBar);

        topLine = new View(activity);
        topLine.setBackgroundColor(0xffdddddd);
        root.addView(topLine, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));

        wheelRow = new LinearLayout(activity);
        wheelRow.setOrientation(LinearLayout.HORIZONTAL);
        wheelRow.setGravity(Gravity.CENTER);
        yearPicker = newWheel(activity);
        monthPicker = newWheel(activity);
        dayPicker = newWheel(activity);
        labels = new TextView[] {newText(activity, "年", 15), newText(activity, "月", 15), newText(activity, "日", 15)};
        NumberPicker[] wheels = {yearPicker, monthPicker, dayPicker};
        for (int i = 0; i < wheels.length; i++) {
            wheelRow.addView(wheels[i], new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            wheelRow.addView(labels[i]);
        }
        root.addView(wheelRow);

        buttonBar = new LinearLayout(activity);
        buttonBar.setOrientation(LinearLayout.HORIZONTAL);
        cancelButton = newText(activity, "取消", 16);
        cancelButton.setGravity(Gravity.CENTER);
        confirmButton = newText(activity, "确定", 16);
        confirmButton.setGravity(Gravity.CENTER);
        buttonBar.addView(cancelButton, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        buttonBar.addView(confirmButton, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        root.addView(buttonBar);

        y(Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10,
                activity.getResources().getDisplayMetrics())));
        dialog.setContentView(root);

        yearPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                year = newVal;
                updateWheels(false);
                if (wheelListener != null) {
                    wheelListener.b(newVal - picker.getMinValue(), j0());
                }
            }
        });
        monthPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                month = newVal;
                updateWheels(false);
                if (wheelListener != null) {
                    wheelListener.a(newVal - picker.getMinValue(), i0());
                }
            }
        });
        dayPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                day = newVal;
                if (wheelListener != null) {
                    wheelListener.c(newVal - picker.getMinValue(), f0());
                }
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                a();
            }
        });
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (pickListener != null) {
                    pickListener.b(j0(), i0(), f0());
                }
                a();
            }
        });
        updateWheels(true);
    }

    /** Title text. */
    public void v(String title) {
        titleView.setText(title);
    }

    /** Wheels wrap around at their ends. */
    public void f(boolean cycle) {
        this.cycle = cycle;
        updateWheels(true);
    }

    /** Show the dialog at the bottom of the screen, full width. */
    public void F(boolean atBottom) {
        this.atBottom = atBottom;
    }

    /** Show the 年/月/日 labels next to the wheels. */
    public void B(boolean showLabels) {
        this.showLabels = showLabels;
    }

    /** Close the dialog on a touch outside it. */
    public void q0(boolean cancelOnTouchOutside) {
        this.cancelOnTouchOutside = cancelOnTouchOutside;
    }

    /** Spacing in pixels around the bars and the wheels. */
    public void y(int px) {
        topBar.setPadding(px, px, px, px);
        wheelRow.setPadding(px, px / 2, px, px / 2);
        buttonBar.setPadding(px, px, px, px);
    }

    /** Colour of the line under the top bar. */
    public void t(int color) {
        topLine.setBackgroundColor(color);
    }

    /** Title text colour. */
    public void u(int color) {
        titleView.setTextColor(color);
    }

    /** Top button text colour. */
    public void w(int color) {
        topButton.setTextColor(color);
    }

    /** 取消 button text colour. */
    public void x(int color) {
        cancelButton.setTextColor(color);
    }

    /** 确定 button text colour. */
    public void C(int color) {
        confirmButton.setTextColor(color);
    }

    /** Wheel text colour (Android 10 and later). */
    public void D(int color) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            yearPicker.setTextColor(color);
            monthPicker.setTextColor(color);
            dayPicker.setTextColor(color);
        }
    }

    /** 年/月/日 label text colour. */
    public void E(int color) {
        for (TextView label : labels) {
            label.setTextColor(color);
        }
    }

    /** Top button text. */
    public void s(String text) {
        topButton.setText(text);
    }

    /** The top button; the caller sets its click listener. */
    public View m() {
        return topButton;
    }

    /** Latest date that can be picked. */
    public void u0(int year, int month, int day) {
        endYear = year;
        endMonth = month;
        endDay = day;
        updateWheels(true);
    }

    /** Earliest date that can be picked. */
    public void v0(int year, int month, int day) {
        startYear = year;
        startMonth = month;
        startDay = day;
        updateWheels(true);
    }

    /** Selected date; a date before the earliest or after the latest becomes that end. */
    public void w0(int year, int month, int day) {
        int date = year * 10000 + month * 100 + day;
        if (date < startYear * 10000 + startMonth * 100 + startDay) {
            year = startYear;
            month = startMonth;
            day = startDay;
        } else if (date > endYear * 10000 + endMonth * 100 + endDay) {
            year = endYear;
            month = endMonth;
            day = endDay;
        }
        this.year = year;
        this.month = month;
        this.day = day;
        updateWheels(true);
    }

    public void s0(h listener) {
        this.pickListener = listener;
    }

    public void t0(g listener) {
        this.wheelListener = listener;
    }

    /** Shows the dialog. */
    public void k() {
        for (TextView label : labels) {
            label.setVisibility(showLabels ? View.VISIBLE : View.GONE);
        }
        dialog.setCanceledOnTouchOutside(cancelOnTouchOutside);
        dialog.show();
        Window window = dialog.getWindow();
        if (atBottom && window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    /** Closes the dialog. */
    public void a() {
        dialog.dismiss();
    }

    /** Selected year, e.g. "2024". */
    public String j0() {
        return String.valueOf(year);
    }

    /** Selected month with two digits, e.g. "03". */
    public String i0() {
        return twoDigits(month);
    }

    /** Selected day with two digits, e.g. "05". */
    public String f0() {
        return twoDigits(day);
    }

    /**
     * Clamps the selection into the allowed range and sets the wheels' ranges and values. The
     * year wheel's range changes only with the range ends, so it is redone only when asked.
     */
    private void updateWheels(boolean includeYear) {
        year = clamp(year, startYear, endYear);
        month = clamp(month, minMonth(), maxMonth());
        day = clamp(day, minDay(), maxDay());
        if (includeYear) {
            setRange(yearPicker, startYear, endYear, year, false);
        }
        setRange(monthPicker, minMonth(), maxMonth(), month, true);
        setRange(dayPicker, minDay(), maxDay(), day, true);
    }

    private int minMonth() {
        return year == startYear ? startMonth : 1;
    }

    private int maxMonth() {
        return year == endYear ? endMonth : 12;
    }

    private int minDay() {
        return year == startYear && month == startMonth ? startDay : 1;
    }

    private int maxDay() {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(year, month - 1, 1);
        int days = c.getActualMaximum(Calendar.DAY_OF_MONTH);
        return year == endYear && month == endMonth ? Math.min(endDay, days) : days;
    }

    private void setRange(NumberPicker picker, int min, int max, int value, boolean twoDigits) {
        if (max < min) {
            max = min;
        }
        picker.setDisplayedValues(null);
        // Keep min <= max at every step.
        if (min > picker.getMaxValue()) {
            picker.setMaxValue(max);
            picker.setMinValue(min);
        } else {
            picker.setMinValue(min);
            picker.setMaxValue(max);
        }
        String[] values = new String[max - min + 1];
        for (int i = 0; i < values.length; i++) {
            values[i] = twoDigits ? twoDigits(min + i) : String.valueOf(min + i);
        }
        picker.setDisplayedValues(values);
        picker.setWrapSelectorWheel(cycle);
        picker.setValue(value);
    }

    private static int clamp(int value, int min, int max) {
        return Math.max(min, Math.min(max, value));
    }

    private static String twoDigits(int value) {
        return value < 10 ? "0" + value : String.valueOf(value);
    }

    private static TextView newText(Activity activity, String text, int sizeSp) {
        TextView view = new TextView(activity);
        view.setText(text);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeSp);
        view.setTextColor(Color.DKGRAY);
        return view;
    }

    private static NumberPicker newWheel(Activity activity) {
        NumberPicker picker = new NumberPicker(activity);
        // The wheels are scrolled, not typed into.
        picker.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        return picker;
    }
}
