/*
 * Turns a drag on the attached ListView into a pull-to-refresh gesture. setTouchListener must run
 * before the first layout, because onLayout also moves the list. onLayout records the hidden
 * margin once. onTouch then sets status and the header margin on each move, and on release it
 * starts ShowRefreshingTask or HideHeaderTask. Those tasks compute margin steps on a background
 * thread and apply each step on the UI thread in onProgressUpdate. status is static, so every
 * instance shares it.
 */
package com.drateto.widget;

import android.content.Context;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Vertical layout that puts an inflated header above the list. The header is parked out of view by
 * a negative top margin equal to its own height, and touches on the list pull it down. Pulling it
 * far enough and releasing moves the status to refreshing and calls the RefreshCallback, and
 * finishRefreshing hides the header again.
 */
public class RefreshableView extends LinearLayout implements View.OnTouchListener {

	/**
	 * If no callback is set, the header still reaches the refreshing state and stays there until
	 * finishRefreshing is called.
	 */
	public static interface RefreshCallback {
		/** Called on the UI thread once the header shows refreshing; call finishRefreshing when done. */
		void onRefresh();
	}

	/**
	 * PULL and RELEASE are set during a drag. REFRESHING is set by ShowRefreshingTask once the
	 * header is at margin 0, and FINISHED by HideHeaderTask after the header is hidden.
	 */
	private static final int STATUS_PULL_TO_REFRESH = 0;
	private static final int STATUS_RELEASE_TO_REFRESH = 1;
	private static final int STATUS_REFRESHING = 2;
	private static final int STATUS_REFRESH_FINISHED = 3;

	/**
	 * Serves both as the largest top margin a drag can reach and as the margin change per
	 * animation step, in pixels.
	 */
	private static final int UPDATE_STRIDE = 60;

	/**
	 * Static, so it starts as finished and is shared by every instance of the view.
	 */
	public static int status = STATUS_REFRESH_FINISHED;

	private int lastStatus = -1;
	/**
	 * The status updateStatusView last compared against. Only onTouch advances it, so calls from
	 * ShowRefreshingTask compare with the last drag status.
	 */
	private int lastDrawnStatus = status;

	private View headerView;
	private ProgressBar progressBar;
	private ImageView arrowImage;
	private TextView descriptionText;
	private MarginLayoutParams headerParams;

	private ListView listView;
	private RefreshCallback refreshCallback;

	private int hiddenTopMargin;

	private boolean layoutDone;
	private boolean atTop;
	private int touchSlop;
	private float touchStartY;

	public RefreshableView(Context context, AttributeSet attrs) {
		super(context, attrs);

		final LayoutInflater inflater = LayoutInflater.from(context);
		// With a null root the attach flag has no effect. The header is added by addView at index
		// 0 instead, which places it above the list and gives it the LinearLayout params that
		// onLayout casts to.
		headerView = inflater.inflate(LayoutId.pull_to_refresh, null, true);
		progressBar = (ProgressBar) headerView.findViewById(IdRes.progress_bar);
		arrowImage = (ImageView) headerView.findViewById(IdRes.arrow);
		descriptionText = (TextView) headerView.findViewById(IdRes.description);
		final ViewConfiguration configuration = ViewConfiguration.get(context);
		touchSlop = configuration.getScaledTouchSlop();

		setOrientation(LinearLayout.VERTICAL);
		addView(headerView, 0);
	}

	/**
	 * Pull rotates from 180 to 360 and release from 0 to 180; any other status gives a 0 to 0
	 * rotation. Fill-after keeps the end angle.
	 */
	private void rotateArrow() {
		final float pivotX = arrowImage.getWidth() / 2f;
		final float pivotY = arrowImage.getHeight() / 2f;
		float fromDegrees = 0f;
		float toDegrees = 0f;

		if (status == STATUS_PULL_TO_REFRESH) {
			fromDegrees = 180f;
			toDegrees = 360f;

		} else if (status == STATUS_RELEASE_TO_REFRESH) {
			fromDegrees = 0f;
			toDegrees = 180f;
		}

		final Animation animation = new RotateAnimation(fromDegrees, toDegrees, pivotX, pivotY);
		animation.setDuration(100);
		animation.setFillAfter(true);

		arrowImage.startAnimation(animation);
	}

