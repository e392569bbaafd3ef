/*
 * Builds the animation for a CircularRevealView. createRevealAnimator returns one AnimatorSet that
 * plays two animators at once. One moves the view's RevealInfo property toward a new RevealInfo
 * through RevealEvaluator. The other is the platform circular reveal on the same view.
 * createRevealListener forwards the animation's start and end to the view's onRevealStart and
 * onRevealEnd.
 */
package app.animation;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;
import android.view.ViewAnimationUtils;

import app.animation.CircularRevealView.RevealEvaluator;
import app.animation.CircularRevealView.RevealInfo;
import app.animation.CircularRevealView.RevealInfoProperty;

/**
 * 自訂義 Reveal 用的 Animation
 */
public final class RevealAnimations {

	/**
	 * 建立 Reveal Animator
	 */
	public static Animator createRevealAnimator(
			CircularRevealView circularRevealView, float x, float y, float endR) {

		// With a single target value, ObjectAnimator reads the start value from the property when
		// the animation starts, not at this call.
		ObjectAnimator revealAnimator = ObjectAnimator.ofObject(
				circularRevealView,
				RevealInfoProperty.REVEAL_INFO,
				RevealEvaluator.EVALUATOR,
				new RevealInfo(x, y, endR));

		// The current radius is read here, and it becomes the start radius of the platform reveal
		// below.
		RevealInfo revealInfo = circularRevealView.getRevealInfo();
		if (revealInfo == null) {
			throw new IllegalStateException(
					"Caller must set a non-null RevealInfo before calling this.");
		}

		// The view must really be a View for this cast to work. The centre is cut to whole pixels,
		// so x = 10.7 becomes 10.
		Animator circularRevealAnimator = ViewAnimationUtils.createCircularReveal(
				(View) circularRevealView, (int) x, (int) y, revealInfo.radius, endR);

		// playTogether starts both animators at the same moment, so the stored RevealInfo and the
		// visible clip move side by side.
		AnimatorSet callRevealAnimator = new AnimatorSet();
		callRevealAnimator.playTogether(revealAnimator, circularRevealAnimator);

		return callRevealAnimator;
	}

	/**
	 * 負責建立 CircularRevealView 的動畫監聽物件，
	 * 這個抽象類別可以讓開發者只須要覆寫需要的方法就好，
	 * 不需要實作所有方法。
	 */
	public static Animator.AnimatorListener createRevealListener(final CircularRevealView circularRevealView) {
		return new AnimatorListenerAdapter() {

			@Override
			public void onAnimationStart(Animator animation) {
				circularRevealView.onRevealStart();
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				circularRevealView.onRevealEnd();
			}
		};
	}
}
