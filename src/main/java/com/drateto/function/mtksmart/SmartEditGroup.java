/*
 * Shows a list of entries that the user can reorder by dragging and mark for removal with
 * checkboxes, and stores the resulting order in encrypted preferences. onCreate builds editItems
 * from the "EditAdapter" input list and fills the code-to-name table; a saved state replaces
 * editItems and deleteSet. The drag listener, the checkbox clicks and updateHandler all work on
 * the shared editItems list and deleteSet bundle, then refresh the adapter. ORDER_DELETE only
 * updates the delete button, while ORDER_CHOOSE removes the checked entries and saves the list.
 * The back button saves the order as "code:name" pairs joined by "@", but only when itemsChanged
 * is set.
 */
package com.drateto.function.mtksmart;

import android.annotation.TargetApi;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drateto.function.BaseStockFragment;
import com.drateto.function.DrawableRes;
import com.drateto.function.LayoutRes;
import com.drateto.function.ViewIds;
import com.drateto.variable.object.SmartFace;
import com.drateto.variable.utility.AppConfigHelper;
import com.drateto.variable.utility.DisplayUtil;
import com.drateto.widget.FinanceRowLayout;
import com.drateto.widget.DratetoActionBarButton;
import com.drateto.widget.DratetoCheckBox;
import com.drateto.widget.DratetoTextView;
import com.drateto.widget.TouchInterceptorListView;

import app.prefs2.EncryptedPreferences;

import java.util.ArrayList;
import java.util.Hashtable;

public class SmartEditGroup extends BaseStockFragment
{
    private static String logTag = "SmartEditGroup";
    /**
     * Gates every Log.d call in this class; while it is false nothing is logged.
     */
    private static boolean debugLog = false;

    /**
     * Width passed to setTextFitted for each row's text; it is computed in onCreateView with the
     * same 70% formula as groupWidth.
     */
    private int nameWidth;
    private int buttonWidth;                    // width of columns 1 & 3
    private int groupWidth; 

    private View actionBarView;
    private View contentView;                   // view of edit 

    private EditAdapter adapter;
    private DratetoTextView titleText;
    private DratetoActionBarButton backButton;

    private TouchInterceptorListView listView;

    private TextView chooseColumn;
    private TextView groupColumn;
    private TextView sortColumn;
    private Button deleteButton;

    /**
     * First visible row and its top pixel offset, recorded on scroll state changes and in
     * onDestroyView, and reapplied by setSelectionFromTop when the view is rebuilt.
     */
    private int scrollPosition = 0;
    private int scrollOffset = 0;

    /**
     * Current display order, shared by the adapter, the drag listener and updateHandler; it stays
     * null when there are no arguments and no saved state, and the adapter then shows no rows.
     */
    private ArrayList<EditItem> editItems;
    private ArrayList<SmartFace> faces;
    /**
     * Maps String.valueOf(item id) to a checked flag; a missing key counts as unchecked.
     */
    private Bundle deleteSet;
    /**
     * Set by any drag move or checkbox tap; the back button writes preferences only when it is
     * true.
     */
    private boolean itemsChanged = false;
    
    /**
     * Lookup from code to the name written after the colon in the saved string; it is built only
     * from the arguments, never from saved state.
     */
    private Hashtable<String, String> nameByCode;
    
    /**
     * Message codes for updateHandler: ORDER_CHOOSE removes checked items and saves, and
     * ORDER_DELETE only recomputes the delete button state.
     */
    private final int ORDER_CHOOSE = 0x0;
    private final int ORDER_DELETE = 0x1;

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the reordered list and the check marks so that onCreate can restore them in place
        // of the list built from the arguments.
        outState.putParcelableArrayList("GroupItemCode", editItems);    // order set
        outState.putBundle("DeleteSet", deleteSet);                     // checked items are removed
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        layoutProperties = AppConfigHelper.getMessages(activity);
        stringProperties = AppConfigHelper.getConfig(activity);

