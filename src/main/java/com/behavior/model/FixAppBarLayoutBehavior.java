/*
 * Stops a fling on the scrolling content once it can no longer move up, by ending the non-touch
 * nested scroll on the child right after the normal app bar handling runs.
 */
package com.behavior.model;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.NestedScrollingChild2;
import androidx.core.view.ViewCompat;

import com.google.android.material.appbar.AppBarLayout;

/** Stops a fling that has reached the top, so the app bar does not snap back as it ends. */
public class FixAppBarLayoutBehavior extends AppBarLayout.Behavior {
    @Override
    public void onNestedScroll(@NonNull CoordinatorLayout coordinatorLayout, @NonNull AppBarLayout child,
                               @NonNull View target, int dxConsumed, int dyConsumed, int dxUnconsumed,
                               int dyUnconsumed, int type, @NonNull int[] consumed) {
        super.onNestedScroll(coordinatorLayout, child, target, dxConsumed, dyConsumed, dxUnconsumed,
                dyUnconsumed, type, consumed);
        // TYPE_NON_TOUCH marks fling-driven scrolling, and a negative dyUnconsumed is upward
        // motion the content could not take; only a NestedScrollingChild2 accepts a stop for a
        // given scroll type.
        if (type == ViewCompat.TYPE_NON_TOUCH && dyUnconsumed < 0 && target instanceof NestedScrollingChild2) {
            ((NestedScrollingChild2) target).stopNestedScroll(type);
        }
    }
}
