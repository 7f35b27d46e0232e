package com.mivono.weather.calendar;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

/**
 * Base of the three main tabs. FragmentTabHost attaches and detaches them, so each show creates
 * the view again: its views are bound, its status bar set up, onLazyLoad and onVisible called;
 * onHidden and onLazyReset follow when it goes.
 */
public abstract class BaseFragment extends Fragment {

    protected FragmentActivity activity;
    private View rootView;
    private boolean lazyLoaded;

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
        onVisible();
        return rootView;
    }

    @Override
    public void onDestroyView() {
        onHidden();
        if (lazyLoaded) {
            lazyLoaded = false;
            onLazyReset();
        }
        super.onDestroyView();
    }

    protected View findView(int id) {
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
        updateScheduleLayout(year, month, day);
    }

    public void updateScheduleLayout(int year, int month, int day) {
        onDateSelected(year, month, day);
    }

    public void onDateSelected(int year, int month, int day) {
    }
}
