/*
 * Shows a two-column grid of stock-picking conditions, and either lets the user toggle each one on
 * or off or opens a condition for editing. The parent fragment fills `selectedFaces` through
 * `onActivityResult`, or a network request fills it through `requestSmartFaces`. Each source posts
 * a message to `handler`, which hands the same list to `FeaturedChoiceAdapter`. Clicks change
 * `checkStatus` in place on that shared list. Handler messages 1 and 2 then count the checked ids
 * and report them back to the parent fragment. `isAddChooseStock` picks the mode and changes the
 * row count, the row looks and the spacing that `ItemSpacingDecoration` applies.
 */
package com.drateto.function.mtksmart;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.drateto.function.BaseStockFragment;
import app.resources3.DimenRes;
import com.drateto.function.DrawableRes;
import com.drateto.function.LayoutRes;
import com.drateto.function.ViewIds;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.variable.object.LayoutConfig;
import com.drateto.variable.object.SmartFace;
import com.drateto.variable.object.StockInfo2;
import com.drateto.variable.utility.AppConfigHelper;
import com.drateto.variable.utility.DisplayUtil;
import com.drateto.widget.DratetoActionBarButton;
import com.drateto.widget.DratetoTextView;

import app.dialog.DialogHelper;
import app.net.Listener;
import app.net.TelegramResponse;
import app.finance.PacketDecoder;
import app.telegram.MessagePackRequests;

import java.util.ArrayList;

/**
 * A fragment that holds the condition list, the mode flag and the values that come back from the
 * parent, and reads them from the adapter, the holders and the decoration.
 */
public class SmartChooseFragment3 extends BaseStockFragment {

    private static boolean DEBUG = false;
    private static String TAG = "e";

    private View rootView;
    private View actionBarView;

    private DratetoActionBarButton backButton;
    private DratetoActionBarButton editButton;
    private DratetoActionBarButton addConditionButton;

    private int statusBarHeight;
    private int contentHeight;
    private int itemHeight, itemWidth;
    private int itemSpacing;
    private int smallTextSize, largeTextSize;
    private int bottomBarHeight;
    /**
     * Used only to work out the total spacing: (6 + 1) gaps of `itemSpacing`.
     */
    private int columnCount = 6;

    private final int backgroundColor = 0xFF111416;
    private final int grayTextColor = 0xFFA3AEB2;
    private final int highlightColor = 0xFF0C7FBC;
    /**
     * Id of the one condition that can't be toggled in add mode. Rows with this id ignore clicks
     * and are drawn with the light background. It comes from the parent's result bundle.
     */
    private String matchCanNotClickId = "";
    /**
     * How many conditions are already chosen, as reported by the parent. Above 0 it shows the
     * remainder label on each row, and at 10 or more it blocks checking another condition. Clicks
     * here don't change it; `onActivityResult` sets it and `setupActionBar` resets it to 0.
     */
    private int alreadyChooseCount = 0;

    private FeaturedChoiceAdapter adapter;
    private GridLayoutManager gridLayoutManager;
    private RecyclerView featureRecycler;

    /**
     * Shared list of conditions. The adapter keeps this same reference, so the `checkStatus`
     * changes made by clicks are seen when the handler counts checked ids.
     */
    private ArrayList<SmartFace> selectedFaces;

    private DratetoTextView titleView;
    private int confirmTextWidth;
    /**
     * These view-type values match the adapter's own constants with the same numbers (2 for a
     * condition row, 3 for the add/hint row), which is why `onBindViewHolder` and the span lookup
     * can compare against them.
     */
    private final int TYPE_EMPTY = 0;
    private final int TYPE_FOOTER = 1;
    private final int TYPE_ITEM = 2;
    private final int TYPE_ADD = 3;
    /**
     * True selects the toggle mode. Here rows check and uncheck in place, and the adapter adds two
     * spacer rows after the hint row. False selects the edit mode, where clicking a row opens it
     * for editing.
     */
    private boolean isAddChooseStock = false;
    /**
     * The result code that causes the list to be requested again from the network; it is compared
     * against `resultCode`, not `requestCode`.
     */
    private final int REQUEST_CODE_CHOOSE = 100;

    @Override
    public void onResume() {
        super.onResume();
        // Message 2 reports the current checked ids to the parent with result code 1 each time the
        // fragment resumes. Nothing is sent while `selectedFaces` is still null.
        handler.sendEmptyMessage(2);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores the mode so that `onCreate` can restore it in preference to `configBundle` after
        // the fragment is recreated.
        outState.putBoolean("isAddChooseStock", isAddChooseStock);
    }

