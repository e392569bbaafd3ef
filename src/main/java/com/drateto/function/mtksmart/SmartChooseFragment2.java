/*
 * Shows the user's saved stock-screening groups as a single-column list, each row with the group
 * name, its strategy names and a stock count, followed by a hint row. onCreateView reads the
 * stored groups from encrypted preferences into groupCount, groupIds and groupFields, then builds
 * the list or the empty layout. refreshFaces turns the stored id lists into one batch request and
 * builds a SmartFace per group from the decoded counts. It hands these to uiHandler, which swaps
 * in the new list and redraws the adapter on the handler's thread. showLoading builds the custom
 * action bar, whose back, add (capped at 10 groups) and edit buttons, like row taps, send events
 * to EventManager.
 */
package com.drateto.function.mtksmart;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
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

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.percentlayout.widget.PercentRelativeLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.drateto.function.BaseStockFragment;
import app.resources3.DimenRes;
import com.drateto.function.DrawableRes;
import com.drateto.function.LayoutRes;
import com.drateto.function.ViewIds;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.variable.object.PriceLevels;
import com.drateto.variable.object.SmartFace;
import com.drateto.variable.object.StockInfo2;
import com.drateto.variable.utility.AppConfigHelper;
import com.drateto.variable.utility.DisplayUtil;
import com.drateto.widget.DratetoActionBarButton;
import com.drateto.widget.DratetoTextView;

import java.util.ArrayList;

import app.dialog.DialogHelper;
import app.finance.PacketDecoder;
import app.net.Listener;
import app.net.TelegramResponse;
import app.prefs2.EncryptedPreferences;
import app.telegram.MessagePackRequests;

public class SmartChooseFragment2 extends BaseStockFragment {

    private static String LOG_TAG = "d";

    private static boolean DEBUG;

    private int navBarHeight;
    private int statusBarHeight;
    private int listHeight;
    private int spacing;
    /**
     * Semicolon-joined id lists, one segment per saved group in storage order, e.g. "3,9;5;".
     * loadGroupData builds it and refreshFaces parses it back into int arrays.
     */
    private StringBuilder groupIds;
    /**
     * Groups currently shown, with their counts. uiHandler replaces this list as a whole, and the
     * adapter, the edit button and row clicks all share it by reference.
     */
    private ArrayList<SmartFace> faces;
    /**
     * Per-group [name, ids] pairs from storage. refreshFaces pairs entry i with response value i,
     * so this order must match groupIds.
     */
    private ArrayList<String[]> groupFields;
    /**
     * Derived from screen height, e.g. 1136 px gives 1136*118/568 = 236. It is used as each row's
     * height and as the base for text widths in rows.
     */
    private int cellWidth;
    private int statWidth;
    private int countTextSize;
    private int hintTextSize;
    private int titleTextSize;
    /**
     * Number of saved groups, set by loadGroupData. Zero shows the empty layout and makes
     * refreshFaces send no request.
     */
    private int groupCount = 0;
    private int maxGroups = 4;

    private final int colorCell = 0xff2c3235;
    private final int colorAccent = 0xffedeeee;
    private final int colorCount = 0xffffb600;
    private final int defaultOffset = 0;
    /**
     * onActivityResult compares this against the result code, not the request code.
     */
    private final int editRequestCode = 100;

    private View actionBarView;
    private DratetoActionBarButton backButton;
    private DratetoTextView titleView;
    private DratetoActionBarButton editButton;
    private RecyclerView faceRecycler;
    private SmartChooseAdapter faceAdapter;
    private ImageView addButton;
    private View rootView;
    private RelativeLayout emptyLayout;
    private TextView emptyText;

