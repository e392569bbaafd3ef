/*
 * Lets the user move stock-list columns between a draggable grid of shown columns and a grid of
 * hidden columns, and stores the result separately for multiple mode and easy mode. A tap adds the
 * item, still invisible, to the other grid's adapter. After 50 ms the new last cell's position is
 * read, and a bitmap copy of the tapped cell is animated across a full-window overlay. When the
 * animation ends, the source adapter drops the item and the target is shown again. The animating
 * flag blocks taps while a move runs. channelDragging and the adapters' changed flags decide
 * whether going back asks to save. Stored columns are positions in defaultSortColumns, which
 * onAttach loads before onCreate and refreshGridData use it.
 */
package com.drateto.function;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import channel.ChannelGridAdapter;
import channel.ChannelGridUtil;
import channel.ColumnManager;
import channel.OtherChannelAdapter;
import app.dialog.DialogHelper;
import theme.ThemeColor;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.utility.AppConfigHelper;
import com.drateto.variable.utility.DisplayUtil;
import com.drateto.variable.utility.SkinUtility;
import com.drateto.variable.utility.SqliteCacheUtil;
import com.drateto.variable.utility.StockItemHelper;
import com.drateto.widget.DratetoButton;
import com.drateto.widget.gridview.ChannelItem;
import com.drateto.widget.gridview.DragGrid;
import com.drateto.widget.gridview.OtherGridView;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Registers itself as the click listener of both grids, so a single onItemClick serves both and
 * tells them apart by the parent view's id.
 */
public class ColumnSettingFragment extends BaseStockFragment implements AdapterView.OnItemClickListener {
    private DragGrid userGrid;// 用户栏目是可以拖拽的
    /**
     * 其它栏目对应的GridView
     */
    private OtherGridView otherGrid;
    /**
     * 用户栏目对应的适配器，可以拖动
     */
    private ChannelGridAdapter userAdapter;
    /**
     * 其它栏目对应的适配器
     */
    private OtherChannelAdapter otherAdapter;
    /**
     * 恢复默认时读取的默认栏目
     */
    private String[] pendingColumns;
    /**
     * Root of the inflated editing layout, read by bindGridViews; onItemClick's view parameter
     * hides this field inside that method.
     */
    private View view;
    /**
     * Set when a tap starts a move and cleared when the animation ends or the delayed step fails;
     * onItemClick ignores every tap while it is true.
     */
    boolean animating;
    /**
     * Replaced in onCreate from configBundle. It picks the cache keys, the storage slots (0 and 2
     * versus 1 and 3) and the minimum number of shown columns.
     */
    boolean multipleMode = true;
    /**
     * Filled in onCreate with the same names decoded from the cache into currentColumns.
     */
    private String[] backupColumns;
    private View actionBarView;
    private TextView titleView;
    private Button rightButton;
    private Button leftButton;
    private DratetoButton recoveryButton;

    /**
     * 是否移动过栏目，返回时据此提示保存
     */
    private boolean channelDragging = false;

    /**
     * Replaced on each refreshGridData by the list ColumnManager builds from the hidden indexes,
     * and registered with ChannelGridUtil together with its adapter.
     */
    private ArrayList<ChannelItem> hiddenItems = new ArrayList();

    /**
     * Replaced on each refreshGridData by the list built from the user's column indexes; it backs
     * userAdapter.
     */
    private ArrayList<ChannelItem> shownItems = new ArrayList();


