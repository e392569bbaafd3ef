/*
 * Feeds a RecyclerView with either news or video rows, optionally putting an ad slot after every
 * five data rows and ending with a progress row while more pages are expected. Callers fill the
 * data through setNewsList/appendNews or setVideoList/appendVideo. A scroll listener installed by
 * the constructor asks the LoadMoreListener for the next page near the bottom, and blocks repeat
 * requests until finishLoading clears the loadingMore flag. getItemCount and getItemViewType
 * derive the row layout from the list sizes, showAds and hasMore, and onBindViewHolder maps
 * adapter positions back to list indices with the same ad spacing. Read state comes from the
 * encrypted preferences file "NewChannel", keyed by item id, and video thumbnails go through a
 * shared LruCache, then a PNG file per video id, then a background download.
 */
package com.drateto.function.news;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.util.LruCache;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.drateto.function.DrawableRes;
import com.drateto.function.LayoutRes;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.news.GetNewsData;
import com.drateto.variable.object.news.GetVideoData;
import com.drateto.variable.utility.AppConfigHelper;
import com.drateto.variable.utility.DisplayUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import app.prefs2.EncryptedPreferences;

public class ChannelAdapter extends RecyclerView.Adapter<NewsViewHolder> implements View.OnClickListener
{
    /**
     * Channel type value for videos. channelType is compared against this and TYPE_NEWS_CHANNEL,
     * while the TYPE_* values are RecyclerView view types, so CHANNEL_VIDEO and TYPE_NEWS_ITEM
     * sharing the value 1 never meet in one comparison.
     */
    public static int CHANNEL_VIDEO = 1;
    public static int TYPE_NEWS_ITEM = 1;
    public static int TYPE_NEWS_AD = 2;
    public static int TYPE_PROGRESS = 3;
    public static int TYPE_VIDEO_ITEM = 4;
    public static int TYPE_VIDEO_AD = 5;
    /**
     * Channel type value for news; any channelType other than this or CHANNEL_VIDEO is treated as
     * news by getItemViewType and getItemCount.
     */
    public static int TYPE_NEWS_CHANNEL = 0;
    private int preloadThreshold = 5;   // 剩餘筆數在此範圍內時預先載入更多
    private LoadMoreListener loadMoreListener;
    /**
     * Set when a load-more request is fired and cleared only by finishLoading, so the scroll
     * listener sends at most one request per page.
     */
    private boolean loadingMore;
    private int channelType;
    /**
     * Supplied by setImageCache and keyed by video id; it must be set before any video row binds,
     * as onBindViewHolder reads it without a null check.
     */
    private LruCache<String, Bitmap> imageCache;
    private ArrayList<GetNewsData> newsList;
    private ArrayList<GetVideoData> videoList;
    /**
     * Only read in this class; it holds one boolean per news or video id that marks the item as
     * read.
     */
    private EncryptedPreferences settings;    // 保存資料
    private boolean compactLayout = false;      // 精簡版面
    private boolean endReached;                 // 當資料到底
    /**
     * When true, the list ends with a progress row, and scrolling near the end may request another
     * page.
     */
    private boolean hasMore = false;
    private boolean showAds;
    final private int titleTextSize = 16;
    final private int subTextSize = 14;
    /**
     * Shares the GMT+08:00 zone with both formatters, so parsed timestamps are read as GMT+08:00
     * wall-clock times.
     */
    private Calendar calendar;
    /**
     * Added to the base dp text sizes and multiplied by 3 for row heights; it is also passed to
     * each new NewsViewHolder.
     */
    private int fontSizeOffset;
    private GestureCallback gestureCallback;
    private Context context;
    /**
     * The "now" that formatTime measures ages against; it is fixed when the adapter is built until
     * resetReferenceTime moves it.
     */
    private Date referenceTime;
    private SimpleDateFormat timeFormat;
    private SimpleDateFormat dateFormat;
    private TimeZone timeZone;
    /**
     * Holds the layout manager's total item count, written on each scroll event and compared with
     * lastVisiblePosition.
     */
    private int firstVisiblePosition;
    private int lastVisiblePosition;

