/*
 * Builds the long-press menu popup for a stock item: it picks parallel title and action-code lists
 * from comma-separated config properties, then inflates a header with the item's title, an add
 * button and a close button above a list. The constructor runs loadMenuItems before initViews,
 * because initViews reads the labels that loadMenuItems loads and the adapter reads the menu
 * arrays it fills. Subclasses supply only the drawables and text color through the abstract
 * getters. Which menu is chosen depends on the Custom, isDelay, isSmart and isOtherGroup args, the
 * item's error and market, alert support, and the isCustom flag.
 */
package app.customlist2;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.drateto.function.DrawableRes;
import com.drateto.function.LayoutRes;
import com.drateto.function.ViewIds;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.IFunction;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.utility.AppConfigHelper;
import com.drateto.variable.utility.DisplayUtil;
import com.drateto.variable.utility.SqliteCacheUtil;
import com.drateto.variable.utility.SkinUtility;
import com.drateto.widget.DratetoButton;
import com.drateto.widget.DratetoTextView;

import app.navigation.FlagStore;
import app.navigation.StockAppUtils;
import app.ui.colors.ThemeColors;

import java.util.ArrayList;
import java.util.Properties;

/**
 * 功能說明：Long click item to show
 */
public abstract class BaseCommonMenuView extends View {

    private final String tagName = "BaseCommonMenuView";
    private final boolean flagUnused = false;

    protected Activity activity;
    protected Bundle args;
    /**
     * Set only by the five-argument constructor. When it is true, loadMenuItems skips the
     * custom-list menus even if args marks the item Custom.
     */
    private boolean isCustom = false;

    protected STKItem item;
    private IFunction function;

    protected Properties settings;
    protected Properties labels;

    protected View rootView;

    /**
     * These are parallel arrays: menuTitles[i] is the label shown for action code menuCodes[i].
     * Both are filled by loadMenuItems and read by the adapter, which counts rows by menuCodes.
     */
    protected String[] menuTitles;
    protected String[] menuCodes;
    /**
     * True only when the custom, non-error branch of loadMenuItems finds the flag enabled for this
     * item. It switches the horn icon of the VOCAL_SETTING row to on.
     */
    private boolean vocalOn;

    protected DratetoTextView titleView;
    protected DratetoButton addButton;
    protected DratetoButton closeButton;
    protected ListView listView;

    private MenuAdapter adapter;

    /**
     * The root, add, close and list background getters are called from initViews during the
     * superclass constructor, before the subclass's own field initializers run. They must
     * therefore return values that do not depend on subclass fields.
     */
    protected abstract int getAddBackground();

    protected abstract int getCloseBackground();

    protected abstract int getListBackground();

    protected abstract int getRootBackground();

    protected abstract int getItemBackground();

    protected abstract int getItemTextColor();

    /**
     * Overridable so a subclass can supply a different layout. initViews still expects it to
     * contain head_text, head_add_custom, head_close_button and listview, with those widget types.
     */
    protected View createRootView(Activity activity) {
        return activity.getLayoutInflater().inflate(LayoutRes.popupwindow_common_menu_view, null);
    }

