/*
 * Stand-in for the Android support library's LinearLayoutManager
 * (android.support.v7.widget.LinearLayoutManager), which is served only as an AAR. The
 * RecyclerView stand-in always stacks its items vertically, so this only marks that choice.
 */
package android.support.v7.widget;

import android.content.Context;

public class LinearLayoutManager extends RecyclerView.LayoutManager {

    public LinearLayoutManager(Context context) {
    }
}