        if (getArguments() != null)
        {
            faces = configBundle.getParcelableArrayList("EditAllData");
            if (faces != null)
            {
                editItems = new ArrayList<EditItem>();
                nameByCode = new Hashtable<String, String>();
                
                // One EditItem per face, in input order, so the first screen shows the incoming
                // order; the names go only into nameByCode.
                for (SmartFace face : faces)
                {
                    EditItem item = new EditItem();
                    item.id = face.a;
                    item.code = face.c;
                    editItems.add(item);
                    
                    nameByCode.put(face.c, face.b);
                }
            }
        }
        else
        {
            editItems = null;
        }

        // A saved state overrides the list built above, which keeps the user's reordering after
        // recreation.
        if (savedInstanceState == null)
        {
            deleteSet = new Bundle();
        }
        else
        {
            editItems = savedInstanceState.getParcelableArrayList("GroupItemCode");
            deleteSet = savedInstanceState.getBundle("DeleteSet");
        }

        // Example at a 1080 px screen: buttonWidth = 1080*15/100f = 162 and groupWidth = 1080*7/10
        // = 756, so the two button columns plus the group column fill the full 1080 px.
        buttonWidth = (int) (DisplayUtil.getScreenWidth(activity) * 15 / 100f);         // button size of columns 3 & 1
        groupWidth  = (int) (DisplayUtil.getScreenWidth(activity) * 7 / 10);            // the rest size of the screen width for column 2
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        functionHost.resetState();
        functionHost.setCancelable(false);
        
        // The cast applies to the screen width before the multiply, so at 1080 px this gives 756,
        // the same as groupWidth.
        nameWidth = ((int) DisplayUtil.getScreenWidth(activity) * 7 / 10);

