package com.mivono.weather.calendar;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

/**
 * Base of the three main tabs. FragmentTabHost attaches and detaches them, so each show creates
 * the view again: its views are bound, its status bar set up and onLazyLoad called, then
 * onVisible; onHidden and onLazyReset follow when it goes. onVisible and onHidden also follow the
 * activity leaving for another screen and coming back.
 */
public abstract class BaseFragment extends Fragment {

    protected FragmentActivity activity;
    private View rootView;
    /**
     * Pairs onLazyLoad with onLazyReset: each created view gets one load, and its destruction one
     * reset.
     */
    private boolean lazyLoaded;
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * A single instance, so that onStop can remove a post that has not run yet.
     */
    private final Runnable visible = new Runnable() {
        @Override
        public void run() {
            onVisible();
        }
    };

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = createView(inflater, container);
        // Bound before the view joins the window: a pager set up here fills at its first layout,
        // not inside the fragment transaction that shows the tab.
        bindViews();
        setupStatusBar();
        if (!lazyLoaded) {
            lazyLoaded = true;
            onLazyLoad();
        }
        return rootView;
    }

    /**
     * Shown: the tab was attached, or the activity came back from another screen. onVisible runs
     * once the transaction that shows the tab is done, as it may start others.
     */
    @Override
    public void onStart() {
        super.onStart();
        handler.post(visible);
    }

    @Override
    public void onStop() {
        // Cancels an onVisible still pending, so a tab stopped before the post ran never gets it
        // after onHidden.
        handler.removeCallbacks(visible);
        onHidden();
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        // Resets only a load that ran, and before super, while the subclass's views still exist.
        if (lazyLoaded) {
            lazyLoaded = false;
            onLazyReset();
        }
        super.onDestroyView();
    }

    protected View findView(int id) {
        // Valid from bindViews on: rootView is set at the top of onCreateView and is null before
        // that.
        return rootView.findViewById(id);
    }

    protected abstract View createView(LayoutInflater inflater, ViewGroup container);

    protected abstract void bindViews();

    public void setupStatusBar() {
    }

    protected void onLazyLoad() {
    }

    protected void onLazyReset() {
    }

    protected void onVisible() {
    }

    protected void onHidden() {
    }

    /**
     * Shows the given day (month 0-based) on this tab.
     */
    public void setDate(int year, int month, int day) {
        // Goes through updateScheduleLayout to onDateSelected, so a subclass may override either
        // step.
        updateScheduleLayout(year, month, day);
    }

    public void updateScheduleLayout(int year, int month, int day) {
        onDateSelected(year, month, day);
    }

    public void onDateSelected(int year, int month, int day) {
    }
}
