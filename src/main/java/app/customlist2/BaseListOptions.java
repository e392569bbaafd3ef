/*
 * Holds the shared state of a FinanceListView as plain flags, leaving the view and the rows to
 * subclasses. Two flags exclude each other: enabling selection through setAlertEnabled, which
 * setVisible also calls, clears isPinned, while enabling setGridMode clears isSelected, so the
 * later call wins. acceptsUpdates combines the push switch with the batch window, for subclasses
 * to check before they change rows.
 */
package app.customlist2;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.drateto.variable.utility.AppConfigHelper;
import com.drateto.variable.utility.SqliteCacheUtil;

import java.util.Properties;

public abstract class BaseListOptions implements FinanceListView
{
	protected View view;
	protected Activity activity;
	protected String key;
	protected String[] codes;
	protected boolean isLocked;
	protected boolean isSelected;
	protected boolean isPinned;
	protected boolean isVisibleFlag;
	protected boolean isExpanded;
	protected boolean flashingItemName = false;
	protected ItemActionListener listOptions;
	protected boolean isChecked = false;
	/** Open between beginUpdate and endUpdate: updateItem leaves the rows alone. */
	protected boolean batchUpdating = false;
	protected boolean pushEnabled = true;

	@Override
	public void beginUpdate()
	{
		// This is a plain flag, not a counter, so with nested begin/end pairs the window closes at
		// the first endUpdate.
		batchUpdating = true;
	}

	@Override
	public void endUpdate()
	{
		batchUpdating = false;
	}

	@Override
	public void setPushEnabled(boolean enabled)
	{
		pushEnabled = enabled;
	}

	/** Whether a pushed update may change the rows now. */
	protected boolean acceptsUpdates()
	{
		return pushEnabled && !batchUpdating;
	}

	@Override
	public void setEditable(boolean isVisible)
	{
		this.isVisibleFlag = isVisible;
	}

	@Override
	public void setSortable(boolean isLocked)
	{
		this.isLocked = isLocked;
	}

	public boolean isLocked()
	{
		return this.isLocked;
	}

	@Override
	public void setGridMode(boolean isPinned)
	{
		this.isPinned = isPinned;
		if (isPinned && isSelected)
			isSelected = false;
	}

	@Override
	public View getView()
	{
		return view;
	}

	@Override
	public void init(Activity activity, Bundle bundle)
	{
		this.activity = activity;

		// A saved string takes precedence. An empty or missing one falls back to the config
		// default, and any exception leaves the setting off. Boolean.parseBoolean is true only for
		// "true" in any letter case, so "yes" reads as false.
		String value = SqliteCacheUtil.loadString(activity, "FlashingItemNameSetting");

		try
		{
			if (TextUtils.isEmpty(value))
			{
				Properties config = AppConfigHelper.getConfig(activity);
				String defaultValue = config.getProperty("SYSTEM_SETTING_DEFAULT_FLASHINGITEMNAMESETTING", "false");
				flashingItemName = Boolean.parseBoolean(defaultValue.trim());
			}
			else
				flashingItemName = Boolean.parseBoolean(value);
		}
		catch (Exception e)
		{
			flashingItemName = false;
		}
	}

	@Override
	public void setVisible(boolean isVisible)
	{
		setAlertEnabled(isVisible);
	}

	@Override
	public boolean isSelectionMode()
	{
		return isSelected;
	}

	@Override
	public boolean isEmpty()
	{
		// Reports isPinned, so it is true while grid mode is on, whatever rows the list holds.
		return isPinned;
	}

	@Override
	public void setTitle(String title)
	{

	}

	@Override
	public void setHeaderVisible(boolean isExpanded)
	{
		this.isExpanded = isExpanded;
	}

	@Override
	public void setColumns(String[] columns)
	{

	}

	@Override
	public void setAlertEnabled(boolean isSelected)
	{
		this.isSelected = isSelected;
		if (isSelected && isPinned)
			isPinned = false;
	}

	@Override
	public void setListener(ItemActionListener listOptions)
	{
		this.listOptions = listOptions;
	}

	@Override
	public void setSortField(String key, String[] codes)
	{
		this.key = key;
		this.codes = codes;
	}

	protected int indexOfMyStock()
	{
		if (codes == null)
			return -1;

		// Linear scan for the first "MyStock" entry. Returns -1 when codes is null or holds no
		// such entry.
		for (int i = 0, size = codes.length; i < size; ++i)
		{
			if ("MyStock".equals(codes[i]))
				return i;
		}

		return -1;
	}

	/**
	 * Whether the list shows the odd-lot group: its group id is "OddLot", the id the quote menus
	 * give that group.
	 */
	protected boolean isOddLot()
	{
		return "OddLot".equals(key);
	}

	@Override
	public boolean isPositionValid(int position)
	{
		// Always false at this level.
		return false;
	}
}
