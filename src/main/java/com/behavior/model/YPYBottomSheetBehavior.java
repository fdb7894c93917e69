/*
 * Adds no behaviour to the bottom sheet; its public (Context, AttributeSet) constructor lets a
 * layout attribute build it.
 */
package com.behavior.model;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

/** The player sheet's behaviour, named in layout_player.xml. */
public class YPYBottomSheetBehavior<V extends View> extends BottomSheetBehavior<V> {
    public YPYBottomSheetBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
