/*
 * Shows a two-page menu of catalog lists. The first page is filled from the "ELIST" file and the
 * second from "PLIST". onCreateView builds the action bar, two ListViews backed by MenuAdapter,
 * and a MenuPagerAdapter. onActivityCreated and each page selection call loadMenu, which either
 * downloads the file through PublishTelegram or reuses the data held by the CatalogManager
 * singleton. Either way the catalog names reach the handler in a Message, which picks the page by
 * its "File" key and refreshes that list. Tapping a row makes its page's list active in the
 * catalog and sends the row's arrays in a Bundle as an event.
 */
package com.drateto.function;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.telegram.QueryBuilder;
import app.net.Listener;
import app.net.TelegramResponse;

import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.variable.object.CatalogManager;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.utility.AppConfigHelper;
import com.drateto.variable.utility.DisplayUtil;
import com.drateto.variable.utility.ToastUtil;
import com.drateto.widget.DratetoActionBarButton;
import com.drateto.widget.DratetoTextView;
import com.drateto.widget.PagerSlidingTabStrip;

import java.util.ArrayList;

/**
 * Relies on the inherited functionHost, activity, layoutProperties and stringProperties, all of
 * which onCreateView reads or sets.
 */
public class MenuFragment extends BaseStockFragment {
	
	private View rootView;
	private View actionBarView;
	private View titleView;
	private View leftButton;
	private ViewPager viewPager;
	/**
	 * Holds the two ListViews in page order, with the ELIST page at index 0 and the PLIST page at
	 * index 1; the handler finds each list by that index.
	 */
	private ArrayList<View> pageViews;
	private ArrayList<String> pageTitles;
	private MenuPagerAdapter pagerAdapter;
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		CatalogManager.getInstance().setActive("ELIST");
		// Page 0 is loaded here because the page-change listener only runs when the user moves to
		// another page.
		loadMenu(0);
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// After clearing, pageViews is empty, so the handler's size checks skip any reply that
		// arrives after the view is gone instead of touching a detached list.
		if( pageViews != null )
			pageViews.clear();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		functionHost.setMenuEnabled(true);
		layoutProperties = AppConfigHelper.getMessages(activity);
		stringProperties = AppConfigHelper.getConfig(activity);
		
