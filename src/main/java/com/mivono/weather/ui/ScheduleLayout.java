package com.mivono.weather.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.mivono.weather.R;
import com.mivono.weather.util.DateActionListener;
import com.mivono.weather.util.ExpandState;
import com.mivono.weather.util.OnCalendarClickListener;
import com.mivono.weather.util.ScheduleAnimation;
import com.mivono.weather.util.ScheduleGestureListener;

import org.joda.time.LocalDate;

/**
 * The calendar tab's body: the week bar, the month calendar with the week strip over its first
 * row, and the news below. A vertical drag that starts above the news folds the month calendar up
 * into the week strip and back (ScheduleGestureListener); on release ScheduleAnimation finishes the
 * move. A tapped day is selected in both calendars and reported as onDateSelected, a page change as
 * onDateScrolled, months 0-based.
 */
public class ScheduleLayout extends FrameLayout implements DateActionListener {
    private MonthCalendarView monthCalendar;
    private WeekCalendarView weekCalendar;
    private View scheduleList;
    private OnCalendarClickListener listener;
    private GestureDetector detector;
    private int touchSlop;
    private float downX;
    private float downY;
    // 0 while the month calendar is open, its height less one row when folded
    private float offset;
    // the month row that stays in sight under the week bar while folding
    private int row;
    /**
     * Null until selectDate is called; the fold then keeps the row of the 1st or of the week's
     * Sunday.
     */
    private LocalDate selected;

    public ScheduleLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        detector = new GestureDetector(context, new ScheduleGestureListener(this));
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        monthCalendar = (MonthCalendarView) findViewById(R.id.mcvCalendar);
        weekCalendar = (WeekCalendarView) findViewById(R.id.wcvCalendar);
        scheduleList = findViewById(R.id.rlScheduleList);
        monthCalendar.setOnDateActionListener(this);
        weekCalendar.setOnDateActionListener(this);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The content is taller by the fold, so that the news still reaches the bottom when the
        // month calendar is folded.
        int fold = monthCalendar.getMeasuredHeight() - weekCalendar.getMeasuredHeight();
        // For example, a height of 1000 with a 600 month calendar and a 100 week strip gives a
        // fold of 500, so the content is measured 1500 tall.
        getChildAt(0).measure(widthMeasureSpec,
                MeasureSpec.makeMeasureSpec(getMeasuredHeight() + fold, MeasureSpec.EXACTLY));
    }

    public TabLayout getmTabLayout() {
        return (TabLayout) findViewById(R.id.tabs);
    }

    public ViewPager getmViewPager() {
        return (ViewPager) findViewById(R.id.viewpager);
    }

    public LinearLayout getLl_load_again() {
        return (LinearLayout) findViewById(R.id.ll_load_again);
    }

    public LinearLayout getLl_content() {
        return (LinearLayout) findViewById(R.id.ll_content);
    }

    public TextView getBtn_load_again() {
        return (TextView) findViewById(R.id.btn_load_again);
    }

    public void setOnCalendarClickListener(OnCalendarClickListener listener) {
        this.listener = listener;
    }

    /**
     * Selects the day (month 0-based) in both calendars and reports it.
     */
    public void selectDate(int year, int month, int day) {
        selected = new LocalDate(year, month + 1, day);
        monthCalendar.select(selected);
        weekCalendar.select(selected);
        // Recomputed so that a folded calendar keeps the newly selected day's row in view.
        row = rowOf(selected);
        applyOffset();
        if (listener != null) {
            listener.onDateSelected(year, month, day);
        }
    }

    @Override
    public void onDateClick(int year, int month, int day) {
        selectDate(year, month, day);
    }

    @Override
    public void onDateLongClick(int year, int month, int day) {
    }

    @Override
    public void onDateChange(int year, int month, int day) {
        if (listener != null) {
            listener.onDateScrolled(year, month, day);
        }
    }

    /**
     * Folds the month calendar by distance pixels (unfolds when negative), between open and folded.
     */
    public void scrollBy(float distance) {
        int max = foldHeight();
        // Runs only when a fold starts from fully open, or an unfold from fully folded. Moves in
        // between keep their row.
        if (offset == 0 && distance > 0) {
            // Folding starts: the row kept is the selected day's, or the 1st's when the month on
            // show does not hold it, and the week strip shows that week.
            LocalDate focus = monthCalendar.getMonth();
            if (selected != null && selected.withDayOfMonth(1).equals(focus)) {
                focus = selected;
            }
            row = rowOf(focus);
            weekCalendar.show(focus);
        } else if (offset == max && distance < 0) {
            // Unfolding starts: the month shown is that of the selected day if the week on show
            // holds it, else that of the week's Sunday.
            LocalDate focus = weekCalendar.getWeekStart();
            // The week on show holds the days from its Sunday up to, not including, the next
            // Sunday.
            if (selected != null && !selected.isBefore(focus) && selected.isBefore(focus.plusWeeks(1))) {
                focus = selected;
            }
            row = rowOf(focus);
            monthCalendar.show(focus);
        }
        // Clamped to the fold: an offset of 480, a max of 500 and a distance of 40 give 500.
        offset = Math.max(0, Math.min(max, offset + distance));
        applyOffset();
    }

    private static int rowOf(LocalDate date) {
        // Joda counts Monday 1 to Sunday 7, and % 7 makes Sunday 0, matching weeks that start on
        // Sunday. A 1st on Wednesday, 3, puts the 10th in row (3 + 9) / 7 = 1.
        return (date.withDayOfMonth(1).getDayOfWeek() % 7 + date.getDayOfMonth() - 1) / 7;
    }

    /** How far the month calendar folds: its height less the week strip's, one row. */
    private int foldHeight() {
        // It is 0 before layout, so scrollBy then keeps the offset at 0.
        return monthCalendar.getHeight() - weekCalendar.getHeight();
    }

    private void applyOffset() {
        int max = foldHeight();
        // The month calendar rises until the kept row is at its top; the news covers the rest.
        monthCalendar.setTranslationY(-Math.min(offset, row * weekCalendar.getHeight()));
        scheduleList.setTranslationY(-offset);
        // Before layout max is 0, and an offset of 0 would count as folded without the max > 0
        // test.
        boolean folded = max > 0 && offset >= max;
        monthCalendar.setVisibility(folded ? INVISIBLE : VISIBLE);
        weekCalendar.setVisibility(folded ? VISIBLE : INVISIBLE);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
            downY = ev.getY();
            // The detector gets the DOWN here. Once the gesture is taken, onTouchEvent sees only
            // the later events, and scrolls need the DOWN.
            detector.onTouchEvent(ev);
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
            float dx = Math.abs(ev.getX() - downX);
            float dy = Math.abs(ev.getY() - downY);
            // Takes only vertical drags past the slop that start above the news. Horizontal drags
            // stay with the pagers, and drags on the news stay with it.
            return downY < scheduleList.getY() && dy > touchSlop && dy > dx;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        detector.onTouchEvent(ev);
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            float max = foldHeight();
            // A fully open or fully folded calendar needs no animation.
            if (offset > 0 && offset < max) {
                // ScheduleAnimation scrolls by +distance a frame for OPEN: past half way the open
                // calendar folds, else it opens again.
                startAnimation(new ScheduleAnimation(this,
                        offset > max / 2 ? ExpandState.OPEN : ExpandState.CLOSE, weekCalendar.getHeight()));
            }
        }
        // Keeps the gesture only when it began above the news; the others are left to whatever
        // lies under them.
        return downY < scheduleList.getY();
    }
}
