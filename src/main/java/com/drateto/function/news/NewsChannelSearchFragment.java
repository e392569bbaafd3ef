/*
 * Drives a search screen for news and video items: an empty query shows either the stored search
 * history or a server-supplied list of hot keywords, and a non-empty query shows two tabs of
 * results that page in as the user scrolls. Text that is typed, submitted, picked from the list or
 * spoken through the platform recognizer ends up in the keyword field, and searchNews and
 * searchVideos send it to the server. Their network callbacks only build a Message;
 * messageHandler's callback then updates the adapters and paging flags, so every list change
 * passes through one place. Per-tab loading, has-more and loading-more flags gate paging. History,
 * the list mode and visited item ids persist in encrypted preferences.
 */
package com.drateto.function.news;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.speech.RecognizerIntent;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.constraintlayout.widget.Group;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.drateto.function.BaseStockFragment;
import com.drateto.function.LayoutRes;
import com.drateto.function.ViewIds;
import com.drateto.variable.object.ErrorListener;
import com.drateto.variable.object.news.GetNewsData;
import com.drateto.variable.object.news.GetVideoData;
import com.drateto.variable.utility.AppConfigHelper;
import com.drateto.variable.utility.DisplayUtil;
import com.drateto.variable.utility.ToastUtil;
import com.drateto.widget.DratetoActionBarButton;
import com.drateto.widget.DratetoTextView;

import app.dialog.DialogHelper;
import app.net.Listener;
import app.net.NetworkManager;
import app.net.TelegramResponse;
import app.prefs2.EncryptedPreferences;
import news.NewsListRequest;
import news.SearchTopRequest;
import news.VideoListRequest;
import app.navigation.StockAppUtils;

import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps its views and adapters in fields that outlive onCreateView, so a rebuilt view can carry
 * over the result lists and the scroll positions saved before a detail screen opens.
 */
public class NewsChannelSearchFragment extends BaseStockFragment {
    /**
     * TAB_NEWS and TAB_VIDEO serve at once as pager positions, TabLayout positions and
     * SearchResultAdapter modes; ChannelPagerAdapter maps position 1 to the video list and any
     * other position to the news list.
     */
    private final int TAB_NEWS = 0;
    private final int TAB_VIDEO = 1;
    private Group searchTypeGroup;
    private SearchView searchView;
    private TextView searchSrcText;
    private TextView okButton;
    private TextView switchRecordButton;
    private TextView switchHotButton;
    private TextView noDataText;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private ChannelPagerAdapter pagerAdapter;
    private RecyclerView defaultRecycler;
    private RecyclerView newsRecycler;
    private RecyclerView videoRecycler;
    private TextView searchResultTitle;
    private View actionBarView;
    private View rootView;

    /**
     * Most recent first, at most 10 entries; saveSearchRecord mirrors it to preferences as one
     * comma-joined string.
     */
    private ArrayList<String> searchHistory;
    /**
     * Filled by loadHotKeywords and still null until its first successful reply, in which case the
     * list shows no rows.
     */
    private String[] hotKeywords;
    /**
     * Current query text, updated on every text change; each search and the choice between list
     * view and result view read it.
     */
    private String keyword;
    /**
     * newsLoading and videoLoading block a second request for the same tab until that request's
     * reply or disconnect callback clears them.
     */
    private boolean newsLoading;
    private boolean videoLoading;
    /**
     * Set from the size of the latest page; while true, the tab gets a progress footer row and its
     * scroll listener may request the next page.
     */
    private boolean newsHasMore;
    private boolean videoHasMore;
    /**
     * Set by the scroll listener when it asks for a page and cleared when that page, an error
     * reply or a disconnect arrives, so a run of scroll events fires one request.
     */
    private boolean newsLoadingMore;
    private boolean videoLoadingMore;
    /**
     * Rows of slack: paging starts once the last visible position comes within this many rows of
     * the item count.
     */
    private int preloadThreshold = 5;
    /**
     * Opened on the NewChannel store in onCreateView; holds the list mode, the history string and
     * one boolean per visited item id.
     */
    private EncryptedPreferences prefStore;
    private ArrayList<GetNewsData> newsData;
    private ArrayList<GetNewsData> newsList;

    /**
     * Scroll anchors taken in ResultViewHolder.onClick before a detail screen opens, and replayed
     * with scrollToPositionWithOffset when the view is rebuilt.
     */
    private int newsScrollIndex;
    private int newsScrollOffset;
    private int videoScrollIndex;
    private int videoScrollOffset;
    /**
     * Written by the scroll listeners: the FirstVisible fields hold the layout manager's item
     * count and the LastVisible fields hold the last visible position.
     */
    private int newsFirstVisible;
    private int newsLastVisible;
    private int videoFirstVisible;
    private int videoLastVisible;
    /**
     * 0 shows the saved history and 1 the hot keywords; persisted under NewsChannelSearchType.
     */
    private int searchType = 0;