    /**
     * Places moveView at its window coordinates on a new overlay, then slides it from
     * startLocation to endLocation over 300 ms. On end it removes the overlay and completes the
     * data move. clickGridView names the grid the item came from: a DragGrid means the user grid,
     * so the other adapter is revealed and the user adapter drops the position stored by
     * onItemClick.
     */
    private void animateChannelMove(View moveView, int[] startLocation, int[] endLocation, final ChannelItem moveChannel,
                                    final GridView clickGridView) {
        int[] location = new int[2];
        //获取点击的item的坐标
        moveView.getLocationInWindow(location);
        //获取栏目编辑页面全屏的布局
        final ViewGroup moveViewGroup = createOverlayLayout();
        //拷贝一份新的,放到全屏布局上面去
        final View mMoveView = addViewWithMargin(moveViewGroup, moveView, location);
        // TranslateAnimation takes fromX, toX, fromY, toY as pixel offsets from the copy's
        // laid-out place, so the two window locations passed in set the path.
        Animation mMoveAnimation = new TranslateAnimation(startLocation[0], endLocation[0], startLocation[1], endLocation[1]);
        mMoveAnimation.setDuration(300L);
        //动画结束后不停留在结束位置
        AnimationSet mMoveAnimationSet = new AnimationSet(true);
        mMoveAnimationSet.setFillAfter(false);
        mMoveAnimationSet.addAnimation(mMoveAnimation);
        mMoveView.startAnimation(mMoveAnimationSet);
        // The listener is attached after startAnimation and is still called, because the animation
        // only begins when the view is next drawn.
        mMoveAnimationSet.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation arg0) {
                // Removing the copy and then the overlay from the decor view returns the window to
                // its prior view tree; each move adds exactly one overlay.
                moveViewGroup.removeView(mMoveView);
                ((ViewGroup) activity.getWindow().getDecorView()).removeView(moveViewGroup);
                //判断点击栏目的性质
                if (clickGridView instanceof DragGrid) {
                    otherAdapter.setVisible(true);
                    otherAdapter.notifyDataSetChanged();
                    // remove() drops the item at the position set through setRemovePosition in
                    // onItemClick before the animation started.
                    userAdapter.remove();
                } else {
                    userAdapter.setVisible(true);
                    userAdapter.notifyDataSetChanged();
                    otherAdapter.remove();
                }

                // Cleared here once the move lands, so a move whose animation never ends keeps further taps
                // blocked.
                animating = false;
            }

            @Override
            public void onAnimationRepeat(Animation arg0) {

            }

