/*
 * Stand-in for the Android support library's RecyclerView
 * (android.support.v7.widget.RecyclerView), which is served only as an AAR. A vertical scrolling
 * list built on the framework's ScrollView: it makes one view holder per item (no recycling) and
 * binds them all again when the adapter reports changed data with notifyDataSetChanged().
 */
package android.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import java.util.ArrayList;
import java.util.List;

public class RecyclerView extends ScrollView {

    private final LinearLayout list;
    private final List<OnItemTouchListener> touchListeners = new ArrayList<OnItemTouchListener>();

    public RecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        list = new LinearLayout(context);
        list.setOrientation(LinearLayout.VERTICAL);
        addView(list, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    // Items always stack vertically.
    public void setLayoutManager(LayoutManager layout) {
    }

    public void setAdapter(Adapter<?> adapter) {
        adapter.list = list;
        adapter.notifyDataSetChanged();
    }

    public void addOnItemTouchListener(OnItemTouchListener listener) {
        touchListeners.add(listener);
    }

    /**
     * The item view at the given point, in this view's coordinates, or null.
     */
    public View findChildViewUnder(float x, float y) {
        float listX = x - list.getLeft() + getScrollX();
        float listY = y - list.getTop() + getScrollY();
        for (int i = list.getChildCount() - 1; i >= 0; i--) {
            View child = list.getChildAt(i);
            if (listX >= child.getLeft() && listX <= child.getRight()
                    && listY >= child.getTop() && listY <= child.getBottom()) {
                return child;
            }
        }
        return null;
    }

    // items are the list's children in adapter order
    public int getChildAdapterPosition(View child) {
        return list.indexOfChild(child);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent e) {
        for (OnItemTouchListener listener : touchListeners) {
            if (listener.onInterceptTouchEvent(this, e)) {
                listener.onTouchEvent(this, e);
                return true;
            }
        }
        return super.dispatchTouchEvent(e);
    }

    @Override
    public void requestDisallowInterceptTouchEvent(boolean disallowIntercept) {
        for (OnItemTouchListener listener : touchListeners) {
            listener.onRequestDisallowInterceptTouchEvent(disallowIntercept);
        }
        super.requestDisallowInterceptTouchEvent(disallowIntercept);
    }

    public abstract static class LayoutManager {
    }

    public interface OnItemTouchListener {
        boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e);

        void onTouchEvent(RecyclerView rv, MotionEvent e);

        void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept);
    }

    public abstract static class ViewHolder {
        public final View itemView;

        public ViewHolder(View itemView) {
            this.itemView = itemView;
        }
    }

    public abstract static class Adapter<VH extends ViewHolder> {

        private ViewGroup list;
        private final List<VH> holders = new ArrayList<VH>();

        public abstract VH onCreateViewHolder(ViewGroup parent, int viewType);

        public abstract void onBindViewHolder(VH holder, int position);

        public abstract int getItemCount();

        // makes or drops holders to match the count, then binds them all
        public void notifyDataSetChanged() {
            if (list == null) {
                return;
            }
            int count = getItemCount();
            while (holders.size() < count) {
                VH holder = onCreateViewHolder(list, 0);
                holders.add(holder);
                list.addView(holder.itemView);
            }
            while (holders.size() > count) {
                list.removeView(holders.remove(holders.size() - 1).itemView);
            }
            for (int i = 0; i < count; i++) {
                onBindViewHolder(holders.get(i), i);
            }
        }
    }
}
