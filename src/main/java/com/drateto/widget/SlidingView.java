/*
 * Shows a title bar whose centered title can be dragged sideways to report a left or right swipe,
 * tapped to flip between a selected and a normal look, or moved with left and right arrow buttons.
 * The inflated children are found by tags, and any missing one except the title is skipped.
 * Touches on the title go to a GestureDetector: down stores the start x, scrolls move the title's
 * left margin through onDrag, and a confirmed tap calls toggleSelected. On release
 * settleTitlePosition reports a swipe if the title moved more than 10 dp and centers it again. The
 * first measure pass places the title in the center.
 */
package com.drateto.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

public class SlidingView extends RelativeLayout
{
	private ImageView rightImageView, listImageView, leftImageView;
	private View titleView;
	private DratetoTextView nameTextView;
	private Context context;
	/**
	 * X of the last touch point; onDrag moves the title by the change from it and then stores the
	 * new x, so each step is incremental.
	 */
	private float downX;
	/**
	 * False at construction, so initViews applies the normal look; toggleSelected is the only
	 * method that changes it.
	 */
	private boolean selected = false;
	/**
	 * Lets onMeasure center the title only on the first measure pass; later passes leave the
	 * margin to dragging and settling.
	 */
	private boolean sizeInitialized = false;
	/**
	 * When false, the title's touch listener returns false and ignores gestures; the arrow click
	 * listeners still work.
	 */
	private boolean slidingEnabled = true;
	private GestureDetector gestureDetector;
	private OnSlidingViewListener listener;

	public SlidingView(Context context, AttributeSet attrs)
	{
		super(context, attrs);

		this.context = context;

		initViews();
	}

	private void initViews()
	{
		LayoutInflater.from(context).inflate(
				LayoutId.merge_sliding_view, this);

		this.setBackgroundResource(DrawableId.img_bg_title);

		// The title is required: it is used without a null check here, in settleTitlePosition,
		// reset, onMeasure and the enable-sliding methods.
		titleView = findViewWithTag("ViewName");

		titleView.setContentDescription("ViewName");

		// Each optional child gets its own try block, so a NullPointerException while setting one
		// up leaves only that field null. The finally block then applies the state for the current
		// selected value.
		try
		{
			listImageView = (ImageView) findViewWithTag("ImageList");

			if(listImageView != null)
				listImageView.setContentDescription("ImageList");
		}
		catch(NullPointerException e)
		{
			listImageView = null;
		}
		finally
		{
			if(listImageView != null)
				listImageView.setImageResource(selected ? DrawableId.icon_list_v_selected
									: DrawableId.icon_list_v_normal);
		}

		try
		{
			leftImageView = (ImageView) findViewWithTag("ImageLeft");

			if(leftImageView != null)
				leftImageView.setContentDescription("ImageLeft");
		}
		catch(NullPointerException e)
		{
			leftImageView = null;
		}
		finally
		{
			if(leftImageView != null)
			{
				// Clicking an arrow reports the same callback as dragging the title that way.
				leftImageView.setOnClickListener( new OnClickListener()
				{
					public void onClick(View v)
					{
						if(listener != null)
							listener.onSwipeLeft();
					}
				});

				leftImageView.setVisibility(selected ? View.INVISIBLE : View.VISIBLE);
			}
		}

		try
		{
			rightImageView = (ImageView) findViewWithTag("ImageRight");

			if(rightImageView != null)
				rightImageView.setContentDescription("ImageRight");
		}
		catch(NullPointerException e)
		{
			rightImageView = null;
		}
		finally
		{
		    if(rightImageView != null)
		    {
		        rightImageView.setOnClickListener( new OnClickListener()
		        {
		            public void onClick(View v)
		            {
		                if(listener != null)
		                    listener.onSwipeRight();
		            }
		        });

		        rightImageView.setVisibility(selected ? View.INVISIBLE : View.VISIBLE);
		    }
		}

		try
		{
			nameTextView = (DratetoTextView) findViewWithTag("TextName");

			if(nameTextView != null)
				nameTextView.setContentDescription("TextName");
		}
		catch(NullPointerException e)
		{
			nameTextView = null;
		}
		finally
		{
			if(nameTextView != null)
			{
				nameTextView.setTextColor(selected ? 0xFF000000 : 0xFFFFFFFF);
				nameTextView.setGravity(Gravity.CENTER);
				
				nameTextView.setTextSize(context.getResources().getDimensionPixelSize(
											ResDimen.actionbar_stock_name_text_size));
			}
		}
		
		gestureDetector = new GestureDetector(context, new GestureListener());
		if(titleView != null)
		{
			titleView.setOnTouchListener(new OnTouchListener()
			{
				public boolean onTouch(View v, MotionEvent event)
				{
					// The listener reads slidingEnabled on each touch, so changes take effect on
					// the next event.
					if(slidingEnabled)
					{
						int action = event.getAction();

						switch (action)
						{
							case MotionEvent.ACTION_CANCEL:
							case MotionEvent.ACTION_OUTSIDE:
							case MotionEvent.ACTION_UP:
								// No break: after settling, the up, cancel or outside event still
								// goes to the detector, which needs the up event to detect a tap.
								settleTitlePosition();

							default:
								return gestureDetector.onTouchEvent(event);
						}
					}
					else
					{
						return false;
					}
				}
			});
		}
	}