    @Override
    public void showLoading() {
        super.showLoading();
        // The bar is inflated without a parent and installed at the end of this method through
        // setCustomView.
        actionBarView = LayoutInflater.from(activity).inflate(LayoutRes.smart_choose_actionbar_layout, null);

        backButton = actionBarView.findViewById(ViewIds.actionbar_left);
        backButton.setText(layoutProperties.getProperty("BACK", ""));
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With nothing on the back stack, a Menu event with Back=false is sent instead of
                // popping.
                if (getFragmentManager().getBackStackEntryCount() == 0) {
                    Bundle bundleTE = new Bundle();
                    bundleTE.putBoolean("Back", false);
                    sendEventManagerEvent("Menu", bundleTE);
                } else {
                    getFragmentManager().popBackStack();
                }
            }
        });

        titleView = actionBarView.findViewById(ViewIds.actionbar_title);
        titleView.setTextSize(DisplayUtil.getScaledValue(activity, 20));
        titleView.setGravity(Gravity.CENTER);
        titleView.setText(stringProperties.getProperty("SMART_CHOOSE_MAIN_TITLE", "選股"));

        addButton = actionBarView.findViewById(ViewIds.actionbar_smart_addnewcondition_home);
        addButton.setBackgroundResource(DrawableRes.b_btn_splus_mid_n);
        PercentRelativeLayout.LayoutParams params = (PercentRelativeLayout.LayoutParams) addButton.getLayoutParams();
        params.height = (int) DisplayUtil.getScaledValue(activity, 20);
        params.width = (int) DisplayUtil.getScaledValue(activity, 20);
        addButton.setLayoutParams(params);
        addButton.setVisibility(View.VISIBLE);
        // The other add-condition view in the same bar is hidden, so only this 20-unit button is
        // visible.
        actionBarView.findViewById(ViewIds.actionbar_smart_addnewcondition).setVisibility(View.GONE);
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Adding is refused at 10 groups with a dismiss-only dialog. groupCount reflects
                // storage as last read by loadGroupData.
                if (groupCount >= 10) {
                    DialogHelper.showConfirmDialog(activity, AppConfigHelper.getMessages(activity)
                            .getProperty("SMART_LIMIT_OF_GROUP_COUNT", "自訂已達上限組數10組"), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).show();
                } else {
                    Bundle b = new Bundle();
                    // Marks the request as add mode under SmartAddGroupFragment's key before
                    // routing it through EventManager.
                    b.putBoolean(SmartAddGroupFragment.KEY_ADD_MODE, true);
                    sendFunctionEventTo("EventManager", "SmartChooseAdd", b, false, 0, null);
                }

            }
        });

        editButton = actionBarView.findViewById(ViewIds.actionbar_smart_edit);
        editButton.setBackgroundResource(DrawableRes.btn_edit);
        editButton.setVisibility(View.VISIBLE);

        editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (faces != null) {
                    for (int i = 0; i < faces.size(); i++) {
                        String name = faces.get(i).name;
                    }
                }
                Bundle b = new Bundle();
                // The whole current list, which may still be null if no response has arrived, is
                // passed under EditAllData.
                b.putParcelableArrayList("EditAllData", faces);
                sendFunctionEventTo("EventManager", "SmartChooseEdit", b, false, 0, null);
            }
        });

        getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getActionBar().setCustomView(actionBarView);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result code 100 triggers a new count request. Stored groups are not reread here, so
        // refreshFaces works from what onCreateView last loaded.
        if (resultCode == editRequestCode) {
            refreshFaces();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        navBarHeight = DisplayUtil.getNavBarSize(activity, 48);
        statusBarHeight = DisplayUtil.getStatusBarHeight(activity);
        // Height left for the list: the screen minus the action bar, toolbar, status bar and
        // navigation bar.
        int heightLeft = (int) DisplayUtil.getScreenHeight(activity)
                - activity.getResources().getDimensionPixelSize(DimenRes.actionbar_height)
                - activity.getResources().getDimensionPixelSize(DimenRes.toolbar_height) - statusBarHeight - navBarHeight;
        listHeight = heightLeft;

        spacing = (int) DisplayUtil.getScaledValue(activity, 6);
        // Integer arithmetic truncates the result: a 1920 px screen gives 226560/568 = 398.
        cellWidth = (int) (DisplayUtil.getScreenHeight(activity)) * 118 / 568;
        statWidth = (int) DisplayUtil.getScreenWidth(activity);

        countTextSize = (int) DisplayUtil.getScaledValue(activity, 24);
        titleTextSize = (int) DisplayUtil.getScaledValue(activity, 16);
        hintTextSize = (int) DisplayUtil.getScaledValue(activity, 12);
    }

    @Override // Fragment
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Both property sets are loaded here, before loadGroupData runs and before any view reads
        // them.
        layoutProperties = AppConfigHelper.getMessages(activity);
        stringProperties = AppConfigHelper.getConfig(activity);
        // This must run before the visibility choice below, which depends on the groupCount it
        // sets.
        loadGroupData();

        rootView = LayoutInflater.from(activity).inflate(LayoutRes.smartcustom_frame_layout, container, false);

        emptyLayout = rootView.findViewById(ViewIds.empty_layout);

        emptyText = rootView.findViewById(ViewIds.empty_custom_txtone);
        String emptyTextString1 =
                layoutProperties.getProperty("SMART_EMPTY_CUSTOM_ONE", "點選右上角的「+」") + "\n"
                        + layoutProperties.getProperty("SMART_EMPTY_CUSTOM_TWO", "為自己量身訂做一組選股策略吧!");
        DisplayUtil.applyTextStyle(
                emptyText,
                emptyTextString1,
                (int) DisplayUtil.getScreenWidth(activity),
                (int) DisplayUtil.getScaledValue(activity, 18),
                0xff818a8d);
        ViewGroup.MarginLayoutParams emptyTextLP = (ViewGroup.MarginLayoutParams) emptyText.getLayoutParams();
        // Scales with screen height, e.g. 1136 px gives a top margin of 82 px.
        emptyTextLP.topMargin = (int) DisplayUtil.getScreenHeight(activity) * 41 / 568;
        emptyText.setLayoutParams(emptyTextLP);

        faceRecycler = rootView.findViewById(ViewIds.smart_custom_fram_layout);
        faceRecycler.setBackgroundColor(0xff101417);
        // A span count of 1 makes this a single-column list.
        GridLayoutManager layoutManager = new GridLayoutManager(activity, 1);

        faceRecycler.setHasFixedSize(true);
        faceRecycler.setLayoutManager(layoutManager);

        faceAdapter = new SmartChooseAdapter(activity);
        // Stable ids are simply positions, as getItemId shows.
        faceAdapter.setHasStableIds(true);

        faceRecycler.addItemDecoration(new SpacingItemDecoration());
        // With no item animator, notifyDataSetChanged redraws rows without change animations.
        faceRecycler.setItemAnimator(null);

        faceRecycler.setAdapter(faceAdapter);

        // The adapter starts with no faces. Rows fill in only after uiHandler receives a list.
        if (groupCount == 0) {
            emptyLayout.setVisibility(View.VISIBLE);
            faceRecycler.setVisibility(View.GONE);
        } else {
            emptyLayout.setVisibility(View.GONE);
            faceRecycler.setVisibility(View.VISIBLE);
        }

        return rootView;
    }

    /**
     * One row per face plus a final hint row. With null or empty faces it reports a single row,
     * which getItemViewType classes as a group row and onBindViewHolder fills only with the fixed
     * labels.
     */
    private class SmartChooseAdapter extends RecyclerView.Adapter<GroupViewHolder> {

        private ArrayList<SmartFace> faces;
        private Context context;

        public SmartChooseAdapter(Context ctx) {
            this.context = ctx;
        }

        @Override
        public void onBindViewHolder(@NonNull GroupViewHolder holder, int position) {
            int viewType = getItemViewType(position);
            if (viewType == 2) {
                // This guard skips the face fields when the list is missing or the slot is null,
                // e.g. for the single row shown before any data.
                if (faces != null && position < faces.size() && faces.get(position) != null) {
                    holder.hintRoot.setVisibility(View.GONE);

                    DisplayUtil.applyCellTextStyle(
                            holder.titleText, faces.get(position).name, cellWidth * 4 / 10, titleTextSize, colorAccent);
                    holder.contentText.setTextSize(0, hintTextSize);
                    StringBuilder content = new StringBuilder();
                    String fields = faces.get(position).fields;
                    // fields holds the group's comma-separated strategy ids. Each id is looked up
                    // as a string key, and unknown ids are skipped.
                    String[] keys = fields.split(",");

                    for (int i = 0; i < keys.length; i++) {
                        StockInfo2 info = SmartStrategyStore.strategies.get(keys[i]);
                        if (info != null) {
                            content.append(info.name);
                            content.append("、");
                        }
                    }
                    String contentString;
                    // Drops the trailing separator, so ids "3,9" that are both known become "A、B"
                    // rather than "A、B、".
                    if(content.toString().endsWith("、")) {
                        contentString = content.toString().substring(0, content.toString().length()-1);
                    } else {
                        contentString = content.toString();
                    }
                    holder.contentText.setMaxLines(3);
                    holder.contentText.setText(contentString);
                    DisplayUtil.applyCellTextStyle(
                            holder.countText,
                            faces.get(position).count,
                            cellWidth * 2 / 5,
                            countTextSize,
                            colorCount);
                }
                // These fixed labels are set on every group row, including the placeholder row
                // that has no face.
                DisplayUtil.applyCellTextStyle(holder.totalText, "共", cellWidth / 5, titleTextSize, colorAccent);
                DisplayUtil.applyCellTextStyle(holder.stocksText, "檔", cellWidth / 5, titleTextSize, colorAccent);
            } else {
                // Footer row: only the hint is shown
                holder.contentRoot.setVisibility(View.GONE);
                holder.titleRoot.setVisibility(View.GONE);
                holder.itemView.setVisibility(View.VISIBLE);
                // The footer's height is overridden to 28 scaled units instead of the cellWidth
                // set when the cell was created.
                holder.itemView.getLayoutParams().height = (int) DisplayUtil.getScaledValue(activity, 28);
                holder.itemView.setBackgroundColor(colorCell);
                holder.itemView.setPadding(0, defaultOffset, 0, defaultOffset);
                holder.hintRoot.setVisibility(View.VISIBLE);
            }
        }

        @NonNull
        @Override
        public GroupViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View cell =
                    LayoutInflater.from(activity)
                            .inflate(LayoutRes.choose_gird_adapterholder_view, parent, false);
            // Every cell, the footer included, starts cellWidth tall.
            float height = cellWidth;
            ViewGroup.LayoutParams params = cell.getLayoutParams();
            ((RecyclerView.LayoutParams) params).height = (int) height;
            GroupViewHolder holder = new GroupViewHolder(context, cell);
            cell.setBackgroundColor(colorCell);
            return holder;
        }

        /**
         * Keeps the caller's list by reference, so later changes to that list appear on the next
         * bind.
         */
        public void setFaces(ArrayList<SmartFace> faces) {
            if (faces != null) {
                this.faces = faces;
            } else {
                this.faces = null;
            }
        }

        @Override
        public int getItemCount() {
            // For example, 3 faces give 4 rows, the extra one being the hint row.
            return faces != null ? faces.size() + 1 : 1;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        // 3 marks the trailing hint row, 2 a group row
        @Override
        public int getItemViewType(int position) {
            // With 3 faces, positions 0 to 2 return 2 and position 3 returns 3. A null or empty
            // list never yields 3.
            if (faces != null && faces.size() > 0 && position == faces.size()) {
                return 3;
            } else {
                return 2;
            }
        }
    } // end of adapter

    /**
     * Serves both row kinds. The constructor sizes and colors every child, and rows differ only in
     * which roots onBindViewHolder hides.
     */
    private class GroupViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private View itemView;
        private LinearLayout hintRoot;
        private RelativeLayout titleRoot;

        private DratetoTextView hintMessage;
        private DratetoTextView versionHint;

        private TextView titleText;
        private TextView contentText;
        private LinearLayout contentRoot;

        private View dividerLine;
        private TextView countText;
        private TextView totalText;
        private TextView stocksText;

        public GroupViewHolder(Context context, @NonNull View itemView) {
            super(itemView);
            this.itemView = itemView;
            itemView.setOnClickListener(this);

            titleText = itemView.findViewById(ViewIds.self_choose_each_title);
            contentText = itemView.findViewById(ViewIds.self_choose_content);
            dividerLine = itemView.findViewById(ViewIds.divide_line);
            countText = itemView.findViewById(ViewIds.choose_self_stocks_count);
            totalText = itemView.findViewById(ViewIds.count_total_txt);
            stocksText = itemView.findViewById(ViewIds.count_stocks_txt);

            RelativeLayout.LayoutParams countTextParms =
                    (RelativeLayout.LayoutParams) countText.getLayoutParams();
            // Widths come from screen width: at 1080 px the count gets 162 px and each label 108
            // px.
            countTextParms.width = statWidth * 15 / 100;
            countText.setLayoutParams(countTextParms);
            RelativeLayout.LayoutParams total = (RelativeLayout.LayoutParams) totalText.getLayoutParams();
            total.width = statWidth / 10;
            totalText.setLayoutParams(total);
            RelativeLayout.LayoutParams stocks = (RelativeLayout.LayoutParams) stocksText.getLayoutParams();
            stocks.width = statWidth / 10;
            stocksText.setLayoutParams(stocks);

            titleRoot = itemView.findViewById(ViewIds.title_root);
            contentRoot = itemView.findViewById(ViewIds.content_root);

            this.itemView.setBackgroundColor(colorCell);
            titleText.setTextColor(colorAccent);
            contentText.setTextColor(0xffa3aeb2);
            dividerLine.setBackgroundColor(0xff52585b);
            countText.setTextColor(colorCount);
            totalText.setTextColor(colorAccent);
            stocksText.setTextColor(colorAccent);

            // Bottom
            hintRoot = itemView.findViewById(ViewIds.hint_root);
            versionHint = itemView.findViewById(ViewIds.version_code);
            versionHint.setTextSize(DisplayUtil.getScaledValue(activity, 12));
            // The hint texts come from layout properties with no default value, so a missing key
            // leaves them null.
            String title = getLayoutProperties(activity).getProperty("SMART_CHOOSE_HINT");
            versionHint.setText(title);
            versionHint.setGravity(Gravity.CENTER);
            versionHint.setTextColor(0xff7f878b);
            hintMessage = itemView.findViewById(ViewIds.hint_message);
            hintMessage.setTextSize(DisplayUtil.getScaledValue(activity, 12));
            String message = getLayoutProperties(activity).getProperty("SMART_CHOOSE_HINT_1");
            hintMessage.setText(message);
            hintMessage.setGravity(Gravity.CENTER);
            hintMessage.setTextColor(0xff7f878b);
        }

        @Override
        public void onClick(View v) {
            // Taps on the hint row (position equal to faces.size()) or with no data are ignored.
            if (faces == null || getAdapterPosition() >= faces.size()) {
                return;
            }
            Bundle b = new Bundle();
            // The full list is sent together with the tapped index, so the receiving screen gets
            // every group and which one was chosen.
            b.putParcelableArrayList("SmartEditConditionList", faces);
            b.putInt("SmartEditPosition", getAdapterPosition());
            b.putBoolean("SMART_SAVED_GROUP_BOL", true);
            b.putBoolean("SMART_IS_SHOW_TOOLBAR", true);
            sendFunctionEventTo(
                    "EventManager", "SmartGroupChangeFram", b, false, 0, null);
        }
    }

    /**
     * Gives rows their gaps from spacing, treating the first row and the trailing hint row
     * specially.
     */
    private class SpacingItemDecoration extends RecyclerView.ItemDecoration {

        @Override
        public void getItemOffsets(
                @NonNull Rect outRect,
                @NonNull View view,
                @NonNull RecyclerView parent,
                @NonNull RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);

            // The count includes the hint row, so childCount - 1 is the footer's position.
            int childCount = parent.getAdapter().getItemCount();
            int position = parent.getChildAdapterPosition(view);
            // With spacing 12, the first row gets 12 left, top and right and 6 below. Middle rows
            // get 12 at the sides and 6 above and below. The last row gets only 6 above and runs
            // full width. A single-row list takes this first branch.
            if (position == 0) {
                outRect.set(spacing, spacing, spacing, spacing / 2);
            } else if (position == (childCount - 1)) {
                outRect.set(0, spacing / 2, 0, 0);
            } else {
                outRect.set(spacing, spacing / 2, spacing, spacing / 2);
            }
        }
    }

    /**
     * Requests fresh counts for every stored group and rebuilds faces from the reply. It relies on
     * groupIds and groupFields from loadGroupData, and the two must have the same group order.
     */
    private void refreshFaces() {
        if (groupCount > 0 && groupIds != null) {
            String groupIdsString = groupIds.toString();
            // Java's split drops the trailing empty segment, so "3,9;5;" gives ["3,9","5"] and
            // then [[3,9],[5]].
            String[] idsByGroup = groupIdsString.split(";");
            ArrayList<int[]> all = new ArrayList<>();

            for (String ids : idsByGroup) {
                String[] groupIdArray = ids.split(",");
                int[] groupIdIntArray = new int[groupIdArray.length];
                for (int i = 0; i < groupIdArray.length; i++) {
                    // Empty ids stay 0 in the int array, e.g. an empty segment "" yields [0].
                    if (groupIdArray[i].length() > 0) {
                        groupIdIntArray[i] = Integer.parseInt(groupIdArray[i]);
                    }
                }
                all.add(groupIdIntArray);
            }

            // One batch request covers every group, and value i of the reply is read as the count
            // for group i.
            PublishTelegram.getInstance().sendSmartRequest(MessagePackRequests.packBatchSubscribe(all), new Listener() {
                @Override
                public void onMessage(TelegramResponse response) {
                    PriceLevels prices = PacketDecoder.decodeIndexList(response.rawData);
                    // A new list is filled here, as the adapter reads the shown one on the UI thread.
                    ArrayList<SmartFace> loaded = new ArrayList<>();

                    if (prices.values != null) {
                        // For each group index i, this reads entry i of groupFields and value i of
                        // prices.values. Both must therefore hold at least all.size() entries.
                        for (int i = 0; i < all.size(); i++) {
                            SmartFace f = new SmartFace();
                            String[] idAndName = groupFields.get(i);
                            // The group's position in storage order, kept as a string.
                            f.index = String.valueOf(i);
                            f.name = idAndName[0];
                            f.fields = idAndName[1];
                            f.count = Integer.toString(prices.values[i]);
                            loaded.add(f);
                        }
                    }
                    // The callback arrives off the UI thread, so faces and the adapter are updated
                    // through uiHandler rather than touched here.
                    uiHandler.obtainMessage(0, loaded).sendToTarget();
                }

                @Override
                public void onDisconnect() {

                }
            });
        } else {
            // With no groups, no request is sent. The list is emptied in place, and because it is
            // the same object the adapter holds, the adapter sees it empty on its next bind
            // without being notified.
            if (faces != null) {
                faces.clear();
            } else {
                faces = new ArrayList<>();
            }
        }
    }

    // Groups are stored as "name:ids" entries separated by '@'
    private void loadGroupData() {
        // Parses the stored string: "Growth:3,9@Value:5@" yields groupCount 2, groupIds "3,9;5;"
        // and groupFields [["Growth","3,9"],["Value","5"]].
        EncryptedPreferences prefs = new EncryptedPreferences(activity);
        prefs.initDefault();
        if (prefs.contains(SmartStrategyStore.selfChooseGroupKey)) {
            String groupDataString = prefs.getString(SmartStrategyStore.selfChooseGroupKey, "");
            // Stripping the trailing '@' keeps split from yielding an empty last group.
            if (groupDataString.endsWith("@")) {
                groupDataString = groupDataString.substring(0, groupDataString.length() - 1);
            }
            if (DEBUG) {
                Log.d(LOG_TAG, "$$$$   " + groupDataString);
            }

            if (groupDataString == null) {
                groupCount = 0;
            } else {
                if (groupDataString.equals("")) {
                    groupCount = 0;
                } else {
                    String[] groupData = groupDataString.split("@");
                    groupCount = groupData.length;
                    groupIds = new StringBuilder();
                    if (groupFields != null) {
                        groupFields.clear();
                    }
                    groupFields = new ArrayList<>();

                    for (int i = 0; i < groupData.length; i++) {
                        // Each entry must contain ':', since element 1 is read as the id list. The
                        // whole pair is kept in groupFields.
                        String[] nameAndIds = groupData[i].split(":");
                        groupIds.append(nameAndIds[1]).append(";");
                        groupFields.add(nameAndIds);
                    }

                    if (DEBUG) {
                        Log.d(LOG_TAG, " groupDataString = " + groupDataString);
                        Log.d(LOG_TAG, " groupCount = " + groupCount);
                        Log.d(LOG_TAG, " sendIDString = " + groupIds.toString());
                    }
                }
            }

            // The parsed count is written back under selfGroupCountKey whenever the key exists,
            // including a count of zero.
            prefs.putInt(SmartStrategyStore.selfGroupCountKey, groupCount);
        } else {
            // When the key is absent, the count is zero, but groupIds and groupFields keep
            // whatever they held before.
            groupCount = 0;
        }
    }

    /**
     * Message 0 makes its list the current faces, hands them to the adapter and redraws; other
     * messages are not handled.
     */
    private Handler uiHandler =
            new Handler(
                    new Handler.Callback() {
                        @Override
                        public boolean handleMessage(Message msg) {
                            // This handler is created in a field initializer with no explicit
                            // looper, so it runs on the looper of the thread that constructs the
                            // fragment.
                            switch (msg.what) {
                                case 0:
                                    // The posted list replaces faces outright and is the same
                                    // object given to the adapter. faces is updated even when no
                                    // adapter exists yet.
                                    faces = (ArrayList<SmartFace>) msg.obj;
                                    if (faceAdapter != null) {
                                        faceAdapter.setFaces(faces);
                                        faceAdapter.notifyDataSetChanged();
                                    }
                                    return true;
                                default:
                                    break;
                            }
                            // Returning false passes any other message codes on to the Handler's
                            // own handleMessage.
                            return false;
                        }
                    });
}
