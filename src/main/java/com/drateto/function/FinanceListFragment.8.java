package com.drateto.function;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.EnumSet;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.utility.AppConfigHelper;
import com.drateto.variable.utility.DisplayUtil;
import com.drateto.variable.utility.SkinUtility;
import com.drateto.variable.utility.SqliteCacheUtil;
import com.drateto.variable.utility.StockItemHelper;
import com.drateto.variable.utility.ToastUtil;
import com.drateto.widget.CustomDialog;
import com.drateto.widget.FinanceDataLayout;
import com.drateto.widget.FinanceRowLayout;

import app.customlist.CustomListService;
import app.dialog.DialogHelper;
import app.events.SettingsStore;
import favorite.SoundManager;
import ui.fingerprint.FingerprintHelper;
import app.navigation.AddCustomDialog;
import app.navigation.FunctionRouter;
import app.net.Record;
import app.plugin.PluginRegistry;
import app.plugin.StatusQuery;
import app.prefs2.EncryptedPreferences;
import app.ui.colors.ThemeColors;

import java.util.ArrayList;
import java.util.Collections;

public class FinanceListFragment extends BaseStockFragment implements StatusQuery {
    private static final int DEFAULT_SORT_ORDER = -79979;

    private GroupMenuAdapter groupMenuAdapter;
    private String groupId;
    private String[] columnNames;
    private SoundManager soundManager;
    private FinanceListAdapter listAdapter;
    private FinanceDataLayout dataLayout;
    private LinearLayout contentLayout;
    private boolean isSliding;
    private String[] internationalNames;
    private boolean hasData;
    private String[] internationalCodes;
    private boolean isRefreshing;
    private String currentCode;
    private String currentName;
    private int groupHeight;
    private Bundle customListBundle;
    private Bundle arguments;
    private String currentGroupKey;
    private Bundle positionBundle;
    private ArrayList<STKItem> allItems;
    private String[] customKeys;
    private String[] customInternationalCodes;
    private String[] codeList;
    private int defaultTabColor;
    private String[] columnKeys2;
    private ArrayList<STKItem> displayItems;
    private View headerView;
    private ArrayList<STKItem> customItems;
    private CustomDialog backDialog;
    private int columnWidth2;
    private ExpandableListView expandableListView;
    private Bundle pendingArgs;
    private final int MSG_REFRESH_DATA;
    private int currentIndex;
    private boolean isTouchName;
    private boolean pullDownEnabled;
    private int firstVisibleGroup;
    private int firstVisibleChild;
    private int titleOffset;
    private int savedFirstPosition;
    private int savedTopOffset;
    private int scrollXPos;
    private boolean isDragging;
    private String sortField;
    private boolean isAscending;
    private boolean isLoading;
    private boolean animateUpdates;
    private boolean stockDescTagSetting;
    private int groupCount;
    private boolean crossExchangeSwitch;
    private boolean firstLoad;
    private boolean hasCustomList;
    private boolean hasShowList;
    private int columnWidth;
    private int count;
    private int totalPage;
    private int gridOffset;
    private int pageIndex;
    private boolean customFilter;
    private boolean eventFlag;
    private boolean isFutures;
    private boolean isOption;
    private boolean isUSQuote;
    private boolean isCNQuote;
    private boolean isHKQuote;
    private String internationalMarket;
    private Handler uiHandler2;
    private Handler uiHandler;
    private ExpandableListView.OnGroupClickListener groupClickListener;
    private ExpandableListView.OnChildClickListener childClickListener;

    @Override
    public boolean isOverSea() {
        return eventFlag;
    }

    @Override
    public boolean isSupportedQuote() {
        return secondaryDataSource.isSupported(a1());
    }

    @Override
    public boolean isFutures() {
        return isFutures;
    }

    @Override
    public boolean shouldShowBusy() {
        return true;
    }

    @Override
    protected void onDataReceived(Record response) {
        // An empty response triggers another group request instead of closing the progress dialog.
        if ((response.count == 0)) {
            requestGroupData();
        } else {
            functionHost.dismissProgressDialog();
        }
    }

