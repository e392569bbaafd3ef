/*
 * Shows a pager whose first page lists catalog menu names. When the fragment is created, and again
 * when page 0 is selected, loadMenuData either downloads the "OLIST" file through PublishTelegram
 * or, once CatalogManager.useSsl is set, reuses the catalog already held by CatalogManager. Both
 * paths post to messageHandler: message 1 pushes the menu names into the list's MenuAdapter, and
 * message 0 shows a toast. Tapping a row reads that index's values, names and keys from the active
 * catalog and sends them in an "OverSeaOptionSubMenu" event. The CatalogManager singleton and its
 * static useSsl flag hold state shared across calls and fragment instances.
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
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.net.Listener;
import app.net.TelegramResponse;
import app.telegram.QueryBuilder;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.variable.object.CatalogManager;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.utility.AppConfigHelper;
import com.drateto.variable.utility.DisplayUtil;
import com.drateto.variable.utility.ToastUtil;
import com.drateto.widget.DratetoTextView;
import com.drateto.widget.PagerSlidingTabStrip;

import java.util.ArrayList;

public class OverSeaOptionFrame extends BaseStockFragment {

    private View actionBarView;
    private Button leftButton;
    private Button rightButton;
    private TextView titleText;

    private View contentView;
    private ViewPager viewPager;
    /**
     * Shared by the pager adapter and messageHandler; onDestroyView clears it so that late menu
     * updates are ignored.
     */
    private ArrayList<View> pageViews;
    private ArrayList<String> pageTitles;
    private OverSeaPagerAdapter pagerAdapter;
    /**
     * Tab indices follow the order of pageViews and pageTitles; loadTabData only acts on
     * TAB_EXCHANGE.
     */
    private final int TAB_EXCHANGE = 0;
    private final int TAB_PRODUCT = 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        CatalogManager catalogManager = CatalogManager.getInstance();
        catalogManager.setActive("ELIST");
        // onCreate runs before onCreateView, so if this load posts its result before pageViews
        // exists, the handler drops the message.
        loadTabData(TAB_EXCHANGE);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        functionHost.setMenuEnabled(true);

        layoutProperties = AppConfigHelper.getLayoutProperties(activity);
        stringProperties = AppConfigHelper.getStringProperties(activity);

        // When stockIndex is 3 the v3 layout replaces this one, so the first inflate is discarded.
        actionBarView = inflater.inflate(LayoutRes.actionbar_normal, container, false);
        if (CommonInfo.stockIndex == 3) {
            actionBarView = inflater.inflate(LayoutRes.actionbar_normal_v3, container, false);
        }

        // Views are found by tag, so both action bar layouts must tag them "BtnLeft", "BtnRight"
        // and "Text".
        leftButton = (Button) actionBarView.findViewWithTag("BtnLeft");
        leftButton.setText(layoutProperties.getProperty("BACK", ""));
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activity.onBackPressed();
            }
        });

        rightButton = (Button) actionBarView.findViewWithTag("BtnRight");
        // INVISIBLE still reserves the button's space, so the title keeps its position.
        rightButton.setVisibility(View.INVISIBLE);

        titleText = (TextView) actionBarView.findViewWithTag("Text");
        titleText.setTextColor(Color.WHITE);
        titleText.setText(layoutProperties.getProperty("OVER_SEA_OPTION_FRAME", ""));

        getActionBar().setDisplayShowCustomEnabled(true);
        getActionBar().setDisplayShowHomeEnabled(false);
        getActionBar().setBackgroundDrawable(null);
        getActionBar().setCustomView(actionBarView);

        contentView = inflater.inflate(LayoutRes.fragment_over_sea_frame, container, false);

        viewPager = (ViewPager) contentView.findViewById(ViewIds.viewpager);

        pageViews = new ArrayList<View>();

        //page1
        ListView page1 = new ListView(activity);
        page1.setCacheColorHint(0);
        page1.setAdapter(new MenuAdapter());
        page1.setOnItemClickListener(
                new AdapterView.OnItemClickListener() {
                    public void onItemClick(AdapterView<?> adapterView, View view, int menuIndex, long id) {

                        // Setting "OLIST" active before reading makes menuIndex address the OLIST
                        // catalog whatever was active before.
                        CatalogManager catalogManager = CatalogManager.getInstance();
                        catalogManager.setActive("OLIST");
                        String[] menuNames = catalogManager.getValues(menuIndex);
                        String[] query = catalogManager.getNames(menuIndex);
                        String[] menuKeys = catalogManager.getKeys(menuIndex);
                        Bundle bundle = new Bundle();
                        bundle.putStringArray("Name", menuNames);
                        bundle.putStringArray("Value", query);
                        bundle.putStringArray("Market", menuKeys);
                        // TitleName is added only when the catalog names array reaches this index;
                        // otherwise the event carries only the three arrays.
                        if (catalogManager.getCatalogNames() != null && catalogManager.getCatalogNames().length > menuIndex) {
                            bundle.putString("TitleName", catalogManager.getCatalogNames()[menuIndex]);
                        }
                        sendEventManagerEvent("OverSeaOptionSubMenu", bundle);
                    }
                }
        );

        pageViews.add(page1);

        pageTitles = new ArrayList<String>();
        pageTitles.add("依交易所");
        pageTitles.add("依商品");
        // getPageTitle reads titles by position, while getCount follows pageViews.
        pagerAdapter = new OverSeaPagerAdapter(pageViews, pageTitles);
        viewPager.setAdapter(pagerAdapter);

        PagerSlidingTabStrip tabStrip = (PagerSlidingTabStrip) contentView.findViewById(ViewIds.tabs);
        tabStrip.setViewPager(viewPager);
        // Only page selection matters here: it reloads that tab's data, and scroll callbacks are
        // left empty.
        tabStrip.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                loadTabData(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        return contentView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Once the list is empty, messageHandler's isEmpty check skips menu updates for the
        // destroyed view.
        if (pageViews != null) {
            pageViews.clear();
        }
    }

    private void loadTabData(int position) {

        // Only position 0 starts a load; every other position does nothing.
        switch (position) {
            case TAB_EXCHANGE:
                loadMenuData("OLIST");
                break;
        }
    }

    private void loadMenuData(final String fileKey) {

        // The download runs only for OLIST while useSsl is false. After one successful parse
        // useSsl becomes true, so later calls, even from new instances, take the else branch and
        // reuse the loaded catalog.
        if (fileKey.equals("OLIST") && !CatalogManager.useSsl) {
            functionHost.showFullScreenProgress(null);

            CatalogManager cfm = CatalogManager.getInstance();

            // The request carries the version stored as default for this key; the reply's STATUS
            // then decides between cached and fresh data.
            String fileContext = QueryBuilder.getInstance().buildFileDownload(fileKey, cfm.getDefault(fileKey), "PCOMS\\KGI", ".txt");

            Listener fileDownloadListener = new Listener() {
                @Override
                public void onMessage(TelegramResponse response) {

                    // Both codes must be zero; otherwise the server's message is toasted and the
                    // progress dialog is closed.
                    if (response.resultCode == 0 && response.errorCode == 0) {

                        String fileName = fileKey + ".txt";
                        // The parsed header supplies VERSION, STATUS and, when present, DATA.
                        Bundle setOut = ParserTelegram.parsePacketHeader(AppConfigHelper.copyAll(response.rawData));

                        CatalogManager catalogManager = CatalogManager.getInstance();

                        byte[] data = null;
                        byte[] version = setOut.getByteArray("VERSION");
                        byte status = setOut.getByte("STATUS");
                        boolean isLocalFileError = false;
                        boolean isLocalFile = false;

                        // Status 0 or 2 reads the cached file fileKey.txt, and status 1 takes DATA
                        // from the reply. Any other status leaves data null, so the null check
                        // below falls back to the cache.
                        switch (status) {
                            case 0:
                            case 2:
                                isLocalFile = true;
                                try {
                                    data = AppConfigHelper.loadFile(activity, fileName);
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                                break;
                            case 1:
                                try {
                                    data = setOut.getByteArray("DATA");
                                } catch (Exception ex1) {
                                    ex1.printStackTrace();
                                    // This flag is raised only when reading DATA throws, which
                                    // sends control to the cache load after the switch.
                                    isLocalFileError = true;
                                }
                                // no downloaded data: fall back to the cached file
                                if (!isLocalFileError && data == null) {
                                    isLocalFile = true;
                                    try {
                                        data = AppConfigHelper.loadFile(activity, fileName);
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                    }
                                }
                                break;
                        }

                        if(isLocalFileError) {
                            data = AppConfigHelper.loadFile(activity, fileName);
                        }

                        try {

                            // This is the last fallback. If the cache is also missing, the message
                            // posted is the same NO_MATCH_PRODUCT toast, and the finally block
                            // still closes the progress dialog despite the return.
                            if (data == null) {
                                data = AppConfigHelper.loadFile(activity, fileName);
                                if (data == null) {
                                    Message m = new Message();
                                    m.what = 0;
                                    m.obj = layoutProperties.getProperty("NO_MATCH_PRODUCT", "");
                                    messageHandler.sendMessage(m);
                                    return;
                                }
                            }

                            // The bytes are read as a string and loaded as the catalog for
                            // fileKey.
                            catalogManager.loadCatalog(AppConfigHelper.readString(data), fileKey);

                            // Only freshly downloaded data is cached, and its version stored as
                            // the new default. For example, status 1 with DATA present is saved;
                            // status 1 with DATA missing loads the cache and is not saved.
                            if (status == 1 && !isLocalFile) {
                                AppConfigHelper.saveFile(activity, fileName, data);
                                catalogManager.setDefault(fileKey, AppConfigHelper.readString(version));
                            }

                            // useSsl is set only after loadCatalog succeeds; if any step throws,
                            // it stays false and the next call downloads again.
                            if(fileKey.equals("OLIST")) {
                                CatalogManager.useSsl = true;
                            }

                            catalogManager.setActive(fileKey);
                            // Message 1 carries the file key and the catalog names; the handler
                            // applies them to the list.
                            Message m = new Message();
                            m.what = 1;
                            Bundle b = new Bundle();
                            b.putString("File", fileKey);
                            b.putStringArray("MenuName", catalogManager.getCatalogNames());
                            m.setData(b);
                            messageHandler.sendMessage(m);
                        } catch (Exception ex2) {
                            ex2.printStackTrace();
                            Message m = new Message();
                            m.what = 0;
                            m.obj = layoutProperties.getProperty("NO_MATCH_PRODUCT", "");
                            messageHandler.sendMessage(m);
                        } finally {
                            // Runs on every exit from this try block, including the early return
                            // above.
                            functionHost.dismissProgressDialog();
                        }
                    } else {
                        ToastUtil.showMessage(activity, response.message);
                        functionHost.dismissProgressDialog();
                    }
                }

                @Override
                public void onDisconnect() {
                    // Disconnect shows a timeout toast and leaves useSsl unchanged, so a later
                    // page selection retries the download.
                    ToastUtil.showMessage(activity, layoutProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
                    functionHost.dismissProgressDialog();
                }
            };

            PublishTelegram publishTelegram = PublishTelegram.getInstance();
            // The returned telegram is handed to handleResultCode instead of being dropped.
            handleResultCode(publishTelegram.sendStockQuery("E", fileContext, fileDownloadListener));
        } else {
            // The catalog is already loaded, so no progress dialog is shown; the active file is
            // set and its names are posted right away.
            CatalogManager catalogManager = CatalogManager.getInstance();
            catalogManager.setActive(fileKey);
            Message m = new Message();
            m.what = 1;
            Bundle b = new Bundle();
            b.putString("File", fileKey);
            b.putStringArray("MenuName", catalogManager.getCatalogNames());
            m.setData(b);
            messageHandler.sendMessage(m);
        }
    }

    /**
     * Serves the fixed views built in onCreateView; pages are reused, never re-created.
     */
    private class OverSeaPagerAdapter extends PagerAdapter {
        private ArrayList<View> pageViews;
        private ArrayList<String> pageTitles;

        public OverSeaPagerAdapter(ArrayList<View> pageViews, ArrayList<String> pageTitles) {
            this.pageViews = pageViews;
            this.pageTitles = pageTitles;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The view itself is returned as the page key, which is why isViewFromObject compares
            // identity.
            container.addView(pageViews.get(position), 0);
            return pageViews.get(position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(pageViews.get(position));
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

        @Override
        public int getCount() {
            if (this.pageViews == null) {
                return 0;
            }
            return this.pageViews.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return pageTitles.get(position);
        }
    }

    /**
     * setMenuNames replaces the whole array, and a null array gives zero rows.
     */
    private class MenuAdapter extends BaseAdapter {

        private String[] menuNames;

        public void setMenuNames(String[] menuNames) {
            this.menuNames = menuNames;
        }

        @Override
        public int getCount() {
            return menuNames == null ? 0 : menuNames.length;
        }

        @Override
        public Object getItem(int i) {
            return menuNames[i];
        }

        @Override
        public long getItemId(int i) {
            return (long) i;
        }

        @Override
        public View getView(int position, View view, ViewGroup viewGroup) {

            // A recycled row is reused, but its text styling is reapplied on every call.
            if (view == null) {
                view = activity.getLayoutInflater().inflate(LayoutRes.item_menu_common, viewGroup, false);
            }
            com.drateto.widget.DratetoTextView text = (com.drateto.widget.DratetoTextView) view.findViewById(ViewIds.item);

            ViewGroup.LayoutParams params = text.getLayoutParams();
            // The existing layout params object is changed in place, setting a fixed height of 36
            // dp converted to pixels.
            params.height = (int) DisplayUtil.dpToPixel(activity, 36);

            text.setGravity(Gravity.CENTER);
            // The integer resource goes through dpToPixel before being used as the text size.
            text.setTextSize(DisplayUtil.dpToPixel(activity, getResources().getInteger(ResourceIntegers.list_font_size)));
            text.setTextColor(Color.BLACK);
            text.setBackgroundColor(Color.LTGRAY);
            text.setText(menuNames[position]);
            text.invalidate();

            return view;
        }
    }

    /**
     * A Handler built without a Looper binds to the constructing thread's looper, so callbacks run
     * there rather than on the network listener's thread.
     */
    private Handler messageHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {

            switch (msg.what) {
                case 0:
                    Toast.makeText(activity, (String) msg.obj, Toast.LENGTH_LONG).show();
                    return true;
                case 1:
                    // This guards against results that arrive before onCreateView has built the
                    // pages or after onDestroyView has cleared them.
                    if (pageViews == null || pageViews.isEmpty()) {
                        return true;
                    }
                    Bundle messageBundle = msg.getData();
                    String key = messageBundle.getString("File");
                    String[] menuNames = messageBundle.getStringArray("MenuName");
                    // Relies on page 0 being the ListView whose adapter is a MenuAdapter.
                    MenuAdapter fmadapter = (MenuAdapter) ((ListView) pageViews.get(0)).getAdapter();
                    fmadapter.setMenuNames(menuNames);
                    fmadapter.notifyDataSetChanged();
                    return true;
                default:
                    // Unknown codes return false, so Handler goes on to its own handleMessage.
                    return false;
            }
        }
    });
}