	public interface OnSlidingViewListener
	{
		void onSwipeRight();
		void onSwipeLeft();
		void onSelectedChanged(boolean isSelected);
	}

	private class GestureListener extends GestureDetector.SimpleOnGestureListener
	{
		@Override
		public boolean onDown(MotionEvent e)
		{
			// Returning true from onDown is required, or the detector reports no later scroll or
			// tap for this gesture.
			setDownX(e.getX());

			return true;
		}

		public boolean onSingleTapConfirmed(MotionEvent e)
		{
			toggleSelected();

			return true;
		}

		public boolean onScroll(MotionEvent e1, MotionEvent e2,
												float distanceX,
												float distanceY)
		{
			// Only the current x is used; onDrag works out the movement from downX, not from
			// distanceX.
			onDrag(e2.getX(), e2.getY());

			return true;
		}
	}

	public void settleTitlePosition()
	{
		RelativeLayout.LayoutParams titleLayoutParams =
			(LayoutParams) titleView.getLayoutParams();
		DisplayMetrics outMetrics =
			context.getResources().getDisplayMetrics();
		// Casts to int before halving. Width 400 px at density 1 gives (400 - 158) / 2 = 121.
		int location = (int)(getWidth() - 158.f * outMetrics.density) / 2;
		
		int diff = titleLayoutParams.leftMargin - location;
		if(diff > 0)
		{
			// With center 121 and margin 140, diff is 19 > 10 dp, so onSwipeRight fires; a move of
			// 10 dp or less only recenters.
			if(diff > 10.f * outMetrics.density && listener != null)
				listener.onSwipeRight();
		}
		else if(diff < 0)
		{
			if(Math.abs(diff) > 10.f * outMetrics.density && listener != null)
				listener.onSwipeLeft();
		}
		
		titleLayoutParams.leftMargin = location;
		titleView.setLayoutParams(titleLayoutParams);
	}

	/**
	 * Puts the title back in the centre without reporting a swipe, e.g. when the item changes.
	 */
	public void reset()
	{
		RelativeLayout.LayoutParams titleLayoutParams =
			(LayoutParams) titleView.getLayoutParams();
		DisplayMetrics outMetrics =
			context.getResources().getDisplayMetrics();
		titleLayoutParams.leftMargin = (int)(getWidth() - 158.f * outMetrics.density) / 2;
		titleView.setLayoutParams(titleLayoutParams);
	}

	public void onDrag(float x, float y)
	{
		DisplayMetrics outMetrics =
			context.getResources().getDisplayMetrics();
		
		// Looks the title up again by tag and stops quietly if it or its layout params are
		// missing.
		View titleView = findViewWithTag("ViewName");
		if(titleView == null)
			return;
		
		RelativeLayout.LayoutParams titleLayoutParams =
			(LayoutParams) titleView.getLayoutParams();
		if(titleLayoutParams == null)
			return;
		
		// Keeps at least 150 dp of the title inside the view: width 400 px at density 1 allows a
		// margin up to 250.
		int maxLeftMargin = (int)(getWidth() - 150.f * outMetrics.density);

		if(x > downX && titleLayoutParams.leftMargin < maxLeftMargin)
		{
			// Dragging from x 100 to 130 adds 30 px, then the margin is clamped to the maximum.
			titleLayoutParams.leftMargin += (int)(x - downX);
			if(titleLayoutParams.leftMargin > maxLeftMargin)
				titleLayoutParams.leftMargin = maxLeftMargin;

			titleView.setLayoutParams(titleLayoutParams);
		}
		else if(x < downX && titleLayoutParams.leftMargin > 0)
		{
			titleLayoutParams.leftMargin -= (int)(downX - x);
			if(titleLayoutParams.leftMargin < 0)
				titleLayoutParams.leftMargin = 0;

			titleView.setLayoutParams(titleLayoutParams);
		}

		// Updated even when the margin is already at a limit, so reversing direction moves the
		// title at once.
		downX = x;
	}