    /**
     * Opens the "NewChannel" preferences, sets up GMT+08:00 time formatting, stamps the reference
     * time, then registers the load-more scroll listener. compactLayout still holds its initial
     * false here, so showAds depends only on the GOOGLE_AD_FINANCE_NEWS_LIST config property. The
     * recycler must already have a LinearLayoutManager, since it is cast without a check.
     */
    ChannelAdapter(Context context, RecyclerView recycler, int type)
    {
        super();

        this.context = context;
        hasMore = false;
        settings = new EncryptedPreferences(context);
        settings.openPreferences("NewChannel");
        this.channelType = type;
        timeZone = TimeZone.getTimeZone("GMT+08:00");
        calendar = Calendar.getInstance(timeZone, Locale.TAIWAN);
        // Parses update times written as year, month, day, hour, minute and second with no
        // separators.
        timeFormat = new SimpleDateFormat("yyyyMMddHHmmss", Locale.TAIWAN);
        timeFormat.setTimeZone(timeZone);
        dateFormat = new SimpleDateFormat("yyyy/MM/dd", Locale.TAIWAN);
        dateFormat.setTimeZone(timeZone);
        referenceTime = calendar.getTime();
        // 設定是否顯示廣告
        showAds = !compactLayout && AppConfigHelper.getConfig(context).getProperty("GOOGLE_AD_FINANCE_NEWS_LIST", "N").equalsIgnoreCase("Y") ? true : false;
        // 類股指數不載入,小圖區不載入
        if (CommonInfo.stockIndex == 0 && compactLayout == true)
            return;
        // 新聞列表滑動加載更多
        final LinearLayoutManager layoutManager = (LinearLayoutManager) recycler.getLayoutManager();
        // Example: with 20 rows in the layout and row 15 the last visible, 20 <= 15 + 5, so the
        // listener fires. It also requires hasMore or endReached and no request already in flight.
        recycler.addOnScrollListener(new RecyclerView.OnScrollListener()
        {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                firstVisiblePosition = layoutManager.getItemCount();
                lastVisiblePosition = layoutManager.findLastVisibleItemPosition();
                // 捲動時比對目前位置, 差異在threshold內就會載入
                if (loadingMore == false && (firstVisiblePosition <= lastVisiblePosition + preloadThreshold) && (hasMore || endReached))
                {
                    if (loadMoreListener != null) {
                        loadMoreListener.onLoadMore();
                    }
                    // loadingMore is set only after onLoadMore returns, so a listener that calls
                    // finishLoading inside onLoadMore is overwritten; finishLoading has to run
                    // after the call returns.
                    loadingMore = true;
                }
            }
        });
    }

    /**
     * Turns a timestamp into a relative label for ages under a day, or otherwise a yyyy/MM/dd
     * date. Null yields an empty string, and an unparseable value is returned unchanged.
     */
    private String formatTime(String updateTime)
    {

        String output;

        if (updateTime == null)
            return "";

        try
        {
            Date currentTime = timeFormat.parse(updateTime);
            // Example: a timestamp 90 seconds before referenceTime gives 90000 ms, which passes
            // the minute test and prints 90000 / 1000 / 60 = 1 as "1分鐘前"; 7,200,000 ms prints
            // "2小時前". Future timestamps give a non-positive interval and show as zero seconds.
            long interval = referenceTime.getTime() - currentTime.getTime();

            // under a day shows seconds, minutes or hours ago, otherwise the date
            if (interval <= 0)
                output = "0秒前";

            else if (interval < 60 * 1000)
                output = interval / 1000 + "秒前";
            else if (interval < 60 * 60 * 1000 )
                output = interval / 1000 / 60 + "分鐘前";
            else if (interval < 24 * 3600 * 1000)
                output = interval / 60 / 60 / 1000 + "小時前";
            else
                output = dateFormat.format(currentTime);

        }catch (Exception e)
        {
            output = updateTime;
        }

        return output;
    }

    /**
     * Adds a page of news to the end; a null page is ignored but still creates the list. Neither
     * this nor the other setters notify the RecyclerView, so callers must call the notify methods
     * after changing data.
     */
    public void appendNews(ArrayList<GetNewsData> newsList)
    {
        if (this.newsList == null)
            this.newsList = new ArrayList<>();
        if (newsList!=null) // 加入新聞
            this.newsList.addAll(newsList);
    }

    /**
     * Appends a page of videos, creating the list on first use, as appendNews does for news.
     */
    public void appendVideo(ArrayList<GetVideoData> videoList)
    {
        if (this.videoList == null)
            this.videoList = new ArrayList<>();
        if (videoList != null)
            this.videoList.addAll(videoList);
    }

    /**
     * Must be called once a requested page has been handled, otherwise the scroll listener never
     * requests another page.
     */
    public void finishLoading()
    {
        loadingMore = false;
    }

    /**
     * Returns the adapter's own list, so changes made through it change the rows shown.
     */
    public ArrayList<GetNewsData> getNewsList()
    {
        return newsList;
    }

    public ArrayList<GetVideoData> getVideoList()
    {
        return videoList;
    }

    /**
     * Binds a news or video row by picking the list item, sizing the row, styling label, title,
     * channel and time by read state, and installing a gesture detector. Progress rows get only a
     * height and an indeterminate bar.
     */
    @Override
    public void onBindViewHolder(final NewsViewHolder holder, int position)
    {
        if (getItemViewType(position) == TYPE_NEWS_ITEM)
        {
            // Compact rows take 12% of the screen height; normal rows take 66 dp plus 3 dp per
            // font step, e.g. offset 2 gives 72 dp.
            if (compactLayout) // 小圖
                holder.rootView.getLayoutParams().height = (int) (DisplayUtil.getScreenHeight(context) * 0.12f);
            else
                holder.rootView.getLayoutParams().height = DisplayUtil.dpToPx(context,(66 + 3 * fontSizeOffset));

            // 設置面板手勢
            int touchAreaWidth = holder.getAdapterPosition();

            // The value handed to the tap listener is the adapter position turned into a data
            // index by removing the ad slots before it: position 8 becomes 8 - 8 / 6 = 7.
            if (showAds)
                touchAreaWidth = touchAreaWidth - touchAreaWidth / 6;

            // A fresh detector is built on every bind so the tap listener carries this bind's
            // index, replacing the one a recycled view held.
            final GestureDetector detector = new GestureDetector(context, new TapGestureListener(holder.rootView, touchAreaWidth));
            holder.rootView.setOnTouchListener(new View.OnTouchListener()
            {
                @Override
                public boolean onTouch(View view, MotionEvent event)
                {
                    // Returning the detector's result lets onDown's true keep the rest of the
                    // gesture coming to this view.
                    return detector.onTouchEvent(event);
                }
            });

            GetNewsData news;

            // Same ad spacing as getItemViewType: every sixth adapter position is an ad, so
            // positions 0..4 map unchanged and position 10 reads newsList[9].
            if (showAds)
                news = newsList.get(position - position / 6);
            else
                news = newsList.get(position);

            // Unread is the default when the id has never been stored.
            boolean newsRead = settings.getBoolean(news.newsId, false);
            // setTextSize unit 0 is TypedValue.COMPLEX_UNIT_PX, so each size is converted from dp
            // first.
            holder.statusCount.setTextSize(0, DisplayUtil.dpToPx(context,16));
            holder.statusText.setTextSize(0, DisplayUtil.dpToPx(context,12));

            // Compact rows keep fixed sizes; normal rows add fontSizeOffset to title, channel and
            // date.
            if (compactLayout) {
                holder.titleText.setTextSize(0, DisplayUtil.dpToPx(context,16));
                holder.channelText.setTextSize(0, DisplayUtil.dpToPx(context,12));
                holder.dateText.setTextSize(0, DisplayUtil.dpToPx(context,12));
            }
            else
            {
                holder.channelText.setTextSize(0, DisplayUtil.dpToPx(context,12 + fontSizeOffset));
                holder.dateText.setTextSize(0, DisplayUtil.dpToPx(context,12 + fontSizeOffset));
                holder.titleText.setTextSize(0, DisplayUtil.dpToPx(context,titleTextSize + fontSizeOffset));
            }


            // 設定新聞標籤
            if (news.status.type == 1) // 置頂
            {
                // Every branch resets both text and background, because a recycled view may still
                // carry the previous row's pinned label background.
                holder.statusText.setTextColor(0xFF0C8BCF);
                holder.statusText.setBackgroundResource(DrawableRes.bk_label_value_pin_top_n);
                holder.statusText.setText("");
            }
            else if (news.status.type == 2) // 瀏覽
            {
                holder.statusText.setTextColor(0xFFF2F2F2);
                holder.statusText.setBackgroundColor(0);
                holder.statusText.setText("觀看");
            }
            else if (news.status.type == 3) // 熱門
            {
                // Only the hot label dims when read; an alpha of 0x9A is about 60% opacity.
                if (newsRead)
                    holder.statusText.setTextColor(0x9AF2F2F2);
                else
                    holder.statusText.setTextColor(0xFFF2F2F2);

                holder.statusText.setBackgroundColor(0);
                holder.statusText.setText("熱門");
            }
            else // 不然關閉
            {
                holder.statusText.setBackgroundColor(0);
                holder.statusText.setText("");
            }

            // Status text, channel and title arrive URL-encoded and are decoded before display.
            // status.color must be a string Color.parseColor accepts, such as "#RRGGBB", or
            // binding throws.
            holder.statusCount.setText(URLDecoder.decode(news.status.text));
            holder.statusCount.setTextColor(Color.parseColor(news.status.color));

            if (newsRead) // 已讀時降低透明度
            {
                holder.channelText.setTextColor(0x9AC07B0A);
            }
            else
                holder.channelText.setTextColor(0XFFC07B0A);

            holder.channelText.setText(URLDecoder.decode(news.channel));

            if (newsRead) // 已讀時降低透明度
                holder.titleText.setTextColor(0x99F2F2F2);
            else
                holder.titleText.setTextColor(0XFFF2F2F2);

            holder.titleText.setText(URLDecoder.decode(news.title));

            if (newsRead) // 已讀時降低透明度
                holder.dateText.setTextColor(0x9871797C);
            else
                holder.dateText.setTextColor(0XFF71797C);

            holder.dateText.setText(formatTime(news.time));

            // News types 2 and 3 show the news icon; any other type shows the RSS icon.
            if (news.type == 2 || news.type == 3) //新聞
                holder.typeIcon.setImageResource(DrawableRes.bk_icon_news_line_15);
            else
                holder.typeIcon.setImageResource(DrawableRes.bk_icon_rss_line_15);

            if (newsRead) // 顯示已讀ICON
                holder.readIcon.setImageResource(DrawableRes.bk_icon_notify_read);
            else
                holder.readIcon.setImageDrawable(null);

            // The row keeps its adapter position and the title keeps the item id as view tags;
            // progress rows clear the title tag again.
            holder.rootView.setTag(position);
            holder.titleText.setTag(news.newsId);
        }
        else if (getItemViewType(position) == TYPE_VIDEO_ITEM)
        {
            // In compact mode video rows use a fixed 60 dp base instead of the news rows' share of
            // the screen height.
            if (compactLayout) // 小圖
                holder.rootView.getLayoutParams().height = DisplayUtil.dpToPx(context,60 + 3 * fontSizeOffset);
            else
                holder.rootView.getLayoutParams().height = DisplayUtil.dpToPx(context,(66 + 3 * fontSizeOffset));

            // 設置面板手勢
            int touchAreaWidth = holder.getAdapterPosition();

            if (showAds)
                touchAreaWidth = touchAreaWidth - touchAreaWidth / 6;

            final GestureDetector detector = new GestureDetector(context, new TapGestureListener(holder.rootView, touchAreaWidth));
            holder.rootView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent event)
                {
                    return detector.onTouchEvent(event);
                }
            });

            GetVideoData video;

            // Ad spacing as for news: position 13 reads videoList[13 - 2] = videoList[11].
            if (showAds)
                video = videoList.get(position - position / 6);
            else
                video = videoList.get(position);

            boolean videoRead = settings.getBoolean(video.videoId, false);
            holder.statusCount.setTextSize(0, DisplayUtil.dpToPx(context,16));
            // Video rows use smaller fixed sizes than news rows and always add fontSizeOffset,
            // whatever the layout.
            holder.statusText.setTextSize(0, DisplayUtil.dpToPx(context,10));
            holder.titleText.setTextSize(0, DisplayUtil.dpToPx(context,subTextSize + fontSizeOffset));
            holder.channelText.setTextSize(0, DisplayUtil.dpToPx(context,10 + fontSizeOffset));
            holder.dateText.setTextSize(0, DisplayUtil.dpToPx(context,10 + fontSizeOffset));

            // 設定新聞標籤
            if (video.status.type == 1) // 置頂
            {
                holder.statusText.setTextColor(0xFF0C8BCF);
                holder.statusText.setBackgroundResource(DrawableRes.bk_label_value_pin_top_n);
                holder.statusText.setText("");
            }
            else if (video.status.type == 2) // 瀏覽
            {
                holder.statusText.setTextColor(0xFFF2F2F2);
                holder.statusText.setBackgroundColor(0);
                holder.statusText.setText("觀看");
            }
            else if (video.status.type == 3) // 熱門
            {
                if (videoRead)
                    holder.statusText.setTextColor(0x9AF2F2F2);
                else
                    holder.statusText.setTextColor(0xFFF2F2F2);

                holder.statusText.setBackgroundColor(0);
                holder.statusText.setText("熱門");
            }
            else // 不然關閉
            {
                holder.statusText.setBackgroundColor(0);
                holder.statusText.setText("");
            }

            holder.statusCount.setText(URLDecoder.decode(video.status.text));
            holder.statusCount.setTextColor(Color.parseColor(video.status.color));
            holder.channelText.setText(URLDecoder.decode(video.channel));
            holder.titleText.setText(URLDecoder.decode(video.title));

            // For videos the channel line uses the date colour rather than a separate channel
            // colour, dimmed together with it when read.
            if (videoRead) // 已讀時降低透明度
            {
                holder.titleText.setTextColor(0x99F2F2F2);
                holder.dateText.setTextColor(0x9871797C);
                holder.channelText.setTextColor(0x9871797C);
            }
            else
            {
                holder.titleText.setTextColor(0XFFF2F2F2);
                holder.dateText.setTextColor(0XFF71797C);
                holder.channelText.setTextColor(0XFF71797C);
            }

            holder.dateText.setText(formatTime(video.time));

            if (videoRead) // 顯示已讀ICON
                holder.readIcon.setImageResource(DrawableRes.bk_icon_notify_read);
            else
                holder.readIcon.setImageDrawable(null);

            // Thumbnail lookup checks the memory cache first, then the PNG saved under the app's
            // NewsVideo directory, then shows the default image while a download runs.
            Bitmap thumbnail = imageCache.get(video.videoId);
            // The tag marks which video this image view currently shows. ThumbnailLoader checks it
            // before applying a result, since the view may be rebound to another video while the
            // download runs.
            holder.snapshotIcon.setTag(video.videoId);

            if (thumbnail != null) // 記憶體有影像快取
                holder.snapshotIcon.setImageBitmap(thumbnail);
            else
            {
                // 快照縮圖
                File thumbnailFile = getThumbnailFile(context.getFileStreamPath("NewsVideo"), video.videoId);
                // getThumbnailFile returns null for ids that resolve outside the directory, and
                // decodeFile returns null for a missing or unreadable file; both lead to the
                // download path.
                Bitmap cachedImage = thumbnailFile != null ? BitmapFactory.decodeFile(thumbnailFile.getPath()) : null;

                // 取得快取內容
                if (cachedImage != null) {
                    holder.snapshotIcon.setImageBitmap(cachedImage);
                    // Caches the decoded file so the next bind skips the disk.
                    imageCache.put(video.videoId, cachedImage);
                } else {
                    Bitmap defaultImage = BitmapFactory.decodeResource(context.getResources(), DrawableRes.media_default_light);
                    holder.snapshotIcon.setImageBitmap(defaultImage);
                    holder.snapshotIcon.setTag(video.videoId);

                    // 加載緩存空間
                    ThumbnailLoader thumbnailLoader = new ThumbnailLoader(holder.snapshotIcon);
                    // Arguments are positional: doInBackground reads the id first and the URL
                    // second.
                    thumbnailLoader.execute(video.videoId, video.imageUrl);
                }


            }

            holder.rootView.setTag(position);
            holder.titleText.setTag(video.videoId);
        }
        else if (getItemViewType(position) == TYPE_PROGRESS)
        {
            // Progress rows are an eighth of the screen height.
            holder.rootView.getLayoutParams().height = (int) (DisplayUtil.getScreenHeight(context) / 8);
            holder.progressBar.setIndeterminate(true);

            if (holder.titleText != null)
                holder.titleText.setTag(null);
        }
    }

    /**
     * All three inflations start at an eighth of the screen height, and onBindViewHolder later
     * overrides item heights. Any view type other than news or video item, including both ad
     * types, gets the progress layout.
     */
    @Override
    public NewsViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View itemView;

        if (viewType == TYPE_NEWS_ITEM)
        {
            itemView = LayoutInflater.from(context).inflate(LayoutRes.item_news_channel_category, parent, false);
            // 更改版面屬性
            itemView.getLayoutParams().height = (int) (DisplayUtil.getScreenHeight(context) / 8);
        }
        else if (viewType == TYPE_VIDEO_ITEM)
        {
            itemView = LayoutInflater.from(context).inflate(LayoutRes.item_news_channel_video, parent, false);
            // 更改版面屬性
            itemView.getLayoutParams().height = (int) (DisplayUtil.getScreenHeight(context) / 8);
        }
        else
        {
            itemView = LayoutInflater.from(context).inflate(LayoutRes.item_news_channel_progress, parent, false);
            itemView.setOnClickListener(null);
            // 更改版面屬性
            itemView.getLayoutParams().height = (int) (DisplayUtil.getScreenHeight(context) / 8);
        }

        return new NewsViewHolder(context, itemView, viewType, this.fontSizeOffset);
    }

    /**
     * Moves the reference to the current time so relative labels are measured from now; without it
     * every "ago" label stays measured from construction.
     */
    public void resetReferenceTime()
    {
        calendar.setTimeInMillis(System.currentTimeMillis());
        referenceTime = calendar.getTime();
    }

    /**
     * Ads are forced off in compact layout. Call setCompactLayout first, since changing the layout
     * later does not recompute showAds.
     */
    public void setShowAds(boolean showAds)
    {
        this.showAds = showAds && !compactLayout ? true : false;
    }

    public void setEndReached(boolean endReached)
    {
        this.endReached = endReached;
    }

    public void setCompactLayout(boolean compactLayout)
    {
        this.compactLayout = compactLayout;
    }

    /**
     * Replaces the contents in place rather than swapping the list object, so a list returned
     * earlier by getNewsList keeps tracking the adapter.
     */
    public void setNewsList(ArrayList<GetNewsData> newsList)
    {
        if (this.newsList == null)
            this.newsList = new ArrayList<>();
        else // 清除新聞資料
            this.newsList.clear();

        if (newsList != null) // 重新顯示新聞
            this.newsList.addAll(newsList);
    }

    public void setHasMore(boolean hasMore)
    {
        this.hasMore = hasMore;
    }

    public void setImageCache(LruCache lruCache)
    {
        this.imageCache = lruCache;
    }

    /**
     * Compact layout shows at most three news rows, whatever the channel type. With ads, lists
     * under five items add neither ads nor an extra progress row; otherwise one ad per five items
     * is added. For example, 12 items with hasMore give 12 + 2 + 1 = 15 rows, with ads at 5 and 11
     * and progress at 14.
     */
    @Override
    public int getItemCount()
    {
        if (compactLayout)
        {

            if (newsList == null)
                return 0;
            else if (newsList.size() > 3)
                return 3;
            else
                return newsList.size();
        }
        else
        {
            if (channelType == CHANNEL_VIDEO)
            {
                if (showAds)
                {
                    if (videoList == null)
                        return 0;
                    else if (videoList.size() < 5)
                        return videoList.size();
                    else if (hasMore)
                        return videoList.size() + videoList.size() / 5 + 1;
                    else
                        return videoList.size() + videoList.size() / 5;
                }
                else
                {
                    // Without ads, the progress row is the only extra row.
                    if (videoList == null)
                        return 0;
                    else if (hasMore)
                        return videoList.size() + 1;
                    else
                        return videoList.size();
                }
            }
            else
            {
                if (showAds)
                {
                    if (newsList == null)
                        return 0;
                    else if (newsList.size() < 5)
                        return newsList.size();
                    else if (hasMore)
                        return newsList.size() + newsList.size() / 5 + 1;
                    else
                        return newsList.size() + newsList.size() / 5;
                }
                else
                {
                    if (newsList == null)
                        return 0;
                    else if (hasMore)
                        return newsList.size() + 1;
                    else
                        return newsList.size();
                }
            }
        }
    }

    @Override
    public void onClick(View v)
    {
    }

    public void setLoadMoreListener(LoadMoreListener listener)
    {
        loadMoreListener = listener;
    }

    /**
     * Implemented by the owner to fetch the next page; finishLoading has to follow, or no further
     * page is requested.
     */
    public interface LoadMoreListener
    {
        void onLoadMore();
    }

    /**
     * Must be set before the first tap, as the tap listener calls it without a null check.
     */
    public void setGestureCallback(GestureCallback gestureCallback) { this.gestureCallback = gestureCallback; }
    // Handles single and double taps on a list item
    private class TapGestureListener extends GestureDetector.SimpleOnGestureListener
    {
        /**
         * Data-list index fixed at bind time, not a live adapter position.
         */
        private int position;
        View itemView;

        private TapGestureListener(View itemView, int position)
        {
            this.position = position;
            this.itemView = itemView;
        }

        @Override
        public boolean onDoubleTap(MotionEvent event) { return gestureCallback.onDoubleTap(event); }

        @Override
        public boolean onDoubleTapEvent(MotionEvent event) { return true; }

        /**
         * Returning true claims the down event, which GestureDetector needs in order to go on and
         * report taps.
         */
        @Override
        public boolean onDown(MotionEvent event) { return true; }

        /**
         * Fires only after the double-tap timeout passes without a second tap, so a double tap
         * never also reports a single tap.
         */
        @Override
        public boolean onSingleTapConfirmed(MotionEvent event) { return gestureCallback.onSingleTap(event, position); }
    }

    /**
     * onSingleTap receives the data index of the tapped row; onDoubleTap gets only the event.
     */
    public interface GestureCallback
    {
        boolean onSingleTap(MotionEvent event, int position);
        boolean onDoubleTap(MotionEvent event);
    }

    /**
     * With ads, every sixth position (5, 11, 17 and so on) is an ad slot, and this test runs
     * before the progress test. Otherwise the last position is the progress row when hasMore is
     * set.
     */
    @Override
    public int getItemViewType(int position)
    {
        if (showAds)
        {
            if ((position + 1) % 6 == 0)
            {
                // Video channels get the video ad type; news and unknown channels get the news ad
                // type.
                if (channelType == TYPE_NEWS_CHANNEL)
                    return TYPE_NEWS_AD;
                else if (channelType == CHANNEL_VIDEO)
                    return TYPE_VIDEO_AD;
                else
                    return TYPE_NEWS_AD;
            }
            else {
                if (hasMore && position == getItemCount() - 1)
                    return TYPE_PROGRESS;
                else if (channelType == TYPE_NEWS_CHANNEL)
                    return TYPE_NEWS_ITEM;
                else if (channelType == CHANNEL_VIDEO)
                    return TYPE_VIDEO_ITEM;
                else
                    return TYPE_NEWS_ITEM;
            }
        }
        else
        {
            if (hasMore && position == getItemCount() - 1) return TYPE_PROGRESS;
            else if (channelType == TYPE_NEWS_CHANNEL) return TYPE_NEWS_ITEM;
            else if (channelType == CHANNEL_VIDEO) return TYPE_VIDEO_ITEM;
            else return TYPE_NEWS_ITEM;
        }
    }

    /**
     * Same in-place replace as setNewsList, so earlier references from getVideoList stay valid.
     */
    public void setVideoList(ArrayList<GetVideoData> videoList)
    {
        if (this.videoList == null)
            this.videoList = new ArrayList<>();
        else // 清除消息数据
            this.videoList.clear();

        if (videoList!=null) // 重新显示消息
            this.videoList.addAll(videoList);
    }

    /**
     * Takes effect for rows bound afterwards; callers must notify the adapter to restyle rows
     * already shown.
     */
    public void setFontSizeOffset(int value)
    {
        fontSizeOffset = value;
    }

    /**
     * Builds the cached PNG path for a video id. Returns null when the canonical path falls
     * outside directory, for example for an id containing "../", or when canonical resolution
     * fails.
     */
    private File getThumbnailFile(File directory, String videoId)
    {
        try
        {
            File file = new File(directory, videoId + ".png");
            // Appending the separator stops a sibling directory whose name starts with the same
            // text, such as NewsVideo2, from passing the startsWith test.
            String basePath = directory.getCanonicalPath() + File.separator;
            if (!file.getCanonicalPath().startsWith(basePath))
                return null;
            return file;
        }
        catch (IOException e)
        {
            return null;
        }
    }

    /**
     * Downloads one thumbnail off the UI thread, saves it as PNG for later binds, stores it in the
     * memory cache, and applies it to the image view only if the view still shows the same video.
     */
    private class ThumbnailLoader extends AsyncTask<String, Void, Bitmap>
    {
        private String videoId;
        private URL imageUrl;
        private ImageView imageView;

        public ThumbnailLoader(ImageView imageView)
        {
            super();
            this.imageView = imageView;
        }

        @Override
        protected Bitmap doInBackground(String... params)
        {
            try
            {
                // params[0] is the video id and params[1] the image URL.
                videoId = params[0];

                // 載入影片縮圖
                imageUrl = new URL(params[1]);
                InputStream imageStream = imageUrl.openStream();
                Bitmap thumbnailImage;
                try {
                    // decodeStream returns null for data it cannot decode; compress then throws,
                    // and the catch swaps in the default image.
                    thumbnailImage = BitmapFactory.decodeStream(imageStream);
                } finally {
                    imageStream.close();
                }

                // 保存至緩存空間
                File directory = context.getFileStreamPath("NewsVideo");
                // Creates the directory before the first write, since it may not exist yet.
                if (!directory.exists())
                    directory.mkdirs();

                File file = getThumbnailFile(directory, videoId);
                // Rejected ids end in the catch below, so they still get the default image.
                if (file == null)
                    throw new IOException("Invalid video id: " + videoId);
                FileOutputStream fileOut = new FileOutputStream(file);
                try {
                    thumbnailImage.compress(Bitmap.CompressFormat.PNG, 100, fileOut);
                    fileOut.flush();
                } finally {
                    fileOut.close();
                }

                // Runs only after the file is written, so a failed write leaves the default image
                // in the memory cache instead.
                imageCache.put(videoId, thumbnailImage);
                return thumbnailImage;
            }
            // 無法載入，直接使用預設圖
            catch (Exception exception)
            {
                // The default is cached under the video id, so later binds show it from memory
                // without retrying the download until the cache evicts it or a new cache is set.
                Bitmap defaultImage = BitmapFactory.decodeResource(context.getResources(), DrawableRes.media_default_light);
                imageCache.put(videoId, defaultImage);
                return defaultImage;
            }
        }

        @Override
        protected void onPostExecute(Bitmap result)
        {
            super.onPostExecute(result);

            // Comparing videoId with the tag rejects results for a view that was rebound to
            // another video or cleared.
            if (imageView.getTag() != null && videoId.equals(imageView.getTag()))
                imageView.setImageBitmap(result);

            // Drops the view reference once the result has been handled.
            imageView = null;
        }
    }
}
