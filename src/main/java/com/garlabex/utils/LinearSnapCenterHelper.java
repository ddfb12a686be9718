package com.garlabex.utils;

import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.j;

public class LinearSnapCenterHelper extends androidx.recyclerview.widget.h {

    private j horizontalHelper;
    private j verticalHelper;

    /**
     * Provides horizontal helper
     * based on LayoutManager horizontal scrolling.
     *
     * @param layoutManager recycler view layout manager
     */
    private j getHorizontalHelper(RecyclerView.o layoutManager) {
        // Created on first use and reused afterwards, even if a different layoutManager is passed
        // later.
        if (horizontalHelper == null) {
            horizontalHelper = j.a(layoutManager);
        }
        return horizontalHelper;
    }

    /**
     * Provides vertical helper
     * based on LayoutManager vertical scrolling.
     *
     * @param layoutManager recycler view layout manager
     */
    private j getVerticalHelper(RecyclerView.o layoutManager) {
        // Cached the same way as the horizontal helper.
        if (verticalHelper == null) {
            verticalHelper = j.c(layoutManager);
        }
        return verticalHelper;
    }

    /**
     * Measure snap distance of the view for the given helper.
     *
     * @param view  target view
     * @param helper current layout helper
     */
    private int distanceToCenter(View view, j helper) {
        return helper.g(view) - helper.m();
    }

    private View findCenterView(RecyclerView.o layoutManager, j helper) {
        if (!(layoutManager instanceof LinearLayoutManager)) {
            return super.h(layoutManager);
        }

        LinearLayoutManager linearLayoutManager = (LinearLayoutManager) layoutManager;

        int firstChild = linearLayoutManager.X1();

        boolean isLastItem = linearLayoutManager
                .Y1() == layoutManager.Y() - 1;

        // No view is returned when firstChild is -1 or isLastItem holds.
        if (firstChild == -1 || isLastItem) {
            return null;
        }

        View child = layoutManager.C(firstChild);
        // The first child is chosen only when both conditions hold; otherwise the next position is
        // used.
        if (helper.d(child) >= helper.e(child) / 2 && helper.d(child) > 0) {
            return child;
        } else if (linearLayoutManager.Y1()
                == layoutManager.Y() - 1) {
            return null;
        } else {
            return layoutManager.C(firstChild + 1);
        }
    }

    @Override
    public void b(RecyclerView recyclerView) {
        super.b(recyclerView);
    }

    @Override
    public int[] c(RecyclerView.o layoutManager, View targetView) {
        int[] out = new int[2];
        // Each offset stays 0 unless its check on layoutManager passes, so out always has two
        // entries.
        if (layoutManager.k()) {
            out[0] = distanceToCenter(targetView, getHorizontalHelper(layoutManager));
        } else {
            out[0] = 0;
        }

        if (layoutManager.l()) {
            out[1] = distanceToCenter(targetView, getVerticalHelper(layoutManager));
        } else {
            out[1] = 0;
        }
        return out;
    }

    @Override
    public View h(RecyclerView.o layoutManager) {
        // Layout managers other than LinearLayoutManager get the superclass behaviour.
        if (!(layoutManager instanceof LinearLayoutManager)) {
            return super.h(layoutManager);
        }
        j helper;
        if (layoutManager.k()) {
            helper = getHorizontalHelper(layoutManager);
        } else {
            helper = getVerticalHelper(layoutManager);
        }
        return findCenterView(layoutManager, helper);
    }
}