	public void setEnableSliding(boolean enableSliding)
	{
		this.slidingEnabled = enableSliding;

		if(enableSliding)
		{
			titleView.setBackgroundResource(DrawableId.img_btn_title_normal);

			if(listImageView != null)
				listImageView.setVisibility(VISIBLE);

			if(leftImageView != null)
				leftImageView.setVisibility(VISIBLE);

			if(rightImageView != null)
				rightImageView.setVisibility(VISIBLE);
		}
		else
		{
			titleView.setBackgroundResource(0);

			if(listImageView != null)
				listImageView.setVisibility(INVISIBLE);

			if(leftImageView != null)
				leftImageView.setVisibility(INVISIBLE);

			if(rightImageView != null)
				rightImageView.setVisibility(INVISIBLE);
		}
	}

	/**
	 * Same as setEnableSliding, except disabling also removes this view's own background as well
	 * as the title's.
	 */
	public void setSmartEnableSliding(boolean enableSliding)
	{
		this.slidingEnabled = enableSliding;

		if(enableSliding)
		{
			titleView.setBackgroundResource(DrawableId.img_btn_title_normal);

			if(listImageView != null)
				listImageView.setVisibility(VISIBLE);

			if(leftImageView != null)
				leftImageView.setVisibility(VISIBLE);

			if(rightImageView != null)
				rightImageView.setVisibility(VISIBLE);
		}
		else
		{
			setBackgroundResource(0);
			titleView.setBackgroundResource(0);

			if(listImageView != null)
				listImageView.setVisibility(INVISIBLE);

			if(leftImageView != null)
				leftImageView.setVisibility(INVISIBLE);

			if(rightImageView != null)
				rightImageView.setVisibility(INVISIBLE);
		}
	}

	public void setTextName(String text)
	{
		if(nameTextView != null)
		{
			nameTextView.setText(text);
			// Re-applies the text color that matches the selection state along with the new text.
			nameTextView.setTextColor(selected ? 0xFF000000 : 0xFFFFFFFF);
			nameTextView.invalidate();
		}
	}

	/**
	 * Returns to the closed look (not selected) when the list it opened goes away; nothing
	 * happens when it is closed already.
	 */
	public void collapse()
	{
		// Does nothing when not selected, so it can be called repeatedly; when selected, it
		// notifies the listener through toggleSelected. close and resetState do the same.
		if(selected)
			toggleSelected();
	}

	public void close()
	{
		collapse();
	}

	public void resetState()
	{
		collapse();
	}

	/**
	 * Flips the state, applies it to each view that exists, then tells the listener the new value.
	 */
	public void toggleSelected()
	{
		selected = !selected;

		if(titleView != null)
			titleView.setBackgroundResource(selected ? DrawableId.img_btn_title_selected
										: DrawableId.img_btn_title_normal);

		if(listImageView != null)
			listImageView.setImageResource(selected ? DrawableId.icon_list_v_selected
									: DrawableId.icon_list_v_normal);

		if(leftImageView != null)
			leftImageView.setVisibility(selected ? View.INVISIBLE : View.VISIBLE);

		if(rightImageView != null)
			rightImageView.setVisibility(selected ? View.INVISIBLE : View.VISIBLE);

		if(nameTextView != null)
		{
			nameTextView.setTextColor(selected ? 0xFF000000 : 0xFFFFFFFF);
			nameTextView.invalidate();
		}

		if(listener != null)
			listener.onSelectedChanged(selected);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		if(!sizeInitialized)
		{
			sizeInitialized = true;

			int maxWidth = MeasureSpec.getSize(widthMeasureSpec);

			// Set minimum size
			DisplayMetrics outMetrics = context.getResources().getDisplayMetrics();
			RelativeLayout.LayoutParams titleLayoutParams =
				(LayoutParams) titleView.getLayoutParams();
			// Narrower than 200 dp: the measured width is forced to 200 dp and the title margin
			// set to 25 dp; otherwise the title is centered with (width - 158 dp) / 2.
			if(maxWidth < 200.f * outMetrics.density)
			{
				int height = MeasureSpec.getSize(heightMeasureSpec);
				setMeasuredDimension((int)(200.f * outMetrics.density), height);

				if(titleView != null && titleLayoutParams != null)
				{
						titleLayoutParams.leftMargin = (int)(50.f * outMetrics.density) / 2;
						titleView.setLayoutParams(titleLayoutParams);
				}
			}
			else
			{
				if(titleView != null && titleLayoutParams != null)
				{
					titleLayoutParams.leftMargin =
						(maxWidth - (int)(158.f * outMetrics.density)) / 2;
					titleView.setLayoutParams(titleLayoutParams);
				}
			}
		}
	}

	public void setDownX(float x)
	{
		downX = x;
	}

	public void setOnSlidingViewListener(OnSlidingViewListener listener)
	{
		this.listener = listener;
	}
}
