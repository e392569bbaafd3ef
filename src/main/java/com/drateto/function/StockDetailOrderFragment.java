/*
 * Builds a settings screen where the user reorders the stock detail sections by dragging and keeps
 * that order in encrypted preferences. onCreateView sets up the action bar with back and reset
 * buttons, a RecyclerView backed by SettingAdapter, and a help button that opens a popup pager of
 * hint pages. It then fills the shared selectedItems list from the stored comma-separated string,
 * or from defaultItems when nothing is stored. ItemMoveCallback lets a drag start only from a
 * row's handle icon and swaps entries in selectedItems as the row passes its neighbours. When the
 * drag ends, it writes the order back. The last row is a footer that cannot be dragged or
 * displaced, and it is left out of the saved string.
 */
package com.drateto.function;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.prefs2.EncryptedPreferences;

import theme.ThemeColor;
import app.prefs.PrefKeys;
import com.drateto.variable.utility.AppConfigHelper;
import com.drateto.variable.utility.DisplayUtil;
import com.drateto.variable.utility.SkinUtility;
import com.drateto.widget.DratetoActionBarButton;
import com.drateto.widget.DratetoTextView;

import java.util.ArrayList;
import java.util.Collections;

public class StockDetailOrderFragment extends BaseStockFragment {
    private View actionBarView;
    private View settingView;
    private SettingAdapter adapter;
    private ItemTouchHelper itemTouchHelper;
    /**
     * Default section order, used when nothing is stored and after a reset; its last entry,
     * DealVolume, becomes the fixed footer row.
     */
    private final String[] defaultItems = {"RTDiagram", "DetailQuote", "TransactionDetail", "BestFive", "StockInfoMenu","DealVolume"};
    /**
     * Working order shown by the list. SettingAdapter, the drag callback and saveSelectedItems all
     * read or change this one list, and it stays null until onCreateView fills it.
     */
    private ArrayList<String> selectedItems;
    private String savedOrder;

    /**
     * Maps an item tag to its localized label from layoutProperties; a tag not listed here yields
     * an empty label instead of a lookup.
     */
    private String getPropertyForItem(String tag) {
        return (tag.equals("RTDiagram")) ? layoutProperties.getProperty("STOCK_DETAIL_RT_DIAGRAM") :
                (tag.equals("TransactionDetail")) ? layoutProperties.getProperty("STOCK_DETAIL_TRANSACTION") :
                        (tag.equals("BestFive")) ? layoutProperties.getProperty("STOCK_DETAIL_BEST_FIVE") :
                                (tag.equals("DetailQuote")) ? layoutProperties.getProperty("STOCK_DETAIL_DETAIL_QUOTE") :
                                        (tag.equals("DealVolume")) ? layoutProperties.getProperty("STOCK_DETAIL_DEAL_VOLUME") :
                                                (tag.equals("StockInfoMenu")) ? layoutProperties.getProperty("STOCK_INFO_MENU") : "";

    }

    /**
     * Writes every entry except the last as "tag," pieces. The default list becomes
     * "RTDiagram,DetailQuote,TransactionDetail,BestFive,StockInfoMenu," with a trailing comma,
     * which String.split drops when the order is read back.
     */
    private void saveSelectedItems(){
        // The last item is fixed and is appended again when loading
        StringBuilder builder=new StringBuilder();
        // Stops one short of the end so the footer is never stored; a list of one or zero entries
        // produces an empty string.
        for (int i=0;i<selectedItems.size()-1;i++){
            builder.append(selectedItems.get(i));
            builder.append(",");
        }
        EncryptedPreferences encryptedPreferences=new EncryptedPreferences(activity);
        encryptedPreferences.initDefault();
        encryptedPreferences.putString(PrefKeys.stockDetailOrderKey,builder.toString());
    }

