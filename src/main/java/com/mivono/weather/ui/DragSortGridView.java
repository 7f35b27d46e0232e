package com.mivono.weather.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

/**
 * A grid whose cells are reordered by dragging. A long press on a cell is reported to the
 * listener and picks the cell up: a copy of it follows the finger, and dropping it on another
 * cell reports both positions. A cell whose adapter item is null (the add cell) is never picked
 * up.
 */
public class DragSortGridView extends GridView {
    private OnReorderingListener listener;
    private Bitmap dragImage;
    private int dragPosition;
    /**
     * Updated by every touch event, dragging or not, so that startDrag at a long press knows where
     * the finger is.
     */
    private int touchX, touchY;
    /**
     * The finger's place inside the picked cell, which keeps the copy under the same spot. A touch
     * at x 130 on a cell whose left is 100 gives 30, and the copy is drawn at touchX - 30.
     */
    private int offsetX, offsetY;

    public DragSortGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnItemLongClickListener(new OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Read before the listener runs, since it may change the adapter's items.
                boolean movable = getAdapter().getItem(position) != null;
                if (listener != null) {
                    listener.onItemLongClick(parent, view, position, id);
                }
                if (movable) {
                    startDrag(view, position);
                }
                // Consumes the long press, so no item click follows it.
                return true;
            }
        });
    }

    public void setOnReorderingListener(OnReorderingListener listener) {
        this.listener = listener;
    }

    private void startDrag(View view, int position) {
        dragImage = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(dragImage));
        dragPosition = position;
        offsetX = touchX - view.getLeft();
        offsetY = touchY - view.getTop();
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        touchX = (int) ev.getX();
        touchY = (int) ev.getY();
        // Without a drag the grid handles the touch as usual: scrolling, clicks and long presses.
        if (dragImage == null) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_UP:
                // A drop outside every cell, or on the picked cell, reports nothing. A drop on the
                // add cell is reported, because only the pick-up checks for null.
                int position = pointToPosition(touchX, touchY);
                if (position != INVALID_POSITION && position != dragPosition && listener != null) {
                    listener.onReorder(dragPosition, position);
                }
                dragImage = null;
                break;
            case MotionEvent.ACTION_CANCEL:
                dragImage = null;
                break;
        }
        invalidate();
        // While dragging, every event is consumed, so the grid does not scroll under the finger.
        return true;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (dragImage != null) {
            // Drawn after the children, so the copy lies on top of the cells.
            canvas.drawBitmap(dragImage, touchX - offsetX, touchY - offsetY, null);
        }
    }

    public interface OnReorderingListener {
        void onItemLongClick(AdapterView<?> parent, View view, int position, long id);

        void onReorder(int oldIdx, int newIdx);
    }
}
