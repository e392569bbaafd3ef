/*
 * Builds an order popup's content from a layout: a header with the item's name and sell and buy
 * buttons, a list whose rows come from two comma-separated config values, and a cancel button. The
 * constructor loads the config and message properties first and only then inflates and styles the
 * layout, because the header, buttons and list all read from those properties. Each color and
 * background comes from an abstract getter, so a subclass picks the look while this class fixes
 * the structure. No click handlers are attached here; the buttons, list and inflated root are
 * protected so subclasses can wire them up.
 */
package app.customlist2;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.drateto.function.LayoutRes;
import com.drateto.function.ViewIds;
import com.drateto.variable.object.IFunction;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.utility.AppConfigHelper;
import com.drateto.variable.utility.DisplayUtil;
import com.drateto.variable.utility.SkinUtility;
import com.drateto.widget.DratetoButton;
import com.drateto.widget.DratetoTextView;
import app.ui.colors.ThemeColors;

import java.util.Properties;

public abstract class BaseCommissionOrderPopup extends View {
    private final String logTag = "BaseCommonCommissionOrder";
    private final boolean flagUnused = false;
    /**
     * Context
     */
    private Activity activity;

    /**
     * 商品資料
     */
    private STKItem stock;

    /**
     * 子畫面類別介面
     */
    private IFunction function;

    private Bundle args;

    /**
     * 選單名稱
     */
    private String[] prefectureNames;

    /**
     * 選單代碼
     */
    private String[] prefectureCodes;

    protected DratetoTextView headText;
    protected DratetoButton sellOutButton;
    protected DratetoButton buyInButton;

    private MenuAdapter menuAdapter;
    protected ListView menuList;

    protected DratetoButton closeButton;

    protected View contentView;

    /**
     * 應用程式設定檔
     */
    protected Properties appProperties;

    /**
     * 多國語系設定檔
     */
    protected Properties textProperties;

    /**
     * Both setup steps run inside this constructor, so the abstract getters called by buildLayout
     * run before any subclass field initializer or constructor body; subclass implementations
     * should return fixed values rather than read their own fields.
     */
    public BaseCommissionOrderPopup(Activity activity, STKItem stock, IFunction function, Bundle args) {
        super(activity);
        this.activity = activity;
        this.stock = stock;
        this.function = function;
        this.args = args;

        loadProperties();
        buildLayout();
    }

    /**
     * The menu names and menu codes are read as parallel arrays: entry i of one labels the row
     * whose code is entry i of the other, so names "X,Y" with codes "1,2" give two rows.
     */
    private void loadProperties() {
        // 載入應用程式設定檔
        appProperties = AppConfigHelper.getConfig(activity);
        // 載入多國語系設定檔
        textProperties = AppConfigHelper.getMessages(activity);

        prefectureNames = appProperties.getProperty("SUBSCRIPTION_PREFECTURE_MENU_NAME", "").split(",");
        prefectureCodes = appProperties.getProperty("SUBSCRIPTION_PREFECTURE_MENU_CODE", "").split(",");
    }