	private void handleTouchAtTop(ListView listView, MotionEvent event) {
		final View first = listView.getChildAt(0);
		if (first != null) {
			if (this.listView.getFirstVisiblePosition() == 0 && first.getTop() == 0) {
				if (atTop == false) {
					atTop = true;
					// Restarting the measurement here means a drag that scrolled the list up to
					// the top pulls the header only by the distance moved after reaching it.
					touchStartY = event.getRawY();

					headerView.setVisibility(View.VISIBLE);
				}

			} else {
				atTop = false;

				if (headerParams.topMargin != hiddenTopMargin) {
					headerParams.topMargin = hiddenTopMargin;
					headerView.setLayoutParams(headerParams);
				}
			}

		} else {
			atTop = true; // listview is probably empty (no children at all)
		}
	}

	private void pause(int time) {
		try {
			Thread.sleep(time);

		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Redraws only when status differs from lastDrawnStatus. STATUS_REFRESH_FINISHED has no branch
	 * and leaves the views as they are.
	 */
	private void updateStatusView() {
		if (lastDrawnStatus != status) {
			if (status == STATUS_PULL_TO_REFRESH) {
				descriptionText.setText(getResources().getString(ResourceIds.pull_to_refresh));
				arrowImage.setVisibility(View.VISIBLE);
				progressBar.setVisibility(View.GONE);
				rotateArrow();

			} else if (status == STATUS_RELEASE_TO_REFRESH) {
				descriptionText.setText(getResources().getString(ResourceIds.release_to_refresh));
				arrowImage.setVisibility(View.VISIBLE);
				progressBar.setVisibility(View.GONE);
				rotateArrow();

			} else if (status == STATUS_REFRESHING) {
				descriptionText.setText(getResources().getString(ResourceIds.refreshing));
				progressBar.setVisibility(View.VISIBLE);
				arrowImage.clearAnimation();
				arrowImage.setVisibility(View.GONE);
			}
		}
	}

	public int getCurrentStatus() {
		return status;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);

		// Runs once, on the first layout pass that changes size, because the header's height is
		// only known after it is measured.
		if (changed && !layoutDone) {
			hiddenTopMargin = -headerView.getHeight();

			headerParams = (MarginLayoutParams) headerView.getLayoutParams();
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) headerView.getLayoutParams();
			params.topMargin = -headerView.getHeight();
			headerParams.topMargin = hiddenTopMargin;
			headerView.setLayoutParams(params);

			// Places the header off screen right away without waiting for another layout pass, and
			// gives the list extra height equal to the header's.
			headerView.layout(0, -headerView.getHeight(), headerView.getWidth(), headerView.getHeight());
			listView.layout(0, 0, listView.getWidth(), listView.getHeight() + headerView.getHeight());

			layoutDone = true;
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		final ListView listView = (ListView) v;

		handleTouchAtTop(listView, event);

		if (atTop) {
			int action = event.getAction();
			switch (action) {
			case MotionEvent.ACTION_DOWN:
				touchStartY = event.getRawY();
				break;
			case MotionEvent.ACTION_MOVE:
				final int distance = (int) (event.getRawY() - touchStartY);

				// Pulling down, or pushing up while the header is partly shown, passes on.
				// Anything else returns false so the list scrolls normally.
				if (distance > 0 || (distance <= 0 && headerParams.topMargin > hiddenTopMargin)) {
					// Moves shorter than touchSlop return false; with a positive slop that
					// includes every upward move.
					if (distance >= touchSlop) {
						if (status != STATUS_REFRESHING) {
							// Uses the margin left by the previous move. With a 100 px header, a
							// distance of 130 gives margin 30, so the next move reports release;
							// the margin is then capped at 60.
							if (headerParams.topMargin >= 0) {
								status = STATUS_RELEASE_TO_REFRESH;

							} else {
								status = STATUS_PULL_TO_REFRESH;
							}

							headerParams.topMargin = (distance + hiddenTopMargin);

							if (headerParams.topMargin >= UPDATE_STRIDE) {
								headerParams.topMargin = UPDATE_STRIDE;
							}

							headerView.setLayoutParams(headerParams);
						}

					} else {
						return false;
					}

				} else {
					return false;
				}

				break;
			// Up, cancel and any other action end the drag. status stays at pull or release until
			// the started task changes it, so the check below still consumes this event.
			default:
				atTop = false;

				if (status == STATUS_RELEASE_TO_REFRESH) {
					(new ShowRefreshingTask()).execute();

				} else if (status == STATUS_PULL_TO_REFRESH) {
					(new HideHeaderTask()).execute();
				}
			}

			// Consuming the event and clearing press and focus on the list keeps a drag from
			// highlighting a list item.
			if (status == STATUS_PULL_TO_REFRESH || status == STATUS_RELEASE_TO_REFRESH) {
				updateStatusView();
				this.listView.setPressed(false);
				this.listView.setFocusable(false);
				this.listView.setFocusableInTouchMode(false);
				lastDrawnStatus = status;
				return true;
			}
		}

		return false;
	}

	public void setTouchListener(ListView listView) {
		this.listView = listView;
		this.listView.setOnTouchListener(this);
	}

	public void setRefreshCallback(RefreshCallback refreshCallback) {
		this.refreshCallback = refreshCallback;
	}

	/** Hides the header after a refresh; the status returns to finished once it is hidden. */
	public void finishRefreshing() {
		(new HideHeaderTask()).execute();
	}

	class ShowRefreshingTask extends AsyncTask<Void, Integer, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			// The starting margin is at most 60, so with a stride of 60 the first step reaches 0
			// and breaks with no intermediate frame.
			int topMargin = headerParams.topMargin;
			while (true) {
				topMargin = topMargin - UPDATE_STRIDE;

				if (topMargin <= 0) {
					topMargin = 0;
					break;
				}

				publishProgress(topMargin);
				pause(10);
			}

			// Setting status before publishing 0 lets that last onProgressUpdate show the
			// refreshing text and spinner.
			status = STATUS_REFRESHING;
			publishProgress(0);
			return null;
		}