    @Override
    public void onStart() {
        super.onStart();

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setFunctionEnabled(false);

        // 取得語系檔
        layoutProperties = AppConfigHelper.getMessages(activity);

        // 取得參數檔
        stringProperties = AppConfigHelper.getConfig(activity);

        // ActionBar
        actionBarView = inflater.inflate(LayoutRes.actionbar_style_simple, container, false);
        actionBarView.setBackgroundColor(SkinUtility.getSkinColor(ThemeColor.actionBarBackground));

        DratetoActionBarButton leftBtn = actionBarView.findViewById(ViewIds.actionbar_left);
        leftBtn.setText(layoutProperties.getProperty("BACK", ""));
        leftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getFragmentManager().popBackStack();
            }
        });

        DratetoTextView title = actionBarView.findViewById(ViewIds.actionbar_title);
        title.setTextSize(DisplayUtil.getDimension(activity, 20));
        title.setGravity(Gravity.CENTER);
        title.setText(layoutProperties.getProperty("FUNCTION_ORDER"));

        DratetoActionBarButton resetBtn = actionBarView.findViewById(ViewIds.actionbar_right);
        resetBtn.setText(layoutProperties.getProperty("RESET_SETTING"));
        resetBtn.setVisibility(View.VISIBLE);
        // Restores the default order on screen and deletes the stored string, so the next
        // onCreateView also falls back to defaultItems.
        resetBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedItems.clear();
                Collections.addAll(selectedItems, defaultItems);
                adapter.notifyDataSetChanged();

                EncryptedPreferences encryptedPreferencesRemove = new EncryptedPreferences(activity);
                encryptedPreferencesRemove.initDefault();
                // 清除字串
                encryptedPreferencesRemove.remove("StockDetailOrder");
            }
        });

        // Installs the inflated bar with its back, title and reset controls as the action bar
        // content.
        getActionBar().setDisplayOptions(16);
        getActionBar().setCustomView(actionBarView);
        getActionBar().show();


        // View
        settingView = inflater.inflate(LayoutRes.fragment_new_stock_detail_setting, container, false);
        settingView.setBackgroundColor(Color.BLACK);

        View header = settingView.findViewById(ViewIds.stock_detail_setting_title);
        header.getLayoutParams().height = (int) DisplayUtil.getDimension(activity, 24);

        DratetoTextView titleFunctionText = settingView.findViewById(ViewIds.stock_detail_setting_title_function);
        titleFunctionText.setTextColor(Color.WHITE);
        titleFunctionText.setGravity(Gravity.CENTER);
        titleFunctionText.setTextSize(DisplayUtil.getDimension(activity, 16));
        titleFunctionText.setText("功能名稱");
        titleFunctionText.invalidate();

        TextView titleMoveText = settingView.findViewById(ViewIds.stock_detail_setting_title_move);
        titleMoveText.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.getDimension(activity, 16));
        titleMoveText.setText("移動");

        RecyclerView list = settingView.findViewById(ViewIds.stock_detail_setting_list);
        list.setLayoutManager(new LinearLayoutManager(activity));
        // Adds a thin strip below each row; see DividerItemDecoration for the sizing.
        list.addItemDecoration(new DividerItemDecoration(activity));

        // The adapter reads selectedItems lazily in getItemCount and onBindViewHolder. The list is
        // only assigned further down, which works because the RecyclerView does not lay out until
        // the returned view is attached.
        adapter = new SettingAdapter();
        list.setAdapter(adapter);

        Button button = settingView.findViewById(ViewIds.stock_detail_setting_button);
        button.getLayoutParams().height = (int) DisplayUtil.getDimension(activity, 30);
        button.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.getDimension(activity, 18));
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup and its pager are built on the first tap and reused afterwards. The
                // hint close button sets popupWindow to null, so the next tap builds a fresh pager
                // starting at page one. Closing with Back keeps the existing pager and its current
                // page.
                if (popupWindow == null) {
                    ViewPager viewPager = new ViewPager(activity);
                    viewPager.setBackgroundColor(Color.WHITE);
                    viewPager.setLayoutParams(new WindowManager.LayoutParams(
                            WindowManager.LayoutParams.MATCH_PARENT,
                            WindowManager.LayoutParams.MATCH_PARENT));
                    viewPager.setAdapter(new HintPagerAdapter());

                    // Height is the screen height minus the status bar height; the popup is
                    // anchored at the bottom of the window.
                    popupWindow = new PopupWindow(viewPager,
                            ViewGroup.LayoutParams.MATCH_PARENT, (int) DisplayUtil.getScreenHeight(activity) - DisplayUtil.getStatusBarHeight(activity));
                    popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    popupWindow.showAtLocation(v, Gravity.BOTTOM, 0, 0);
                } else {
                    popupWindow.showAtLocation(v, Gravity.BOTTOM, 0, 0);
                }
            }
        });

        // Drags begin only from a row's handle icon (SettingViewHolder.onTouch), because the
        // callback disables long-press dragging.
        ItemMoveCallback callback = new ItemMoveCallback(adapter);
        itemTouchHelper = new ItemTouchHelper(callback);
        itemTouchHelper.attachToRecyclerView(list);

        selectedItems = new ArrayList<>();

        EncryptedPreferences encryptedPreferencesGet=new EncryptedPreferences(activity);
        encryptedPreferencesGet.initDefault();
        savedOrder= encryptedPreferencesGet.getString("StockDetailOrder","");
        // An empty result, the requested default, means no order is stored, so the defaults are
        // used.
        if (savedOrder.equals("")){
            Collections.addAll(selectedItems, defaultItems);
        }else {
            // A stored order holds only the draggable tags. StockInfoMenu is appended if missing,
            // then DealVolume is always appended as the fixed last row. For example,
            // "BestFive,RTDiagram," splits to [BestFive, RTDiagram] and ends as [BestFive,
            // RTDiagram, StockInfoMenu, DealVolume].
            String[] order=savedOrder.split(",");
            Collections.addAll(selectedItems,order);
            if (!selectedItems.contains("StockInfoMenu")){
                selectedItems.add("StockInfoMenu");
            }
            selectedItems.add("DealVolume");
        }


        return settingView;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first closes a visible hint popup and consumes the key; otherwise the base class
        // handles it.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // BACK鍵要做的事情
            if (popupWindow != null && popupWindow.isShowing()) {
                popupWindow.dismiss();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onDestroyView() {
        // Dismisses the popup before the view goes away and drops the reference, so a recreated
        // view builds a new popup.
        if (popupWindow != null) {
            popupWindow.dismiss();
            popupWindow = null;
        }
        super.onDestroyView();
    }

    /**
     * Renders selectedItems as rows, with the last row acting as a non-draggable footer.
     */
    private class SettingAdapter extends RecyclerView.Adapter<SettingViewHolder> {

        final int normalViewType = 1;
        final int footerViewType = 2;

        @Override
        public int getItemViewType(int position) {
            // Only the last position is the footer: with six items, positions 0 to 4 get type 1
            // and position 5 gets type 2.
            return position == getItemCount() - 1 ? footerViewType : normalViewType;
        }

        @Override
        public SettingViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(activity).inflate(LayoutRes.list_stock_detail_edit, parent, false);
            view.getLayoutParams().height = (int) DisplayUtil.getDimension(activity, 48);
            // The view type is passed so the holder configures its colour and handle once.
            // RecyclerView reuses a holder only for the same type, so that setup stays valid.
            return new SettingViewHolder(view, viewType);
        }

        @Override
        public void onBindViewHolder(SettingViewHolder holder, int position) {
            holder.titleText.setText(getPropertyForItem(selectedItems.get(position)));
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getItemCount() {
            return selectedItems.size();
        }

        /**
         * Swaps neighbouring entries instead of removing and inserting. ItemTouchHelper calls
         * onMove each time the dragged row crosses one neighbour, so dragging row 0 to row 2
         * performs swap(0,1) then swap(1,2), turning [A, B, C] into [B, C, A]. A target equal to
         * the last index is refused, which keeps the footer in place.
         */
        public void moveItem(int source, int dest) {
            if (dest == getItemCount() - 1)
                return;

            Collections.swap(selectedItems, source, dest);
            notifyItemMoved(source, dest);
        }

    }

    private class SettingViewHolder extends RecyclerView.ViewHolder implements View.OnTouchListener {

        private TextView titleText;
        private ImageView iconView;
        private View rootView;

        public SettingViewHolder(View root, int viewType) {
            super(root);

            rootView = root;

            titleText = root.findViewById(ViewIds.text);
            iconView = root.findViewById(ViewIds.image);
            titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.getDimension(activity, 16));
            iconView.getLayoutParams().width = (int) DisplayUtil.getDimension(activity, 40);
            iconView.getLayoutParams().height = (int) DisplayUtil.getDimension(activity, 40);

            // 顯示移動icon
            if (viewType == 1) {
                titleText.setTextColor(Color.WHITE);

                iconView.setOnTouchListener(this);
                iconView.setVisibility(View.VISIBLE);
            } else {
                titleText.setTextColor(Color.DKGRAY);

                iconView.setOnTouchListener(null);
                iconView.setVisibility(View.INVISIBLE);
            }
        }

        public void clearHighlight() {
            rootView.setBackgroundColor(Color.TRANSPARENT);
        }

        public void highlight() {
            // Fixed translucent colour shown behind the row while it is being dragged.
            rootView.setBackgroundColor(0xA010A010);
        }

        /**
         * Any touch on the handle, starting with ACTION_DOWN, begins the drag at once and consumes
         * the event.
         */
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            itemTouchHelper.startDrag(this);
            return true;
        }
    }

    private class ItemMoveCallback extends ItemTouchHelper.Callback {

        private final SettingAdapter adapter;

        ItemMoveCallback(SettingAdapter adapter) {
            this.adapter = adapter;
        }

        @Override
        public boolean isLongPressDragEnabled() {
            // Returns false so a long press anywhere on the row does nothing; only the handle
            // starts a drag.
            return false;
        }

        @Override
        public boolean isItemViewSwipeEnabled() {
            return false;
        }

        @Override
        public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
            super.onSelectedChanged(viewHolder, actionState);

            // Highlights the row once it enters a non-idle state such as dragging. The highlight
            // is removed in clearView, because ItemTouchHelper passes a null holder with the idle
            // state.
            if (actionState != ItemTouchHelper.ACTION_STATE_IDLE) {
                if (viewHolder instanceof SettingViewHolder) {
                    ((SettingViewHolder) viewHolder).highlight();
                }
            }
        }

        @Override
        public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            super.clearView(recyclerView, viewHolder);

            if (viewHolder instanceof SettingViewHolder) {
                ((SettingViewHolder) viewHolder).clearHighlight();
            }

            // 移動結束之後要自動存檔
            saveSelectedItems();
        }

        @Override
        public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            // The vertical flags drive drag reordering. Swiping cannot begin on its own because
            // isItemViewSwipeEnabled returns false.
            return ItemTouchHelper.Callback.makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN, ItemTouchHelper.START | ItemTouchHelper.END);
        }

        @Override
        public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
            // Uses the holders' current adapter positions, which already reflect earlier swaps in
            // the same drag.
            adapter.moveItem(
                    source.getAdapterPosition(),
                    target.getAdapterPosition()
            );
            return true;
        }

        // Not used.
        @Override
        public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {

        }
    }

    private class DividerItemDecoration extends RecyclerView.ItemDecoration {

        /**
         * Single fixed-colour drawable, re-bounded and redrawn for each row.
         */
        private Drawable divider = new ColorDrawable(0xff464d4f);

        private int dividerHeight;

        DividerItemDecoration(Activity activity) {
            dividerHeight = (int) DisplayUtil.getDimension(activity, 1);
            // Falls back to one pixel when the scaled size rounds down to zero, so the strip stays
            // visible.
            if(dividerHeight == 0) dividerHeight = 1;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);
            int count = parent.getAdapter().getItemCount();
            // Reserves space below every row except the last.
            if (parent.getChildAdapterPosition(view) != count - 1) {
                outRect.set(0, 0, 0, dividerHeight);
            }
        }

        @Override
        public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
            int left = parent.getPaddingLeft();
            int right = parent.getWidth() - parent.getPaddingRight();

            int childCount = parent.getChildCount();
            for (int i = 0; i < childCount; i++) {
                View child = parent.getChildAt(i);

                RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();

                // Places each strip right under the child's bottom edge and margin, spanning the
                // list's padded width.
                int top = child.getBottom() + params.bottomMargin;
                int bottom = top + dividerHeight;
                divider.setBounds(left, top, right, bottom);
                divider.draw(c);
            }
        }

    }

    /**
     * Supplies three hint pages: two full-size images, then a page with a third image and a close
     * button.
     */
    private class HintPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return 3;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page's key object is the view itself, since instantiateItem returns the view it
            // adds.
            return (view == object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            if (position == 0) {
                ImageView imageView = new ImageView(activity);
                imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                imageView.setImageResource(DrawableRes.stock_detail_hint_1);
                container.addView(imageView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                return imageView;
            } else if (position == 1) {
                ImageView imageView = new ImageView(activity);
                imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                imageView.setImageResource(DrawableRes.stock_detail_hint_2);
                container.addView(imageView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                return imageView;
            } else if (position == 2) {
                View view = LayoutInflater.from(activity).inflate(LayoutRes.stock_detail_hint_page_last, null);

                ImageView image = view.findViewById(ViewIds.hint_img);
                image.setImageResource(DrawableRes.stock_detail_hint_3);

                Button hintCloseBtn = view.findViewById(ViewIds.stock_detail_hint_button);
                hintCloseBtn.getLayoutParams().height = (int) DisplayUtil.getDimension(activity, 30);
                // The close button is 30 scaled units high and a quarter of the screen width wide.
                hintCloseBtn.getLayoutParams().width = (int) DisplayUtil.getScreenWidth(activity) / 4;

                hintCloseBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Dismisses the popup and clears the field, so the next help tap rebuilds
                        // it from the first page.
                        popupWindow.dismiss();

                        popupWindow = null;
                    }
                });

                container.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                return view;
            }

            // Blank page for any position other than 0 to 2, still added to the container so
            // destroyItem can remove it.
            View view = new View(activity);
            container.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the page view that instantiateItem added.
            container.removeView((View) object);
        }
    }

    /**
     * Help popup shared by the help button, the hint close button, the Back handler and
     * onDestroyView. It is null before the first build, after closing from the last page, and
     * after the view is destroyed.
     */
    private PopupWindow popupWindow;
}
