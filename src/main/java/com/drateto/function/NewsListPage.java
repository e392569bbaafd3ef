/*
 * Shows news records as a RecyclerView list, with each NameValuePair's name shown as the date line
 * and its value as the content. onCreate restores the saved scroll position, onCreateView loads
 * the persisted font offset and text-size level and builds the list, and a one-shot pre-draw
 * listener scrolls back to the saved row. The scroll listener records the first visible row
 * whenever scrolling stops. The font and text-size listeners change shared fields and post message
 * 8, which makes the handler rebind every row. When isComposite is set, double taps and single
 * taps are routed through GestureDetectors to the parent fragment or to SettingsStore observers,
 * and CommonInfo.stockIndex 3 selects its own row layout and sizing.
 */
package com.drateto.function;

import com.drateto.variable.object.EnumSet;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.EnumSet.ObserverType;
import com.drateto.variable.utility.AppConfigHelper;
import com.drateto.variable.utility.DisplayUtil;
import com.drateto.variable.utility.SkinUtility;
import com.drateto.variable.utility.SqliteCacheUtil;
import com.drateto.widget.DratetoRecyclerView;

import java.util.List;

import app.events.SettingsStore;
import org.apache.http.NameValuePair;
import theme.ThemeColor;
import app.prefs2.EncryptedPreferences;

public class NewsListPage extends BaseStockFragment {

    public static int requestCode = 101;

    protected NewsAdapter newsAdapter;
    protected String frameName;
    /**
     * Row text sizes in dp are fontSize plus these bases; e.g. fontSize 2 gives 18dp dates and
     * 20dp content.
     */
    private final int baseTextSize = 16;
    private final int largeTextSize = 18;
    /**
     * Offset added to the base sizes, persisted under NEWS_FONT_SIZE and moved in steps of 2 by
     * the font buttons.
     */
    private int fontSize = 0;
    /**
     * Bounds for fontSize from config, defaulting to 10 and -10; they only disable the buttons and
     * do not clamp the value.
     */
    protected int maxFontSize;
    protected int minFontSize;
    protected ImageButton actionButton;
    protected View increaseFontButton;
    protected View decreaseFontButton;
    protected RelativeLayout progressView;
    protected RelativeLayout noSupportView;
    /**
     * Adapter position of the first visible row, saved on idle scroll and on instance save.
     */
    protected int listPosition = 0;
    //目前view最上面一個位置到y為零的距離
    private int listOffsetY = 0;
    protected boolean showSimpleView = false;
    /**
     * When true, rows use fixed 12dp and 14dp sizes in pixels and ignore fontSize and
     * textSizeLevel.
     */
    protected boolean useLargeText = false;
    /**
     * Used only when stockIndex is 3: sizes are level*2+12 and level*2+14 dp, so level 3 gives
     * 18dp and 20dp.
     */
    protected int textSizeLevel = 3; //字級大小
    /**
     * When 0 or more at pre-draw, the restore scrolls to listPosition with no offset and resets
     * this to -1; the stored index itself is not used as the target.
     */
    protected int pendingScrollIndex = -1;
    private View rootView;
    private DratetoRecyclerView recyclerView;