    /**
     * Chooses the menu through a decision tree. The custom path (Custom true and isCustom false)
     * splits on item.error, then on isSmart, alert support and isDelay. The general path splits on
     * alert support and isDelay. Each branch reads a pair of config properties, titles and codes,
     * so the two lists for a branch must have the same entries in the same order.
     */
    protected void loadMenuItems() {
        settings = AppConfigHelper.getConfig(activity);
        labels = AppConfigHelper.getMessages(activity);

        // Reset here so that only the custom, non-error branch can turn it on.
        vocalOn = false;
        // Alert menus need both alert support for this item and CommonInfo.timeout differing from
        // 100003. If either fails, the NO_ALERM variants are selected.
        boolean isStock = StockAppUtils.isAlertSupported(activity, item);
        boolean isDelay = args.getBoolean("isDelay");

        if (args.getBoolean("Custom") && !isCustom) {
            if (item.error != null) {
                if (isDelay) {
                    menuTitles = settings.getProperty("FINANCE_LIST_MANAGER_LONG_CLICK_CUSTOM_ERROR_DELAY", "").split(",");
                    menuCodes = settings.getProperty("FINANCE_LIST_MANAGER_LONG_CLICK_CUSTOM_ERROR_CODE_DELAY", "").split(",");
                } else {
                    menuTitles = settings.getProperty("FINANCE_LIST_MANAGER_LONG_CLICK_CUSTOM_ERROR", "").split(",");
                    menuCodes = settings.getProperty("FINANCE_LIST_MANAGER_LONG_CLICK_CUSTOM_ERROR_CODE", "").split(",");
                }
            } else {
                // The flag lookup is keyed by a group id cached under GID_<appVersion>_<token>, so
                // it depends on the current values held in CommonInfo.
                String gid = SqliteCacheUtil.loadString(activity,
                        "GID_" + CommonInfo.appVersion + "_" + CommonInfo.token);
                vocalOn = FlagStore.isEnabled(activity, gid, item.code);
                // Smart lists have no delay variants, so isDelay is ignored on this path.
                if (args.getBoolean("isSmart")) {
                    if (isStock && CommonInfo.timeout != 100003) {
                        menuTitles = settings.getProperty("SMART_FINANCE_LIST_MANAGER_LONG_CLICK_CUSTOM_MENU", "").split(",");
                        menuCodes = settings.getProperty("SMART_FINANCE_LIST_MANAGER_LONG_CLICK_CUSTOM_MENU_CODE", "").split(",");
                    } else {
                        menuTitles = settings.getProperty("SMART_FINANCE_LIST_MANAGER_LONG_CLICK_CUSTOM_MENU_NO_ALERM", "").split(",");
                        menuCodes = settings.getProperty("SMART_FINANCE_LIST_MANAGER_LONG_CLICK_CUSTOM_MENU_NO_ALERM_CODE", "").split(",");
                    }
                } else {
                    if (isStock && CommonInfo.timeout != 100003) {
                        if (isDelay) {
                            menuTitles = settings.getProperty("FINANCE_LIST_MANAGER_LONG_CLICK_CUSTOM_MENU_DELAY", "").split(",");
                            menuCodes = settings.getProperty("FINANCE_LIST_MANAGER_LONG_CLICK_CUSTOM_MENU_CODE_DELAY", "").split(",");
                        } else {
                            menuTitles = settings.getProperty("FINANCE_LIST_MANAGER_LONG_CLICK_CUSTOM_MENU", "").split(",");
                            menuCodes = settings.getProperty("FINANCE_LIST_MANAGER_LONG_CLICK_CUSTOM_MENU_CODE", "").split(",");
                        }
                    } else {
                        if (isDelay) {
                            menuTitles = settings.getProperty("FINANCE_LIST_MANAGER_LONG_CLICK_CUSTOM_MENU_NO_ALERM_DELAY", "").split(",");
                            menuCodes = settings.getProperty("FINANCE_LIST_MANAGER_LONG_CLICK_CUSTOM_MENU_NO_ALERM_CODE_DELAY", "").split(",");
                        } else {
                            menuTitles = settings.getProperty("FINANCE_LIST_MANAGER_LONG_CLICK_CUSTOM_MENU_NO_ALERM", "").split(",");
                            menuCodes = settings.getProperty("FINANCE_LIST_MANAGER_LONG_CLICK_CUSTOM_MENU_NO_ALERM_CODE", "").split(",");
                        }
                    }
                }
            }
        } else {
            if (isStock && CommonInfo.timeout != 100003) {
                if (isDelay) {
                    menuTitles = settings.getProperty("FINANCE_LIST_MANAGER_LONG_CLICK_MENU_DELAY", "").split(",");
                    menuCodes = settings.getProperty("FINANCE_LIST_MANAGER_LONG_CLICK_MENU_CODE_DELAY", "").split(",");
                } else {
                    menuTitles = settings.getProperty("FINANCE_LIST_MANAGER_LONG_CLICK_MENU", "").split(",");
                    menuCodes = settings.getProperty("FINANCE_LIST_MANAGER_LONG_CLICK_MENU_CODE", "").split(",");
                }
            } else {
                if (isDelay) {
                    menuTitles = settings.getProperty("FINANCE_LIST_MANAGER_LONG_CLICK_MENU_NO_ALERM_DELAY", "").split(",");
                    menuCodes = settings.getProperty("FINANCE_LIST_MANAGER_LONG_CLICK_MENU_NO_ALERM_CODE_DELAY", "").split(",");
                } else {
                    menuTitles = settings.getProperty("FINANCE_LIST_MANAGER_LONG_CLICK_MENU_NO_ALERM", "").split(",");
                    menuCodes = settings.getProperty("FINANCE_LIST_MANAGER_LONG_CLICK_MENU_NO_ALERM_CODE", "").split(",");
                }
            }
        }

        // Other group: use the general long-click menu
        if (args.containsKey("isOtherGroup") && args.getBoolean("isOtherGroup")) {
            // This runs after the whole tree, so isOtherGroup replaces every earlier choice,
            // including the error and delay menus.
            menuTitles = settings.getProperty("FINANCE_LIST_MANAGER_LONG_CLICK_MENU", "").split(",");
            menuCodes = settings.getProperty("FINANCE_LIST_MANAGER_LONG_CLICK_MENU_CODE", "").split(",");
        }

        // HK and US items have no vocal setting
        if (STKItem.isHkItem(item) || STKItem.isUSItem(item)) {
            // Rebuilds both arrays in step, dropping each VOCAL_SETTING code together with its
            // title. For codes A,VOCAL_SETTING,B and titles x,y,z, the result is codes A,B and
            // titles x,z. menuTitles must be at least as long as menuCodes, or the indexing fails.
            ArrayList<String> titleList = new ArrayList<String>();
            ArrayList<String> codeList = new ArrayList<String>();
            for (int i = 0; i < menuCodes.length; ++i) {
                if (!menuCodes[i].equals("VOCAL_SETTING")) {
                    codeList.add(menuCodes[i]);
                    titleList.add(menuTitles[i]);
                }
            }

            menuCodes = codeList.toArray(new String[codeList.size()]);
            menuTitles = titleList.toArray(new String[titleList.size()]);
        }
    }

