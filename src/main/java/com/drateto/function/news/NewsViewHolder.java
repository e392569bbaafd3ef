package com.drateto.function.news;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.drateto.function.ViewIds;

/**
 * A row of the news channel list (ChannelAdapter): a news or video row with its title, date,
 * channel, status label and count, read mark, snapshot and type icon, or the loading row with
 * its progress bar. Views a row type lacks stay null;
 * the adapter sets texts and sizes when it binds.
 */
public class NewsViewHolder extends RecyclerView.ViewHolder {
    public View rootView;
    public TextView titleText;
    public TextView dateText;
    public TextView channelText;
    public TextView statusText;
    public TextView statusCount;
    public ImageView readIcon;
    public ImageView snapshotIcon;
    public ImageView typeIcon;
    public ProgressBar progressBar;

    public NewsViewHolder(Context context, View itemView, int viewType, int fontSizeOffset) {
        super(itemView);
        rootView = itemView;
        titleText = (TextView) itemView.findViewById(ViewIds.title);
        dateText = (TextView) itemView.findViewById(ViewIds.date);
        channelText = (TextView) itemView.findViewById(ViewIds.channel);
        statusText = (TextView) itemView.findViewById(ViewIds.count);
        statusCount = (TextView) itemView.findViewById(ViewIds.status_count);
        readIcon = (ImageView) itemView.findViewById(ViewIds.isRead);
        snapshotIcon = (ImageView) itemView.findViewById(ViewIds.snapshot);
        typeIcon = (ImageView) itemView.findViewById(ViewIds.type);
        progressBar = (ProgressBar) itemView.findViewById(ViewIds.progress);
    }
}