    private void buildLayout() {
        LayoutInflater inflater = activity.getLayoutInflater();
        // Inflated with a null parent, so the root's layout params are not resolved against any
        // container; whoever shows contentView has to supply them.
        contentView = inflater.inflate(LayoutRes.popupwindow_common_commission_order_view, null);

        contentView.findViewById(ViewIds.background_color_layout).setBackgroundColor(getBackgroundColor());

        // 欄位標題
        headText = (DratetoTextView) contentView.findViewById(ViewIds.head_text);
        // The title is the localized prefix followed directly by the stock name, with no separator
        // added here.
        headText.setText(textProperties.getProperty("SUBSCRIPTION_PREFECTURE_COMISSIOTN_ORDER") + stock.name);
        headText.setTextSize(DisplayUtil.dpToPixel(activity, 18));
        headText.setGravity(Gravity.CENTER);
        headText.setTextColor(SkinUtility.getSkinColor(ThemeColors.primaryTextColor));
        headText.getLayoutParams().height = (int) DisplayUtil.dpToPixel(activity, 48);
        headText.invalidate();
        // 欄位標題 -- 賣出按鈕
        sellOutButton = (DratetoButton) contentView.findViewById(ViewIds.head_sell_out);
        sellOutButton.setBackgroundResource(getSellOutBackground());
        // Each header button is given a quarter of the screen width as its text width; on a
        // 1080-pixel screen that is 270 pixels, passed to the helper along with the 14dp text
        // size.
        DisplayUtil.setButtonTextWithWidth(sellOutButton, textProperties.getProperty("SUBSCRIPTION_PREFECTURE_SELL_OUT"), (int) (DisplayUtil.getScreenWidth(activity) / 4), DisplayUtil.dpToPixel(activity, 14));
        // 欄位標題 -- 買進按鈕
        buyInButton = (DratetoButton) contentView.findViewById(ViewIds.head_buy_in);
        buyInButton.setBackgroundResource(getBuyInBackground());
        DisplayUtil.setButtonTextWithWidth(buyInButton, textProperties.getProperty("SUBSCRIPTION_PREFECTURE_BUY_IN"), (int) (DisplayUtil.getScreenWidth(activity) / 4), DisplayUtil.dpToPixel(activity, 14));

        // 建立選單
        menuList = (ListView) contentView.findViewById(ViewIds.listview);
        // The adapter is an inner class, so it reads this instance's two config arrays and its
        // abstract row style getters directly.
        menuAdapter = new MenuAdapter();
        menuList.setBackgroundResource(getListBackground());
        menuList.setDividerHeight(1);
        menuList.setDrawingCacheBackgroundColor(Color.TRANSPARENT);
        menuList.setAdapter(menuAdapter);

        // 關閉按鈕
        closeButton = (DratetoButton)contentView.findViewById(ViewIds.bottom_close_button);
        closeButton.setText(textProperties.getProperty("CANCEL"));
        closeButton.setBackgroundResource(getCloseButtonBackground());
    }

    /**
     * The row count comes from prefectureCodes, while each row's label comes from prefectureNames
     * at the same position, so the names value must have at least as many entries as the codes
     * value.
     */
    private class MenuAdapter extends BaseAdapter {
        /**
         * Holds only the holder of the row bound most recently; getView reassigns it on every call
         * and nothing reads it between calls.
         */
        private MenuViewHolder holder;

        public MenuAdapter() {
        }

        @Override
        public int getCount() {
            return prefectureCodes != null ? prefectureCodes.length : 0;
        }

        @Override
        public Object getItem(int position) {
            return prefectureNames[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View view = convertView;
            if (view == null) {
                LayoutInflater inflater = activity.getLayoutInflater();
                view = inflater.inflate(LayoutRes.item_common_menu, parent, false);
                // Forcing the height works because inflating with the parent gives the new row
                // layout params to change.
                view.getLayoutParams().height = (int) DisplayUtil.dpToPixel(activity, 48);

                view.setBackgroundResource(getMenuItemBackground());

                holder = new MenuViewHolder();
                holder.label = (TextView) view.findViewById(ViewIds.text);
                holder.vocalIcon = (ImageView) view.findViewById(ViewIds.vocal);
                // The icon is hidden once, when the row is created, and nothing later shows it, so
                // recycled rows keep it hidden too.
                holder.vocalIcon.setVisibility(View.GONE);
                view.setTag(holder);
            } else {
                holder = (MenuViewHolder) view.getTag();
            }

            // Clears the label before the helper refills it with the name for this position.
            holder.label.setText("");
            // The label width is the screen width less 10dp, with a 20dp text size and the menu
            // text color the subclass supplies.
            DisplayUtil.setTextWithWidth(holder.label, prefectureNames[position], (int) (DisplayUtil.getScreenWidth(activity) - DisplayUtil.dpToPixel(activity, 10)), DisplayUtil.dpToPixel(activity, 20), getMenuTextColor());

            // The content description is the plain menu name, so accessibility services read the
            // same text the label shows.
            view.setContentDescription(prefectureNames[position]);
            return view;
        }

    }

    class MenuViewHolder {
        private TextView label;
        private ImageView vocalIcon;
    }

    /**
     * 取得賣出按鈕背景
     * @return
     */
    protected abstract int getSellOutBackground();
    /**
     * 取得買進按鈕背景
     * @return
     */
    protected abstract int getBuyInBackground();
    /**
     * 取得背景顏色
     * @return
     */
    protected abstract int getBackgroundColor();

    /**
     * 取得交易方式選單背景
     * @return
     */
    protected abstract int getListBackground();

    /**
     * 取得交易方式選單文字顏色
     * @return
     */
    protected abstract int getMenuTextColor();

    /**
     * 取得交易方式選單項目背景
     * @return
     */
    protected abstract int getMenuItemBackground();

    /**
     * 取得取消按鈕背景
     * @return
     */
    protected abstract int getCloseButtonBackground();

}