		// A stockIndex of 3 gives the v2 bar, whose left button opens the side menu; any other
		// value gives a BACK button that pops the fragment back stack.
		if(CommonInfo.stockIndex == 3){
			actionBarView=inflater.inflate(LayoutRes.actionbar_normal_v2, container, false);
			leftButton = actionBarView.findViewById(ViewIds.left);
			leftButton.setBackgroundResource(DrawableRes.btn_menu);
			titleView = actionBarView.findViewById(ViewIds.text);

			leftButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					functionHost.showMenu();
				}
			});

			((TextView)titleView).setTextColor(Color.WHITE);
			((TextView)titleView).setText(layoutProperties.getProperty("OVERSEAS_FUTURES", ""));
		}else {
			actionBarView = inflater.inflate(LayoutRes.actionbar_style_simple, container, false);
			leftButton = actionBarView.findViewById(ViewIds.actionbar_left);
			((DratetoActionBarButton) leftButton).setText(layoutProperties.getProperty("BACK", ""));
			titleView = actionBarView.findViewById(ViewIds.actionbar_title);

			leftButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					getFragmentManager().popBackStack();
				}
			});

			((DratetoTextView) titleView).setText(layoutProperties.getProperty("OVERSEAS_FUTURES", ""));
			((DratetoTextView) titleView).setTextSize(DisplayUtil.textToDimen(activity, 20));
			((DratetoTextView) titleView).setGravity(Gravity.CENTER);
		}
		getActionBar().setDisplayOptions(16);
		getActionBar().setCustomView(actionBarView);
        
        rootView = inflater.inflate(LayoutRes.fragment_over_sea_frame, container, false);         
        viewPager = (ViewPager) rootView.findViewById(ViewIds.viewpager);
        
        pageViews = new ArrayList<View>();
        // Exactly two pages are built; listIndex is captured on each pass so every click listener
        // knows which page it belongs to.
        for (int i = 0; i < 2; i++) {
        	ListView listView = new ListView(activity);
        	listView.setCacheColorHint(0);
        	listView.setAdapter(new MenuAdapter());
        	final int listIndex = i;
        	listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    CatalogManager catalog = CatalogManager.getInstance();
                    // The active list is shared state in the catalog singleton, and a load on the
                    // other page may have switched it, so it is reset to this page's list before
                    // the row is read.
                    if (listIndex == 0) {
                        catalog.setActive("ELIST");
                    }else {
                        catalog.setActive("PLIST");
                    }
                    String names[] = catalog.getValues(position);
                    String values[] = catalog.getNames(position);
                    String markets[] = catalog.getKeys(position);
                    Bundle bundle = new Bundle();
                    bundle.putStringArray("Name", names);
                    bundle.putStringArray("Value", values);
                    bundle.putStringArray("Market", markets);
                    // TitleName is added only when the name array exists and is longer than the
                    // position, so a null or short array leaves the key out rather than throwing.
                    if (catalog.getCatalogNames() != null) {
                        if(catalog.getCatalogNames().length > position)
                        bundle.putString("TitleName", catalog.getCatalogNames()[position]);
                    }
                    // The event name tells the receiver which of the two lists the row came from.
                    sendEventManagerEvent(listIndex == 0 ? "OverSeaSubMenu" : "OverSeaOptionSubMenu", bundle);
                }
            });
        	pageViews.add(listView);
        }
        pageTitles = new ArrayList<String>();
        // Tab titles come from one comma-separated property, so "A,B" gives two titles; the
        // pager's page count follows the number of titles, not the number of views.
        String tabBarTitle[] = layoutProperties.getProperty("OVER_SEA_TAB_BAR_TITLE").split(",");
        for(int i=0;i<tabBarTitle.length;i++) {
            pageTitles.add(tabBarTitle[i]);
        }
        
        pagerAdapter = new MenuPagerAdapter(pageViews, pageTitles);
        viewPager.setAdapter(pagerAdapter);
       
        PagerSlidingTabStrip tabs = (PagerSlidingTabStrip) rootView.findViewById(ViewIds.tabs);
        tabs.setViewPager(viewPager);
        // Selecting a tab or swiping to a page calls loadMenu for it, so each visit either fetches
        // that page's list or replays the cached one.
        tabs.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {}
            @Override
            public void onPageSelected(int position) {
                loadMenu(position);
            }
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}
		});
        return rootView;
	}

    /**
     * Runs on the looper of the thread that created the fragment. A "File" value of "ELIST"
     * updates page 0 and any other value updates page 1, replacing the adapter's names and
     * redrawing the list.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            Bundle map = msg.getData();
            if (map.getString("File").equals("ELIST")) {
                if (!pageViews.isEmpty()) {
                    MenuAdapter adapter = (MenuAdapter) ((ListView) pageViews.get(0)).getAdapter();
                    adapter.setMenuNames(map.getStringArray("MenuName"));
                    adapter.notifyDataSetChanged();
                }
            }else {
                if (pageViews.size() > 1) {
                    MenuAdapter adapter = (MenuAdapter) ((ListView) pageViews.get(1)).getAdapter();
                    adapter.setMenuNames(map.getStringArray("MenuName"));
                    adapter.notifyDataSetChanged();
                }
            }
            return true;
        }
    });
    
    /**
     * Maps a page index to its file name; positions other than 0 and 1 load nothing.
     */
    private void loadMenu(int position) {
        switch(position) {
        case 0:
            loadMenu("ELIST");
            break;
        case 1:
            loadMenu("PLIST");
            break;
        }
    }

    private void loadMenu(final String fileName) {
        // A list already fetched in this session is served from the catalog without a request
        boolean sendMessage1 = (fileName.equals("ELIST") && !CatalogManager.showDebug) ? true : false;
        boolean sendMessage2 = (fileName.equals("PLIST") && !CatalogManager.useCache) ? true : false;
        // The two static flags start false and are set true only after a successful load further
        // down. The first visit to ELIST therefore sends a request, and later visits in the same
        // process take the else branch.
        if (sendMessage1 || sendMessage2) {
        	functionHost.showFullScreenProgress(null);
            String date = "PCOMS\\" + CommonInfo.appVersion;
            // The request carries the file name, the version stored as this file's default in the
            // catalog, a string built from the app version, and the .txt extension.
            String queryString = QueryBuilder.getInstance().buildFileDownload(fileName, CatalogManager.getInstance().getDefault(fileName), date, ".txt");
            handleResultCode(PublishTelegram.getInstance().sendStockQuery("E", queryString, new Listener() {
                @Override
                public void onMessage(TelegramResponse response) {
                    // Only a reply with both codes at zero is parsed; any other reply shows the
                    // server's message and closes the progress indicator.
                    if (response.errorCode == 0 && response.resultCode == 0) {
                        byte[] bytes = AppConfigHelper.copyAll(response.rawData);
                        Bundle bundle = ParserTelegram.parsePacketHeader(bytes);
                        String path = fileName + ".txt";
                        CatalogManager catalog = CatalogManager.getInstance();
                        boolean copyLocal = false;
                        byte result = bundle.getByte("STATUS");
                        byte[] bytes2 = null;
                        // Status 0 and 2 use the local file; status 1 carries new data, falling back to the local file
                        try {
                            switch (result) {
                                case 0:
                                case 2:
                                    copyLocal = true;
                                    bytes2 = AppConfigHelper.readFileBytes(activity, path);
                                    break;
                                case 1:
                                    bytes2 = bundle.getByteArray("DATA");
                                    if (bytes2 != null) {
                                        break;
                                    }
                                    copyLocal = true;
                                    bytes2 = AppConfigHelper.readFileBytes(activity, path);
                                    break;
                            }
                        }catch (Exception e) {
                            e.printStackTrace();
                            if (!copyLocal) {
                                bytes2 = AppConfigHelper.readFileBytes(activity, path);
                            }
                        }
                        try {
                            // A status other than 0, 1 or 2 leaves bytes2 null and ends up here
                            // too. If the local file is also missing, the user is told no product
                            // matched and loading stops.
                            if (bytes2 == null) {
                                bytes2 = AppConfigHelper.readFileBytes(activity, path);
                                if (bytes2 == null) {
                                    ToastUtil.showMessage(activity, layoutProperties.getProperty("NO_MATCH_PRODUCT"));
                                    functionHost.dismissProgressDialog();
                                    return ;
                                }
                            }
                            
                            // The catalog is parsed before anything is saved. Data that fails to
                            // load jumps to the catch, so it is neither written to disk nor
                            // recorded as the new version.
                            catalog.loadCatalog(AppConfigHelper.bytesToString(bytes2), fileName);
                            // Only fresh server data, meaning status 1 with a DATA block, is
                            // written to the .txt file. Its VERSION is stored as the default sent
                            // with the next request for this file.
                            if (result == 1 && !copyLocal) {
                                AppConfigHelper.writeFileBytes(activity, path, bytes2);
                                catalog.setDefault(fileName, AppConfigHelper.bytesToString(bundle.getByteArray("VERSION")));
                            }
                            
                            // Setting the file's flag makes later visits reuse the loaded catalog
                            // instead of sending a request.
                            if (fileName.equals("ELIST")) {
                                CatalogManager.showDebug = true;
                            } else if (fileName.equals("PLIST")) {
                                CatalogManager.useCache = true;
                            }
                            
                            // The loaded file becomes active and its names are sent through the
                            // handler, the same path the no-request branch uses.
                            catalog.setActive(fileName);                        
                            Message message = new Message();
                            Bundle bundle2 = new Bundle();
                            bundle2.putString("File", fileName);
                            bundle2.putStringArray("MenuName", catalog.getCatalogNames());
                            message.setData(bundle2);
                            handler.sendMessage(message);
                        }catch (Exception e2) {
                            ToastUtil.showMessage(activity, layoutProperties.getProperty("NO_MATCH_PRODUCT"));
                            functionHost.dismissProgressDialog();
                        } finally {
                            // The finally block runs on every exit from the try, including the
                            // early return when no data was found, so the progress indicator is
                            // always closed.
                            functionHost.dismissProgressDialog();
                        }
                    } else {
                        ToastUtil.showMessage(activity, response.message);
                        functionHost.dismissProgressDialog();
                    }
                }
                @Override
                public void onDisconnect() {
                    // A lost connection shows the timeout message and closes the progress
                    // indicator, leaving the flag unset so the next visit retries.
                    ToastUtil.showMessage(activity, layoutProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
                    functionHost.dismissProgressDialog();
                }
            }));
        }else {
            // No request is sent here: the catalog's existing data for this file is made active
            // and its names are replayed through the handler.
            CatalogManager catalog = CatalogManager.getInstance();
            catalog.setActive(fileName);
            Message message = new Message();
            Bundle map = new Bundle();
            map.putString("File", fileName);
            map.putStringArray("MenuName", catalog.getCatalogNames());
            message.setData(map);
            handler.sendMessage(message);
        }
    }
    
    /**
     * Each name in the array becomes one row. With no array set the adapter reports zero rows,
     * which is how both lists stand until their first load arrives.
     */
    private class MenuAdapter extends BaseAdapter {
    	
    	private String menuNames[];
    	public void setMenuNames(String menuNames[]) {
    		this.menuNames = menuNames;
    	}
    	
		@Override
		public int getCount() {
			return menuNames == null ? 0 : menuNames.length;
		}

		@Override
		public Object getItem(int position) {
			return menuNames[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = activity.getLayoutInflater().inflate(LayoutRes.item_menu_common, parent, false);
			}

			// Styling is applied on every call, whether the row was just inflated or recycled, so
			// a reused view always gets the 36-unit height, centered text and fixed colours.
			View itemView = convertView.findViewById(ViewIds.item);
			((DratetoTextView) itemView).getLayoutParams().height = (int) DisplayUtil.textToDimen(activity, 36);
			((DratetoTextView) itemView).setGravity(Gravity.CENTER);
        	((DratetoTextView) itemView).setTextSize(DisplayUtil.textToDimen(activity, getResources().getInteger(ResourceIntegers.list_font_size)));
			((DratetoTextView) itemView).setTextColor(Color.BLACK);
        	((DratetoTextView) itemView).setBackgroundColor(Color.LTGRAY);
			((DratetoTextView) itemView).setText(menuNames[position]);
			itemView.invalidate();
			
			return convertView;
		}
    }
    
    /**
     * The pages are the prebuilt ListViews themselves, so instantiateItem returns the view as the
     * page key and isViewFromObject is an identity check.
     */
    private class MenuPagerAdapter extends PagerAdapter {
    	
    	private ArrayList<View> views;
		private ArrayList<String> titles;
		
		public MenuPagerAdapter(ArrayList<View> views, ArrayList<String> titles) {
			this.views = views;
			this.titles = titles;
		}
		
		@Override
		public int getCount() {
			return (views == null) ? 0 : titles.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return (view == object);
		}
		
		@Override
		public CharSequence getPageTitle(int position) {
			return titles.get(position);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			container.addView(views.get(position), 0);
			return views.get(position);
		}
		
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Removing the page only detaches it. The ListView and its adapter stay in views and
			// are attached again unchanged when the page comes back.
			container.removeView(views.get(position));
		}
    }
}