    @Override
    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
        uiHandler2.sendEmptyMessage(21);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Request 101 outside custom mode sends the currently shown items to the
        // add-to-custom-list event; it waits with a toast if nothing has loaded yet.
        if (!configBundle.getBoolean("Custom") && requestCode == 101) {
            if (displayItems == null) {
                ToastUtil.show(activity,
                        messages.getProperty("DATA_LOADING_PLEASE_WAIT"));
                return;
            }
            Bundle b = new Bundle();
            b.putString("FunctionType", "EventManager");
            b.putString("FunctionEvent", "AddCustomList");
            Bundle c = new Bundle();
            FunctionRouter.putFuturesOptionFlags(c, selfFragment);
            c.putParcelableArrayList("ItemSet", displayItems);
            b.putBundle("Config", c);
            functionHost.doFunctionEvent(b);
        } else if (requestCode == 100) {
            listAdapter.notifyDataSetChanged();
        } else {
            // Any other result opens the add dialog, whose picked items go to the same
            // add-to-custom-list event.
            AddCustomDialog.show(activity, new AddCustomDialog.Callback() {

                @Override
                public void onResult(ArrayList<STKItem> result) {
                    Bundle b = new Bundle();
                    b.putString("FunctionType", "EventManager");
                    b.putString("FunctionEvent", "AddCustomList");
                    Bundle c = new Bundle();
                    c.putParcelableArrayList("ItemSet", result);
                    b.putBundle("Config", c);
                    functionHost.doFunctionEvent(b);
                }

                @Override
                public void onError() {
                    functionHost.showProgressDialog();
                }

                @Override
                public void onDismiss() {
                    functionHost.dismissProgressDialog();
                }
            });
        }
    }

    @Override
    public boolean isLetterMarket() {
        // True only for a single uppercase letter A to Z as the group id.
        return !TextUtils.isEmpty(groupId) && groupId.matches("[A-Z]");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment's own hash code serves as its composite key.
        compositeKey = hashCode();
        float screenWidth = DisplayUtil.getWidth(activity);
        float screenHeight = DisplayUtil.getHeight(activity);
        FinanceRowLayout.init(activity, screenWidth, screenHeight);
        FinanceDataLayout.init(activity, screenWidth, screenHeight);
        messages = AppConfigHelper.getMessageProperties(activity);
        stringProperties = AppConfigHelper.getConfigProperties(activity);
        new ItemLoaderThread().start();
        // A negative or absent tabIndex falls back to the first tab.
        if (configBundle != null && configBundle.getInt("tabIndex") >= 0)
            groupCount = configBundle.getInt("tabIndex");
        else
            groupCount = 0;
        // A fresh start builds state from config; a restore reads it back from the keys written on
        // save, so both branches must set the same fields.
        if (savedInstanceState == null) {
            pendingArgs = new Bundle();
            positionBundle = new Bundle();
            arguments = new Bundle();
            columnKeys2 = StockItemHelper.getColumnNames(activity, 0);
            if (configBundle.getBoolean("Custom", false)) {
                customItems = new ArrayList<STKItem>();
                soundManager = new SoundManager(activity);
            }
            isDragging = false;
            savedFirstPosition = 0;
            savedTopOffset = 0;
            scrollXPos = 0;
            isTouchName = false;
            pullDownEnabled = false;
            columnWidth = 0;
            count = 0;
            totalPage = 0;
            String len = null;
            try {
                // ListCount must be present and numeric, or parseInt fails during creation.
                len = stringProperties.getProperty("ListCount");
            } catch (Exception e) {
                len = (String) stringProperties.get("ListCount");
            }
            gridOffset = Integer.parseInt(len);
            pageIndex = 0;
            isUSQuote = configBundle.getBoolean("isUSQuote");
            isFutures = configBundle.getBoolean("isFutures");
            isOption = configBundle.getBoolean("isOption");
            isHKQuote = configBundle.getBoolean("isHKQuote");// 是否港股报价
            isCNQuote = configBundle.getBoolean("isCNQuote");// 是否大陆指数
        } else {
            if (configBundle.getBoolean("Custom", false)) {
                if (soundManager == null)
                    soundManager = new SoundManager(activity);
            }
            customItems = savedInstanceState.getParcelableArrayList("SoundData");
            columnKeys2 = savedInstanceState.getStringArray("ColumnName");
            pendingArgs = savedInstanceState.getBundle("PositionTW");
            positionBundle = savedInstanceState.getBundle("Position");
            arguments = savedInstanceState.getBundle("mCustomItemData");
            isDragging = savedInstanceState.getBoolean("isScrollTo");
            savedFirstPosition = savedInstanceState.getInt("scrollYPos");
            savedTopOffset = savedInstanceState.getInt("scrollYTop");
            scrollXPos = savedInstanceState.getInt("scrollXPos");
            isTouchName = savedInstanceState.getBoolean("isTouchName");
            pullDownEnabled = savedInstanceState.getBoolean("enablePullDown");
            columnWidth = savedInstanceState.getInt("total");
            count = savedInstanceState.getInt("count");
            gridOffset = savedInstanceState.getInt("len");
            pageIndex = savedInstanceState.getInt("startIndex");
            totalPage = savedInstanceState.getInt("totalPage");
            isUSQuote = savedInstanceState.getBoolean("isUSQuote");
            isFutures = savedInstanceState.getBoolean("isFutures");
            isOption = savedInstanceState.getBoolean("isOption");
            isCNQuote = savedInstanceState.getBoolean("isCNQuote");// 是否大陆指数
            isHKQuote = savedInstanceState.getBoolean("isHKQuote");
        }
        isSliding = false;
        hasData = false;
        isRefreshing = false;
        // Row sizes are fixed fractions of screen height, for example 1920 px gives 128 and 80.
        firstVisibleGroup = (int) (DisplayUtil.getHeight(activity) / 15.0f);
        firstVisibleChild = (int) (DisplayUtil.getHeight(activity) / 24.0f);
        customFilter = false;
        // The SMALL_NC column switches on the custom filter.
        for (String key : columnKeys2) {
            if (key.equals("SMALL_NC")) {
                customFilter = true;
            }
        }
        // Columns past the first three count as the title offset, never below zero.
        titleOffset = columnKeys2.length - 3;
        if (titleOffset < 0) {
            titleOffset = 0;
        }
        // 48 dp divided by three, for example 144 px gives 48.
        groupHeight = (int) DisplayUtil.dpToPx(activity, 48) / 3;
        EncryptedPreferences preferences = new EncryptedPreferences(activity);
        preferences.load();
        stockDescTagSetting = preferences.getBoolean("StockDescriptionTagSetting", false);
        defaultTabColor = SkinUtility.getColor(ThemeColors.TAB_COLOR);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        shouldRegister = true;
        super.onCreateView(inflater, container, savedInstanceState);
        hasCustomList = false;
        hasShowList = false;
        // Column names are reloaded on every view creation, so a restored ColumnName value is
        // replaced here.
        String[] columnKeys = StockItemHelper.getColumnNames(activity, 0);
        columnKeys2 = columnKeys;
        customFilter = false;
        for (String key : columnKeys) {
            if (key.equals("SMALL_NC")) {
                customFilter = true;
            }
        }
        titleOffset = columnKeys2.length - 3;
        if (titleOffset < 0) {
            titleOffset = 0;
        }
        functionHost.refreshActionBar();
        functionHost.setBottomMenuEnabled(true);
        //国际站
        if (configBundle.getBoolean("Internation", false)) {
            // 国际站大盘分类代码表
            internationalCodes = stringProperties.getProperty("INTERNATIONAL_Code").split(",");
            // 国际站大盘分类
            internationalNames = stringProperties.getProperty("INTERNATIONAL_Name").split(",");
            // groupCount indexes both international tables, so it must be below the length of
            // each.
            configBundle.putString("MarketType", internationalCodes[groupCount]);
            configBundle.putString("FunctionName", internationalNames[groupCount]);
            // Market codes 0502, 0504 and 0501 each select their own pair of cached code and name
            // lists below.
            if (internationalCodes[groupCount].equals("0502")) {
                hasCustomList = true;
                internationalMarket = "0502";
            } else {
                hasCustomList = false;
            }
            if (internationalCodes[groupCount].equals("0504")) {
                hasShowList = true;
                internationalMarket = "0504";
            } else {
                hasShowList = false;
            }
            if (internationalCodes[groupCount].equals("0501")) {
                firstLoad = true;
                internationalMarket = "0501";
            }
        }
        // A quarter of screen width; the pull header spans four of these and its progress bar is a
        // quarter of one.
        columnWidth2 = (int) (DisplayUtil.getWidth(activity) / 4);
        View rootView = inflater.inflate(LayoutRes.fragment_finance_list_manager_v3, container, false);
        headerView = rootView;
        View mainLayout = headerView.findViewById(ViewIds.finance_list_manager_main_layout);
        mainLayout.getLayoutParams().width = (int) DisplayUtil.getWidth(activity);
        headerView.setBackgroundColor(SkinUtility.getColor(ThemeColors.BACKGROUND_COLOR));
        //pulltoRefresh上拉下拉刷新的布局
		LinearLayout headerLayout = (LinearLayout) headerView.findViewById(ViewIds.finance_list_manager_header);
		contentLayout = headerLayout;
		headerLayout.getLayoutParams().height = (int) (DisplayUtil.getHeight(activity) / 8.0f);
        headerLayout.getLayoutParams().width = columnWidth2 * 4;
        ProgressBar progressBar = (ProgressBar) headerLayout.findViewById(ViewIds.finance_list_maamger_header_progressbar);
        LinearLayout.LayoutParams progressbarParams = (LinearLayout.LayoutParams) progressBar.getLayoutParams();
        progressbarParams.width = columnWidth2 / 4;
        progressbarParams.height = columnWidth2 / 4;
        progressBar.setLayoutParams(progressbarParams);
        TextView textView = (TextView) headerLayout.findViewById(ViewIds.finance_list_maamger_header_text);
        DisplayUtil.setAutoText(textView, messages.getProperty("PULL_REFRESH_HEADER_PULL_TO_UPDATE", "下拉可刷新"),
                columnWidth2 * 2, DisplayUtil.dpToPx(activity, 14));
        if (configBundle.getBoolean("Custom", false)) {
            SettingsStore.extras.putBoolean("IS_CUSTOM", true);
            loadGroupItems();
            CustomListService list = secondaryDataSource;
            customListBundle = list.getGroupItems(this.activity, EnumSet.CustomListType.ALL);
            ArrayList customGroupNames = list.getGroupNames(this.activity, EnumSet.CustomListType.ALL);
            columnNames = (String[]) customGroupNames.toArray(new String[customGroupNames.size()]);
            //clear sound
            SoundManager sm = soundManager;
            if (sm != null) {
                sm.clearSounds();
            }
        } else {
            functionHost.showProgressDialog();
            if (hasCustomList) {
                currentCode = SqliteCacheUtil.getString(activity, "CUSTOMERINTERNATIONLIST");
                currentName = SqliteCacheUtil.getString(activity, "SHOWINTERNATIONLIST");
                if (currentCode != null) {
                    customInternationalCodes = currentCode.split(",");
                }
                if (currentName != null) {
                    codeList = currentName.split(",");
                }
            }
            else if (firstLoad) {
                currentCode = SqliteCacheUtil.getString(activity, "CUSTOMERINTERNATIONLIST0501");
                currentName = SqliteCacheUtil.getString(activity, "SHOWINTERNATIONLIST0501");
                if (currentCode != null) {
                    customInternationalCodes = currentCode.split(",");
                }
                if (currentName != null) {
                    codeList = currentName.split(",");
                }
            }
            else if (hasShowList) {
                currentCode = SqliteCacheUtil.getString(activity, "CUSTOMERINTERNATIONLIST0504");
                currentName = SqliteCacheUtil.getString(activity, "SHOWINTERNATIONLIST0504");
                if (currentCode != null) {
                    customInternationalCodes = currentCode.split(",");
                }
                if (currentName != null) {
                    codeList = currentName.split(",");
                }
            }

            // The shown list is kept as one object and emptied, not replaced, so existing
            // references stay valid.
            if (displayItems == null) {
                displayItems = new ArrayList<STKItem>();
            }
            if (displayItems.size() > 0) {
                displayItems.clear();
            }
            if (configBundle.containsKey("MarketType")) {
                try {
                    currentGroupKey = configBundle.getString("MarketType");
                } catch (Exception e) {
                    currentGroupKey = (String) configBundle.get("MarketType");
                }
            }
            if (configBundle.containsKey("isOverSea")) {
                eventFlag = configBundle.getBoolean("isOverSea");
            }
            String switchSetting = null;
            try {
                // A missing setting leaves cross-exchange switching off.
                switchSetting = (String) stringProperties.get("CROSS_EXCHANGE_DEFAULT_SWITCH");
            } catch (Exception e) {
                switchSetting = stringProperties.getProperty("CROSS_EXCHANGE_DEFAULT_SWITCH", "false");
            }
            if (switchSetting == null) {
                crossExchangeSwitch = false;
            } else {
                crossExchangeSwitch = Boolean.parseBoolean(switchSetting);
            }
            functionHost.showProgressDialog();
        }
        // Any value other than a case-insensitive "true" disables update animation.
        String d = SqliteCacheUtil.getString(activity, "FlashingItemNameSetting");
        try {
            animateUpdates = Boolean.parseBoolean(d);
        } catch (Exception e) {
            animateUpdates = false;
        }

        setupTabs();
        setupActionBar(inflater, container);
        setupLeftButton();
        setupListViews();
        buildTitleRow();
        // The group menu and its dialog are built once and reused on later view creations.
        if (this.configBundle.getBoolean("Custom",false)) {
            if (expandableListView == null) {
                expandableListView = new ExpandableListView(activity);
                groupMenuAdapter = new GroupMenuAdapter();
                expandableListView.setGroupIndicator(null);
                expandableListView.setOnGroupClickListener(groupClickListener);
                expandableListView.setCacheColorHint(0);
                expandableListView.setOnGroupExpandListener(null);
                expandableListView.setOnChildClickListener(childClickListener);
                expandableListView.setChildDivider(new ColorDrawable(Color.LTGRAY));
                expandableListView.setAdapter(groupMenuAdapter);
                expandableListView.setBackgroundColor(Color.WHITE);
                if (backDialog == null) {
                    backDialog = (CustomDialog) DialogHelper.create(activity)
                            .setView(expandableListView)
                            .setButton(messages.getProperty("BACK", ""), null)
                            .build();
                }
            }
        }
        if (CommonInfo.productCode.equalsIgnoreCase("MTK") && this.configBundle.getBoolean("Custom") && CommonInfo.fingerprintEnabled) {
            FingerprintHelper.getInstance().check(activity);
        }

        FinanceRowLayout titleLayout = (FinanceRowLayout) headerView.findViewById(ViewIds.finance_list_manager_main_title);
        // The title starts scrolled three quarters of the screen width unless the name column was
        // touched.
        int titleScrollX = isTouchName ? 0 : (int) (DisplayUtil.getWidth(activity) * 3.0F / 4.0F);
        titleLayout.scrollTo(titleScrollX, 0);
        // Outside dragging the saved offset is added to the current scroll; while dragging it is
        // set outright.
        if (!isDragging) {
            dataLayout.scrollBy(scrollXPos, 0);
        } else {
            dataLayout.scrollTo(scrollXPos, 0);
        }
        uiHandler2.sendEmptyMessage(14);
        updateSortArrow(null);
        return headerView;
    }

	/**
	 * Rebuilds allItems from the current source list and sorts it by key, reusing the same list
	 * object when it already exists.
	 */
	public void sortItems(final String key, final boolean ascending) {
		if (allItems == null) {
			allItems = new ArrayList<>();
		} else {
			allItems.clear();
		}
		Bundle b = configBundle;
		if (b.getBoolean("Custom", false)) {
			// Custom items are read from arguments using customKeys by position, so customKeys
			// must hold at least as many entries as arguments has keys.
			for (int n = 0; n < arguments.size(); n++) {
				allItems.add(arguments.getParcelable(customKeys[n]));
			}
		} else {
			for (int n = 0; n < displayItems.size(); n++) {
				allItems.add(displayItems.get(n));
			}
		}
		// The comparator decides the order of allItems using the given column key; an unknown key
		// makes every pair compare unequal with the same constant, so no ordering contract holds
		// for it.
		Collections.sort(allItems, (arg0, arg1) -> {
			if (key.equals("DEAL")) {
				return compareNumeric(arg0.deal, arg1.deal, ascending);
			}
			// 涨跌
			else if (key.equals("UPDN_PRICE")) {
				String chg = "--";
				String chg2 = "--";
				// A change value other than "--" takes its sign from upDnFlag: "*" or "+" keep it,
				// "/" or "-" prefix a minus, and any other flag leaves "--" so it compares as
				// missing.
				if (arg0.upDnPrice != null && !arg0.upDnPrice.equals("--")) {
					if (arg0.upDnFlag.equals("*") || arg0.upDnFlag.equals("+")) {
						chg = arg0.upDnPrice;
					} else if (arg0.upDnFlag.equals("/") || arg0.upDnFlag.equals("-")) {
						chg = "-" + arg0.upDnPrice;
					}
				} else if (arg0.upDnPrice != null) {
					chg = arg0.upDnPrice;
				}
				if (arg1.upDnPrice != null && !arg1.upDnPrice.equals("--")) {
					if (arg1.upDnFlag.equals("*") || arg1.upDnFlag.equals("+")) {
						chg2 = arg1.upDnPrice;
					} else if (arg1.upDnFlag.equals("/") || arg1.upDnFlag.equals("-")) {
						chg2 = "-" + arg1.upDnPrice;
					}
				} else if (arg1.upDnPrice != null) {
					chg2 = arg1.upDnPrice;
				}
				return compareNumeric(chg, chg2, ascending);
			}
			// 幅度
			else if (key.equals("RANGE")) {
				String range0 = "";
				String range1 = "";
				// The percent sign and anything after it is cut before comparing, so "3.25%"
				// compares as 3.25 and with a falling flag as -3.25.
				if (arg0.range.indexOf("%") > -1) {
					range0 = arg0.range.substring(0, arg0.range.indexOf("%"));
				} else {
					range0 = arg0.range;
				}
				if (range0 != null && !range0.equals("--")) {
					if (arg0.upDnFlag.equals("*") || arg0.upDnFlag.equals("+")) {
						// a rising range keeps its sign
					} else if (arg0.upDnFlag.equals("/") || arg0.upDnFlag.equals("-")) {
						range0 = "-" + range0;
					}
				} else if (range0 != null) {
					range0 = "--";
				} else {
					range0 = "--";
				}
				if (arg1.range.indexOf("%") > -1) {
					range1 = arg1.range.substring(0, arg1.range.indexOf("%"));
				} else {
					range1 = arg1.range;
				}
				if (range1 != null && !range1.equals("--")) {
					if (arg1.upDnFlag.equals("*") || arg1.upDnFlag.equals("+")) {
						// a rising range keeps its sign
					} else if (arg1.upDnFlag.equals("/") || arg1.upDnFlag.equals("-")) {
						range1 = "-" + range1;
					}
				} else if (range1 != null) {
					range1 = "--";
				} else {
					range1 = "--";
				}
				return compareNumeric(range0, range1, ascending);
			} else if (key.equals("BUY")) {
				return compareNumeric(arg0.buy, arg1.buy, ascending);
			} else if (key.equals("SELL")) {
				return compareNumeric(arg0.sell, arg1.sell, ascending);
			} else if (key.equals("STARTDAY")) {
				// 0: neither item is in market 06, 1: only the first, 2: only the second, 3: both
				int calValue = 0;
				if (arg0.marketType.equals("06")) {
					calValue = 1;
				}
				if (arg1.marketType.equals("06")) {
					calValue = 2;
				}
				if (arg0.marketType.equals("06") && arg1.marketType.equals("06"))
					calValue = 3;
				return compareNumericScaled(arg0.startDay, arg1.startDay, ascending, calValue);
			} else if (key.equals("VOLUME")) {
				String vol0 = null;
				String vol1 = null;
				// Type ZZ items are ranked by their buy field, so they can mix with ordinary
				// volumes in one sort.
				if (arg0.type != null && arg0.type.equals("ZZ")) {
					// type ZZ compares its buy value in place of the volume
					vol0 = arg0.buy;
				} else {
					vol0 = arg0.volume;
				}
				if (arg1.type != null && arg1.type.equals("ZZ")) {
					vol1 = arg1.buy;
				} else {
					vol1 = arg1.volume;
				}
				int calValue = 0;
				if (arg0.marketType.equals("06")) {
					calValue = 1;
				}
				if (arg1.marketType.equals("06")) {
					calValue = 2;
				}
				if (arg0.marketType.equals("06") && arg1.marketType.equals("06"))
					calValue = 3;
				return compareNumericScaled(vol0, vol1, ascending, calValue);
			} else if (key.equals("CB_VOLUME")) {
				int calValue = 0;
				if (arg0.marketType.equals("06")) {
					calValue = 1;
				}
				if (arg1.marketType.equals("06")) {
					calValue = 2;
				}
				if (arg0.marketType.equals("06") && arg1.marketType.equals("06"))
					calValue = 3;
				return compareNumericScaled(arg0.cBVolume, arg1.cBVolume, ascending, calValue);
			} else if (key.equals("CS_VOLUME")) {
				int calValue = 0;
				if (arg0.marketType.equals("06")) {
					calValue = 1;
				}
				if (arg1.marketType.equals("06")) {
					calValue = 2;
				}
				if (arg0.marketType.equals("06") && arg1.marketType.equals("06"))
					calValue = 3;
				return compareNumericScaled(arg0.cSVolume, arg1.cSVolume, ascending, calValue);
			} else if (key.equals("HI")) {
				return compareNumeric(arg0.hi, arg1.hi, ascending);
			} else if (key.equals("LOW")) {
				return compareNumeric(arg0.low, arg1.low, ascending);
			} else if (key.equals("OPEN")) {
				return compareNumeric(arg0.open, arg1.open, ascending);
			} else if (key.equals("FLAP")) {
				String flap0 = "";
				String flap1 = "";
				if (arg0.flap.indexOf("%") > -1) {
					flap0 = arg0.flap.substring(0, arg0.flap.indexOf("%"));
				} else {
					flap0 = arg0.flap;
				}
				if (arg1.flap.indexOf("%") > -1) {
					flap1 = arg1.flap.substring(0, arg1.flap.indexOf("%"));
				} else {
					flap1 = arg1.flap;
				}
				return compareNumeric(flap0, flap1, ascending);
			} else if (key.equals("YCLOSE")) {
				return compareNumeric(arg0.yClose, arg1.yClose, ascending);
			} else if (key.equals("DATE")) {
				// Dates compare as plain strings, so the order is only chronological when all
				// dates share one fixed-width format.
				if (ascending)
					return arg0.date.compareTo(arg1.date);
				else
					return arg1.date.compareTo(arg0.date);
			}
			// Any key not matched above returns this fixed negative value for every pair,
			// including an item compared with itself.
			return DEFAULT_SORT_ORDER;});
		// Only the non-custom list is written back; the custom list's sorted copy stays in
		// allItems.
		if (!b.getBoolean("Custom", false)) {
			displayItems.clear();
			for (int n = 0; n < allItems.size(); n++) {
				displayItems.add(allItems.get(n));
			}
		}
	}

    @Override
    protected void setupOverlayViews() {
        overlayImage.setImageResource(DrawableRes.tendy_info);
        overlayImage.setAlpha(120);
        overlayImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String list = joinOrderedCodes();
                PluginRegistry.instance.open(activity, 0, list);
            }
        });
        // The overlay sits at the top right, 960 px down.
        overlayParams.gravity = Gravity.TOP | Gravity.RIGHT;
        overlayParams.y = 960;
    }
}
