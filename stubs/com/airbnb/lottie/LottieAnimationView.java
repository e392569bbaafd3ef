// Stand-in for the Lottie library's LottieAnimationView: keeps the animation's name, loop flag and
// progress and runs the progress from 0 to 1 when played; the vector animation itself is not
// rendered (the view shows only its background or image).
package com.airbnb.lottie;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class LottieAnimationView extends ImageView {
    private static final long DURATION_MS = 1000;
    private String animationName;
    private int animationResId;
    private boolean loop;
    private float progress;
    private ValueAnimator animator;

    public LottieAnimationView(Context context) {
        super(context);
    }

    public LottieAnimationView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LottieAnimationView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        boolean autoPlay = false;
        if (attrs != null) {
            for (int i = 0; i < attrs.getAttributeCount(); i++) {
                String name = attrs.getAttributeName(i);
                if ("lottie_fileName".equals(name)) {
                    animationName = attrs.getAttributeValue(i);
                } else if ("lottie_rawRes".equals(name)) {
                    animationResId = attrs.getAttributeResourceValue(i, 0);
                } else if ("lottie_loop".equals(name)) {
                    loop = attrs.getAttributeBooleanValue(i, false);
                } else if ("lottie_autoPlay".equals(name)) {
                    autoPlay = attrs.getAttributeBooleanValue(i, false);
                }
            }
        }
        if (autoPlay) {
            playAnimation();
        }
    }

    /** The asset name of the animation, or null. */
    public String getAnimationName() {
        return animationName;
    }

    /** The raw resource of the animation, or 0. */
    public int getAnimationResId() {
        return animationResId;
    }

    /** Names the animation file in the app's assets. */
    public void setAnimation(String assetName) {
        animationName = assetName;
        animationResId = 0;
        setProgress(0f);
    }

    public void setAnimation(int rawRes) {
        animationResId = rawRes;
        animationName = null;
        setProgress(0f);
    }

    public void loop(boolean loop) {
        setRepeatCount(loop ? ValueAnimator.INFINITE : 0);
    }

    /** The same as loop(boolean); the name some callers use. */
    public void n(boolean loop) {
        loop(loop);
    }

    public void setRepeatCount(int count) {
        loop = count == ValueAnimator.INFINITE;
        if (animator != null) {
            animator.setRepeatCount(count);
        }
    }

    public void playAnimation() {
        cancelAnimation();
        animator = ValueAnimator.ofFloat(progress >= 1f ? 0f : progress, 1f);
        animator.setDuration(DURATION_MS);
        animator.setRepeatCount(loop ? ValueAnimator.INFINITE : 0);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                progress = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    /** The same as playAnimation(); the name some callers use. */
    public void p() {
        playAnimation();
    }

    public void cancelAnimation() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
    }

    public boolean isAnimating() {
        return animator != null && animator.isRunning();
    }

    public void setProgress(float progress) {
        this.progress = Math.max(0f, Math.min(1f, progress));
        invalidate();
    }

    public float getProgress() {
        return progress;
    }

    @Override
    protected void onDetachedFromWindow() {
        cancelAnimation();
        super.onDetachedFromWindow();
    }
}
