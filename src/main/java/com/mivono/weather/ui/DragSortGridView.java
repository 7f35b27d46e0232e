package com.mivono.weather.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

/** SKELETON */
public class DragSortGridView extends GridView {
    public DragSortGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnReorderingListener(OnReorderingListener listener) {
    }

    public interface OnReorderingListener {
        void onItemLongClick(AdapterView<?> parent, View view, int position, long id);

        void onReorder(int oldIdx, int newIdx);
    }
}
