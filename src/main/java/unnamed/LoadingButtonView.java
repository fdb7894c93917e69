/*
 * Draws a pulse driven by an endlessly repeating ValueAnimator: each update stores the 0-to-1
 * progress in fraction and invalidates, and onDraw paints a circle from it. start and stop control
 * the animator, and nothing is drawn while it is not running.
 */
package unnamed;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/** A translucent circle that pulses (grows and fades) behind the play button. */
public class LoadingButtonView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
    private float fraction;

    public LoadingButtonView(Context context) {
        this(context, null);
    }

    public LoadingButtonView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(0xFFFFFFFF);
        // One pulse per second unless setAnimationDuration changes it.
        animator.setDuration(1000);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.addUpdateListener(a -> {
            fraction = (float) a.getAnimatedValue();
            invalidate();
        });
    }

    public void setAnimationDuration(long ms) {
        animator.setDuration(ms);
    }

    public void start() {
        // The guard keeps a running pulse from restarting at zero.
        if (!animator.isStarted()) animator.start();
    }

    public void stop() {
        animator.cancel();
        // cancel leaves fraction at its last value, so it is reset and a redraw is requested;
        // onDraw then draws nothing because the animator has stopped.
        fraction = 0f;
        invalidate();
    }

    public boolean isRunning() {
        return animator.isRunning();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (!animator.isRunning()) return;
        // Alpha falls from 120 to 0 as fraction goes from 0 to 1, and the radius grows from 60% to
        // 100% of half the shorter side; e.g. a 100x80 view at fraction 0.5 draws radius 40 * 0.8
        // = 32 at alpha 60.
        paint.setAlpha((int) (120 * (1f - fraction)));
        float r = Math.min(getWidth(), getHeight()) / 2f;
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, r * (0.6f + 0.4f * fraction), paint);
    }
}
