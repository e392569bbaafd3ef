/*
 * Builds a back-navigable list menu from two comma-separated config entries: a list of codes and a
 * parallel list of display names. A tap on a row is routed by the prefix of its code. onCreateView
 * reads both lists, sets up the action bar and hands the arrays to CooperationAdapter. The adapter
 * draws one row per code, with an icon read from an app-private file and cached by row position. A
 * "$URL_" code opens an in-app detail state, a "$OURL_" code opens an external viewer, and any
 * other code opens a submenu state through functionHost.
 */
package com.drateto.function;

import app.settings.LayoutIds;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.drateto.variable.utility.AppConfigHelper;
import com.drateto.variable.utility.DisplayUtil;
import com.drateto.widget.DratetoActionBarButton;
import com.drateto.widget.DratetoTextView;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class CooperationAreaFragment extends BaseStockFragment {
	/**
	 * Icons keyed by list position. No sizeOf override is shown, so LruCache counts each entry as
	 * one and the limit set in onCreateView is an entry count.
	 */
	private androidx.collection.LruCache<Integer, Drawable> iconCache;
	private ListView listView;
	private CooperationAdapter adapter;
	/**
	 * Both arrays stay null when their config entry is missing or empty; names is indexed by the
	 * same position as codes.
	 */
	private String[] codes;
	private String[] names;

	/** Prefix of the CODE and NAME config lists this menu shows. */
	protected String getKeyPrefix() {
		return "COOP_";
	}

	protected String getMenuTitle() {
		return layoutProperties.getProperty("COOPERATION_AREA_MENU_TITLE");
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		// maxMemory is in bytes, so the cap is the heap size in KiB; for example, a 256 MiB heap
		// gives 262144.
		int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
		iconCache = new androidx.collection.LruCache<Integer, Drawable>(maxMemory);
		stringProperties = AppConfigHelper.getConfig(activity);
		layoutProperties = AppConfigHelper.getMessages(activity);
		View actionBarView = inflater.inflate(LayoutIds.actionbar_style_simple, container, false);
		DratetoActionBarButton buttonLeft = (DratetoActionBarButton) actionBarView.findViewById(ViewIds.actionbar_left);
		buttonLeft.setText(layoutProperties.getProperty("BACK", ""));
		buttonLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getFragmentManager().popBackStack();
			}
		});
		DratetoTextView textTitle = (DratetoTextView) actionBarView.findViewById(ViewIds.actionbar_title);
		textTitle.setTextSize(DisplayUtil.toPixels(activity, 20));
		textTitle.setGravity(Gravity.CENTER);
		textTitle.setText(getMenuTitle());
		getActionBar().setDisplayOptions(16);
		getActionBar().setCustomView(actionBarView);
		functionHost.setMenuVisible(false);
		// Example: a COOP_CODE value of "A,$URL_NEWS" splits into two codes, giving two rows;
		// String.split drops trailing empty pieces, so "A,B," also gives two.
		if (stringProperties.containsKey(getKeyPrefix() + "CODE")) {
			String coopCode = stringProperties.getProperty(getKeyPrefix() + "CODE");
			if (coopCode.length() > 0) {
				codes = coopCode.split(",");
			}
		}
		if (stringProperties.containsKey(getKeyPrefix() + "NAME")) {
			String coopName = stringProperties.getProperty(getKeyPrefix() + "NAME");
			if (coopName.length() > 0) {
				names = coopName.split(",");
			}
		}
		listView = new ListView(activity);
		listView.setCacheColorHint(Color.TRANSPARENT);
		adapter = new CooperationAdapter();
		// A null codes array makes getCount return 0, so no row is shown and no click can occur.
		adapter.setCodes(codes);
		adapter.setTitles(names);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// For "$URL_NEWS" the key is "NEWS" and the URL comes from config entry
				// "COOP_NEWS"; these lookups use the literal COOP_ prefix, not getKeyPrefix().
				// When the entry is absent the tap does nothing.
				if (codes[position].startsWith("$URL")) {
					String key = codes[position].replace("$URL_", "");
					String macroURL = AppConfigHelper.getConfig(activity).getProperty("COOP_" + key);
					if (macroURL != null) {
						Bundle data = new Bundle();
						data.putString(
								"FunctionType",
								"EventManager");
						data.putString("FunctionEvent",
								"CooperationAreaDetail");

						Bundle args = new Bundle();
						args.putString("Title", names[position]);
						args.putString("Url", AppConfigHelper.getConfig(activity).getProperty("COOP_" + key));
						data.putBundle("Config", args);

						functionHost.loadState(data);
					}
				} else if(codes[position].startsWith("$OURL")) {
					String key = codes[position].replace("$OURL_", "");
					String macroURL = AppConfigHelper.getConfig(activity).getProperty("COOP_" + key);
					if (macroURL != null) {
						Uri uri = Uri.parse(macroURL);
						Intent it  = new Intent(Intent.ACTION_VIEW, uri);
						activity.startActivity(it);
					}
				} else {
					// Any code without a URL prefix is passed on unchanged as the Code argument,
					// with the row's name as Title.
					Bundle data = new Bundle();
					data.putString(
							"FunctionType",
							"EventManager");
					data.putString("FunctionEvent",
							"CooperationAreaSubMenu");

					Bundle args = new Bundle();
					args.putString("Title", names[position]);
					args.putString("Code", codes[position]);
					data.putBundle("Config", args);

					functionHost.loadState(data);
				}
			}
		});
		return listView;
	}

	private class CooperationAdapter extends BaseAdapter {
		private String[] codes;
		private String[] titles;

		public void setCodes(String[] codes) {
			this.codes = codes;
		}

		public void setTitles(String[] titles) {
			this.titles = titles;
		}

		/**
		 * The row count follows codes only; titles does not affect it.
		 */
		@Override
		public int getCount() {
			if (codes == null)
				return 0;
			return codes.length;
		}

		@Override
		public Object getItem(int position) {
			// Missing titles, or a position beyond the titles array, give an empty label instead
			// of an exception.
			if (titles == null)
				return "";
			try {
				return titles[position];
			} catch (Exception ex) {
				return "";
			}
		}

		@Override
		public long getItemId(int position) {
			// All rows report id 0; click handling uses the position, not the id.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// Row sizing runs only for newly inflated rows; recycled rows keep the sizes and
			// holder set here. Sizes are density-converted: 48 for the row height, 40 square for
			// the icon, 15 square for the arrow.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(activity).inflate(LayoutIds.list_cooperation_area,
						parent, false);
				holder.icon = (ImageView) convertView.findViewById(ViewIds.image);
				holder.title = (TextView) convertView.findViewById(ViewIds.text);
				holder.title.setTextSize(
						TypedValue.COMPLEX_UNIT_PX, DisplayUtil.toPixels(activity,
								16));
				holder.arrow = (ImageView) convertView.findViewById(ViewIds.next);

				AbsListView.LayoutParams params = (AbsListView.LayoutParams) convertView
						.getLayoutParams();
				params.height = DisplayUtil.toPixels(activity, 48);

				LinearLayout.LayoutParams iconParams = (LinearLayout.LayoutParams) holder.icon
						.getLayoutParams();
				iconParams.width = DisplayUtil.toPixels(activity,
						40);
				iconParams.height = DisplayUtil.toPixels(activity,
						40);
				LinearLayout.LayoutParams arrowParams = (LinearLayout.LayoutParams) holder.arrow
						.getLayoutParams();
				arrowParams.width = DisplayUtil.toPixels(activity,
						15);
				arrowParams.height = DisplayUtil.toPixels(activity,
						15);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// icon starts as the cached value or null, so a recycled row whose file is missing
			// gets its old icon cleared rather than kept.
			Drawable icon = iconCache.get(position);
			if (iconCache.get(position) == null) {
				try {
					// The icon file name uses the code with any URL prefix stripped: code
					// "$OURL_MAP" reads "COOP_ICON_MAP.png" from app-private storage.
					String key = codes[position];
					if (codes[position].startsWith("$URL")) {
						key = codes[position].replace("$URL_", "");
					} else if (codes[position].startsWith("$OURL")) {
						key = codes[position].replace("$OURL_", "");
					}
					InputStream in = activity.openFileInput("COOP_ICON_" + key
							+ ".png");
					try {
						icon = Drawable.createFromStream(in,
								"COOP_ICON_" + key + ".png");
					} finally {
						try {
							in.close();
						} catch (IOException e) {
						}
					}
					// Only decoded icons are cached; a missing file or failed decode is retried on
					// every getView call for that position.
					if (icon != null)
						iconCache.put(position, icon);
				} catch (FileNotFoundException e) {
				}
			}
			holder.icon.setImageDrawable(icon);
			holder.title.setText((String) getItem(position));
			convertView.setContentDescription((String) getItem(position));
			return convertView;
		}
	}

	private class ViewHolder {
		ImageView icon;
		TextView title;
		ImageView arrow;
	}
}