		@Override
		protected void onProgressUpdate(Integer... topMargin) {
			updateStatusView();
			headerParams.topMargin = topMargin[0];
			headerView.setLayoutParams(headerParams);
		}

		@Override
		protected void onPostExecute(Void result) {
			if (refreshCallback != null) {
				refreshCallback.onRefresh();
			}
		}
	}

	class HideHeaderTask extends AsyncTask<Void, Integer, Integer> {

		@Override
		protected Integer doInBackground(Void... params) {
			// Steps down by 60 from the current margin. From 0 with a 100 px header it publishes
			// -60; then -120 is clamped to -100 and returned.
			int topMargin = headerParams.topMargin;
			while (true) {
				topMargin = topMargin - UPDATE_STRIDE;

				if (topMargin <= hiddenTopMargin) {
					topMargin = hiddenTopMargin;
					break;
				}

				publishProgress(topMargin);
				pause(10);
			}

			return topMargin;
		}

		@Override
		protected void onProgressUpdate(Integer... topMargin) {
			headerParams.topMargin = topMargin[0];
			headerView.setLayoutParams(headerParams);
		}

		@Override
		protected void onPostExecute(Integer topMargin) {
			// Applies the final hidden margin, which no progress step published, and only then
			// marks the status finished.
			headerParams.topMargin = topMargin;
			headerView.setLayoutParams(headerParams);
			status = STATUS_REFRESH_FINISHED;
		}
	}

}