    public void setupActionBar() {
        // Opening the action bar clears the chosen-count until the parent sends a new result.
        alreadyChooseCount = 0;
        // 設置自定義的 ActionBar layout
        actionBarView = LayoutInflater.from(activity).inflate(LayoutRes.smart_choose_actionbar_layout, null);

        backButton = actionBarView.findViewById(ViewIds.actionbar_left);

        backButton.setText(layoutProperties.getProperty("BACK", ""));

        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // When getParentFragmentManager().getBackStackEntryCount() returns 0, a Menu event with Back set to false is sent. Otherwise
                // getParentFragmentManager().popBackStack() is called.
                if (getParentFragmentManager().getBackStackEntryCount() == 0) {
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("Back", false);
                    sendEventManagerEvent("Menu", bundle);
                } else {
                    getParentFragmentManager().popBackStack();
                }
            }
        });

        titleView = actionBarView.findViewById(ViewIds.actionbar_title);

        titleView.setTextSize(DisplayUtil.dpToPx(activity, 20));
        titleView.setGravity(Gravity.CENTER);
        titleView.setText(stringProperties.getProperty("SMART_CHOOSE_MAIN_TITLE", "選股"));

        editButton = actionBarView.findViewById(ViewIds.actionbar_smart_edit);
        // Both the edit and the add-condition buttons are inflated with the layout but kept
        // invisible, so they still hold their space in the bar.
        editButton.setVisibility(View.INVISIBLE);
        addConditionButton = actionBarView.findViewById(ViewIds.actionbar_smart_addnewcondition);
        addConditionButton.setVisibility(View.INVISIBLE);

        // 16 is the `ActionBar` flag that shows the custom view, which is needed before
        // `setCustomView` has any visible effect.
        getActionBar().setDisplayOptions(16);
        getActionBar().setCustomView(actionBarView);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // 確認回傳資料
        if (intent != null) {
            // The result bundle carries the new list, the locked id and the chosen count together.
            // They are applied first and the list is redrawn through message 0.
            Bundle b = intent.getBundleExtra("CheckIDBundle");
            selectedFaces = b.getParcelableArrayList("ChangeData");
            // Only conditions known to the strategy store are kept before the list reaches the
            // adapter.
            selectedFaces = SmartStrategyStore.filterByStrategyIds(selectedFaces);
            matchCanNotClickId = b.getString("matchCanNotClick", "");
            alreadyChooseCount = b.getInt("alreadyChooseCount", 0);
            handler.sendEmptyMessage(0);
        } else {
            alreadyChooseCount = 0;
        }

        // This runs after the intent handling, so a result code of 100 also fetches a fresh list,
        // which later replaces this one through message 3.
        if (resultCode == REQUEST_CODE_CHOOSE)
            requestSmartFaces();
    }

    /**
     * Created while the fragment is being built, so its callbacks run on that thread's looper.
     * That is how `requestSmartFaces` hands network data back to the UI. Unknown message codes
     * return false.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            switch (message.what) {
                // Message 3 carries a freshly decoded list in `obj`. A null payload leaves the
                // current list and adapter untouched.
                case 3:
                    Object data = message.obj;
                    if (data != null) {
                        selectedFaces = (ArrayList<SmartFace>) data;
                        adapter.setFaces(selectedFaces);
                        adapter.notifyDataSetChanged();
                    }
                    return true;
                // Builds a comma-terminated id string from the checked conditions. For example,
                // checked ids 5 and 12 give "5,12," with a count of 2, placed in the
                // "featureCount" bundle.
                case 2:
                    Intent intent = new Intent();
                    Bundle extras = new Bundle();
                    StringBuilder sb = new StringBuilder();
                    if (selectedFaces != null) {
                        int totalChoose = 0;
                        for (SmartFace face : selectedFaces) {
                            if (face.checkStatus == 1) {
                                totalChoose++;
                                sb.append(face.id).append(",");
                            }
                        }
                        extras.putString("isCheckID", sb.toString());
                        extras.putInt("isCheckCount", totalChoose);
                        intent.putExtra("featureCount", extras);
                        // Messages 2 and 1 differ only in this result code: 1 for the report on
                        // resume, 0 for a report after a click. The request code is 0 in both.
                        getParentFragment().onActivityResult(0, 1, intent);
                    }
                    return true;
                // Sent after each toggle in add mode, so the parent learns the new checked set
                // right away.
                case 1:
                    Intent intent2 = new Intent();
                    Bundle extras2 = new Bundle();
                    StringBuilder sb2 = new StringBuilder();
                    if (selectedFaces != null) {
                        int totalChoose = 0;
                        for (SmartFace face : selectedFaces) {
                            if (face.checkStatus == 1) {
                                totalChoose++;
                                sb2.append(face.id).append(",");
                            }
                        }
                        extras2.putString("isCheckID", sb2.toString());
                        extras2.putInt("isCheckCount", totalChoose);
                        intent2.putExtra("featureCount", extras2);
                        getParentFragment().onActivityResult(0, 0, intent2);
                    }
                    return true;
                // Message 0 rebinds the adapter to the list just received from the parent in
                // `onActivityResult`.
                case 0:
                    if (selectedFaces != null) {
                        adapter.setFaces(selectedFaces);
                        adapter.notifyDataSetChanged();
                    }
                    return true;
            }
            return false;
        }
    });

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Despite its name, this value is 48dp in pixels and is used only as one more height taken
        // off the screen below.
        smallTextSize = (int) DisplayUtil.dpToPixelSize(activity, 48);
        statusBarHeight = DisplayUtil.getStatusBarHeight(activity);
        int actionBarHeight = activity.getResources().getDimensionPixelSize(DimenRes.actionbar_height);
        int toolbarHeight = activity.getResources().getDimensionPixelSize(DimenRes.toolbar_height);
        // Screen height, minus the action bar, toolbar, status bar and that 48dp, gives the height
        // left for content.
        contentHeight = (int) DisplayUtil.getScreenHeight(activity) - actionBarHeight - toolbarHeight - statusBarHeight - smallTextSize;
        itemSpacing = DisplayUtil.dpToPx(activity, 4);
        int totalSpacing = (columnCount + 1) * itemSpacing;
        itemWidth = (contentHeight - totalSpacing) / 6;
        // Scales row height to the screen using a 76/568 ratio. For example, a 1136px screen gives
        // 1136 * 76 / 568 = 152px per row.
        itemHeight = (int) DisplayUtil.getScreenHeight(activity) * 76 / 568;
        largeTextSize = DisplayUtil.dpToPx(activity, 14);
        bottomBarHeight = DisplayUtil.dpToPx(activity, 16);
        // Half the screen width minus one and a half gaps, used as the width that centered names
        // must fit. For example, with a 1080px width and 8px spacing: 540 - 12 = 528px.
        confirmTextWidth = (int) DisplayUtil.getScreenWidth(activity) / 2 - (itemSpacing * 3 / 2);
        // On a fresh start the mode comes from the caller's `configBundle`, defaulting to false.
        // After recreation it comes from the saved state.
        if (savedInstanceState == null) {
            if (configBundle != null) {
                isAddChooseStock = configBundle.getBoolean("isAddChooseStock", false);
            }
        } else {
            isAddChooseStock = savedInstanceState.getBoolean("isAddChooseStock");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The property sets are loaded here because `setupActionBar`, called at the end, reads
        // both of them for its labels.
        layoutProperties = AppConfigHelper.getMessages(activity);
        stringProperties = AppConfigHelper.getConfig(activity);
        rootView = LayoutInflater.from(activity).inflate(LayoutRes.smartcustom_frame_layout, container, false);
        rootView.setBackgroundColor(backgroundColor);

        featureRecycler = rootView.findViewById(ViewIds.smart_custom_fram_layout);

        featureRecycler.setBackgroundColor(backgroundColor);

        adapter = new FeaturedChoiceAdapter(activity);

        // Two columns. The span lookup lets the add/hint row take both columns, and every other
        // row takes one.
        gridLayoutManager = new GridLayoutManager(activity, 2);
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int pos) {
                return adapter.getItemViewType(pos) == TYPE_ADD ? gridLayoutManager.getSpanCount() : 1;
            }
        });
        featureRecycler.setLayoutManager(gridLayoutManager);
        featureRecycler.addItemDecoration(new ItemSpacingDecoration());
        // No item animator, so `notifyItemChanged` after a toggle redraws the row at once.
        featureRecycler.setItemAnimator(null);

        featureRecycler.setAdapter(adapter);

        setupActionBar();
        return rootView;
    }

    /**
     * Maps `faces` to grid rows. The rows are the conditions in order, then one add/hint row, then
     * (in add mode only) two blank spacer rows.
     */
    private class FeaturedChoiceAdapter extends RecyclerView.Adapter<FeaturedChoiceHolder> {

        private final int TYPE_SPACER = 1;
        private final int TYPE_FACE = 2;
        private final int TYPE_ADD_BUTTON = 3;
        private final int TYPE_OTHER = 4;

        private Context context;
        private ArrayList<SmartFace> faces;

        public FeaturedChoiceAdapter(Context context) {
            super();
            this.context = context;
        }

        @Override
        public long getItemId(int pos) {
            return pos;
        }

        /**
         * With 3 conditions, positions 0 to 2 are condition rows, 3 is the add/hint row and 4 to 5
         * are spacers. An empty or null list makes every position an add/hint row.
         */
        @Override
        public int getItemViewType(int position) {
            if (faces != null && faces.size() > 0) {
                int facesCount = faces.size();
                if (position == facesCount) {
                    return TYPE_ADD_BUTTON;
                } else if (position > facesCount) {
                    return TYPE_SPACER;
                } else {
                    return TYPE_FACE;
                }
            } else {
                return TYPE_ADD_BUTTON;
            }
        }

        @Override
        public FeaturedChoiceHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(activity).inflate(LayoutRes.featured_choose_holder_layout, parent, false);

            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) view.getLayoutParams();
            // Every row starts at `itemHeight`. The add/hint and spacer rows change their own
            // height later, in `onBindViewHolder`.
            params.height = itemHeight;
            return new FeaturedChoiceHolder(context, view);
        }

        /**
         * Keeps the reference rather than a copy. Edits through `adapter.faces` therefore change
         * the caller's list as well.
         */
        public void setFaces(ArrayList<SmartFace> data) {
            if (data != null) {
                faces = data;
            } else {
                faces = null;
            }
        }

        /**
         * Hides the badge first so that a recycled row never keeps a badge from its previous
         * condition.
         */
        private void bindBadge(SmartFace face, FeaturedChoiceHolder holderRef) {
            holderRef.badgeImage.setVisibility(View.INVISIBLE);
            String badge = face.badgeType;
            if (badge != null) {
                // `badgeType` must hold a decimal integer string. The values 1 to 4 map to latest,
                // hot, experience and paid icons. Any other value, such as the placeholder "0",
                // leaves the badge hidden.
                int badgeNumber = Integer.valueOf(badge).intValue();
                if (badgeNumber == 1) {
                    holderRef.badgeImage.setVisibility(View.VISIBLE);
                    holderRef.badgeImage.setImageDrawable(getActivity().getResources().getDrawable(DrawableRes.icon_latest));
                } else if (badgeNumber == 2) {
                    holderRef.badgeImage.setVisibility(View.VISIBLE);
                    holderRef.badgeImage.setImageDrawable(getActivity().getResources().getDrawable(DrawableRes.icon_hot));
                } else if (badgeNumber == 4) {
                    holderRef.badgeImage.setVisibility(View.VISIBLE);
                    holderRef.badgeImage.setImageDrawable(getActivity().getResources().getDrawable(DrawableRes.icon_paid));
                } else if (badgeNumber == 3) {
                    holderRef.badgeImage.setVisibility(View.VISIBLE);
                    holderRef.badgeImage.setImageDrawable(getActivity().getResources().getDrawable(DrawableRes.icon_experience));
                } else {
                    holderRef.badgeImage.setVisibility(View.INVISIBLE);
                }
            } else {
                holderRef.badgeImage.setVisibility(View.INVISIBLE);
            }
        }

        @Override
        public void onBindViewHolder(FeaturedChoiceHolder holder, int position) {
            // Condition rows first show the item content and hide the hint that an add/hint row
            // may have shown in the same recycled view.
            if (getItemViewType(position) == TYPE_ITEM) {
                holder.itemRoot.setVisibility(View.VISIBLE);

                holder.hintRoot.setVisibility(View.GONE);
                if (faces != null && faces.size() > 0) {
                    bindBadge(faces.get(position), holder);
                    // 顯示剩餘筆數
                    if (alreadyChooseCount > 0) {
                        holder.remainderView.setVisibility(View.VISIBLE);
                        if (faces.get(position).matchCount != null && faces.get(position).matchCount.equals("0")) {
                            DisplayUtil.setAutoFitText(holder.remainderView, "餘", itemHeight / 2, largeTextSize, grayTextColor);
                            DisplayUtil.setAutoFitText(holder.confirmView, faces.get(position).matchCount == null ? "" : faces.get(position).matchCount, itemHeight / 2, largeTextSize, grayTextColor);
                            DisplayUtil.setAutoFitText(holder.messageView, "檔符合", itemHeight / 2, largeTextSize, grayTextColor);
                        } else {
                            DisplayUtil.setAutoFitText(holder.remainderView, "餘", itemHeight / 2, largeTextSize, highlightColor);
                            DisplayUtil.setAutoFitText(holder.confirmView, faces.get(position).matchCount == null ? "" : faces.get(position).matchCount, itemHeight / 2, largeTextSize, Color.WHITE);
                            DisplayUtil.setAutoFitText(holder.messageView, "檔符合", itemHeight / 2, largeTextSize, highlightColor);
                        }
                    } else {
                        holder.remainderView.setVisibility(View.GONE);
                        DisplayUtil.setAutoFitText(holder.confirmView, faces.get(position).matchCount == null ? "" : faces.get(position).matchCount, itemHeight / 2, largeTextSize, grayTextColor);
                        DisplayUtil.setAutoFitText(holder.messageView, "檔符合", itemHeight / 2, largeTextSize, grayTextColor);
                    }
                    // In add mode the row look has three states: the locked id, unchecked and
                    // checked. In edit mode only the name is drawn, bottom-aligned.
                    if (isAddChooseStock) {
                        if (adapter.faces != null && position >= 0) {
                            // The locked row hides the count and the checkmark, and fits its
                            // centered name to `confirmTextWidth` instead of to half the row
                            // height.
                            if (adapter.faces.get(position).id.equals(matchCanNotClickId)) {
                                holder.itemRoot.setBackgroundColor(0xFFE1E1E1);
                                holder.conditionGroup.setBackgroundColor(0xFF1A2125);
                                holder.confirmGroup.setVisibility(View.GONE);
                                holder.clickChooseImage.setVisibility(View.GONE);
                                holder.conditionNameView.setGravity(Gravity.CENTER);
                                DisplayUtil.setAutoFitTextByWidth(holder.conditionNameView, faces.get(position).name != null ? faces.get(position).name : "", confirmTextWidth, bottomBarHeight, getStockColor(faces.get(position).id));
                            } else if (adapter.faces.get(position).checkStatus == 0) {
                                holder.itemRoot.setBackgroundColor(0xFF282D30);
                                holder.conditionGroup.setBackgroundColor(backgroundColor);
                                holder.confirmGroup.setVisibility(View.VISIBLE);
                                holder.clickChooseImage.setVisibility(View.GONE);
                                holder.conditionNameView.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
                                DisplayUtil.setAutoFitText(holder.conditionNameView, faces.get(position).name != null ? faces.get(position).name : "", itemHeight / 2, largeTextSize, getStockColor(faces.get(position).id));
                            } else {
                                holder.itemRoot.setBackgroundColor(0xFF0C8BCF);
                                holder.conditionGroup.setBackgroundColor(backgroundColor);
                                holder.confirmGroup.setVisibility(View.GONE);
                                holder.clickChooseImage.setVisibility(View.VISIBLE);
                                holder.conditionNameView.setGravity(Gravity.CENTER);
                                DisplayUtil.setAutoFitTextByWidth(holder.conditionNameView, faces.get(position).name != null ? faces.get(position).name : "", confirmTextWidth, bottomBarHeight, getStockColor(faces.get(position).id));
                            }
                        } else {
                            holder.itemRoot.setBackgroundColor(0xFF282D30);
                            holder.conditionGroup.setBackgroundColor(backgroundColor);
                            holder.confirmGroup.setVisibility(View.VISIBLE);
                            holder.clickChooseImage.setVisibility(View.GONE);
                            holder.conditionNameView.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
                            DisplayUtil.setAutoFitText(holder.conditionNameView, faces.get(position).name != null ? faces.get(position).name : "", itemHeight / 2, largeTextSize, getStockColor(faces.get(position).id));
                        }
                    } else {
                        holder.conditionNameView.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
                        DisplayUtil.setAutoFitText(holder.conditionNameView, faces.get(position).name != null ? faces.get(position).name : "", itemHeight / 2, largeTextSize, getStockColor(faces.get(position).id));
                    }
                    holder.conditionNameView.invalidate();
                }
            } else if (getItemViewType(position) == TYPE_ADD) {
                holder.conditionGroup.setVisibility(View.GONE);
                holder.confirmGroup.setVisibility(View.GONE);
                holder.itemRoot.setVisibility(View.VISIBLE);
                holder.itemRoot.getLayoutParams().height = DisplayUtil.dpToPx(activity, 28);
                holder.itemRoot.setBackgroundColor(backgroundColor);
                holder.hintRoot.setVisibility(View.VISIBLE);
            } else {
                // 下方留白
                holder.itemRoot.setVisibility(View.INVISIBLE);
                // Spacer rows get a fresh layout sized at 9% of screen height. For example, a
                // 1920px screen gives 172px of blank space.
                ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) DisplayUtil.getScreenHeight(activity) * 9 / 100);
                holder.itemRoot.setLayoutParams(layoutParams);
            }
            if (holder.itemView != null) {
                // Each row gets a content description made from its adapter position, for example
                // "SmartGridFeatured0".
                holder.itemView.setContentDescription("SmartGridFeatured" + position);
            }
        }

        /**
         * In add mode, a null list gives no rows at all and a list of n gives n + 3 rows. In edit
         * mode, a null list still gives the single add/hint row and a list of n gives n + 1 rows.
         */
        @Override
        public int getItemCount() {
            if (isAddChooseStock) {
                if (faces != null) {
                    return faces.size() + 3;
                }
                return 0;
            } else {
                if (faces != null) {
                    return faces.size() + 1;
                }
                return 1;
            }
        }
    }

    /**
     * Holds the views of one grid row and handles its clicks. Every row type is inflated from the
     * same layout, and `onBindViewHolder` shows or hides parts of it.
     */
    private class FeaturedChoiceHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private View itemRoot;

        private RelativeLayout conditionGroup;
        private RelativeLayout confirmGroup;
        private TextView conditionNameView;
        private ImageView clickChooseImage;
        private TextView confirmView;
        private TextView remainderView;
        private TextView messageView;
        private View centerLine;
        private LinearLayout hintRoot;
        private DratetoTextView hintTitleView;
        private DratetoTextView hintMessageView;
        private ImageView badgeImage;

        public FeaturedChoiceHolder(Context context, View view) {
            super(view);
            // The whole row is clickable, so `onClick` must tell condition rows apart from the
            // hint and spacer rows by position.
            view.setOnClickListener(this);

            itemRoot = view;

            conditionGroup = (RelativeLayout) view.findViewById(ViewIds.featured_condition_group);
            conditionGroup.setBackgroundColor(backgroundColor);
            conditionGroup.setVisibility(View.VISIBLE);

            confirmGroup = (RelativeLayout) view.findViewById(ViewIds.featured_condition_confirm);
            confirmGroup.setBackgroundColor(backgroundColor);
            confirmGroup.setVisibility(View.VISIBLE);

            conditionNameView = (TextView) view.findViewById(ViewIds.choose_condition_name);

            clickChooseImage = view.findViewById(ViewIds.click_choose_img);
            clickChooseImage.setVisibility(View.GONE);

            RelativeLayout.LayoutParams chooseImageParams = (RelativeLayout.LayoutParams) clickChooseImage.getLayoutParams();
            chooseImageParams.height = DisplayUtil.dpToPx(activity, 15);
            chooseImageParams.width = DisplayUtil.dpToPx(activity, 15);
            clickChooseImage.setLayoutParams(chooseImageParams);

            confirmView = view.findViewById(ViewIds.choose_condition_conform);
            remainderView = view.findViewById(ViewIds.choose_condition_remainder);
            messageView = view.findViewById(ViewIds.choose_condition_message);
            centerLine = view.findViewById(ViewIds.center_line);

            RelativeLayout.LayoutParams lineParams = (RelativeLayout.LayoutParams) centerLine.getLayoutParams();
            lineParams.width = DisplayUtil.dpToPx(activity, 15);
            centerLine.setLayoutParams(lineParams);

            hintRoot = (LinearLayout) view.findViewById(ViewIds.hint_root);

            hintTitleView = view.findViewById(ViewIds.version_code);
            hintTitleView.setTextSize(DisplayUtil.dpToPx(activity, 12));
            hintTitleView.setText(getLayoutProperties(activity).getProperty("SMART_CHOOSE_HINT"));
            hintTitleView.setGravity(Gravity.CENTER);
            hintTitleView.setTextColor(0xFF7F878B);
            hintMessageView = view.findViewById(ViewIds.hint_message);
            hintMessageView.setTextSize(DisplayUtil.dpToPx(activity, 12));
            hintMessageView.setText(getLayoutProperties(activity).getProperty("SMART_CHOOSE_HINT_1"));
            hintMessageView.setGravity(Gravity.CENTER);
            hintMessageView.setTextColor(0xFF7F878B);
            badgeImage = view.findViewById(ViewIds.target_img);
            // Sets the badge to 30dp square on the existing layout params, without calling
            // `setLayoutParams`.
            badgeImage.getLayoutParams().width = badgeImage.getLayoutParams().height = DisplayUtil.dpToPx(activity, 30);
        }

        @Override
        public void onClick(View v) {
            if (DEBUG) Log.d(TAG, " matchCanNotClick = " + matchCanNotClickId);

            // faces is still null until the first data arrives, while the hint row is already clickable
            if (adapter.faces == null || getAdapterPosition() >= adapter.faces.size()) {
                return;
            }

            // In add mode a click toggles `checkStatus` on the shared list, redraws that row and
            // reports to the parent through message 1. The locked id is ignored.
            if (isAddChooseStock) {
                if (adapter.faces.get(getAdapterPosition()).id.equals(matchCanNotClickId)) {
                    return;
                } else {
                    if (adapter.faces.get(getAdapterPosition()).checkStatus == 0) {
                        // Checking is refused at 10 or more already-chosen conditions, with an
                        // alert dialog. Unchecking is never limited.
                        if (alreadyChooseCount >= 10) {
                            DialogHelper.createAlertDialog(activity,
                                    AppConfigHelper.getMessages(activity).getProperty("SMART_LIMIT_OF_CONDITION_COUNT", "選擇條件數已達上限"),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    }).show();
                        } else {
                            // A loading indicator is shown before the change is reported.
                            // `requestSmartFaces` dismisses progress once a fresh list arrives.
                            functionHost.showLoading();
                            adapter.faces.get(getAdapterPosition()).checkStatus = 1;
                            adapter.notifyItemChanged(getAdapterPosition());
                            handler.sendEmptyMessage(1);
                        }
                        return;
                    } else {
                        functionHost.showLoading();
                        adapter.faces.get(getAdapterPosition()).checkStatus = 0;
                        adapter.notifyItemChanged(getAdapterPosition());
                        handler.sendEmptyMessage(1);
                        return;
                    }
                }
            }
            // In edit mode the click passes the whole list and the tapped position to the
            // "SmartGroupChangeFram" event so that the condition can be edited.
            Bundle bundle = new Bundle();
            bundle.putParcelableArrayList("SmartEditConditionList", selectedFaces);
            bundle.putInt("SmartEditPosition", getAdapterPosition());
            bundle.putBoolean("SMART_SAVED_GROUP_BOL", false);
            bundle.putBoolean("SMART_OTHER_PAGE_ENTER", true);
            bundle.putBoolean("SMART_IS_SHOW_TOOLBAR", true);
            sendFunctionEventTo("EventManager", "SmartGroupChangeFram", bundle, false, 0, null);
        }
    }

    /**
     * Colors a condition name by the status of its strategy in the store. Grey is used when the id
     * is null, the store is not loaded or the id is unknown.
     */
    private int getStockColor(String smartId) {
        if (smartId != null && SmartStrategyStore.strategies != null) {
            StockInfo2 newInfo = SmartStrategyStore.strategies.get(smartId);
            if (newInfo != null)
                return SmartStrategyStore.getStatusColor(newInfo.status);
        }
        return grayTextColor;
    }

    // request the featured condition list and post it to the handler
    private void requestSmartFaces() {
        // Sends request 101 to the smart service. The reply is decoded into groups of cells, and
        // each cell becomes one condition.
        PublishTelegram.getInstance().sendSmartRequest(MessagePackRequests.packPing(101), new Listener() {
            @Override
            public void onMessage(TelegramResponse response) {
                ArrayList<SmartFace> selectedFaces = new ArrayList<SmartFace>();
                // A reply with no groups still posts an empty list, which leaves only the add/hint
                // row in edit mode.
                ArrayList<LayoutConfig.Group2> groups = PacketDecoder.decodeDepthBook(response.rawData).groups;

                if (groups != null) {
                    for (LayoutConfig.Group2 group : groups) {
                        ArrayList<LayoutConfig.Cell> cells = group.cells;
                        if (cells != null) {
                            for (LayoutConfig.Cell cell : cells) {
                                SmartFace item = new SmartFace();
                                // The condition id is the cell's `column` value as a string, and
                                // its match count, set below, is the cell's `span`. For example,
                                // column 7 and span 23 give id "7" and count "23".
                                item.id = Integer.toString(cell.column);
                                if (SmartStrategyStore.strategies != null && SmartStrategyStore.strategies.get(item.id) != null) {
                                    // The name and badge come from the strategy store when it is
                                    // loaded and knows the id. Otherwise the placeholders "--" and badge "0" are
                                    // used, and "0" shows no badge.
                                    StockInfo2 newInfo = SmartStrategyStore.strategies.get(item.id);
                                    item.name = newInfo.name;
                                    item.badgeType = newInfo.badgeType;
                                } else {
                                    item.name = "--";
                                    item.badgeType = "0";
                                }
                                item.matchCount = Integer.toString(cell.span);
                                selectedFaces.add(item);
                                // The list is filtered after every addition, so conditions the
                                // store doesn't know are dropped as the loop goes.
                                selectedFaces = SmartStrategyStore.filterByStrategyIds(selectedFaces);
                            }
                        }
                    }
                }
                // Hands the list to the UI thread as message 3 rather than touching the adapter
                // from this callback, then dismisses the progress.
                Message message = new Message();
                message.obj = selectedFaces;
                message.what = 3;
                handler.sendMessage(message);
                functionHost.dismissProgress();

            }

            @Override
            public void onDisconnect() {
            }
        });
    }

    /**
     * Gives each row its gaps of `itemSpacing` based on its position in the adapter. The add/hint
     * row gets only a top gap.
     */
    private class ItemSpacingDecoration extends RecyclerView.ItemDecoration {

        private final int TYPE_FIRST_COLUMN_TOP = 0;
        private final int TYPE_FIRST_COLUMN_MIDDLE = 1;
        private final int TYPE_LAST_COLUMN_TOP = 2;
        private final int TYPE_LAST_COLUMN_MIDDLE = 3;
        private final int TYPE_BOTTOM = 4;

        /**
         * The add/hint row sits at count - 3 in add mode and at count - 1 otherwise, so both map
         * to the bottom type. For example, with 4 conditions in add mode the count is 7 and
         * position 4 is the bottom row.
         */
        private int getSpacingType(int position, int count) {
            if (isAddChooseStock) {
                if (position == count - 3) {
                    return TYPE_BOTTOM;
                }
            } else {
                if (position == count - 1) {
                    return TYPE_BOTTOM;
                }
            }
            // Other rows are split by the parity of their position. Even positions get left and
            // right gaps, and a bottom gap too when they are one of the last two positions.
            if (position % 2 == 0) {
                if (position == count - 1 || position == count - 2) {
                    return TYPE_LAST_COLUMN_MIDDLE;
                }
                return TYPE_FIRST_COLUMN_MIDDLE;
            }
            // Odd positions get only top and right gaps, plus a bottom gap when they are the last
            // position. For example, with 4 conditions in add mode, position 5 gets top and right
            // only, and position 6 falls under the even case with all four gaps.
            if (position == count - 1) {
                return TYPE_LAST_COLUMN_TOP;
            }
            return TYPE_FIRST_COLUMN_TOP;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);

            // The offsets depend on the current row count, so a change in list size or mode
            // changes which rows count as last.
            int count = parent.getAdapter().getItemCount();
            int type = getSpacingType(parent.getChildAdapterPosition(view), count);

            switch (type) {
                case TYPE_FIRST_COLUMN_TOP:
                    outRect.set(0, itemSpacing, itemSpacing, 0);
                    break;
                case TYPE_FIRST_COLUMN_MIDDLE:
                    outRect.set(itemSpacing, itemSpacing, itemSpacing, 0);
                    break;
                case TYPE_LAST_COLUMN_TOP:
                    outRect.set(0, itemSpacing, itemSpacing, itemSpacing);
                    break;
                case TYPE_LAST_COLUMN_MIDDLE:
                    outRect.set(itemSpacing, itemSpacing, itemSpacing, itemSpacing);
                    break;
                case TYPE_BOTTOM:
                    outRect.set(0, itemSpacing, 0, 0);
                    break;
                default:
                    break;
            }
        }
    }
}