        actionBarView = inflater.inflate(LayoutRes.smartchoose_group_edit_layout, container, false);
        backButton = actionBarView.findViewById(ViewIds.edit_back_btn);
        backButton.setText(layoutProperties.getProperty("BACK", "返回"));
        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Without a drag or a checkbox tap nothing is written, and the back press only
                // pops the fragment.
                if (itemsChanged)
                {
                    StringBuilder builder = new StringBuilder();
                    if (editItems != null)
                    {
                        for (EditItem item : editItems)
                        {
                            if (nameByCode != null)
                            {
                            	builder.append(item.code);
                            	builder.append(":");
                            	builder.append(nameByCode.get(item.code));
                            	builder.append("@");
                            }
                        }
                        
                        String newSort = "";
                        // Drops the trailing separator; for example, items A and B with names x
                        // and y build "A:x@B:y@" and store "A:x@B:y". An empty list stores "".
                        if (builder.toString().endsWith("@"))
                            newSort = builder.toString().substring(0, builder.toString().length() - 1);
                        else
                            newSort = builder.toString();
                        
                        if (debugLog)
                            Log.d(logTag, "  newSort = " + newSort);
                        
                        EncryptedPreferences preferences = new EncryptedPreferences(activity);
                        preferences.initDefault();
                        preferences.putString(SmartStrategyStore.selfChooseGroupKey, newSort);
                    }
                }
                
                
                // Runs whether or not anything was saved.
                getParentFragmentManager().popBackStack();
            }

        });

        titleText = (DratetoTextView) actionBarView.findViewById(ViewIds.actionbar_title);
        titleText.setTextSize(DisplayUtil.getScaledSize(activity, 20));
        titleText.setGravity(Gravity.CENTER);
        titleText.setText(stringProperties.getProperty("SMART_CHOOSE_EDIT_TITLE", "設定"));

        getActionBar().setDisplayOptions(16);
        getActionBar().setCustomView(actionBarView);

        contentView = inflater.inflate(LayoutRes.smart_choose_edit_main_layout, container, false);
        FinanceRowLayout title = contentView.findViewById(ViewIds.quotes_edit_title);
        title.setIsTitle(true);

        chooseColumn = (TextView) contentView.findViewById(ViewIds.quotes_edit_column_choose);
        groupColumn = (TextView) contentView.findViewById(ViewIds.quotes_edit_column_group);
        sortColumn = (TextView) contentView.findViewById(ViewIds.quotes_edit_column_sort);

        DisplayUtil.setTextFitted(chooseColumn, layoutProperties.getProperty("SMART_EDIT_SELECT", "選取"), buttonWidth, DisplayUtil.getScaledSize(activity, 12));
        DisplayUtil.setTextFitted(groupColumn, layoutProperties.getProperty("SMART_EDIT_CHOOSE_GROUP", "選股群組"), groupWidth, DisplayUtil.getScaledSize(activity, 12));
        DisplayUtil.setTextFitted(sortColumn, layoutProperties.getProperty("SMART_EDIT_SORT", "排序"), buttonWidth, DisplayUtil.getScaledSize(activity, 12));

        View mainLayout = null;
        listView = contentView.findViewWithTag("ListviewDrag");
        listView.setBackgroundColor(0xFF111416);
        
        adapter = new EditAdapter();
        listView.setAdapter(adapter);
        // Puts the list back at the position recorded before the view was last destroyed; both
        // values are 0 on first creation.
        listView.setSelectionFromTop(scrollPosition, scrollOffset);
        listView.setOnScrollListener(new AbsListView.OnScrollListener()
        {
        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
        {
        }

        @Override
        public void onScrollStateChanged(AbsListView absListView, int scrollState)
        {
            // The position is recorded only when a child row exists, so an empty list leaves the
            // previous values in place.
            View v = absListView.getChildAt(0);
            
            if (v != null)
            {
                scrollPosition  = absListView.getFirstVisiblePosition();
                scrollOffset = v.getTop();
            }
           }
        });
        
        listView.setDropListener(new TouchInterceptorListView.OnDropListener()
        {
            @Override
            public void drop(int from, int to)
            {
                // A negative value matches no adapter position, so the row hidden during the drag
                // becomes visible again.
                adapter.hiddenPosition = -100;

                // A refresh is needed to redraw the hidden row after any move; a drop at the same
                // spot with no earlier change skips it.
                if (from != to || itemsChanged)
                {
                    adapter.notifyDataSetChanged();
                }
            }
        });
        
        listView.setDragListener(new TouchInterceptorListView.OnDragListener()
        {
        // moves the item at "from" to "to" in place
        private void moveItem(ArrayList adapter, int from, int to)
        {
            ArrayList tmpArray = new ArrayList();
            
            for (int i = 0; i < adapter.size(); i++)
            {
                tmpArray.add(adapter.get(i));
            }

            tmpArray.add(to, tmpArray.remove(from));
            
            for (int i = 0; i < adapter.size(); i++)
            {
                adapter.set(i, tmpArray.get(i));
            }
        }

        @Override
        public void drag(int from, int to)
        {
            if (from != to)
            {
                itemsChanged = true;
                moveItem(editItems, from, to);
                adapter.hiddenPosition = to;
                adapter.notifyDataSetChanged();
            }
        }
        });

        mainLayout = contentView.findViewById(ViewIds.androidcht_ui_finance_edit_layout);
        mainLayout.setBackgroundColor(0xFF050506);
        
        deleteButton = contentView.findViewById(ViewIds.right_edit_delete_button);
        // Sets the button's starting enabled or disabled look; the message is handled after this
        // method returns, when deleteButton is already assigned.
        updateHandler.sendEmptyMessage(ORDER_DELETE);
        DisplayUtil.setTextFitted(deleteButton, layoutProperties.getProperty("FINANCE_LIST_MANAGER_EDIT_DELETE", "刪除"), buttonWidth * 2, DisplayUtil.getScaledSize(activity, 14));
        deleteButton.getLayoutParams().height = (int)DisplayUtil.getScaledSize(activity, 40);

        deleteButton.setOnClickListener(new View.OnClickListener()
        {
        @Override
        public void onClick(View v)
        {
            // The button is clickable only while at least one row is checked, which ORDER_DELETE
            // enforces.
            updateHandler.sendEmptyMessage(ORDER_CHOOSE);
        }
        });
        
        return contentView;
    }
    
    /**
     * Serializes list changes and button updates through messages. ORDER_CHOOSE ends by posting
     * ORDER_DELETE, so the button is re-evaluated against the shortened list.
     */
    private Handler updateHandler = new Handler(new Handler.Callback()
    {
    @Override
    public boolean handleMessage(Message msg)
    {
        switch (msg.what)
        {
        case ORDER_CHOOSE:
            // drop the checked items and store the remaining order
            StringBuilder builder = new StringBuilder();
            ArrayList<EditItem> tmpArray = new ArrayList<EditItem>();
            for (int i = 0; i < editItems.size(); i++)
            {
                // The containsKey test plus getBoolean skips only ids whose flag is true;
                // unchecked or missing ids are kept, in their current order.
                if (deleteSet.containsKey(String.valueOf(editItems.get(i).id)) && deleteSet.getBoolean(String.valueOf(editItems.get(i).id)))
                {
                    // not add to new list
                }
                else
                {
                    EditItem item = new EditItem();
                    item.code = editItems.get(i).code;
                    item.id = editItems.get(i).id;
                    tmpArray.add(item);
                    
                    builder.append(editItems.get(i).code);
                    builder.append(":");
                    builder.append(nameByCode.get(editItems.get(i).code));
                    builder.append("@"); 
                }
            }

            editItems.clear();
            // editItems is replaced by a new list, so the adapter, which reads the field on each
            // call, sees only the kept items.
            editItems = (ArrayList<EditItem>) tmpArray.clone();
            
            String newSort = "";
            if (builder.toString().endsWith("@"))
                newSort = builder.toString().substring(0, builder.toString().length() - 1);
            else
                newSort = builder.toString();
            
            if (debugLog)
                Log.d(logTag, "  newSort = " + newSort);
            
            if (newSort == null)
                newSort = "";
            
            // The save happens at once, whether or not itemsChanged is set.
            EncryptedPreferences preferences = new EncryptedPreferences(activity);
            preferences.initDefault();
            preferences.putString(SmartStrategyStore.selfChooseGroupKey, newSort);
            
            adapter.notifyDataSetChanged();
            updateHandler.sendEmptyMessage(ORDER_DELETE);
            return true;
        case ORDER_DELETE:
            // enable the delete button only while an item is checked
            if (deleteSet != null && editItems != null)
            {
                int count = 0;
                for (int i = 0; i < editItems.size(); i++)
                {
                    if (deleteSet.getBoolean(String.valueOf(editItems.get(i).id), false))
                        count++;
                }
                
                if (count != 0)
                {
                    deleteButton.setBackgroundResource(DrawableRes.drateto_button_red);
                    deleteButton.setTextColor(Color.WHITE);
                    deleteButton.setClickable(true);
                }
                else
                {
                    deleteButton.setBackgroundColor(0x88AF0000);
                    deleteButton.setTextColor(0x88FFFFFF);
                    deleteButton.setClickable(false);
                }
                return true;
            }
            else
            {
                deleteButton.setBackgroundColor(0x88AF0000);
                deleteButton.setTextColor(0x88FFFFFF);
                deleteButton.setClickable(false);
            }
            return true;
        }

        return false;
    }
    });

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();

        // Records the scroll position so that the next onCreateView can restore it.
        scrollPosition  = listView.getFirstVisiblePosition();
        View v = listView.getChildAt(0);
        if (v != null)
            scrollOffset = v.getTop();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        switch (keyCode)
        {
        case KeyEvent.KEYCODE_BACK:
            // The hardware back key pops the fragment without the preference write that the
            // on-screen back button does.
            getParentFragmentManager().popBackStack();
            return true;
        default:
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Parcelable pair of id and code, so editItems can go through onSaveInstanceState.
     */
    private static class EditItem implements Parcelable
    {
        int id;
        String code;
        public EditItem()
        {
        }

        public int describeContents() {
            return 0;
        }

        public void writeToParcel(Parcel dest, int flags) {
            // Field order here must match the reading constructor: the int first, then the string.
            dest.writeInt(id);
            dest.writeString(code);
        }

        public static final Parcelable.Creator<EditItem> CREATOR = new Parcelable.Creator<EditItem>() {
            public EditItem createFromParcel(Parcel source) {
                return new EditItem(source);
            }

            public EditItem[] newArray(int size) {
                return new EditItem[size];
            }
        };

        protected EditItem(Parcel parcel) {
            id = parcel.readInt();
            code = parcel.readString();
        }
    }

    private class ViewHolder
    {
        DratetoCheckBox checkBox;
        ImageView moveView;
        TextView nameView;
    }

    public class EditAdapter extends BaseAdapter
    {
        private int checkSize = (int) DisplayUtil.getScaledSize(activity, 25);
        /**
         * Position of the row being dragged, drawn invisible; INVALID_POSITION matches no row.
         */
        private int hiddenPosition = AdapterView.INVALID_POSITION;

        public int getCount() {
            return editItems == null ? 0 : editItems.size();
        }

        public Object getItem(int position) {
            return editItems == null ? null : editItems.get(position);
        }

        public long getItemId(int position) {
            // The id is just the position, so it changes when rows are dragged.
            return position;
        }

        public View getView(final int position, View view, ViewGroup parent) {
            ViewHolder holder;
            
            // Sizes and layout params are set only when a row is inflated; recycled rows keep them
            // through the ViewHolder tag.
            if (view == null) {
                holder = new ViewHolder();
                view = activity.getLayoutInflater().inflate(LayoutRes.smart_chooseforedit_adapterlayout, parent, false);

                holder.checkBox = view.findViewWithTag("ImageDelete");
                holder.moveView = view.findViewWithTag("ImageMove");
                holder.nameView = view.findViewWithTag("TextName");

                View deleteView = view.findViewWithTag("ViewDelete");
                deleteView.setLayoutParams(new LinearLayout.LayoutParams(buttonWidth, ViewGroup.LayoutParams.MATCH_PARENT));

                View nameView = view.findViewWithTag("ViewName");
                nameView.setLayoutParams(new LinearLayout.LayoutParams(groupWidth, ViewGroup.LayoutParams.MATCH_PARENT));
                
                View moveView = view.findViewWithTag("ViewMove");
                moveView.setLayoutParams(new LinearLayout.LayoutParams(buttonWidth, ViewGroup.LayoutParams.MATCH_PARENT));

                ViewGroup.LayoutParams layoutParams = holder.checkBox.getLayoutParams();
                layoutParams.width = layoutParams.height = checkSize;
                holder.checkBox.setLayoutParams(layoutParams);

                ViewGroup.LayoutParams moveLayoutParams = holder.moveView.getLayoutParams();
                moveLayoutParams.width = (int) DisplayUtil.getScaledSize(activity, 25);
                moveLayoutParams.height = (int) DisplayUtil.getScaledSize(activity, 10);
                holder.moveView.setLayoutParams(moveLayoutParams);
                
                AbsListView.LayoutParams listLayoutParams = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) DisplayUtil.getScaledSize(activity, 48));
                view.setLayoutParams(listLayoutParams);
                view.setTag(holder);
            }
            else
            {
                holder = (ViewHolder) view.getTag();
            }

            // The listener is replaced on every bind because it captures position, so a recycled
            // row toggles the item it now shows.
            holder.checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    itemsChanged = true;
                    if (debugLog)
                        Log.d(logTag, " click ID = " + String.valueOf(editItems.get(position).id));

                    // Flips the stored flag, with a missing key read as false, so the first tap
                    // checks the row and the second unchecks it.
                    deleteSet.putBoolean(String.valueOf(editItems.get(position).id), !deleteSet.getBoolean(String.valueOf(editItems.get(position).id), false));
                    updateHandler.sendEmptyMessage(ORDER_DELETE);
                }

            });

            holder.checkBox.setChecked(deleteSet.getBoolean(String.valueOf(editItems.get(position).id), false));
            holder.nameView.setGravity(Gravity.CENTER_VERTICAL);
            // The row text is the item's code, not the name from nameByCode.
            DisplayUtil.setTextFitted(holder.nameView, editItems.get(position).code, nameWidth, DisplayUtil.getScaledSize(activity, 16));
            
            // Reset first because a recycled view may have been the hidden drag row.
            view.setVisibility(View.VISIBLE);
            if (hiddenPosition == position)
                view.setVisibility(View.INVISIBLE);

            return view;
        }

    }
}