            @Override
            public void onAnimationStart(Animation arg0) {
                // animating is already true from onItemClick; setting it again here keeps taps
                // blocked for the whole animation.
                animating = true;

            }
        });
    }

    /**
     * Shows the save prompt if any tap-move happened or either adapter reports a change. Otherwise
     * it leaves at once without saving.
     */
    private void handleBack() {
        if (true == channelDragging || true == userAdapter.isChanged()
                || true == otherAdapter.isChanged()) {
            showSaveConfirmDialog();
        } else {
            getFragmentManager().popBackStack();
        }
    }

    /**
     * Deleting both keys for the current mode means the next getHiddenColumnIndexes finds no cache
     * and rebuilds the hidden set from the defaults. Each key is appVersion plus a mode suffix.
     */
    private void clearColumnSettingCache() {
        if (multipleMode) {
            SqliteCacheUtil.deleteCache(activity,
                    CommonInfo.appVersion + "_ColumnSetting_MutipleMode");
            SqliteCacheUtil.deleteCache(activity, CommonInfo.appVersion
                    + "_ColumnSetting_MutipleMode_Hide");
        } else {
            SqliteCacheUtil.deleteCache(activity,
                    CommonInfo.appVersion + "_ColumnSetting_EasyMode");
            SqliteCacheUtil.deleteCache(activity, CommonInfo.appVersion
                    + "_ColumnSetting_EasyMode_Hide");
        }
    }


    /**
     * Turns column names into positions within defaultSortColumns. Example: with defaults "A,B,C",
     * the input {"C","A"} gives [2,0]. A name not found in the defaults is left out. If a
     * name occurs twice in the defaults, the later position wins because the inner loop does not
     * stop at the first match.
     */
    private int[] indexesOf(String[] selectedColumns) {
        int[] indexes = new int[selectedColumns.length];
        int count = 0;
        for (int i = 0; i < selectedColumns.length; i++) {
            int found = -1;
            for (int j = 0; j < defaultSortColumns.length; j++) {
                if (selectedColumns[i].equals(defaultSortColumns[j])) {
                    found = j;
                }
            }
            if (found >= 0) {
                indexes[count++] = found;
            }
        }
        // Trims the array to the names that matched. For example, with defaults "A,B,C", the input
        // {"X","B"} gives count 1 and returns [1].
        return Arrays.copyOf(indexes, count);
    }


    /**
     * Has three outcomes. With no cache, it maps the default hide names from layoutProperties to
     * indexes, saves them through saveHideColumns and returns them. An empty cached string returns
     * null. Otherwise the comma list is parsed into ints.
     */
    private int[] getHiddenColumnIndexes() {
        int[] indexes;
        String cache;
        if (multipleMode) {
            cache = SqliteCacheUtil.loadString(activity, CommonInfo.appVersion
                    + "_ColumnSetting_MutipleMode_Hide");
        } else {
            cache = SqliteCacheUtil.loadString(activity, CommonInfo.appVersion
                    + "_ColumnSetting_EasyMode_Hide");
        }
        StringBuffer sb = null;
        if (cache == null) {
            if (multipleMode) {
                String[] selectedColumns = layoutProperties
                        .getProperty("FINANCE_LIST_MANAGER_DEFAULT_COLUMN_HIDE", "")
                        .split(",");
                indexes = new int[selectedColumns.length];
                indexes = indexesOf(selectedColumns);
                // Joins the indexes with commas, e.g. [4,7] becomes "4,7", the same form that the
                // parsing branch below reads back.
                sb = new StringBuffer();
                if (indexes.length > 0) {
                    for (int i = 0; i < indexes.length; i++) {
                        sb.append(indexes[i]);
                        if (i < indexes.length - 1) {
                            sb.append(",");
                        }
                    }
                }
                saveHideColumns(sb.toString());
                return indexes;
            } else {
                // Easy mode reads its own default hide list; the rest of the branch mirrors the
                // multiple-mode one.
                String[] selectedColumns = layoutProperties
                        .getProperty(
                                "FINANCE_LIST_MANAGER_DEFAULT_COLUMN_SIMPLE_HIDE",
                                "").split(",");
                indexes = new int[selectedColumns.length];
                indexes = indexesOf(selectedColumns);
                sb = new StringBuffer();
                if (indexes.length > 0) {
                    for (int i = 0; i < indexes.length; i++) {
                        sb.append(indexes[i]);
                        if (i < indexes.length - 1) {
                            sb.append(",");
                        }
                    }
                }
                saveHideColumns(sb.toString());
                return indexes;
            }
        }

        if (cache.equals("")) {
            return null;
        }
        String[] c = cache.split(",");
        if (c == null) {
            return null;
        }
        indexes = new int[c.length];
        for (int i = 0; i < c.length; i++) {
            // A non-numeric entry makes parseInt throw NumberFormatException, which this method
            // does not catch.
            indexes[i] = Integer.parseInt(c[i]);
        }
        return indexes;
    }

    /**
     * 把要移动的view添加到新的viewgroup上
     *
     * @param group group
     * @param view  view
     * @param add   add
     * @return view
     */
    private View addViewWithMargin(ViewGroup group, View view, int[] add) {
        // add holds window x and y. They become left and top margins inside the full-window
        // LinearLayout, which puts the view at the same on-screen place it was copied from.
        int x = add[0];
        int y = add[1];
        group.addView(view);
        LinearLayout.LayoutParams mLayoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        mLayoutParams.leftMargin = x;
        mLayoutParams.topMargin = y;
        // The layout params are set after addView so the margins are in place before the next
        // layout pass draws the copy.
        view.setLayoutParams(mLayoutParams);

        return view;
    }

    /**
     * 在DecorView上添加一个全屏的LinearLayout
     *
     * @return ViewGroup
     */
    private ViewGroup createOverlayLayout() {
        // The overlay is a MATCH_PARENT child of the decor view, so it covers the whole window
        // above the fragment. The caller must remove it, which animateChannelMove does when the
        // animation ends.
        ViewGroup result = null;
        result = (ViewGroup) activity.getWindow().getDecorView();
        LinearLayout mLinearLayout = new LinearLayout(activity);
        LinearLayout.LayoutParams mLayoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        mLinearLayout.setLayoutParams(mLayoutParams);
        result.addView(mLinearLayout);
        return mLinearLayout;
    }

    /**
     * 将要移动的view,进行截屏
     *
     * @param view view
     * @return imageView
     */
    private ImageView captureViewAsImage(View view) {
        // Destroying the old cache first makes the drawing cache be rebuilt from how the view
        // looks now, not from an earlier frame.
        view.destroyDrawingCache();
        view.setDrawingCacheEnabled(true);

        // The bitmap is made from the cache before setDrawingCacheEnabled(false) releases it, so
        // the ImageView keeps its own image.
        Bitmap mBitmap = Bitmap.createBitmap(view.getDrawingCache());
        view.setDrawingCacheEnabled(false);
        ImageView res = new ImageView(activity);
        res.setImageBitmap(mBitmap);
        return res;
    }

    /**
     * Slot 0 holds multiple-mode columns and slot 1 easy-mode columns. The loaded names also
     * overwrite currentColumns before they are turned into positions.
     */
    private int[] loadUserColumnIndexes() {
        if (multipleMode) {
            currentColumns = StockItemHelper.loadColumnsForMode(activity, 0);
        } else {
            currentColumns = StockItemHelper.loadColumnsForMode(activity, 1);
        }
        return indexesOf(currentColumns);
    }

    /**
     * Builds new lists and new adapters for both grids, so unsaved moves and the adapters' changed
     * flags are dropped; channelDragging is left as it is. It attaches the click listeners again
     * and registers the new adapters and lists with ChannelGridUtil.
     */
    private void refreshGridData() {
        String[] defaultColumnSort = layoutProperties.getProperty("FINANCE_LIST_MANAGER_DEFAULT_COLUMN_SORT", "").split(",");
        shownItems = (ArrayList<ChannelItem>) ColumnManager.getInstance()
                .buildUserChannels(activity, loadUserColumnIndexes(), defaultColumnSort);
        hiddenItems = (ArrayList<ChannelItem>) ColumnManager
                .getInstance().buildOtherChannels(activity, getHiddenColumnIndexes(), defaultColumnSort);
        // limitMode goes to the adapter as well as to DragGrid, so both see the same
        // locked-first-cells rule.
        userAdapter = new ChannelGridAdapter(activity, shownItems, limitMode);
        userGrid.setAdapter(userAdapter);
        otherAdapter = new OtherChannelAdapter(activity,hiddenItems);
        otherGrid.setAdapter(otherAdapter);
        //设置GRIDVIEW的ITEM的点击监听
        otherGrid.setOnItemClickListener(this);

        userGrid.setOnItemClickListener(this);
        ChannelGridUtil.registerUserAdapter(userAdapter);
        ChannelGridUtil.registerUserItems(shownItems);
        ChannelGridUtil.registerOtherAdapter(otherAdapter);
        ChannelGridUtil.registerOtherItems(hiddenItems);
    }

    private void bindGridViews() {
        userGrid = (DragGrid) view.findViewById(ViewIds.userGridView);
        userGrid.setLimit(limitMode);
        otherGrid = (OtherGridView) view.findViewById(ViewIds.otherGridView);
    }

    /**
     * Writes both lists to ColumnManager and their column strings to the current mode's slots,
     * then shows a toast. It does not reset channelDragging, so after any move a later back still
     * shows the save prompt.
     */
    private void saveColumnSettings() {
        ColumnManager.getInstance().saveUserChannels(
                userAdapter.getChannelList());
        ColumnManager.getInstance().saveShownChannels(
                otherAdapter.getChannelList());
        saveShowColumns(userAdapter.getColumnString());
        saveHideColumns(otherAdapter.getColumnString());
        Toast.makeText(activity,
                layoutProperties.getProperty("LIST_COLUMN_SETTING_OK"),
                Toast.LENGTH_SHORT).show();
    }

    /**
     * Shown columns go to slot 0 in multiple mode and slot 1 in easy mode.
     */
    private void saveShowColumns(String columns) {
        if (multipleMode) {
            StockItemHelper.saveColumnSettingForMode(activity, 0, columns);
        } else {
            StockItemHelper.saveColumnSettingForMode(activity, 1, columns);
        }
    }

    /**
     * Hidden columns go to slot 2 in multiple mode and slot 3 in easy mode.
     */
    private void saveHideColumns(String columns) {
        if (multipleMode) {
            StockItemHelper.saveColumnSettingForMode(activity, 2, columns);
        } else {
            StockItemHelper.saveColumnSettingForMode(activity, 3, columns);
        }
    }

    /**
     * Yes saves and then leaves; No leaves without saving. Both close the dialog first.
     */
    private void showSaveConfirmDialog() {
        DialogHelper.showConfirmDialog(
                activity,
                android.R.drawable.ic_dialog_alert,
                layoutProperties.getProperty("MSG_NOTIFICATION", ""),
                layoutProperties.getProperty("CONFIRM_ADD_CUSTOMER", ""),
                layoutProperties.getProperty("YES", ""),
                new android.content.DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        saveColumnSettings();
                        getFragmentManager().popBackStack();
                    }
                },
                layoutProperties.getProperty("NO", ""),
                new android.content.DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        getFragmentManager().popBackStack();
                    }
                }, false).show();
    }

    /**
     * True only in easy mode, because onCreate sets it to false for multiple mode. While true, the
     * first two shown cells cannot be tapped away.
     */
    private boolean limitMode = true;
    /**
     * The master column order. Every stored index is a position in this array, so reordering the
     * property would change what old caches mean.
     */
    private String[] defaultSortColumns;
    private String[] currentColumns;
    private final boolean unusedFlag =false;
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        layoutProperties = AppConfigHelper.getMessages(activity);
        stringProperties = AppConfigHelper.getConfig(activity);
        defaultSortColumns = layoutProperties
                .getProperty("FINANCE_LIST_MANAGER_DEFAULT_COLUMN_SORT", "")
                .split(",");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        multipleMode = configBundle.getBoolean("MutipleMode");
        if (multipleMode) {
            limitMode = false;
        }
        setFunctionEnabled(false);
        if (savedInstanceState == null) {
            String cache = SqliteCacheUtil.loadString(activity,
                    CommonInfo.appVersion + "_ColumnSetting_MutipleMode");
            if (cache != null && !cache.equals("")) {
                // Only NullPointerException is caught. A non-numeric entry or an index past
                // defaultSortColumns throws out of onCreate.
                try {
                    // Semicolons count as separators too: "0;3,5" becomes ["0","3","5"], which
                    // gives the names at positions 0, 3 and 5.
                    cache = cache.replaceAll(";", ",");
                    String[] indexes = cache.split(",");
                    currentColumns = null;
                    currentColumns = new String[indexes.length];
                    backupColumns = null;
                    backupColumns = new String[indexes.length];
                    for (int i = 0; i < indexes.length; i++) {
                        currentColumns[i] = defaultSortColumns[Integer
                                .parseInt(indexes[i])];
                        backupColumns[i] = currentColumns[i];
                    }
                } catch (NullPointerException e) {

                }
                // A 12-name list is padded to 15 by copying it and filling positions 12 to 14 with
                // three fixed names.
                if (currentColumns.length == 12) {// 只有12个栏目时补上后三个栏目
                    String[] temp = new String[15];
                    System.arraycopy(currentColumns, 0, temp, 0,
                            currentColumns.length);
                    temp[12] = "STKITEM_BUY_VOLUM1";
                    temp[13] = "STKITEM_SELL_VOLUM1";
                    temp[14] = "STKITEM_YCLOSE";
                    currentColumns = temp;
                }
            } else {
                if (multipleMode) {
                    currentColumns = layoutProperties
                            .getProperty("FINANCE_LIST_MANAGER_DEFAULT_COLUMN", "").split(
                                    ",");
                } else {
                    currentColumns = layoutProperties
                            .getProperty("FINANCE_LIST_MANAGER_DEFAULT_COLUMN_SIMPLE",
                                    "").split(",");
                }
            }
            if (multipleMode) {
                currentColumns = StockItemHelper.loadColumnsForMode(activity, 0);
            } else {
                currentColumns = StockItemHelper.loadColumnsForMode(activity, 1);
            }
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Sets up a custom action bar. Its left button leaves through handleBack, and its right
        // button saves with saveColumnSettings but stays on the page.
        actionBarView = inflater.inflate(LayoutRes.actionbar_normal_v2, container, false);
        leftButton = (Button) actionBarView.findViewById(ViewIds.left);
        leftButton.setBackgroundResource(DrawableRes.btn_back_2);
        titleView = (TextView) actionBarView.findViewById(ViewIds.text);
        leftButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                handleBack();
            }
        });
        rightButton = (Button) actionBarView.findViewById(ViewIds.right);
        rightButton.setText(layoutProperties.getProperty("FINISH", ""));
        rightButton.setVisibility(View.VISIBLE);
        rightButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                saveColumnSettings();
            }
        });
        titleView.setTextColor(Color.WHITE);
        titleView.setText(layoutProperties.getProperty(
                "FINANCE_LIST_COLUMN_SETTING_CATEGORY_TITLE", ""));

        getActionBar().setDisplayShowCustomEnabled(true);
        getActionBar().setDisplayShowHomeEnabled(false);
        getActionBar().setBackgroundDrawable(null);
        getActionBar().setCustomView(actionBarView);

        view = inflater.inflate(
                LayoutRes.fragment_finance_list_col_edit_view_v3, container,
                false);
        LinearLayout titleContainer = (LinearLayout) view
                .findViewById(ViewIds.layout_col_edit_title);
        titleContainer
                .setBackgroundColor(SkinUtility.getSkinColor(ThemeColor.TITLE_BACKGROUND));//標題背景顏色
        LinearLayout container1 = (LinearLayout) view
                .findViewById(ViewIds.layout_col_edit_show_title);
        container1
                .setBackgroundColor(SkinUtility.getSkinColor(ThemeColor.TITLE_BACKGROUND));//標題背景顏色
        LinearLayout container2 = (LinearLayout) view
                .findViewById(ViewIds.layout_col_edit_hide_title);
        container2
                .setBackgroundColor(SkinUtility.getSkinColor(ThemeColor.TITLE_BACKGROUND));//標題背景顏色
        LinearLayout recoveryContainer = (LinearLayout) view
                .findViewById(ViewIds.layout_col_edit_recovery);
        recoveryContainer.setBackgroundColor(SkinUtility
                .getSkinColor(ThemeColor.RECOVERY_BACKGROUND));
        TextView textView = (TextView) view
                .findViewById(ViewIds.subscribe_context_title);
        textView.setText(layoutProperties.getProperty(
                "FINANCE_LIST_COLUMN_SETTING_CONTEXT_TITLE", ""));

        TextView tv = (TextView) view
                .findViewById(ViewIds.TV_SHOW_STR);
        tv.setText(layoutProperties.getProperty(
                "FINANCE_LIST_COLUMN_SETTING_SHOWSTR", ""));

        tv = (TextView) view
                .findViewById(ViewIds.TV_HIDE_STR);
        tv.setText(layoutProperties.getProperty(
                "FINANCE_LIST_COLUMN_SETTING_HIDESTR", ""));

        tv = (TextView) view
                .findViewById(ViewIds.TV_STR);
        tv.setText(layoutProperties.getProperty(
                "FINANCE_LIST_COLUMN_SETTING_STR", ""));

        tv = (TextView) view
                .findViewById(ViewIds.TV_STR2);
        tv.setText(layoutProperties.getProperty(
                "FINANCE_LIST_COLUMN_SETTING_STR", ""));

        recoveryButton = (DratetoButton) view
                .findViewById(ViewIds.btnRecovery);
        // The button is a quarter of the screen width wide, with a 12 dp value, and is 36 dp high.
        DisplayUtil.styleButton(recoveryButton, layoutProperties//set 按鈕樣式
                        .getProperty("RECOVERY_DEFAULT"),
                (int) DisplayUtil.getScreenWidth(activity) / 4,
                DisplayUtil.dpToPx(activity, 12));
        recoveryButton.getLayoutParams().height = DisplayUtil.dpToPx(
                activity, 36);
        recoveryButton.setTextColor(SkinUtility
                .getSkinColor(ThemeColor.RECOVERY_TEXT));
        recoveryButton.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View v) {
                // Confirming a restore clears the current mode's cache and rebuilds both grids.
                // The hidden grid then falls back to the default hide list, which
                // getHiddenColumnIndexes stores again.
                DialogHelper
                        .showOkCancelDialog(
                                activity,
                                android.R.drawable.ic_dialog_alert,
                                layoutProperties.getProperty("MSG_NOTIFICATION"),
                                layoutProperties
                                        .getProperty("FINANCE_LIST_COLUMN_CONFIGM_RECOVERY"),
                                layoutProperties.getProperty("OK"),
                                new android.content.DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        dialog.dismiss();
                                        pendingColumns = null;
                                        if (multipleMode) {
                                            pendingColumns = layoutProperties
                                                    .getProperty(
                                                            "FINANCE_LIST_MANAGER_DEFAULT_COLUMN",
                                                            "").split(",");
                                        } else {
                                            pendingColumns = layoutProperties
                                                    .getProperty(
                                                            "FINANCE_LIST_MANAGER_DEFAULT_COLUMN_SIMPLE",
                                                            "").split(",");
                                        }
                                        clearColumnSettingCache();
                                        refreshGridData();
                                    }
                                },
                                layoutProperties.getProperty("CANCEL"),
                                new android.content.DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        dialog.dismiss();
                                    }
                                }).show();
            }
        });

        // The grids must be found before refreshGridData, which sets their adapters and listeners.
        bindGridViews();
        refreshGridData();

        int[] startLocation = new int[2];
        otherGrid.getLocationOnScreen(startLocation);
        view.setBackgroundColor(Color.WHITE);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Moves the tapped column to the other grid with an animation. The target adapter gets the
     * item, kept invisible, at once. The location, the source removal position and the changed
     * flags are set in a task posted 50 ms later, after the grid has had time to lay out the new
     * cell.
     */
    @Override
    public void onItemClick(final AdapterView<?> parent, final View view,
                            final int position, long id) {
        // One move at a time: a tap during an animation would otherwise add a second invisible
        // item and could remove the wrong position.
        if (animating) {
            return;
        }
        if (parent.getId() == ViewIds.userGridView) {
            // In limit mode, positions 0 and 1 are fixed. For example, with limitMode true a tap
            // at position 1 returns at once, while a tap at position 2 goes on.
            if (!limitMode || (position != 0 && position != 1 && limitMode)) {
                if (multipleMode) {
                    // Keeps at least 1 shown column in multiple mode and at least 3 in easy mode.
                    // In easy mode, a grid with 3 items ignores the tap.
                    if (((ChannelGridAdapter) parent.getAdapter()).getCount() <= 1) {
                        return;
                    }
                } else {
                    if (((ChannelGridAdapter) parent.getAdapter()).getCount() <= 3) {
                        return;
                    }
                }

                final ImageView moveImageView = captureViewAsImage(view);
                if (moveImageView != null) {
                    channelDragging = true;
                    TextView v = (TextView) view.findViewById(ViewIds.text_item);
                    final int[] startLocation = new int[2];
                    v.getLocationInWindow(startLocation);
                    final ChannelItem moveChannel = ((ChannelGridAdapter) parent.getAdapter())
                            .getItem(position);
                    // animating is set before the delayed step, so taps in the 50 ms gap are
                    // ignored too.
                    animating = true;
                    otherAdapter.setVisible(false);
                    otherAdapter.addItem(moveChannel);
                    // The delay lets otherGrid draw the appended cell, so its last visible child
                    // has a real window position.
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            try {
                                int[] endLocation = new int[2];

                                // The last visible child is taken as the newly appended item. Any
                                // exception here, such as no child at that position, abandons the
                                // move and takes the added item back out.
                                otherGrid.getChildAt(
                                        otherGrid.getLastVisiblePosition())
                                        .getLocationInWindow(endLocation);
                                otherAdapter.setChanged(channelDragging);
                                animateChannelMove(moveImageView, startLocation,
                                        endLocation, moveChannel, userGrid);
                                // The removal position is stored now but used only in
                                // onAnimationEnd, which drops the item from the shown grid.
                                userAdapter.setRemovePosition(position);
                                userAdapter.setChanged(channelDragging);
                            } catch (Exception localException) {
                                // Rolls back the move: the item appended to otherAdapter is the
                                // last one, so count minus 1 removes it, and the grid is shown and
                                // unblocked.
                                otherAdapter.setRemovePosition(otherAdapter.getCount() - 1);
                                otherAdapter.remove();
                                otherAdapter.setVisible(true);
                                otherAdapter.notifyDataSetChanged();
                                animating = false;
                            }
                        }
                    }, 50L);

                }
            } else
                return;
        } else if (parent.getId() == ViewIds.otherGridView) {
            // Moving from the hidden grid has no position or count limits; otherwise it mirrors
            // the shown-grid path with the adapters swapped.
            final ImageView moveImageView = captureViewAsImage(view);
            if (moveImageView != null) {
                channelDragging = true;
                TextView v = (TextView) view.findViewById(ViewIds.text_item);
                final int[] startLocation = new int[2];
                v.getLocationInWindow(startLocation);
                final ChannelItem moveChannel = ((OtherChannelAdapter) parent.getAdapter())
                        .getItem(position);
                animating = true;
                userAdapter.setVisible(false);
                userAdapter.addItem(moveChannel);
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        try {
                            int[] endLocation = new int[2];
                            userGrid.getChildAt(
                                    userGrid.getLastVisiblePosition())
                                    .getLocationInWindow(endLocation);
                            userAdapter.setChanged(channelDragging);
                            animateChannelMove(moveImageView, startLocation,
                                    endLocation, moveChannel, otherGrid);
                            otherAdapter.setRemovePosition(position);
                            otherAdapter.setChanged(channelDragging);
                        } catch (Exception localException) {
                            // Rolls back by removing the last item of userAdapter, which is the
                            // one appended for this move.
                            userAdapter.setRemovePosition(userAdapter.getCount() - 1);
                            userAdapter.remove();
                            userAdapter.setVisible(true);
                            userAdapter.notifyDataSetChanged();
                            animating = false;
                        }
                    }
                }, 50L);

            }
        }
    }
    /**
     * The back key goes through handleBack. The method returns true for every key code, so it
     * reports all keys as handled.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            handleBack();
        }
        return true;
    }
}