    /**
     * Must run after loadMenuItems, which loads the labels used for the button text and the arrays
     * the adapter reads.
     */
    protected void initViews() {
        // header
        rootView = createRootView(activity);
        rootView.setBackgroundResource(getRootBackground());

        titleView = (DratetoTextView) rootView.findViewById(ViewIds.head_text);
        // Items with marketType 11, 12 or 13, or with a code ending in .US, are titled by code,
        // and all others by name. For example, code ABC.US shows ABC.US even without a marketType.
        if (item != null && item.marketType != null && (item.marketType.equals("11") || item.marketType.equals("12") || item.marketType.equals("13"))) {
            titleView.setText(item.code);
        } else if (item.code.endsWith(".US")) {
            titleView.setText(item.code);
        } else {
            titleView.setText(item.name);
        }

        titleView.getLayoutParams().height = (int) DisplayUtil.getScaledSize(activity, 48);
        titleView.setTextSize(DisplayUtil.getScaledSize(activity, 18));
        titleView.setTextColor(SkinUtility.getSkinColor(ThemeColors.PRIMARY_TEXT));
        titleView.setGravity(Gravity.CENTER);
        titleView.invalidate();

        addButton = (DratetoButton) rootView.findViewById(ViewIds.head_add_custom);
        addButton.setContentDescription("加入自選popupwindow");
        addButton.setBackgroundResource(getAddBackground());
        // Both header buttons fit their label into a quarter of the screen width at a 14-unit text
        // size.
        DisplayUtil.fitText(addButton, labels.getProperty("ADD_CUSTOM_LIST_TITLE"),
                (int) (DisplayUtil.getScreenWidth(activity) / 4.0F),
                DisplayUtil.getScaledSize(activity, 14));

        closeButton = (DratetoButton) rootView.findViewById(ViewIds.head_close_button);
        closeButton.setContentDescription("關閉");
        closeButton.setBackgroundResource(getCloseBackground());
        DisplayUtil.fitText(closeButton, labels.getProperty("CLOSE"),
                (int) (DisplayUtil.getScreenWidth(activity) / 4.0F),
                DisplayUtil.getScaledSize(activity, 14));

        // list
        listView = (ListView) rootView.findViewById(ViewIds.listview);
        // The adapter reads menuTitles and menuCodes each time a row is drawn rather than keeping
        // its own copy.
        adapter = new MenuAdapter();

        listView.setBackgroundResource(getListBackground());
        listView.setDividerHeight(1);
        listView.setDrawingCacheBackgroundColor(0);
        listView.setAdapter(adapter);
    }

