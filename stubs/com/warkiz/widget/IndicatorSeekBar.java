// Stands in for IndicatorSeekBar (com.warkiz.widget), a library no registry here serves:
// a small working replacement written from its callers, built on the platform SeekBar.
package com.warkiz.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

public class IndicatorSeekBar extends SeekBar {

    public interface c {
        void b(IndicatorSeekBar seekBar, int progress, float progressFloat, boolean fromUserTouch);

        void a(IndicatorSeekBar seekBar, int thumbPosOnTick);

        void c(IndicatorSeekBar seekBar);

        void d(IndicatorSeekBar seekBar, int thumbPosOnTick, String textBelowTick, boolean fromUserTouch);
    }

    public IndicatorSeekBar(Context context) {
        this(context, null);
    }

    /** Always drawn left to right, even in a right-to-left layout: callers flip it themselves. */
    public IndicatorSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayoutDirection(LAYOUT_DIRECTION_LTR);
    }

    public void setOnSeekChangeListener(final c listener) {
        if (listener == null) {
            setOnSeekBarChangeListener(null);
            return;
        }
        setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                listener.b(IndicatorSeekBar.this, progress, (float) progress, fromUser);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                listener.c(IndicatorSeekBar.this);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                listener.a(IndicatorSeekBar.this, getProgress());
            }
        });
    }
}