    /**
     * Only stores and persists the value; nothing here rebinds the list or updates the button
     * states.
     */
    protected void setFontSize(int fontSize) {
        this.fontSize = fontSize;
        SqliteCacheUtil.saveString(
                activity, "NEWS_FONT_SIZE" , String.valueOf(fontSize));
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved so onCreate can put the list back at the same row and pixel offset after
        // recreation.
        outState.putInt("ListviewPosition", listPosition);
        outState.putInt("ListviewY", listOffsetY);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Only a composite page on stockIndex 3 with the Medium flag does this: it passes
        // FunctionCode to the parent fragment as request 1, result 0.
        if (isComposite) {
            if (CommonInfo.stockIndex == 3 ) {
                if (configBundle.getBoolean("Medium")) {
                    Intent intent  = new Intent();
                    intent.putExtra("FunctionCode" , configBundle.getString("FunctionCode"));
                    getParentFragment().onActivityResult(1 , 0 , intent);
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            listPosition = savedInstanceState.getInt("ListviewPosition", 0);
            listOffsetY = savedInstanceState.getInt("ListviewY", 0);
        }
    }   

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // A missing or non-numeric stored value throws, and the catch falls back to an offset of
        // 0.
        String strFontSize = SqliteCacheUtil.loadString(activity, "NEWS_FONT_SIZE");
        try {
            fontSize = Integer.parseInt(strFontSize);
        } catch (Exception ex) {
            fontSize = 0;
        }
        EncryptedPreferences encryptedPreferences= new EncryptedPreferences(activity);
        encryptedPreferences.open();
        //字體大小
        textSizeLevel = encryptedPreferences.getInt("NewsDetailStage3Textsize" , 3);
        stringProperties = AppConfigHelper.getConfig(activity);
        layoutProperties = AppConfigHelper.getMessages(activity);

        // These parses have no catch, so a non-numeric config value throws here.
        maxFontSize = Integer.parseInt(stringProperties.getProperty("NEWS_LIST_ZOOM_MAX", "10"));
        minFontSize = Integer.parseInt(stringProperties.getProperty("NEWS_LIST_ZOOM_MIN", "-10"));

        rootView = inflater.inflate(LayoutRes.fragment_news_list, container, false);
        progressView = (RelativeLayout) rootView.findViewWithTag("ProgressBar");
        noSupportView = (RelativeLayout) rootView.findViewWithTag("ViewNotSupport");

        // 設定 ID
        rootView.setId(getId());

        rootView.findViewWithTag("ViewNewsTitle").setVisibility(View.GONE);
        rootView.findViewWithTag("ViewLine").setVisibility(View.GONE);

        // The adapter is created with no items, so it reports 0 rows until setItems is called.
        recyclerView = (DratetoRecyclerView) rootView.findViewById(ViewIds.Recyclerview);
        newsAdapter = new NewsAdapter();
        recyclerView.setAdapter(newsAdapter);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(activity);
        recyclerView.setLayoutManager(linearLayoutManager);
        // Registered before the first draw so the saved scroll position is applied once layout is
        // ready.
        recyclerView.getViewTreeObserver().addOnPreDrawListener(preDrawListener);
        recyclerView.addOnScrollListener(scrollListener);

        if (isComposite) {
            // One detector feeds both the root and the list touch listeners, so a double tap
            // anywhere on the page reaches FrameDoubleTapListener.
            final GestureDetector gd = new GestureDetector(activity, new FrameDoubleTapListener());
            rootView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return gd.onTouchEvent(event);
                }
            });
            getRecyclerView().setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return gd.onTouchEvent(event);
                }
            });
        }
        // In simple mode on stockIndex 3, the list takes no focus.
        if(CommonInfo.stockIndex == 3) {
            if(configBundle.getBoolean("Simple")){
                recyclerView.setFocusable(false);
                recyclerView.setFocusableInTouchMode(false);
            }
        }

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Detaches the listener and adapter so the destroyed view keeps no hold on this fragment's
        // objects.
        recyclerView.removeOnScrollListener(scrollListener);
        recyclerView.setOnItemClickListener(null);
        recyclerView.setAdapter(null);
    }

    protected class NewsAdapter extends RecyclerView.Adapter<NewsAdapter.NewsViewHolder> {

        @Override
        public int getItemCount() {
            // With interleaving, one extra slot follows every 5 records: 12 records give 12+12/5 =
            // 14 rows, and fewer than 5 give no extra slot.
            if (interleaveEnabled) {
                if (items == null)
                    return 0;
                return items.size() < 5 ? items.size() : items.size() + items.size() / 5;
            } else {
                return items != null ? items.size() : 0;
            }
        }

        @Override
        public int getItemViewType(int position) {
            if (interleaveEnabled) {
                // Positions 5, 11, 17 and so on are special, matching the extra slots counted in
                // getItemCount.
                if ((position + 1) % 6 == 0) {
                    return viewTypeSpecial;
                } else {
                    return viewTypeNormal;
                }
            } else {
                return viewTypeNormal;
            }
        }

        @Override
        public NewsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            View v;
            if(CommonInfo.stockIndex == 3)
                v = activity.getLayoutInflater().inflate(LayoutRes.list_news_list_stage3, parent, false);
            else
                v = activity.getLayoutInflater().inflate(LayoutRes.list_news_list, parent, false);

            // Special rows inflate the same layout but skip all view lookups in NewsViewHolder.
            return new NewsViewHolder(v, viewType == NewsListPage.this.viewTypeSpecial);

        }

        @Override
        public void onBindViewHolder(NewsViewHolder holder, int position) {
            {

                // Special rows are left unbound, since their holder fields are null.
                if (getItemViewType(holder.getAdapterPosition()) == viewTypeSpecial)
                    return;

                // Stored so NewsViewHolder.onClick can report the row it was bound to.
                holder.position = holder.getAdapterPosition();

                if (CommonInfo.stockIndex == 3) {
                    holder.itemView.setBackgroundColor(Color.BLACK   );
                    holder.dateView.setBackgroundColor(Color.BLACK   );
                }

                if (useLargeText) {
                    holder.dateView.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.dpToPx(activity, 12));
                    holder.contentView.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.dpToPx(activity, 14));
                    holder.contentView.setSingleLine(false);
                    holder.contentView.setEllipsize(null);
                    if(CommonInfo.stockIndex == 3)
                    {
                        // Row height is 192dp in pixels divided by 5 with integer division; e.g.
                        // 384px at density 2 gives 76px.
                        holder.container.getLayoutParams().height = DisplayUtil.dpToPx(activity, 192) /5;
                    }


                } else {
                    // Resets the row to full width and content height on each bind.
                    holder.itemView.setLayoutParams(new AbsListView.LayoutParams(
                            AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
                    if (CommonInfo.stockIndex == 3) {

                        holder.dateView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (float) textSizeLevel * 2 + 12);
                        holder.contentView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (float) textSizeLevel * 2 + 14);

                        // The content is cut to two lines with a trailing ellipsis.
                        holder.contentView.setEllipsize(TextUtils.TruncateAt.END);
                        holder.contentView.setMaxLines(2);
                    }
                    else
                    {
                        holder.dateView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (float) fontSize + baseTextSize);
                        holder.contentView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (float) fontSize + largeTextSize);
                        holder.contentView.setEllipsize(null);
                    }

                }


                // 位置（item）描述
                holder.itemView.setContentDescription("News" + position);

                // Maps a row to its record by removing the special slots before it: row 7 reads
                // record 6, and row 12 reads record 10.
                NameValuePair mapRecord;
                if (interleaveEnabled)
                    mapRecord = items.get(holder.getAdapterPosition() - holder.getAdapterPosition() / 6);
                else
                    mapRecord = items.get(holder.getAdapterPosition());

                if (items != null) {
                    holder.dateView.setText(mapRecord.getName());
                    holder.contentView.setText(mapRecord.getValue());

                } else {

                    holder.dateView.setText("");
                    holder.contentView.setText("");
                }

                if (isComposite) {
                    // A new detector is made on each bind, capturing the row and its position at
                    // that time.
                    final GestureDetector gestureDetector = new GestureDetector(activity, new ItemGestureListener(holder.itemView, holder.getAdapterPosition()));
                    final View itemView = holder.itemView;
                    itemView.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            int action = event.getAction();
                            // Release, cancel or outside events clear any pressed highlight before
                            // the detector sees the event.
                            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_OUTSIDE) {
                                itemView.setBackgroundColor(Color.TRANSPARENT);
                            }

                            return gestureDetector.onTouchEvent(event);

                        }
                    });

                    if (CommonInfo.stockIndex != 3) {
                        // Rows outside stockIndex 3 get the platform list selector, which shows
                        // touch feedback.
                        holder.itemView.setBackgroundResource(android.R.drawable.list_selector_background);
                    }

                }

            }
        }
        List<NameValuePair> items;

        /**
         * Only stores the list; the caller must notify the adapter so the rows rebind.
         */
        public void setItems(List<NameValuePair> items) {
            this.items = items;
        }

        public class NewsViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

            TextView dateView;
            TextView contentView;
            LinearLayout container;
            int position;

            public NewsViewHolder(View itemView,boolean isSpecial) {
                super(itemView);
                // Special holders get no click listener and no field lookups, so all their fields
                // stay null.
                if (!isSpecial) {
                    itemView.setOnClickListener(this);
                    container = (LinearLayout) itemView;
                    dateView = (TextView) itemView.findViewWithTag("TextDate");
                    if (CommonInfo.stockIndex == 3)
                        dateView.setTextColor(SkinUtility.getSkinColor(ThemeColor.dateTextColor));
                    contentView = (TextView) itemView.findViewWithTag("TextContent");
                    itemView.setTag(this);
                }
            }

            @Override
            public void onClick(View v) {
                // Forwards to the recycler's item click listener with the bound position;
                // onDestroyView sets that listener to null.
                NewsListPage.this.recyclerView.getOnItemClickListener().onItemClick(v,position);

            }
        }
    }

    private int viewTypeNormal = 1;
    private int viewTypeSpecial = 2;
    /**
     * Off by default; when set, getItemCount, getItemViewType and onBindViewHolder all add a
     * special row after every 5 records.
     */
    protected boolean interleaveEnabled = false;

    /**
     * Hook for subclasses, called with the bound row position after a confirmed single tap.
     */
    protected void onItemTapped(int position) { }

    protected DratetoRecyclerView getRecyclerView() {
        return recyclerView;
    }

    protected NewsAdapter getAdapter() {
        return newsAdapter;
    }

    protected int getFontSize() {
        return fontSize;
    }

    /**
     * Only redraws the list; rows are not rebound with new sizes or data.
     */
    protected void invalidateList() {
        recyclerView.invalidate();
    }

    private ViewTreeObserver.OnPreDrawListener preDrawListener = new ViewTreeObserver.OnPreDrawListener() {

        @Override
        public boolean onPreDraw() {
            // Removing itself first makes the restore run on the first pre-draw only, so later
            // scrolling is not reset.
            rootView.getViewTreeObserver().removeOnPreDrawListener(preDrawListener);
            if (pendingScrollIndex >= 0) {
                pendingScrollIndex = -1;
                LinearLayoutManager linear = (LinearLayoutManager) recyclerView.getLayoutManager();
                linear.scrollToPositionWithOffset(listPosition, 0);
            } else {
                LinearLayoutManager linear = (LinearLayoutManager) recyclerView.getLayoutManager();
                linear.scrollToPositionWithOffset(listPosition, listOffsetY);
            }
            return true;
        }
    };

    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView view, int newState) {
            // 0: 停止滾動
            if(newState == 0) {
                    // State 0 is the idle state, so the position is captured only when a scroll
                    // settles.
                    listPosition = ((LinearLayoutManager)recyclerView.getLayoutManager()).findFirstVisibleItemPosition();
                    listOffsetY = (recyclerView.getChildAt(0) != null)
                            ? recyclerView.getChildAt(0).getTop() : 0;

            }
        }
    };

    protected View.OnClickListener increaseFontListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Each tap adds 2, so from 0 with the default maximum of 10 it takes 5 taps to disable
            // the button.
            fontSize+=2;
            SqliteCacheUtil.saveString(activity , "NEWS_FONT_SIZE" , String.valueOf(fontSize));
            // The increase button is disabled once fontSize reaches or passes the maximum. The
            // decrease button is always enabled again.
            if (fontSize >= maxFontSize)
                increaseFontButton.setEnabled(false);
            decreaseFontButton.setEnabled(true);
            // Message 8 makes the handler rebind all rows with the new size.
            handler.sendEmptyMessage(8);


        }
    };

    protected View.OnClickListener decreaseFontListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Mirrors the increase listener: it subtracts 2, disables this button at or below
            // minFontSize and re-enables the other.
            fontSize-=2;
            SqliteCacheUtil.saveString(activity , "NEWS_FONT_SIZE" , String.valueOf(fontSize));
            if (fontSize <= minFontSize)
                decreaseFontButton.setEnabled(false);
            increaseFontButton.setEnabled(true);
            handler.sendEmptyMessage(8);
        }
    };

    /**
     * Message 6 clears a row's pressed highlight, 7 broadcasts a window change with the Bundle in
     * obj, and 8 refreshes the adapter on the UI thread. Unknown codes return false.
     */
    Handler handler = new Handler(new Handler.Callback(){

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 6:
                    ((View) msg.obj).setBackgroundColor(Color.TRANSPARENT);
                    return true;
                case 7:
                    SettingsStore.sharedInstance.notifyObservers(EnumSet.ObserverType.
                            NOTIFICATION_WINDOW_CHANGE,(Bundle)msg.obj,null);
                    return true;
                case 8:
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            getAdapter().notifyDataSetChanged();
                        }
                    });
                    return true;
            }
            return false;
         }
     });

    // 字級在 1~5 之間循環
    protected View.OnClickListener textSizeCycleListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Steps the level up and wraps 5 back to 1, e.g. 3 becomes 4.
            if (textSizeLevel < 5)
                textSizeLevel = textSizeLevel + 1;
            else
                textSizeLevel = 1;
            EncryptedPreferences encryptedPreferences = new EncryptedPreferences(activity);
            encryptedPreferences.open();
            // Persisted under the same key that onCreateView reads, so the level survives
            // recreation.
            encryptedPreferences.putInt("NewsDetailStage3Textsize", textSizeLevel);
            handler.sendEmptyMessage(8);
        }
    };

    private class FrameDoubleTapListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            // Without a FRAME entry the double tap is consumed and does nothing; otherwise the
            // change is broadcast at once.
            String frame = configBundle.getString("FRAME");

            if (frame == null) {
                return true;
            }

            Bundle bundle = new Bundle();
            bundle.putString("FRAME", frame);
            SettingsStore.sharedInstance.notifyObservers(
                    EnumSet.ObserverType.
                            NOTIFICATION_WINDOW_CHANGE,
                    bundle, null);
            return true;
        }

        @Override
        public boolean onDoubleTapEvent(MotionEvent e) {
            // Consumes the events within the double tap so they do not reach other handlers.
            return true;
        }
    }


    private class ItemGestureListener extends GestureDetector.SimpleOnGestureListener {

        View itemView;
        int position;

        private ItemGestureListener(View v, int position) {
            this.position = position;
            this.itemView = v;
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            if (NewsListPage.this.isComposite) {
                String frame = configBundle.getString("FRAME");
                // On stockIndex 3 the double tap goes to the parent fragment: request 100 with the
                // Area value in simple mode, else request 101 with result 0.
                if (CommonInfo.stockIndex == 3) {
                    if (configBundle.getBoolean("Simple")) {
                        getParentFragment().onActivityResult(100 , configBundle.getInt("Area") , null);

                    } else
                        getParentFragment().onActivityResult(101, 0, null);

                } else {
                    if (frame == null)
                        return true;

                    Bundle bundle = new Bundle();
                    bundle.putString("FRAME", frame);

                    Message message = new Message();
                    message.what = 7;
                    message.obj = bundle;

                    // Unlike the page-level double tap, the item version broadcasts through
                    // handler message 7 after 250ms.
                    handler.sendMessageDelayed(message, 250);
                }
                return true;
            }
            return false;
        }

        @Override
        public boolean onDoubleTapEvent(MotionEvent e) {
            // Double-tap events are consumed only in composite mode.
            return NewsListPage.this.isComposite;
        }

        @Override
        public boolean onDown(MotionEvent e) {
            // Returning true from onDown keeps the detector receiving the rest of the gesture,
            // which tap and double-tap detection need.
            return true;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            if (CommonInfo.stockIndex != 3) {
                // Shows a pressed highlight that message 6 clears 100ms later, except on
                // stockIndex 3; onItemTapped is called in either case.
                itemView.setBackgroundResource(DrawableRes.list_selector_background_pressed);
                Message message = new Message();
                message.what = 6;
                message.obj = itemView;
                handler.sendMessageDelayed(message, 100);
            }
            onItemTapped(position);
            return true;
        }
    }
}