    /**
     * historyAdapter backs defaultRecycler; newsAdapter and videoAdapter back the two pager pages
     * and are replaced each time onCreateView runs.
     */
    private SearchHistoryAdapter historyAdapter;
    private SearchResultAdapter newsAdapter;
    private SearchResultAdapter videoAdapter;
    /**
     * Message codes for messageHandler; each network or UI path posts one of these rather than
     * touching the lists directly.
     */
    private final int MSG_SHOW_HISTORY = 0x1;
    private final int MSG_SET_TITLE = 0x2;
    private final int MSG_NEWS_REFRESH = 0x3;
    private final int MSG_NEWS_LOAD_MORE = 0x4;
    private final int MSG_VIDEO_REFRESH = 0x5;
    private final int MSG_VIDEO_LOAD_MORE = 0x6;
    private final int MSG_ERROR = 0x7;
    /**
     * Each case reads message.obj as the type its sender stored: a String array or null, a String,
     * or a list of parsed items. Returning true marks the message as handled.
     */
    private final Handler.Callback callback = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            switch (message.what) {
                case MSG_SHOW_HISTORY:
                    // Null clears the list, so getItemCount returns 0 and no rows show while hot
                    // keywords are still loading.
                    if (message.obj == null) {
                        historyAdapter.setKeywords(null);
                    }
                    else {
                        historyAdapter.setKeywords((String[]) message.obj);
                    }
                    historyAdapter.notifyDataSetChanged();
                    return true;
                case MSG_SET_TITLE:
                    // The recognized text is shown in the search field, then both tabs are
                    // searched from their first page; the searches read the keyword field, not
                    // message.obj.
                    searchSrcText.setText((String) message.obj);
                    searchNews(false);
                    searchVideos(false);
                    return true;
                case MSG_NEWS_REFRESH:
                    ArrayList<GetNewsData> newsItems = (ArrayList<GetNewsData>) message.obj;
                    // The no-data label belongs to whichever tab is on screen, so a reply for the
                    // hidden tab leaves it alone; onPageSelected sets it again when the tab
                    // changes.
                    if (noDataText != null && tabLayout.getSelectedTabPosition() == TAB_NEWS) {
                        if (newsItems == null || newsItems.isEmpty()) {
                            noDataText.setVisibility(View.VISIBLE);
                        } else {
                            noDataText.setVisibility(View.INVISIBLE);
                        }
                    }
                    newsAdapter.setItems(newsItems);
                    // A full news page is 10 items, and a shorter one is taken as the last. With
                    // 10 items newsHasMore is set, getItemCount returns 11 and position 10 becomes
                    // the progress row; with 7 items it is cleared and no footer shows.
                    if (newsItems.size() < 10) {
                        newsHasMore = false;
                    }
                    else {
                        newsHasMore = true;
                    }
                    newsAdapter.notifyDataSetChanged();
                    return true;
                // A next page is appended to the current list rather than replacing it; the
                // has-more rule is the same as for a refresh.
                case MSG_NEWS_LOAD_MORE:
                    ArrayList<GetNewsData> newsListItems = (ArrayList<GetNewsData>) message.obj;
                    newsAdapter.appendItems(newsListItems);
                    if (newsListItems.size() < 10) {
                        newsHasMore = false;
                    }
                    else {
                        newsHasMore = true;
                    }
                    // Clearing newsLoadingMore here lets the scroll listener ask for the following
                    // page.
                    newsLoadingMore = false;
                    newsAdapter.notifyDataSetChanged();
                    return true;
                case MSG_VIDEO_REFRESH:
                    ArrayList<GetVideoData> videoItems = (ArrayList<GetVideoData>) message.obj;
                    if (noDataText != null && tabLayout.getSelectedTabPosition() == TAB_VIDEO) {
                        if (videoItems == null || videoItems.isEmpty()) {
                            noDataText.setVisibility(View.VISIBLE);
                        } else {
                            noDataText.setVisibility(View.INVISIBLE);
                        }
                    }
                    videoAdapter.setItems(videoItems);
                    // Video pages count as full at 50 items rather than 10: 50 items keep the
                    // footer and paging, 49 end them.
                    if (videoItems.size() < 50) {
                        videoHasMore = false;
                    }
                    else {
                        videoHasMore = true;
                    }
                    videoAdapter.notifyDataSetChanged();
                    return true;
                // Appends a video page; clearing videoLoadingMore afterwards lets the video scroll
                // listener page again.
                case MSG_VIDEO_LOAD_MORE:
                    ArrayList<GetVideoData> videoListItems = (ArrayList<GetVideoData>) message.obj;
                    videoAdapter.appendItems(videoListItems);
                    if (videoListItems.size() < 50) {
                        videoHasMore = false;
                    }
                    else {
                        videoHasMore = true;
                    }
                    videoLoadingMore = false;
                    videoAdapter.notifyDataSetChanged();
                    return true;
                // Server-side failures arrive here carrying the reply's message text and are shown
                // as a dialog on the fragment's activity.
                case MSG_ERROR:
                    DialogHelper.createMessageDialog(activity, (String) message.obj).show();
                    return true;
                default:
                    break;
            }
            return false;
        }
    };
    /**
     * Built without an explicit Looper, so it binds to the looper of the thread that constructs
     * the fragment, and the callback above runs there whichever thread posts to it.
     */
    private android.os.Handler messageHandler = new Handler(callback);

    // Loads the next page of the tab that is currently selected
    private OnLoadMoreListener loadMoreListener = new OnLoadMoreListener() {
        @Override
        public void onLoadMore() {
            if (tabLayout.getSelectedTabPosition() == TAB_NEWS) {
                searchNews(true);
            } else if (tabLayout.getSelectedTabPosition() == TAB_VIDEO) {
                searchVideos(true);
            }
        }
    };

    /**
     * Moves keyword to the front of the history, dropping an equal earlier entry so each keyword
     * appears once, trims the list to 10 and saves it. Example: history [a, b, c] and keyword b
     * give [b, a, c], stored as "b,a,c". A null or empty keyword leaves everything unchanged.
     */
    private void saveSearchRecord(String keyword) {
        if (keyword == null || keyword.isEmpty()) {
            return;
        }
        if (!searchHistory.isEmpty()) {
            for (int i = 0; i < searchHistory.size(); i++) {
                if (searchHistory.get(i).equals(keyword)) {
                    searchHistory.remove(i);
                    break;
                }
            }
        }
        searchHistory.add(0, keyword);
        // Adding at the front can push the list to 11 entries; the oldest ones at the end are
        // dropped.
        while (searchHistory.size() > 10) {
            searchHistory.remove(searchHistory.size() - 1);
        }
        StringBuilder recordText = new StringBuilder();
        for (int i = 0; i < searchHistory.size(); i++) {
            recordText.append(searchHistory.get(i));
            if (i != searchHistory.size() - 1) {
                recordText.append(",");
            }
        }
        // The comma-joined string is what onCreateView splits on commas to rebuild the list.
        prefStore.putString("NewsChannelSearchRecord", recordText.toString());
    }

    /**
     * Marks the selected mode button and refreshes defaultRecycler through the handler. In history
     * mode a snapshot of the history is posted; in hot mode the list is first cleared and
     * loadHotKeywords fills it when its reply arrives.
     */
    private void updateSearchList() {
        if (searchType == 0) {
            switchRecordButton.setSelected(true);
            switchHotButton.setSelected(false);
            Message message = new Message();
            message.what = MSG_SHOW_HISTORY;
            // toArray gives a snapshot and setKeywords copies it again, so later history edits do
            // not show until the next update.
            message.obj = searchHistory.toArray(new String[0]);
            messageHandler.sendMessage(message);
        } else {
            switchRecordButton.setSelected(false);
            switchHotButton.setSelected(true);
            Message message = new Message();
            message.what = MSG_SHOW_HISTORY;
            message.obj = null;
            messageHandler.sendMessage(message);
            loadHotKeywords();
        }
    }

    /**
     * Switches between the two screens by keyword: empty shows the history or hot list and the
     * mode buttons, non-empty shows the tabs, result title and pager. The no-data label is only
     * hidden here; the result paths decide when to show it.
     */
    private void updateViewVisibility() {
        if (keyword == null || keyword.length() == 0) {
            if (defaultRecycler != null) {
                defaultRecycler.setVisibility(View.VISIBLE);
            }
            if (tabLayout != null) {
                tabLayout.setVisibility(View.GONE);
            }
            if (searchResultTitle != null) {
                searchResultTitle.setVisibility(View.GONE);
            }
            if (viewPager != null) {
                viewPager.setVisibility(View.GONE);
            }
            if (noDataText != null) {
                noDataText.setVisibility(View.GONE);
            }
            searchTypeGroup.setVisibility(View.VISIBLE);
        } else {
            if (defaultRecycler != null) {
                defaultRecycler.setVisibility(View.GONE);
            }
            if (tabLayout != null) {
                tabLayout.setVisibility(View.VISIBLE);
            }
            if (searchResultTitle != null) {
                searchResultTitle.setVisibility(View.VISIBLE);
            }
            if (viewPager != null) {
                viewPager.setVisibility(View.VISIBLE);
            }
            searchTypeGroup.setVisibility(View.GONE);
        }
    }

    /**
     * Requests one page of news results for keyword: the first page, or with isLoadMore the page
     * after the last item the adapter holds. The reply is parsed into GetNewsData objects and
     * posted as MSG_NEWS_REFRESH or MSG_NEWS_LOAD_MORE, so the adapter is only changed inside
     * messageHandler.
     */
    private void searchNews(final boolean isLoadMore) {
        // A call while a news request is in flight is dropped, a scroll-triggered load more
        // included.
        if (newsLoading) {
            return;
        }
        newsLoading = true;
        // The keyboard is hidden before the blank check, so it closes even when no request is
        // sent.
        AppConfigHelper.hideSoftKeyboard(activity);
        // A blank or whitespace-only keyword sends nothing and shows a message dialog;
        // searchVideos shows that dialog only for load more, so the usual
        // searchNews-then-searchVideos pair shows it once.
        if (keyword == null || keyword.trim().length() == 0) {
            newsLoading = false;
            DialogHelper.createMessageDialog(activity, "不可輸入空白!").show();
            return;
        }
        // The server key is the raw keyword with a Search:: prefix.
        String loadNewsKey = "Search::" + keyword;
        String date = null;

        // For paging, the last held item's newsId goes in the parameter named date as the point to
        // continue from; a refresh or an empty list passes null, which asks for the first page.
        if (isLoadMore) {
            ArrayList<GetNewsData> items = newsAdapter.getNewsItems();
            if (items != null && !items.isEmpty()) {
                date = items.get(items.size() - 1).newsId;
            }
        }

        new NewsListRequest(activity).requestNewsList(loadNewsKey, date, new Listener() {
            @Override
            public void onMessage(TelegramResponse telegramResponse) {
                // Cleared first on every reply, so a later search can start even if parsing below
                // fails.
                newsLoading = false;
                // Both errorCode and resultCode must be 0 for the reply to be read as results.
                if (telegramResponse.errorCode == 0 && telegramResponse.resultCode == 0) {
                    com.google.gson.Gson gson = new com.google.gson.Gson();
                    try {
                        // Expects content shaped as {root: {item: [...]}}; each array element is
                        // turned back into a JSON string and mapped onto GetNewsData by Gson. A
                        // JSONException drops the reply and posts nothing.
                        JSONObject jsonObject = new JSONObject(telegramResponse.content);
                        JSONObject rootObject = jsonObject.optJSONObject("root");
                        JSONArray items = rootObject.getJSONArray("item");
                        ArrayList<GetNewsData> newsData = new ArrayList<>();
                        for (int i = 0 ; i < items.length() ; i++) {
                            newsData.add(gson.fromJson(items.getJSONObject(i).toString(),GetNewsData.class));
                        }
                        Message message = new Message();
                        // The message code follows this call's isLoadMore: append for paging,
                        // replace for a first page.
                        if (isLoadMore) {
                            message.what = MSG_NEWS_LOAD_MORE;
                        }
                        else {
                            message.what = MSG_NEWS_REFRESH;
                        }
                        message.obj = newsData;
                        messageHandler.sendMessage(message);
                    } catch (JSONException ignored) {
                    }
                } else {
                    // An error reply ends the paging attempt so the scroll listener can try again,
                    // and the server's message text is shown through MSG_ERROR.
                    newsLoadingMore = false;
                    Message message = new Message();
                    message.what = MSG_ERROR;
                    message.obj = telegramResponse.message;
                    messageHandler.sendMessage(message);
                }
            }
            @Override
            public void onDisconnect() {
                // Clears the in-flight flag so that the user can retry after a timeout toast.
                // newsLoadingMore is cleared too, so paging by scroll can trigger again.
                newsLoading = false;
                newsLoadingMore = false;
                ToastUtil.showToast(activity,getLayoutProperties(activity).getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
            }
        });
    }

    /**
     * Same flow as searchNews for the video tab, with videoId as the paging point and GetVideoData
     * as the item type.
     */
    private void searchVideos(final boolean isLoadMore) {
        if (videoLoading) {
            return;
        }
        videoLoading = true;
        AppConfigHelper.hideSoftKeyboard(activity);
        if (keyword == null || keyword.trim().length() == 0) {
            videoLoading = false;
            // Only load more shows the blank-keyword dialog here; a first-page call stays silent.
            if (isLoadMore) {
                DialogHelper.createMessageDialog(activity, "不可輸入空白!").show();
            }
            return;
        }
        String loadVideoKey = "Search::" + keyword;
        String date = null;

        if (isLoadMore) {
            ArrayList<GetVideoData> items = videoAdapter.getVideoItems();
            if (items != null && !items.isEmpty()) {
                date = items.get(items.size() - 1).videoId;
            }
        }

        // Results post MSG_VIDEO_REFRESH or MSG_VIDEO_LOAD_MORE, under the same errorCode,
        // resultCode and root.item rules as the news request.
        new VideoListRequest(activity).requestVideoList(loadVideoKey, date, new Listener() {
            @Override
            public void onMessage(TelegramResponse telegramResponse) {
                videoLoading = false;
                if (telegramResponse.errorCode == 0 && telegramResponse.resultCode == 0) {
                    com.google.gson.Gson gson = new com.google.gson.Gson();
                    try {
                        JSONObject jsonObject = new JSONObject(telegramResponse.content);
                        JSONObject rootObject = jsonObject.optJSONObject("root");
                        JSONArray items = rootObject.getJSONArray("item");
                        ArrayList<GetVideoData> videoData = new ArrayList<>();
                        for (int i = 0 ; i < items.length() ; i++) {
                            videoData.add(gson.fromJson(items.getJSONObject(i).toString(),GetVideoData.class));
                        }
                        Message message = new Message();
                        if (isLoadMore) {
                            message.what = MSG_VIDEO_LOAD_MORE;
                        }
                        else {
                            message.what = MSG_VIDEO_REFRESH;
                        }
                        message.obj = videoData;
                        messageHandler.sendMessage(message);
                    } catch (JSONException ignored) {
                    }
                } else {
                    videoLoadingMore = false;
                    Message message = new Message();
                    message.what = MSG_ERROR;
                    message.obj = telegramResponse.message;
                    messageHandler.sendMessage(message);
                }
            }
            @Override
            public void onDisconnect() {
                // Mirrors the news disconnect path: both flags are cleared so a retry or scroll
                // can request again, and the timeout text from the layout properties is shown as a
                // toast.
                videoLoading = false;
                videoLoadingMore = false;
                ToastUtil.showToast(activity,getLayoutProperties(activity).getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
            }
        });
    }

    /**
     * Fetches the hot keyword list and, if the screen is still in hot mode with no query, posts it
     * to the history adapter. A disconnect changes nothing, leaving the list as it was.
     */
    private void loadHotKeywords() {
        new SearchTopRequest(activity).requestSearchTop(new Listener() {
            @Override
            public void onMessage(TelegramResponse telegramResponse) {
                // On a failed reply the server message is shown and hotKeywords keeps its earlier
                // value.
                if (telegramResponse.errorCode != 0 || telegramResponse.resultCode != 0) {
                    Message message = new Message();
                    message.what = MSG_ERROR;
                    message.obj = telegramResponse.message;
                    messageHandler.sendMessage(message);
                    return;
                }
                try {
                    JSONObject jsonObject = new JSONObject(telegramResponse.content);
                    JSONObject rootObject = jsonObject.optJSONObject("root");
                    JSONArray items = rootObject.getJSONArray("item");
                    // optString does not throw and returns the empty fallback for a missing entry,
                    // so any JSONException comes from the earlier steps and leaves hotKeywords as
                    // it was.
                    hotKeywords = new String[items.length()];
                    for (int i = 0; i < items.length(); i++) {
                        hotKeywords[i] = items.optString(i, "");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The reply arrives later, so the mode and query are checked again: if the user
                // typed a query or switched to history meanwhile, the keywords are kept but not
                // shown.
                if ((keyword == null || keyword.length() == 0) && searchType == 1) {
                    Message message = new Message();
                    message.what = MSG_SHOW_HISTORY;
                    message.obj = hotKeywords;
                    messageHandler.sendMessage(message);
                }
            }

            @Override
            public void onDisconnect() {
            }
        });
    }

    /**
     * Runs after onCreateView has assigned the view fields, so both helpers can use them to set
     * the first screen state.
     */
    @Override
    public void onActivityCreated (Bundle outState){
        super.onActivityCreated(outState);
        updateViewVisibility();
        updateSearchList();
    }

    /**
     * Request code 1 is the speech recognizer started from the speak-now button, and the first
     * recognized string is posted as MSG_SET_TITLE. Any other outcome for that code, a cancelled
     * recognizer included, shows a toast.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1) {
            if (resultCode == Activity.RESULT_OK && null != data) {
                ArrayList<String> text = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                Message message = Message.obtain();
                message.what = MSG_SET_TITLE;
                message.obj = text.get(0);
                messageHandler.sendMessage(message);
            } else {
                ToastUtil.showToast(activity, layoutProperties.getProperty("SPEECH_TO_TEXT_ERROR"));
            }
        } else if (requestCode == 10000) {
            // For request code 10000 with a NewsID extra, the matching item in newsList gets its
            // view count raised by one; the loop stops at the first match.
            if (newsList != null && data != null && data.hasExtra("NewsID")) {
                String newsID = data.getStringExtra("NewsID");
                for (int i = 0 ; i < newsList.size() ; i++) {
                    GetNewsData news = newsList.get(i);
                    if (news.newsId.equals(newsID)) {
                        try {
                            // viewCount is held as a string: "41" becomes "42", and a value that
                            // does not parse as an int is left as it was.
                            int count = Integer.parseInt(news.stats.viewCount) + 1;
                            news.stats.viewCount = String.valueOf(count);
                            break;
                        } catch (NumberFormatException e) {
                            break;
                        }
                    }
                }
            }
        }
    }

    /**
     * Builds the action bar and search screen, restores persisted state and wires every listener.
     * newsRecycler and videoRecycler are created before the result adapters, because the
     * SearchResultAdapter constructor reads their layout managers and attaches the paging scroll
     * listeners to them.
     */
    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        // Preferences must be open before searchType and the history string are read below.
        prefStore = new EncryptedPreferences(activity);
        prefStore.openPreferences("NewChannel");
        searchType = prefStore.getInt("NewsChannelSearchType", 0);
        searchHistory = new ArrayList<>();
        // An empty stored string means no history; otherwise it is split on commas in saved order,
        // most recent first.
        String recordedHistory = prefStore.getString("NewsChannelSearchRecord", "");
        if (!recordedHistory.isEmpty()) {
            String[] recordedHistoryArray = recordedHistory.split(",");
            searchHistory.addAll(Arrays.asList(recordedHistoryArray));
        }
        // Caps the restored history at 10 entries, the same limit saveSearchRecord keeps.
        while (searchHistory.size() > 10) {
            searchHistory.remove(searchHistory.size() - 1);
        }
        actionBarView = layoutInflater.inflate(LayoutRes.actionbar_style_simple, viewGroup, false);
        StockAppUtils.setViewBackgroundDefault(actionBarView);
        actionBarView.findViewById(ViewIds.actionbar_left).setVisibility(View.INVISIBLE);
        functionHost.setCancelable(false);
        DratetoTextView title = (DratetoTextView) actionBarView.findViewById(ViewIds.actionbar_title);
        title.setGravity(Gravity.CENTER);
        title.setTextSize(DisplayUtil.dpToPx(activity, 20));
        title.setText("搜尋商品");
        // The left button hidden above is shown again here and pops this fragment off the parent
        // back stack on click; the cast that follows needs the host activity to implement
        // ErrorListener.
        DratetoActionBarButton actionbar_left = (DratetoActionBarButton) actionBarView.findViewById(ViewIds.actionbar_left);
        actionbar_left.setVisibility(View.VISIBLE);
        actionbar_left.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                getParentFragmentManager().popBackStack();
            }
        });
        ((ErrorListener) activity).onSuccess(actionbar_left);
        actionbar_left.setText("返回");
        getActionBar().setCustomView(actionBarView);
        getActionBar().setDisplayOptions(16);
        getActionBar().show();

        rootView = layoutInflater.inflate(LayoutRes.fragment_news_channel_search, viewGroup, false);
        searchTypeGroup = rootView.findViewById(ViewIds.group_search_type);
        searchView = (SearchView) rootView.findViewById(ViewIds.search);
        // Expanded and not iconified, so the text field stays open; clearFocus keeps the keyboard
        // from opening as the screen appears.
        searchView.onActionViewExpanded();
        searchView.setIconifiedByDefault(false);
        searchView.setQueryHint("請輸入股號、股名或關鍵字");
        searchView.clearFocus();
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(String text) {
                // keyword follows every edit, so the OK button and list clicks read the latest
                // text.
                keyword = text;
                // Clearing the text resets both tabs to empty with no footer, hides the no-data
                // label and returns to the list view. The hot keyword message is posted first and
                // updateSearchList posts the list for the current mode after it; the handler runs
                // them in order, so the later one is what shows.
                if (text.length() == 0) {
                    newsHasMore = false;
                    videoHasMore = false;
                    noDataText.setVisibility(View.INVISIBLE);
                    newsAdapter.setItems(null);
                    newsAdapter.notifyDataSetChanged();
                    videoAdapter.setItems(null);
                    videoAdapter.notifyDataSetChanged();
                    Message message = new Message();
                    message.what = MSG_SHOW_HISTORY;
                    message.obj = hotKeywords;
                    messageHandler.sendMessage(message);
                    updateViewVisibility();
                    updateSearchList();
                }
                else {
                    updateViewVisibility();
                }
                return true;
            }

            @Override
            public boolean onQueryTextSubmit(String text) {
                // Submit saves the submitted text to history and searches both tabs from their
                // first page, using the keyword field that onQueryTextChange has already set.
                saveSearchRecord(text);
                updateViewVisibility();
                updateSearchList();
                searchNews(false);
                searchVideos(false);
                return true;
            }
        });
        // Replaces the default close action: setQuery with an empty string passes through
        // onQueryTextChange, which resets the results, and the keyboard is then hidden.
        searchView.findViewById(ViewIds.search_close_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                searchView.setQuery("", false);
                AppConfigHelper.hideSoftKeyboard(activity);
            }
        });

        // Removes the side margins of SearchView's inner frames; any exception, such as params
        // that are not LinearLayout params or a missing view, is ignored and the default layout
        // stays.
        try {
            View search_edit_frame = searchView.findViewById(ViewIds.search_edit_frame);
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) search_edit_frame.getLayoutParams();
            layoutParams.leftMargin = 0;
            layoutParams.rightMargin = 0;
            View search_mag_frame = searchView.findViewById(ViewIds.search_mag_icon);
            LinearLayout.LayoutParams layoutParams2 = (LinearLayout.LayoutParams) search_mag_frame.getLayoutParams();
            layoutParams2.leftMargin = 0;
        } catch (Exception ignored) {
        }

        // The text field found here is also written directly when voice input or a list click sets
        // the query.
        searchSrcText = searchView.findViewById(ViewIds.search_src_text);
        searchSrcText.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.dpToPx(activity, 12));
        okButton = rootView.findViewById(ViewIds.ok);
        okButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.dpToPx(activity, 12));
        okButton.setText("搜尋");
        okButton.setTextColor(0xff0c8bcf);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Searches with the current keyword field without refreshing the list;
                // saveSearchRecord skips a null or empty keyword, and a blank one then gets the
                // dialog from searchNews.
                saveSearchRecord(keyword);
                updateViewVisibility();
                searchNews(false);
                searchVideos(false);
            }
        });
        switchRecordButton = rootView.findViewById(ViewIds.btn_switch_record);
        switchRecordButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.dpToPx(activity, 12));
        switchRecordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only a real change of mode is saved and refreshed, so tapping the button already
                // selected does nothing; the hot button below follows the same rule.
                if (searchType != 0) {
                    searchType = 0;
                    prefStore.putInt("NewsChannelSearchType", searchType);
                    updateSearchList();
                }
            }
        });
        switchHotButton = rootView.findViewById(ViewIds.btn_switch_hot);
        switchHotButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.dpToPx(activity, 12));
        switchHotButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (searchType != 1) {
                    searchType = 1;
                    prefStore.putInt("NewsChannelSearchType", searchType);
                    updateSearchList();
                }
            }
        });
        NetworkManager networkManager = NetworkManager.getInstance();
        String connectionType;
        // A force-connect value of 0 selects the INTERNET setting and any other value TELECOM;
        // AppConfigHelper decides from it whether the speak-now button is offered.
        if (networkManager.getForceConnectModeValue() == 0) {
            connectionType = "INTERNET";
        } else {
            connectionType = "TELECOM";
        }
        if (AppConfigHelper.isSpeechInputEnabled(activity, connectionType)) {
            View speakNow = rootView.findViewById(ViewIds.speak_now);
            speakNow.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    // Free-form speech recognition starts with request code 1, which
                    // onActivityResult matches; a device with no recognizer gets a toast through
                    // the ActivityNotFoundException catch.
                    Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
                    intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
                    try {
                        NewsChannelSearchFragment.this.startActivityForResult(intent, 1);
                    } catch (ActivityNotFoundException exception) {
                        ToastUtil.showToast(activity, layoutProperties.getProperty("DIVICE_NOT_SUPPORT_SPEECH_TO_TEXT"));
                    }
                }
            });
            speakNow.setVisibility(View.VISIBLE);
            searchSrcText.setPrivateImeOptions("nm");
        }

        // defaultRecycler shows the history or hot keyword list while no query is entered.
        defaultRecycler = rootView.findViewById(ViewIds.recycler_view);
        defaultRecycler.setLayoutManager(new LinearLayoutManager(activity));
        defaultRecycler.addItemDecoration(new DividerDecoration());
        // The history adapter is reused when the view is rebuilt, so the list it holds survives.
        if (historyAdapter == null) {
            historyAdapter = new SearchHistoryAdapter();
        }
        defaultRecycler.setAdapter(historyAdapter);

        // Tabs and pager start on the news tab; setupWithViewPager later ties tab selection to the
        // pager pages.
        tabLayout = rootView.findViewById(ViewIds.tab);
        tabLayout.setTabMode(TabLayout.MODE_FIXED);
        tabLayout.setScrollPosition(0,0, true);
        searchResultTitle = rootView.findViewById(ViewIds.text_search_result);
        searchResultTitle.setBackgroundColor(0xff1a2125);
        searchResultTitle.setText("搜尋結果");
        searchResultTitle.setTextColor(0xffc07b0a);

        // The two result lists are built in code rather than found in the layout;
        // ChannelPagerAdapter adds them to the pager as its pages.
        newsRecycler = new RecyclerView(activity);
        LinearLayoutManager newsLayoutManager = new LinearLayoutManager(activity);
        newsRecycler.setLayoutManager(newsLayoutManager);
        newsRecycler.addItemDecoration(new DividerDecoration());

        videoRecycler = new RecyclerView(activity);
        LinearLayoutManager videoLayoutManager = new LinearLayoutManager(activity);
        videoRecycler.setLayoutManager(videoLayoutManager);
        videoRecycler.addItemDecoration(new DividerDecoration());

        viewPager = rootView.findViewById(ViewIds.viewpager);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int i) {
                // On a page change with a query entered, the no-data label is hidden if the newly
                // shown tab has items and shown if its list is null or empty.
                if (keyword != null && keyword.length() > 0) {
                    if (i == TAB_NEWS && newsAdapter != null && newsAdapter.getCurrentList() != null && newsAdapter.getCurrentList().size() > 0) {
                        if (noDataText != null) {
                            noDataText.setVisibility(View.GONE);
                        }
                    } else if (i == TAB_VIDEO && videoAdapter != null && videoAdapter.getCurrentList() != null && videoAdapter.getCurrentList().size() > 0) {
                        if (noDataText != null) {
                            noDataText.setVisibility(View.GONE);
                        }
                    } else {
                        if (noDataText != null) {
                            noDataText.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }
            @Override
            public void onPageScrollStateChanged(int i) {

            }
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }
        });
        // The titles passed here only set the page count, 2; getPageTitle returns its own fixed
        // strings.
        pagerAdapter = new ChannelPagerAdapter();
        pagerAdapter.setTitles(new String[]{"文字新聞","影音新聞"});
        viewPager.setAdapter(pagerAdapter);

        // A new adapter is made on each view creation because its constructor hooks the scroll
        // listener onto the recycler that exists now, which is a new one each time; the old
        // adapter's item list is handed over so results survive the rebuild.
        if (newsAdapter == null) {
            newsAdapter = new SearchResultAdapter(TAB_NEWS);
        } else {
            ArrayList oldNewsItems = newsAdapter.getCurrentList();
            newsAdapter = new SearchResultAdapter(TAB_NEWS);
            newsAdapter.setItems(oldNewsItems);
        }
        if (videoAdapter == null) {
            videoAdapter = new SearchResultAdapter(TAB_VIDEO);
        } else {
            ArrayList oldVideoItems = videoAdapter.getCurrentList();
            videoAdapter = new SearchResultAdapter(TAB_VIDEO);
            videoAdapter.setItems(oldVideoItems);
        }

        // The false argument turns autoRefresh off, so the tabs are not rebuilt when the pager
        // adapter's data changes later.
        tabLayout.setupWithViewPager(viewPager, false);

        noDataText = rootView.findViewById(ViewIds.text_no_data);
        noDataText.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.dpToPx(activity, 18));
        noDataText.setText("無搜尋結果");

        // With a query already entered, as when the view is rebuilt after a detail screen, the
        // label state and both saved scroll positions are restored; otherwise the label starts
        // hidden.
        if (keyword != null && keyword.length() > 0) {
            if (newsData != null && newsData.isEmpty()) {
                noDataText.setVisibility(View.VISIBLE);
            } else {
                noDataText.setVisibility(View.INVISIBLE);
            }
            if (newsRecycler != null) {
                ((LinearLayoutManager) newsRecycler.getLayoutManager()).scrollToPositionWithOffset(newsScrollIndex, newsScrollOffset);
            }
            if (videoRecycler != null) {
                ((LinearLayoutManager) videoRecycler.getLayoutManager()).scrollToPositionWithOffset(videoScrollIndex, videoScrollOffset);
            }
        } else {
            noDataText.setVisibility(View.INVISIBLE);
        }

        return rootView;
    }

    /**
     * Called by the scroll listeners when a tab nears its end; the fragment's listener pages
     * whichever tab is selected.
     */
    public interface OnLoadMoreListener {
        public void onLoadMore();
    }

    /**
     * Shows either history entries or hot keywords as single-line rows of one view type, with
     * holders built in mode 2, which hides every field but the title.
     */
    private class SearchHistoryAdapter extends RecyclerView.Adapter<ResultViewHolder> {
        private String[] keywords;

        public SearchHistoryAdapter() {
        }

        /**
         * Keeps its own copy of the given array, so later changes to the caller's array do not
         * show; null empties the list.
         */
        public void setKeywords(String[] keywords) {
            if (keywords == null) {
                this.keywords = null;
            }
            else {
                this.keywords = new String[keywords.length];
                System.arraycopy(keywords, 0, this.keywords, 0, keywords.length);
            }
        }

        public String[] getKeywords() {
            return keywords;
        }

        @Override
        public int getItemCount() {
            return keywords == null ? 0 : keywords.length;
        }

        @Override
        public int getItemViewType(int i) {
            return 0;
        }

        @Override
        public ResultViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            View itemLayout = LayoutInflater.from(activity).inflate(LayoutRes.item_news_channel_search, viewGroup, false);
            // Rows are fixed at 48dp both when created and when bound.
            itemLayout.getLayoutParams().height = DisplayUtil.dpToPx(activity, 48);
            return new ResultViewHolder(itemLayout, i, 2);
        }

        @Override
        public void onBindViewHolder(ResultViewHolder resultViewHolder, int i) {
            if (getItemViewType(i) == 0) {
                resultViewHolder.itemView.setBackgroundColor(0xff0f1418);
                String shownKeyword;
                // Entries are shown URL-decoded, so "a%20b" and "a+b" both show as "a b"; a string
                // with a malformed percent escape throws IllegalArgumentException and is shown as
                // stored.
                try {
                    shownKeyword = URLDecoder.decode(keywords[i]);
                } catch (IllegalArgumentException e) {
                    shownKeyword = keywords[i];
                }
                resultViewHolder.titleText.setText(shownKeyword);
                resultViewHolder.itemView.getLayoutParams().height = DisplayUtil.dpToPx(activity, 48);
            }
        }
    }

    /**
     * Lists one tab's results: mode 0 uses newsItems and mode 1 videoItems, each with a trailing
     * progress row while more pages may exist. Lists are held by reference, so getCurrentList
     * hands back the same object setItems received.
     */
    private class SearchResultAdapter extends RecyclerView.Adapter<ResultViewHolder> {
        private int mode;
        private TimeZone timeZone;
        private Calendar calendar;
        private Date now;
        private SimpleDateFormat parser;
        private SimpleDateFormat dateFormat;
        private ArrayList<GetNewsData> newsItems;
        private ArrayList<GetVideoData> videoItems;

        /**
         * Dates are parsed and printed in GMT+08:00 with the Taiwan locale; the parser expects
         * 14-digit timestamps running from year to second.
         */
        public SearchResultAdapter(int mode) {
            this.mode = mode;
            timeZone = TimeZone.getTimeZone("GMT+08:00");
            calendar = Calendar.getInstance(timeZone, Locale.TAIWAN);
            parser = new SimpleDateFormat("yyyyMMddHHmmss", Locale.TAIWAN);
            parser.setTimeZone(timeZone);
            dateFormat = new SimpleDateFormat("yyyy/MM/dd", Locale.TAIWAN);
            dateFormat.setTimeZone(timeZone);
            now = calendar.getTime();
            // The recycler chosen here must already exist; its layout manager is captured by the
            // listener below for the later scroll checks.
            LinearLayoutManager layoutManager = (LinearLayoutManager) (mode == 1 ? videoRecycler : newsRecycler).getLayoutManager();
            if (mode == 0) {
                newsRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
                    @Override
                    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                        super.onScrolled(recyclerView, dx, dy);
                        // Paging check after each scroll. Example: 20 items plus the footer make
                        // getItemCount 21; once the last visible position reaches 16, 21 <= 16 + 5
                        // holds and the next page is requested. The flag is set after the call, so
                        // later scrolls wait until MSG_NEWS_LOAD_MORE or a failure clears it.
                        newsFirstVisible = layoutManager.getItemCount();
                        newsLastVisible = layoutManager.findLastVisibleItemPosition();
                        if (keyword != null && keyword.length() > 0 && newsHasMore && !newsLoadingMore) {
                            if (newsFirstVisible <= newsLastVisible + preloadThreshold) {
                                if (loadMoreListener != null) {
                                    loadMoreListener.onLoadMore();
                                }
                                newsLoadingMore = true;
                            }
                        }
                    }
                });
            } else if (mode == 1){
                videoRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
                    @Override
                    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                        super.onScrolled(recyclerView, dx, dy);
                        // Same check for the video list, gated by videoHasMore and
                        // videoLoadingMore.
                        videoFirstVisible = layoutManager.getItemCount();
                        videoLastVisible = layoutManager.findLastVisibleItemPosition();
                        if (keyword != null && keyword.length() > 0 && videoHasMore && !videoLoadingMore) {
                            if (videoFirstVisible <= videoLastVisible + preloadThreshold) {
                                if (loadMoreListener != null) {
                                    loadMoreListener.onLoadMore();
                                }
                                videoLoadingMore = true;
                            }
                        }
                    }
                });
            }
        }

        /**
         * Turns a timestamp into an age measured from now: under a minute in seconds, under an
         * hour in minutes, under a day in hours, older as a yyyy/MM/dd date. Example: a diff of
         * 90,000 ms is not under 60,000 but is under 3,600,000, giving 90,000 / 1000 / 60 = 1
         * minute. Unparseable text comes back as given; null gives an empty string.
         */
        private String formatTime(String time) {
            if (time == null) {
                return "";
            }
            try {
                Date date = parser.parse(time);
                long diff = now.getTime() - date.getTime();
                if (diff < 60 * 1000) {
                    return String.valueOf(diff / 1000) + "秒前";
                } else if (diff < 60 * 60 * 1000) {
                    return String.valueOf(diff / 1000 / 60) + "分鐘前";
                } else if (diff < 24 * 60 * 60 * 1000) {
                    return String.valueOf(diff / 60 / 60 / 1000) + "小時前";
                }
                return dateFormat.format(date);
            }
            catch (Exception e) {
                return time;
            }
        }

        /**
         * Replaces the tab's list by reference, and null empties it. now is refreshed first, so
         * the ages shown are measured from when the data arrived rather than from adapter
         * creation.
         */
        public void setItems(ArrayList items) {
            calendar.setTimeInMillis(System.currentTimeMillis());
            now = calendar.getTime();
            if (mode == TAB_NEWS) {
                if (items == null) {
                    newsItems = null;
                }
                else {
                    newsItems = items;
                }
            }
            else if (mode == TAB_VIDEO) {
                if (items == null) {
                    videoItems = null;
                }
                else {
                    videoItems = items;
                }
            }
        }

        /**
         * Adds a page at the end; when no list is held yet, the page itself becomes the list.
         * addAll grows the same object setItems stored earlier.
         */
        public void appendItems(ArrayList items) {
            calendar.setTimeInMillis(System.currentTimeMillis());
            now = calendar.getTime();
            if (mode == TAB_NEWS) {
                if (newsItems == null) {
                    newsItems = items;
                }
                else{
                    newsItems.addAll(items);
                }
            }
            else if (mode == TAB_VIDEO) {
                if (videoItems == null) {
                    videoItems = items;
                }
                else {
                    videoItems.addAll(items);
                }
            }
        }

        /**
         * Returns the list for this adapter's mode, or null for any other mode; news clicks read
         * it as GetNewsData items and video clicks as GetVideoData items.
         */
        public ArrayList getCurrentList() {
            if (mode == TAB_NEWS) {
                return newsItems;
            }
            else if (mode == TAB_VIDEO) {
                return videoItems;
            }
            else {
                return null;
            }
        }

        public ArrayList<GetNewsData> getNewsItems() {
            return newsItems;
        }

        public ArrayList<GetVideoData> getVideoItems() {
            return videoItems;
        }

        /**
         * Type 1 is the progress footer: only the last position, and only while the tab's has-more
         * flag is set. getItemCount adds that row, and binding reads the item list only for type
         * 0.
         */
        @Override
        public int getItemViewType(int i) {
            if (mode == TAB_NEWS) {
                if (newsHasMore && i == getItemCount() - 1) {
                    return 1;
                } else {
                    return 0;
                }
            }
            else if (mode == TAB_VIDEO) {
                if (videoHasMore && i == getItemCount() - 1) {
                    return 1;
                } else {
                    return 0;
                }
            }
            return 0;
        }

        @Override
        public int getItemCount() {
            if (mode == TAB_NEWS) {
                if (newsItems == null) {
                    return 0;
                } else {
                    // One extra row for the footer: 10 news items with newsHasMore give 11.
                    return newsHasMore ? newsItems.size() + 1 : newsItems.size();
                }
            }
            else if (mode == TAB_VIDEO) {
                if (videoItems == null) {
                    return 0;
                } else {
                    return videoHasMore ? videoItems.size() + 1 : videoItems.size();
                }
            }
            return 0;
        }

        /**
         * viewType 0 inflates a result row and any other value the progress row; both start at
         * 48dp.
         */
        @Override
        public ResultViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            View itemLayout = null;
            if (i == 0) {
                itemLayout = LayoutInflater.from(activity).inflate(LayoutRes.item_news_channel_search, viewGroup, false);
            } else {
                itemLayout = LayoutInflater.from(activity).inflate(LayoutRes.item_news_channel_progress, viewGroup, false);
            }
            itemLayout.getLayoutParams().height = DisplayUtil.dpToPx(activity, 48);
            return new ResultViewHolder(itemLayout, i, mode);
        }

        /**
         * Content rows grow to 70dp, and every color and visibility is set on each bind, because
         * holders are recycled between items.
         */
        @Override
        public void onBindViewHolder(ResultViewHolder resultViewHolder, int i) {
            if (getItemViewType(i) == 0) {
                resultViewHolder.itemView.setBackgroundColor(0xff111416);
                resultViewHolder.dateText.setVisibility(View.VISIBLE);
                resultViewHolder.itemView.getLayoutParams().height = DisplayUtil.dpToPx(activity, 70);
                if (mode == TAB_NEWS) {
                    resultViewHolder.titleText.setText(URLDecoder.decode(newsItems.get(i).title));
                    resultViewHolder.dateText.setText(formatTime(newsItems.get(i).publishTime));
                    resultViewHolder.channelText.setText(URLDecoder.decode(newsItems.get(i).channelName));
                    // Items whose id was stored as true when opened get semi-transparent colors;
                    // the rest get opaque ones.
                    if (prefStore.getBoolean3(newsItems.get(i).newsId, false)) {
                        resultViewHolder.titleText.setTextColor(0x99f2f2f2);
                        resultViewHolder.dateText.setTextColor(0x9871797c);
                        resultViewHolder.channelText.setTextColor(0x9871797c);
                    } else {
                        resultViewHolder.titleText.setTextColor(0xffF2F2F2);
                        resultViewHolder.dateText.setTextColor(0xff71797c);
                        resultViewHolder.channelText.setTextColor(0xff71797c);
                    }
                }
                else if (mode == TAB_VIDEO) {
                    resultViewHolder.titleText.setText(URLDecoder.decode(videoItems.get(i).title));
                    resultViewHolder.dateText.setText(formatTime(videoItems.get(i).publishTime));
                    // When channel and category decode to the same text, the category and its
                    // separator are hidden so the name does not show twice.
                    if (URLDecoder.decode(videoItems.get(i).channelName).equals(URLDecoder.decode(videoItems.get(i).categoryName))) {
                        resultViewHolder.line2.setVisibility(View.INVISIBLE);
                        resultViewHolder.categoryText.setVisibility(View.INVISIBLE);
                    }
                    else {
                        resultViewHolder.line2.setVisibility(View.VISIBLE);
                        resultViewHolder.categoryText.setVisibility(View.VISIBLE);
                    }
                    resultViewHolder.channelText.setText(URLDecoder.decode(videoItems.get(i).channelName));
                    resultViewHolder.categoryText.setText(URLDecoder.decode(videoItems.get(i).categoryName));
                    if (prefStore.getBoolean3(videoItems.get(i).videoId, false)) {
                        resultViewHolder.titleText.setTextColor(0x99f2f2f2);
                        resultViewHolder.dateText.setTextColor(0x9871797c);
                        resultViewHolder.channelText.setTextColor(0x9871797c);
                        resultViewHolder.categoryText.setTextColor(0x9871797c);
                    } else {
                        resultViewHolder.titleText.setTextColor(0xffF2F2F2);
                        resultViewHolder.dateText.setTextColor(0xff71797c);
                        resultViewHolder.channelText.setTextColor(0xff71797c);
                        resultViewHolder.categoryText.setTextColor(0xff71797c);
                    }
                }
            } else if (getItemViewType(i) == 1) {
                // The footer only needs its spinner set to indeterminate; the scroll listener, not
                // binding, starts the load.
                resultViewHolder.progressBar.setIndeterminate(true);
            }
        }
    }

    /**
     * Draws a 1dp divider under each row: getItemOffsets makes the gap, onDraw fills it beneath
     * the rows, and onDrawOver draws the line on top. One Paint is shared, so each draw pass sets
     * its own color first.
     */
    private class DividerDecoration extends RecyclerView.ItemDecoration {
        private Rect tempRect;
        private Paint paint;
        private RectF rectF;

        public DividerDecoration() {
            tempRect = new Rect();
            paint = new Paint();
            int dividerColor = 0xff222527;
            paint.setColor(dividerColor);
            paint.setFlags(Paint.ANTI_ALIAS_FLAG);
            paint.setStyle(Paint.Style.FILL_AND_STROKE);
            rectF = new RectF();
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);
            // Reserves 1dp beneath each row for the divider, with no space above or at the sides.
            outRect.set(0, 0, 0, DisplayUtil.dpToPx(activity,1));
        }

        @Override
        public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
            super.onDraw(c, parent, state);
            int left = parent.getPaddingLeft();
            int right = parent.getWidth() - parent.getPaddingRight();
            int childCount = parent.getChildCount();
            paint.setColor(0xff111416);
            for (int i = 0 ; i < childCount ; i++) {
                View child = parent.getChildAt(i);
                RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) child.getLayoutParams();
                // The gap starts at the child's bottom plus its bottom margin and is 1dp tall,
                // matching the space reserved in getItemOffsets.
                int top = child.getBottom() + lp.bottomMargin;
                int bottom = top + DisplayUtil.dpToPx(activity,1);
                c.drawRect(left,top,right,bottom,paint);
            }
        }

        @Override
        public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
            super.onDrawOver(c, parent, state);
            int left = parent.getPaddingLeft();
            int right = parent.getWidth() - parent.getPaddingRight();
            int childCount = parent.getChildCount();
            paint.setColor(0xff222527);
            for (int i = 0 ; i < childCount ; i++) {
                View child = parent.getChildAt(i);
                RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) child.getLayoutParams();
                int top = child.getBottom() + lp.bottomMargin;
                int bottom = top + DisplayUtil.dpToPx(activity,1);
                // The last adapter item, judged by state.getItemCount, gets a full-width line;
                // other rows' lines start 10dp in from the left padding.
                if (parent.getChildLayoutPosition(child) == state.getItemCount() - 1) {
                    c.drawRect(left,top,right,bottom,paint);
                }
                else {
                    c.drawRect(left + DisplayUtil.dpToPx(activity, 10), top, right, bottom, paint);
                }
            }
        }
    }

    /**
     * Pages are the two prebuilt RecyclerViews rather than fragments, and the view itself is the
     * page key, compared by identity in isViewFromObject.
     */
    private class ChannelPagerAdapter extends androidx.viewpager.widget.PagerAdapter {
        private String[] titles;

        public void setTitles(String[] titles) {
            if (titles == null) {
                this.titles = null;
            }
            else {
                this.titles = new String[titles.length];
                System.arraycopy(titles, 0, this.titles, 0, titles.length);
            }
        }

        @Override
        public int getCount(){
            return titles != null ? titles.length : 0;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        /**
         * Position 1 maps to the video list and any other position to the news list; the matching
         * adapter is created if still missing, set on the list, and the list is added to the
         * container.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            RecyclerView recyclerView;
            if (position == TAB_VIDEO) {
                recyclerView = videoRecycler;
            }
            else {
                recyclerView = newsRecycler;
            }
            recyclerView.setBackgroundColor(0xff111416);
            SearchResultAdapter adapter = null;
            if (position == TAB_NEWS) {
                if (newsAdapter == null) {
                    newsAdapter = new SearchResultAdapter(TAB_NEWS);
                }
                adapter = newsAdapter;
            }
            else if (position == TAB_VIDEO) {
                if (videoAdapter == null) {
                    videoAdapter = new SearchResultAdapter(TAB_VIDEO);
                }
                adapter = videoAdapter;
            }
            else {
                adapter = newsAdapter;
            }

            recyclerView.setAdapter(adapter);
            container.addView(recyclerView);
            recyclerView.setTag("position" + position);

            return recyclerView;
        }

        /**
         * Only detaches the view; the list and its adapter stay in fields and instantiateItem adds
         * them again.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        /**
         * Titles are fixed per position, with 1 as video and any other as news, whatever setTitles
         * received.
         */
        @Override
        public CharSequence getPageTitle(int position) {
            if (position == TAB_VIDEO) {
                return "影音新聞";
            } else {
                return "文字新聞";
            }
        }
    }

    /**
     * One holder class for three row kinds: type 0 with a mode picks which text fields show, and
     * any other type only binds the progress bar. Clicks resolve against the history list or the
     * selected tab's results.
     */
    private class ResultViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        public View line1;
        public View line2;
        public ProgressBar progressBar;
        public TextView channelText;
        public TextView categoryText;
        private TextView titleText;
        private TextView dateText;
        private LinearLayout topLayout;

        /**
         * mode 2 comes from SearchHistoryAdapter and hides everything but the title; mode 0, news,
         * hides the category and its separator; mode 1, video, keeps every field.
         */
        public ResultViewHolder(View itemView, int type, int mode) {
            super(itemView);
            if (type == 0) {
                titleText = itemView.findViewById(ViewIds.text);
                itemView.setBackgroundColor(0xff0f1418);
                titleText.setTextColor(0xffF2F2F2);
                titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.dpToPx(activity,14));
                topLayout = itemView.findViewById(ViewIds.top_layout);
                dateText = itemView.findViewById(ViewIds.date);
                dateText.setTextColor(0xff71797c);
                dateText.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.dpToPx(activity,12));
                line1 = itemView.findViewById(ViewIds.line1);
                channelText = itemView.findViewById(ViewIds.channel_name);
                channelText.setTextColor(0xff71797c);
                channelText.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.dpToPx(activity,12));
                line2 = itemView.findViewById(ViewIds.line2);
                categoryText = itemView.findViewById(ViewIds.category_name);
                categoryText.setTextColor(0xff71797c);
                categoryText.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.dpToPx(activity,12));
                if (mode == 2) {
                    topLayout.setVisibility(View.GONE);
                    dateText.setVisibility(View.GONE);
                    line1.setVisibility(View.GONE);
                    channelText.setVisibility(View.GONE);
                    line2.setVisibility(View.GONE);
                    categoryText.setVisibility(View.GONE);
                } else if (mode == 0) {
                    line2.setVisibility(View.GONE);
                    categoryText.setVisibility(View.GONE);
                }
                // Only content rows take clicks; the progress row gets no listener.
                itemView.setOnClickListener(this);
            }
            else {
                progressBar = itemView.findViewById(ViewIds.progress);
            }
        }

        @Override
        public void onClick(View view) {
            // The bound position is getLayoutPosition(). It indexes either the keyword array or the current result
            // list, depending on which view is showing.
            int position = getLayoutPosition();
            // No query means the row came from defaultRecycler: history entries are used as stored
            // and hot keywords are URL-decoded first. The chosen word goes into the search field,
            // is saved to history and is searched on both tabs.
            if (keyword == null || keyword.length() == 0) {
                if (searchType == 0) {
                    keyword = historyAdapter.getKeywords()[position];
                }
                else {
                    keyword = URLDecoder.decode(historyAdapter.getKeywords()[position]);
                }
                searchSrcText.setText(keyword);
                saveSearchRecord(keyword);
                searchNews(false);
                searchVideos(false);
            } else {
                // With a query, the click opens a detail screen for the selected tab's item.
                // Scroll anchors of both lists are saved first so onCreateView can restore them
                // when this fragment's view is rebuilt.
                if (tabLayout.getSelectedTabPosition() == TAB_NEWS) {
                    Bundle bundle = new Bundle();
                    Bundle config = new Bundle();
                    bundle.putString("FunctionType", "EventManager");
                    bundle.putString("FunctionEvent", "NewsChannelDetail");
                    ArrayList<GetNewsData> newsData = newsAdapter.getCurrentList();
                    View firstView = newsRecycler.getChildAt(0);
                    newsScrollIndex = newsRecycler.getChildAdapterPosition(firstView);
                    // The offset is the first child's top minus the list's top padding, or 0 when
                    // there is no child.
                    newsScrollOffset = (firstView == null) ? 0 : firstView.getTop() - newsRecycler.getLayoutManager().getPaddingTop();
                    View firstVideoView = videoRecycler.getChildAt(0);
                    videoScrollIndex = videoRecycler.getChildAdapterPosition(firstVideoView);
                    videoScrollOffset = (firstVideoView == null) ? 0 : firstVideoView.getTop() - videoRecycler.getLayoutManager().getPaddingTop();

                    // Marks the item as visited before leaving, which the result adapter reads to
                    // dim its row; the whole list and the clicked position go to the detail screen
                    // inside the Config bundle.
                    prefStore.putBoolean(newsData.get(position).newsId, true);
                    config.putParcelableArrayList("NewsData", newsData);
                    config.putInt("NewsPosition", position);
                    bundle.putBundle("Config", config);
                    functionHost.loadState(bundle);
                }
                else if (tabLayout.getSelectedTabPosition() == TAB_VIDEO) {
                    Bundle bundle = new Bundle();
                    Bundle config = new Bundle();
                    bundle.putString("FunctionType", "EventManager");
                    bundle.putString("FunctionEvent", "VideoChannelDetail");
                    ArrayList<GetVideoData> videoData = videoAdapter.getCurrentList();
                    View firstView = videoRecycler.getChildAt(0);
                    View firstNewsView = newsRecycler.getChildAt(0);
                    newsScrollIndex = newsRecycler.getChildAdapterPosition(firstNewsView);
                    newsScrollOffset = (firstNewsView == null) ? 0 : firstNewsView.getTop() - newsRecycler.getLayoutManager().getPaddingTop();
                    videoScrollIndex = videoRecycler.getChildAdapterPosition(firstView);
                    videoScrollOffset = (firstView == null) ? 0 : firstView.getTop() - videoRecycler.getLayoutManager().getPaddingTop();

                    // Same for videos, keyed by videoId, with VideoData and VideoPosition as the
                    // bundle keys.
                    prefStore.putBoolean(videoData.get(position).videoId, true);
                    config.putParcelableArrayList("VideoData", videoData);
                    config.putInt("VideoPosition", position);
                    bundle.putBundle("Config", config);
                    functionHost.loadState(bundle);
                }
            }
        }
    }
}