    /**
     * Loads the menu data and builds the views inside the constructor, so rootView is ready when
     * construction returns.
     */
    public BaseCommonMenuView(Activity activity, STKItem item, IFunction function, Bundle args) {
        super(activity);

        this.activity = activity;
        this.item = item;
        this.function = function;
        this.args = args;

        loadMenuItems();
        initViews();
    }

    public BaseCommonMenuView(Activity activity, STKItem item, IFunction function, Bundle args, boolean isCustom) {
        super(activity);

        this.activity = activity;
        this.item = item;
        this.function = function;
        this.args = args;
        // Assigned before loadMenuItems, which reads it.
        this.isCustom = isCustom;

        loadMenuItems();
        initViews();
    }

    /**
     * Caches a row's text view and horn icon in the row's tag, so recycled rows skip findViewById.
     */
    class ViewHolder {
        private TextView textView;
        private ImageView vocalIcon;
    }

    // List adapter
    private class MenuAdapter extends BaseAdapter {
        private ViewHolder holder;

        @Override
        public int getCount() {
            // The row count follows menuCodes and is zero before the arrays are set.
            return menuCodes != null ? menuCodes.length : 0;
        }

        @Override
        public Object getItem(int position) {
            return menuTitles[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A fresh row is inflated, sized to 48 scaled units and given a new holder. A recycled
            // convertView reuses the holder stored in its tag.
            if (convertView == null) {
                convertView = activity.getLayoutInflater().inflate(LayoutRes.item_common_menu, parent, false);
                convertView.getLayoutParams().height = (int) DisplayUtil.getScaledSize(activity, 48);
                convertView.setBackgroundResource(getItemBackground());

                holder = new ViewHolder();
                holder.textView = (TextView) convertView.findViewById(ViewIds.text);
                holder.vocalIcon = (ImageView) convertView.findViewById(ViewIds.vocal);
                holder.vocalIcon.setBackgroundResource(DrawableRes.horn_off);
                holder.vocalIcon.getLayoutParams().width = (int) DisplayUtil.getScaledSize(activity, 20);
                holder.vocalIcon.getLayoutParams().height = (int) DisplayUtil.getScaledSize(activity, 20);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Every row is reset before it is filled, because a recycled row may carry the icon
            // state of the VOCAL_SETTING row.
            holder.textView.setText("");
            holder.vocalIcon.setBackgroundResource(DrawableRes.horn_off);
            holder.vocalIcon.setVisibility(View.GONE);
            // Only the VOCAL_SETTING row shows the horn, set to on or off according to vocalOn.
            if (menuCodes[position].equals("VOCAL_SETTING")) {
                holder.vocalIcon.setVisibility(View.VISIBLE);
                if (vocalOn) {
                    holder.vocalIcon.setBackgroundResource(DrawableRes.horn_on);
                } else {
                    holder.vocalIcon.setBackgroundResource(DrawableRes.horn_off);
                }
            }

            // The label is fitted to the screen width minus 10 scaled units, at a 20-unit size, in
            // the subclass's item text color.
            DisplayUtil.fitTextWithColor(holder.textView, menuTitles[position],
                    (int) (DisplayUtil.getScreenWidth(activity) - DisplayUtil.getScaledSize(activity, 10)),
                    DisplayUtil.getScaledSize(activity, 20),
                    getItemTextColor());

            convertView.setContentDescription(menuTitles[position]);
            return convertView;
        }
    }
}
