/*
 * Wraps a row view, finding its news date and content TextViews on first request and caching them.
 */
package app.events;

import android.view.View;
import android.widget.TextView;

import com.drateto.function.ViewIds;

public class NewsViewHolder
{
	private View view;
	private TextView dateView;
	private TextView contentView;

	public NewsViewHolder(View view)
	{
		this.view = view;
	}

	/**
	 * The lookup runs only on the first call; later calls return the cached view until setView is
	 * called.
	 */
	public TextView getContentView()
	{
		if (contentView == null)
		{
			contentView = (TextView) view.findViewById(ViewIds.news_content);
		}
		return contentView;
	}

	public TextView getDateView()
	{
		if (dateView == null)
		{
			dateView = (TextView) view.findViewById(ViewIds.news_date);
		}
		return dateView;
	}

	/**
	 * Swapping the view clears the views cached for the previous one.
	 */
	public void setView(View view) {
		this.view = view;
		this.dateView = null;
		this.contentView = null;
	}
}
