package com.belvevo.powercleaner.booster.circleprogress;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Handler;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.util.Random;

/**
 * Falling snow: every few hundred milliseconds a flake image appears near the top of the view and
 * falls to the bottom, optionally swaying sideways and fading out, then is removed.
 */
public class SnowLayout extends RelativeLayout {

    private Handler handler;
    private Random random;

    /** How long new flakes keep appearing, in ms. */
    private long wholeAnimateTiming;
    /** How long one flake takes to fall, in ms. */
    private int animateDuration;
    /** Pause between two new flakes, in ms. */
    private int generateSnowTiming;
    /** Where flakes appear: a centred band this percent of the width wide ... */
    private int generateWidthPercent;
    /** ... and this percent of the height tall, from the top. */
    private int generateHeightPercent;
    private int imageResourceID;
    private boolean enableRandomCurving;
    private boolean enableAlphaFade;
    private long startTime;

    /**
     * This reposts itself every generateSnowTiming ms until wholeAnimateTiming has passed since
     * startSnowing. Flakes already falling still finish.
     */
    private final Runnable generateRunnable = new Runnable() {
        @Override
        public void run() {
            // uptimeMillis is the clock the Handler uses, so the timing is not affected by changes
            // to the wall clock.
            if (SystemClock.uptimeMillis() - startTime > wholeAnimateTiming) {
                return;
            }
            addFlake();
            handler.postDelayed(this, generateSnowTiming);
        }
    };

    public SnowLayout(Context context) {
        super(context);
    }

    public SnowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SnowLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** Sets the defaults; the setters below change them before startSnowing. */
    public void init() {
        // Without init, handler and random stay null and startSnowing throws. Handler() takes the
        // calling thread's looper, and flakes are added to views from that thread, so call init on
        // the main thread.
        handler = new Handler();
        random = new Random();
        wholeAnimateTiming = 10000;
        animateDuration = 5000;
        generateSnowTiming = 500;
        generateWidthPercent = 100;
        generateHeightPercent = 0;
    }

    public void setWholeAnimateTiming(long wholeAnimateTiming) {
        this.wholeAnimateTiming = wholeAnimateTiming;
    }

    public void setAnimateDuration(int animateDuration) {
        this.animateDuration = animateDuration;
    }

    public void setGenerateSnowTiming(int generateSnowTiming) {
        this.generateSnowTiming = generateSnowTiming;
    }

    public void setGenerateArea(int widthPercent, int heightPercent) {
        this.generateWidthPercent = widthPercent;
        this.generateHeightPercent = heightPercent;
    }

    public void setImageResourceID(int imageResourceID) {
        this.imageResourceID = imageResourceID;
    }

    public void setEnableRandomCurving(boolean enableRandomCurving) {
        this.enableRandomCurving = enableRandomCurving;
    }

    public void setEnableAlphaFade(boolean enableAlphaFade) {
        this.enableAlphaFade = enableAlphaFade;
    }

    public void startSnowing() {
        startTime = SystemClock.uptimeMillis();
        // Removing the runnable first means a second start restarts the timer instead of running
        // two generators at once.
        handler.removeCallbacks(generateRunnable);
        handler.post(generateRunnable);
    }

    @Override
    protected void onDetachedFromWindow() {
        // No new flakes once the screen is gone.
        if (handler != null) handler.removeCallbacks(generateRunnable);
        super.onDetachedFromWindow();
    }

    private void addFlake() {
        final int width = getWidth();
        final int height = getHeight();
        // Before layout the size is zero. This tick adds no flake, but the runnable still reposts
        // itself.
        if (width == 0 || height == 0) {
            return;
        }
        final ImageView flake = new ImageView(getContext());
        flake.setImageResource(imageResourceID);
        addView(flake, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        // For example, width 1000 at 60 percent gives a 600px band, so flakes start at x 200 to
        // 800.
        int bandWidth = width * generateWidthPercent / 100;
        // The +1 includes the right edge and allows a 0 percent band, since nextInt(0) throws. The
        // percentages must keep both bounds at zero or above.
        final float startX = (width - bandWidth) / 2f + random.nextInt(bandWidth + 1);
        // With the default 0 percent, nextInt(1) is always 0, so every flake starts at the top.
        final float startY = random.nextInt(height * generateHeightPercent / 100 + 1);
        // A curving flake sways left and right along one to two sine waves as it falls.
        final float swing = enableRandomCurving ? (20 + random.nextInt(40)) * (random.nextBoolean() ? 1 : -1) : 0;
        // The number of waves is from 1 up to, but not including, 2.
        final float waves = 1 + random.nextFloat();
        flake.setTranslationX(startX);
        flake.setTranslationY(startY);

        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(animateDuration);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float fraction = (float) animation.getAnimatedValue();
                // The flake's top edge goes from its start to the bottom of the view, so it ends
                // just out of sight.
                flake.setTranslationY(startY + (height - startY) * fraction);
                // sin(0) is 0, so the sway starts exactly at startX.
                flake.setTranslationX(startX + swing * (float) Math.sin(fraction * waves * 2 * Math.PI));
                if (enableAlphaFade) {
                    flake.setAlpha(1f - fraction);
                }
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Each finished flake is removed so that children do not pile up in the layout.
                removeView(flake);
            }
        });
        animator.start();
    }
}
