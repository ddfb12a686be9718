/*
 * Snaps a linear RecyclerView so that, when scrolling settles, an item's leading decorated edge
 * lines up with the start of the padded area rather than its centre. findSnapView picks the
 * orientation helper and hands off to findCenterView to choose the item, and the framework then
 * asks calculateDistanceToFinalSnap how far to scroll to it. Layout managers that are not
 * LinearLayoutManager fall back to LinearSnapHelper's own behaviour.
 */
package com.garlabex.utils;

import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.LinearSnapHelper;
import androidx.recyclerview.widget.OrientationHelper;

public class LinearSnapCenterHelper extends LinearSnapHelper {

    /**
     * Each helper is created on first use from the layout manager passed in, then reused for every
     * later call.
     */
    private OrientationHelper horizontalHelper;
    private OrientationHelper verticalHelper;

    /**
     * Provides horizontal helper
     * based on LayoutManager horizontal scrolling.
     *
     * @param layoutManager recycler view layout manager
     */
    private OrientationHelper getHorizontalHelper(RecyclerView.LayoutManager layoutManager) {
        if (horizontalHelper == null) {
            horizontalHelper = OrientationHelper.createHorizontalHelper(layoutManager);
        }
        return horizontalHelper;
    }

    /**
     * Provides vertical helper
     * based on LayoutManager vertical scrolling.
     *
     * @param layoutManager recycler view layout manager
     */
    private OrientationHelper getVerticalHelper(RecyclerView.LayoutManager layoutManager) {
        if (verticalHelper == null) {
            verticalHelper = OrientationHelper.createVerticalHelper(layoutManager);
        }
        return verticalHelper;
    }

    /**
     * Measure snap distance of the view for the given helper.
     *
     * @param view  target view
     * @param helper current layout helper
     */
    private int distanceToCenter(View view, OrientationHelper helper) {
        // Positive when the view starts after the padded start, so the list scrolls forward;
        // negative scrolls back. Example: a view starting at -80 with no padding gives -80.
        return helper.getDecoratedStart(view) - helper.getStartAfterPadding();
    }

    private View findCenterView(RecyclerView.LayoutManager layoutManager, OrientationHelper helper) {
        if (!(layoutManager instanceof LinearLayoutManager)) {
            return super.findSnapView(layoutManager);
        }

        LinearLayoutManager linearLayoutManager = (LinearLayoutManager) layoutManager;

        int firstChild = linearLayoutManager.findFirstVisibleItemPosition();

        // When the last item is fully visible no snap view is returned, so the end of the list
        // stays put instead of being pulled back to align an item.
        boolean isLastItem = linearLayoutManager
                .findLastCompletelyVisibleItemPosition() == layoutManager.getItemCount() - 1;

        if (firstChild == -1 || isLastItem) {
            return null;
        }

        View child = layoutManager.findViewByPosition(firstChild);
        // Keeps the first visible item while at least half its size still shows: a 200px item
        // ending at 120 passes because 120 >= 100, but one ending at 60 fails and the next item is
        // chosen.
        if (helper.getDecoratedEnd(child) >= helper.getDecoratedMeasurement(child) / 2 && helper.getDecoratedEnd(child) > 0) {
            return child;
        } else if (linearLayoutManager.findLastCompletelyVisibleItemPosition()
                == layoutManager.getItemCount() - 1) {
            return null;
        } else {
            return layoutManager.findViewByPosition(firstChild + 1);
        }
    }

    @Override
    public void attachToRecyclerView(RecyclerView recyclerView) {
        super.attachToRecyclerView(recyclerView);
    }

    @Override
    public int[] calculateDistanceToFinalSnap(RecyclerView.LayoutManager layoutManager, View targetView) {
        // Index 0 holds the x distance and index 1 the y distance; an axis the layout cannot
        // scroll gets 0.
        int[] out = new int[2];
        if (layoutManager.canScrollHorizontally()) {
            out[0] = distanceToCenter(targetView, getHorizontalHelper(layoutManager));
        } else {
            out[0] = 0;
        }

        if (layoutManager.canScrollVertically()) {
            out[1] = distanceToCenter(targetView, getVerticalHelper(layoutManager));
        } else {
            out[1] = 0;
        }
        return out;
    }

    @Override
    public View findSnapView(RecyclerView.LayoutManager layoutManager) {
        if (!(layoutManager instanceof LinearLayoutManager)) {
            return super.findSnapView(layoutManager);
        }
        OrientationHelper helper;
        if (layoutManager.canScrollHorizontally()) {
            helper = getHorizontalHelper(layoutManager);
        } else {
            helper = getVerticalHelper(layoutManager);
        }
        return findCenterView(layoutManager, helper);
    }
}
