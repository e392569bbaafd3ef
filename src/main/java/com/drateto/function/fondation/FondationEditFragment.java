/*
 * Edits the user's comma-separated list of fondation ids. onCreateView reads the stored list and
 * splits it into fondationNames, with a parallel selectFlags list of 0/1 marks. It also sets up a
 * RecyclerView whose last row holds add and delete buttons, and loadFondationData queries AFList
 * for those ids and posts the parsed FondationData to the adapter through the handler. Drag
 * handles reorder the adapter items while listener callbacks keep fondationNames, selectFlags and
 * currentIds in the same order; delete removes flagged rows and saves at once. savedIds holds the
 * last loaded or acknowledged list, and onDestroyView saves only when currentIds differs from it.
 */
package com.drateto.function.fondation;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.drateto.function.BaseStockFragment;
import com.drateto.function.DrawableRes;
import com.drateto.function.LayoutRes;
import com.drateto.function.ViewIds;
import com.drateto.variable.object.ListHolder;
import com.drateto.variable.utility.DisplayUtil;
import com.drateto.variable.utility.ToastUtil;

import app.net.Listener;
import app.net.NetworkManager;
import app.net.Record;
import app.net.TelegramResponse;
import app.plugin.PluginRegistry;
import app.prefs2.EncryptedPreferences;
import app.telegram.TelegramLoginSender;

import model.FondationData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FondationEditFragment extends BaseStockFragment {

    private View editView;

    private RecyclerView recyclerView;
    private FondationListAdapter adapter;
    /**
     * Parallel by index to fondationNames and the adapter items: 1 marks a row selected for
     * deletion, 0 unselected. The same list object is handed to the adapter.
     */
    private ArrayList<Integer> selectFlags = null;
    private ItemTouchHelper itemTouchHelper;
    /**
     * Comma-joined ids in the current display order; rebuilt after each reorder or delete.
     */
    private String currentIds = "";
    /**
     * Baseline that onDestroyView compares with currentIds; set at load and again when the server
     * answers with code 00000.
     */
    private String savedIds = "";
    private ArrayList<String> fondationNames = new ArrayList<>();
    private FondationData fondationData;
    /**
     * Scratch builder shared by delete and swap; each use ends with setLength(0) so the next join
     * starts empty.
     */
    private StringBuilder builder = new StringBuilder("");

    /* Message handling */
    Handler handler = new Handler() {
        // What 0 runs loadFondationData again and serves as the retry when a query returns no
        // result. What 1 pushes fondationData, possibly null, into the adapter and hides the
        // progress indicator. A Handler built without a Looper posts to the Looper of the thread
        // that constructs the fragment, so adapter updates from query callbacks run there.
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    loadFondationData();
                    break;

                case 1:
                    adapter.setData(fondationData);
                    functionHost.dismissProgress();
                    break;

                default:
                    break;
            }
        }
    };

    /* RecyclerView Adapter */
    private class FondationListAdapter extends RecyclerView.Adapter<FondationViewHolder> {

        /**
         * Names from the last setData; drag reordering swaps inside this list, and delete removes
         * from it directly through getItems.
         */
        private ArrayList<String> items;
        ArrayList<String> nameList;
        private ArrayList<Integer> selectFlags;
        private FondationItemListener listener;

        public FondationListAdapter(ArrayList<Integer> selectFlags) {
            this.selectFlags = selectFlags;
            this.items = new ArrayList<>();
        }

        @NonNull
        @Override
        public FondationViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = activity.getLayoutInflater().inflate(LayoutRes.fondation_list_recyclerview_item, parent, false);
            return new FondationViewHolder(view);
        }

        public ArrayList<String> getItems() {
            return items;
        }

        /**
         * Moves one step at a time with adjacent swaps, reporting each step so the fragment swaps
         * fondationNames and selectFlags the same way. E.g. moving 0 to 2 on [A,B,C] swaps (0,1)
         * then (1,2), giving [B,C,A]. A single notifyItemMoved covers the whole move.
         */
        public void moveItem(int fromPosition, int toPosition) {
            if (fromPosition < toPosition) {
                for (int i = fromPosition; i < toPosition; i++) {
                    Collections.swap(items, i, i + 1);
                    listener.onItemMovedDown(i, i + 1);
                }
            } else {
                for (int i = fromPosition; i > toPosition; i--) {
                    Collections.swap(items, i, i - 1);
                    listener.onItemMovedUp(i, i - 1);
                }
            }
            notifyItemMoved(fromPosition, toPosition);
        }

        public void setNameList(ArrayList<String> nameList) {
            this.nameList = nameList;
        }

        public void setListener(FondationItemListener listener) {
            this.listener = listener;
        }

        /**
         * Replaces items with data's names; null leaves only the button row. The names come from
         * the response, so their order and count must line up with selectFlags, which was built
         * from the stored ids.
         */
        public void setData(FondationData data) {
            items.clear();

            if (data != null) {
                items.addAll(data.getNames());
            }

            notifyDataSetChanged();
        }

        @Override
        public void onBindViewHolder(@NonNull FondationViewHolder holder, int position) {
            // The position equal to items.size() is the extra trailing row, which shows the add
            // and delete buttons instead of data.
            holder.setEditMode(position == items.size());
            if (position == items.size()) {
                holder.getAddButton().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onAddClick();
                    }
                });
                holder.getDeleteButton().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The delete handler ignores this position and removes every flagged row.
                        listener.onDeleteClick(position);
                    }
                });

                ViewGroup.MarginLayoutParams addButtonLayout = (ConstraintLayout.LayoutParams) holder.getAddButton().getLayoutParams();
                addButtonLayout.height = (int) DisplayUtil.dpToPxFloat(activity, 26);
                holder.getAddButton().setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) DisplayUtil.dpToPxFloat(activity, 13));
                addButtonLayout.setMargins(DisplayUtil.dpToPx(activity, 3), DisplayUtil.dpToPx(activity, 25), DisplayUtil.dpToPx(activity, 3), DisplayUtil.dpToPx(activity, 3));
                ViewGroup.MarginLayoutParams deleteButtonLayout = (ConstraintLayout.LayoutParams) holder.getDeleteButton().getLayoutParams();
                deleteButtonLayout.height = (int) DisplayUtil.dpToPxFloat(activity, 26);
                holder.getDeleteButton().setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) DisplayUtil.dpToPxFloat(activity, 13));
                deleteButtonLayout.setMargins(DisplayUtil.dpToPx(activity, 3), DisplayUtil.dpToPx(activity, 3), 0, DisplayUtil.dpToPx(activity, 3));
            } else {
                if (position % 2 == 0) {
                    holder.getSelectLayout().setBackgroundColor(Color.parseColor("#151a1d"));
                } else {
                    holder.getSelectLayout().setBackgroundColor(Color.parseColor("#0f1315"));
                }

                // selectFlags needs an entry for every data position, or get throws
                // IndexOutOfBoundsException.
                if (selectFlags.get(position) == 0) {
                    holder.getSelectImage().setImageDrawable(activity.getResources().getDrawable(DrawableRes.bk_icon_round_empty_20_n));
                } else {
                    holder.getSelectImage().setImageDrawable(activity.getResources().getDrawable(DrawableRes.bk_icon_round_check_20_n));
                }
                holder.getSelectImage().getLayoutParams().height = DisplayUtil.dpToPx(activity, 12);
                holder.getSelectImage().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The position is read at click time rather than captured at bind, because
                        // dragging moves rows without rebinding them.
                        int current = holder.getAdapterPosition();
                        if (current != RecyclerView.NO_POSITION) {
                            listener.onSelectClick((ImageView) v, current);
                        }
                    }
                });
                holder.getDrawImage().getLayoutParams().height = DisplayUtil.dpToPx(activity, 18);
                holder.getNameText().setText(items.get(position));
                holder.getNameText().setPadding(0, DisplayUtil.dpToPx(activity, 6), 0, DisplayUtil.dpToPx(activity, 6));
                holder.getNameText().setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.dpToPxFloat(activity, 12));
            }
        }

        @Override
        public int getItemCount() {
            // One more than the data, so the button row exists even when there are no items.
            return items.size() + 1;
        }
    }

    public interface FondationItemListener {
        void onSelectClick(ImageView view, int position);
        void onDeleteClick(int position);
        void onItemMovedDown(int fromPosition, int toPosition);
        void onItemMovedUp(int fromPosition, int toPosition);
        void onAddClick();
    }

    private class FondationViewHolder extends RecyclerView.ViewHolder {
        private TextView nameText;
        private ConstraintLayout selectLayout;
        private ConstraintLayout buttonLayout;
        private ImageView selectImage;
        private ImageView drawImage;
        /**
         * Lets the anonymous touch listener pass this holder to startDrag.
         */
        private FondationViewHolder self = this;
        private Button addButton, deleteButton;

        public FondationViewHolder(@NonNull View itemView) {
            super(itemView);
            selectLayout = (ConstraintLayout) itemView.findViewById(ViewIds.selectLayout);
            buttonLayout = (ConstraintLayout) itemView.findViewById(ViewIds.btn_layout);
            selectImage = (ImageView) itemView.findViewById(ViewIds.selectImg);
            nameText = (TextView) itemView.findViewById(ViewIds.fondationName);
            drawImage = (ImageView) itemView.findViewById(ViewIds.drawImg);
            // Any touch on the handle starts a drag, because long-press drag is disabled;
            // returning false lets the event continue to other handlers.
            drawImage.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    itemTouchHelper.startDrag(self);
                    return false;
                }
            });
            addButton = (Button) itemView.findViewById(ViewIds.btn_add);
            deleteButton = (Button) itemView.findViewById(ViewIds.btn_delete);
        }

        public Button getAddButton() {
            return addButton;
        }

        public Button getDeleteButton() {
            return deleteButton;
        }

        public ImageView getDrawImage() {
            return drawImage;
        }

        public TextView getNameText() {
            return nameText;
        }

        public ConstraintLayout getSelectLayout() {
            return selectLayout;
        }

        public ImageView getSelectImage() {
            return selectImage;
        }

        /**
         * The button row and the data rows share one layout, and visibility decides which half
         * shows.
         */
        public void setEditMode(boolean isEditMode) {
            if (isEditMode) {
                selectLayout.setVisibility(View.GONE);
                buttonLayout.setVisibility(View.VISIBLE);
            } else {
                selectLayout.setVisibility(View.VISIBLE);
                buttonLayout.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void onDataReceived(Record record) {
        super.onDataReceived(record);
        // When a record named braum arrives with count 0 and fondationData is still null, the list
        // is requested again.
        if (record.count == 0 && record.name.equals("braum")) {
            if (fondationData == null) {
                loadFondationData();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        shouldRegister = true;

        super.onCreateView(inflater, container, savedInstanceState);

        NetworkManager networkManager = NetworkManager.getInstance();
        // saveFondationList only sends and stores while braum is connected.
        if (!networkManager.isConnected("braum")) {
            networkManager.connectServer("braum");
        }

        fondationData = null;
        selectFlags = new ArrayList<>();
        currentIds = FondationListHelper.getFondationList(activity);
        // Starts equal to currentIds, so nothing is saved on exit unless the list changes.
        savedIds = currentIds;

        // An empty stored list splits into one empty string, giving one "" name and one flag; a
        // string of only commas splits into an empty array and skips the block.
        String[] names = currentIds.split(",");

        if (names.length > 0) {
            fondationNames.clear();
            for (String name : names) {
                fondationNames.add(name);
                selectFlags.add(0);
            }
        }

        View bar = inflater.inflate(LayoutRes.fondation_item_actionbar, container, false);
        ImageView backButton = (ImageView) bar.findViewById(ViewIds.title_img);

        ConstraintLayout.LayoutParams backButtonParams = (ConstraintLayout.LayoutParams) backButton.getLayoutParams();
        backButtonParams.setMargins(0, DisplayUtil.dpToPx(activity, 5), 0, DisplayUtil.dpToPx(activity, 5));
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                navigateBack();
            }
        });

        TextView title = (TextView) bar.findViewById(ViewIds.title_txt);
        title.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.dpToPx(activity, 15));
        title.setText("基金自選編輯");
        bar.findViewById(ViewIds.shape).setVisibility(View.GONE);
        getActionBar().setCustomView(bar);

        editView = inflater.inflate(LayoutRes.fondation_list_edit, container, false);

        View titleLayout = editView.findViewById(ViewIds.title_layout);
        titleLayout.setPadding(0, (int) DisplayUtil.dpToPxFloat(activity, 3), 0, (int) DisplayUtil.dpToPxFloat(activity, 3));

        TextView selectTitle = (TextView) editView.findViewById(ViewIds.select_title);
        selectTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.dpToPxFloat(activity, 12));
        TextView nameTitle = (TextView) editView.findViewById(ViewIds.fondation_name_title);
        nameTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.dpToPxFloat(activity, 12));
        TextView drawTitle = (TextView) editView.findViewById(ViewIds.drawTitle);
        drawTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.dpToPxFloat(activity, 12));

        editView.findViewById(ViewIds.drawTitle);

        recyclerView = (RecyclerView) editView.findViewById(ViewIds.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));

        // The adapter shares selectFlags by reference, so toggles and removals here are what it
        // binds from.
        adapter = new FondationListAdapter(selectFlags);
        adapter.setNameList(fondationNames);
        adapter.setListener(new FondationItemListener() {

            @Override
            public void onSelectClick(ImageView view, int position) {
                // Flips between 0 and 1 and updates only the tapped image instead of rebinding the
                // row.
                int flag = selectFlags.get(position) == 0 ? 1 : 0;
                selectFlags.set(position, flag);
                if (flag == 0) {
                    view.setImageDrawable(activity.getResources().getDrawable(DrawableRes.bk_icon_round_empty_20_n));
                } else {
                    view.setImageDrawable(activity.getResources().getDrawable(DrawableRes.bk_icon_round_check_20_n));
                }
            }

            @Override
            public void onDeleteClick(int position) {
                // This is the adapter's own items list, so removing from it changes what is shown.
                ArrayList<String> nameList = adapter.getItems();

                // The bound is the adapter's item count, and i-- rechecks the slot after a removal
                // shifts the next entry into it; e.g. flags [1,1,0] remove index 0 twice and keep
                // the last. All three lists lose the same index, so they must already be in the
                // same order.
                for (int i = 0; nameList.size() > i; i++) {
                    if (selectFlags.get(i) == 1) {
                        fondationNames.remove(i);
                        nameList.remove(i);
                        selectFlags.remove(i);
                        i--;
                    }
                }

                // Joins the remaining ids with commas and no trailing separator, e.g. [A,C] gives
                // "A,C"; an empty list gives "".
                for (int i = 0; fondationNames.size() > i; i++) {
                    builder.append(fondationNames.get(i));

                    if (i != fondationNames.size() - 1) {
                        builder.append(",");
                    }
                }

                currentIds = builder.toString();
                builder.setLength(0);
                // Deletions are saved right away, while reorders only update currentIds and wait
                // for onDestroyView.
                saveFondationList();
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onItemMovedDown(int fromPosition, int toPosition) {
                swapItems(fromPosition, toPosition);
            }

            @Override
            public void onItemMovedUp(int fromPosition, int toPosition) {
                swapItems(fromPosition, toPosition);
            }

            @Override
            public void onAddClick() {
                Bundle bundle = new Bundle();
                // Opens the query screen through the host, passing PreviousPage FondationListEdit
                // in its Config bundle and attaching it under the parent fragment.
                bundle.putString("FunctionType", "EventManager");
                bundle.putString("FunctionEvent", "FondationQuery");
                Bundle d = new Bundle();
                d.putString("PreviousPage", "FondationListEdit");
                bundle.putBundle("Config", d);
                functionHost.attachFragment(bundle, 0, getParentFragment());
            }
        });
        recyclerView.setAdapter(adapter);

        itemTouchHelper = new ItemTouchHelper(new ItemTouchHelper.Callback() {
            @Override
            public int getMovementFlags(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
                // Drag up and down only, with no swipe directions.
                return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0);
            }

            @Override
            public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, @NonNull RecyclerView.ViewHolder target) {
                int fromPosition = viewHolder.getAdapterPosition();
                int toPosition = target.getAdapterPosition();
                // Rejects dropping onto the trailing button row, whose position equals
                // items.size().
                if (toPosition >= adapter.getItems().size()) {
                    return false;
                }
                adapter.moveItem(fromPosition, toPosition);
                return true;
            }

            @Override
            public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {
            }

            @Override
            public boolean isLongPressDragEnabled() {
                return false;
            }

            @Override
            public boolean isItemViewSwipeEnabled() {
                return false;
            }
        });

        itemTouchHelper.attachToRecyclerView(recyclerView);
        // The initial load runs after the adapter is attached, so message 1 has an adapter to
        // update.
        loadFondationData();
        return editView;
    }

    /**
     * Mirrors one adjacent swap from moveItem and rebuilds currentIds; e.g. [A,B,C] with (0,1)
     * gives "B,A,C". Nothing is saved here.
     */
    private void swapItems(int fromPosition, int toPosition) {
        Collections.swap(fondationNames, fromPosition, toPosition);
        Collections.swap(selectFlags, fromPosition, toPosition);

        for (int i = 0; fondationNames.size() > i; i++) {
            builder.append(fondationNames.get(i));

            if (i != fondationNames.size() - 1) {
                builder.append(",");
            }
        }

        currentIds = builder.toString();
        builder.setLength(0);
    }

    private void loadFondationData() {
        // Empty or whitespace-only ids skip the query and post message 1, which clears the list
        // down to the button row while fondationData is null.
        if (currentIds.equals("") || currentIds.trim().length() == 0) {
            handler.sendEmptyMessage(1);
            return;
        }

        HashMap<String, String> params = new HashMap<>();
        // stks carries the comma-joined ids in display order.
        params.put("stks", currentIds);
        params.put("pagecnts", "0");
        functionHost.start2();
        FondationQuery.sendQuery("AFList", params, functionHost, activity, paused, layoutProperties, new FondationQuery.ResponseListener() {
            @Override
            public void onResult(ListHolder lh) {
                String json_result = lh.name;
                // A null result posts message 0, which calls this method again, so the query is
                // repeated.
                if (json_result == null) {
                    handler.sendEmptyMessage(0);
                } else {
                    JsonObject jsonObject = JsonParser.parseString(json_result).getAsJsonObject();
                    Gson gson = new Gson();
                    fondationData = gson.fromJson(jsonObject, FondationData.class);
                    // Clears queued messages, such as a pending retry, before posting the update.
                    handler.removeCallbacksAndMessages(null);
                    handler.sendEmptyMessage(1);
                }
            }
        }, new FondationQuery.TimeoutListener() {
            @Override
            public void onTimeout() {
                // The progress indicator is dismissed even when paused; the toast shows only while
                // not paused.
                functionHost.dismissProgress();
                if (paused) {
                    return;
                }
                ToastUtil.show(activity, "無法連接伺服器");
            }
        });
    }

    private void saveFondationList() {
        // An empty currentIds splits into one empty string, so the list sent becomes [""].
        String[] stksNames = currentIds.split(",");

        // While braum is disconnected nothing is sent or stored and savedIds keeps its value, so
        // onDestroyView tries again if the lists still differ.
        if (NetworkManager.getInstance().isConnected("braum")) {
            // Check to see if the list is containing only one single value.
            if (stksNames.length == 1 && stksNames[0] == null) {
                stksNames[0] = "";
            }
            // The body is {"list": [ids...]} in display order.
            JSONObject bodyObj = new JSONObject();

            JSONArray arr = new JSONArray(Arrays.asList(stksNames));
            try {
                bodyObj.put("list", arr);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            TelegramLoginSender.sendWithFsn(154, bodyObj, TelegramLoginSender.currentTimestamp(), new Listener() {
                @Override
                public void onMessage(TelegramResponse response) {
                    JsonObject jsonObject = JsonParser.parseString(new String(response.rawData)).getAsJsonObject();
                    String code = jsonObject.get("code") == null ? null : jsonObject.get("code").getAsString();

                    // Only this code moves savedIds forward; any other response leaves the list
                    // counted as unsaved.
                    if (code != null && code.equals("00000")) {
                        savedIds = currentIds;
                    }

                    String message = jsonObject.get("message") == null ? null : jsonObject.get("message").getAsString();
                }

                @Override
                public void onDisconnect() {
                    if (paused) {
                        return;
                    }
                    ToastUtil.show(activity, "無法連接伺服器");
                }
            });

            // The local copy is written right after sending, without waiting for the reply, under
            // a key built from the user id.
            String account = PluginRegistry.stockService.getUserId();
            EncryptedPreferences preferences = new EncryptedPreferences(activity);
            preferences.initDefault();
            // With a single element the element itself is stored; otherwise the full comma-joined
            // string.
            if (stksNames.length == 1) {
                preferences.putString(account + "_FondationList", stksNames[0]);
            } else {
                preferences.putString(account + "_FondationList", currentIds);
            }
        }
    }

    private void navigateBack() {
        // Goes to the menu when the value from getParentFragmentManager().getBackStackEntryCount() is 0 or when the screen was opened as the
        // first view; otherwise calls getParentFragmentManager().popBackStack().
        if (getParentFragmentManager().getBackStackEntryCount() == 0) {
            Bundle bundle = new Bundle();
            bundle.putBoolean("Back", false);
            sendEventManagerEvent("Menu", bundle);
        } else if (configBundle.getBoolean("firstView", false)) {
            Bundle bundle = new Bundle();
            bundle.putBoolean("Back", false);
            sendEventManagerEvent("Menu", bundle);
        } else {
            getParentFragmentManager().popBackStack();
        }
    }

    @Override
    public void onDestroyView() {
        // Saves only when the list changed since loading or since the last acknowledged save.
        if (!savedIds.equals(currentIds)) {
            saveFondationList();
        }
        super.onDestroyView();
    }
}
