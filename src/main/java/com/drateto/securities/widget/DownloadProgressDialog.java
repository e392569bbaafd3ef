/*
 * AlertDialog that shows download progress as a 0–100 bar with a percentage and a status line.
 * Callers push values through setDownloadedSize, which posts an empty message to a handler created
 * in onCreate; the handler then updates the views on the thread that built the dialog. In the
 * default mode the value is already a percent. In the size mode it is divided by totalSize, and
 * the views are redrawn only when the whole percent changes. setDownloadedSize can only run after
 * onCreate, because the handler is created there.
 */
package com.drateto.securities.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.settings.LayoutIds;
import com.drateto.function.ViewIds;

import java.text.DecimalFormat;
import java.text.NumberFormat;

public class DownloadProgressDialog extends AlertDialog{
    private static final NumberFormat percentFormat = NumberFormat.getPercentInstance();
    private static final DecimalFormat sizeFormat = new DecimalFormat("###.##");
    
    private ProgressBar progressBar;
    private TextView sizeText;
    private TextView percentText;
    private TextView fileNameText;
    
    private double totalSize;
    private double downloadedSize;
    /**
     * 1024 selects the K suffix on the size label; any other value selects M.
     */
    private int unitSize = 1024;
    /**
     * Last whole percent drawn in size mode, compared in the handler so repeated values skip the
     * view updates.
     */
    private int lastPercent = 0;
    private boolean showSize = false;
    private Handler handler;
    private String fileName = null;
    private boolean cancelled;
    public DownloadProgressDialog(Context context, String fileName) {
        super(context);
        this.fileName  = fileName;
    }
    
    public DownloadProgressDialog(Context context) {
        this(context, null);
    }
    
    private void updateProgress() {
        handler.sendEmptyMessage(0);
    }
    
    public void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState); 
        setContentView(LayoutIds.download_progress);
        
        handler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if(showSize){
                    // Example: 512 of 2048 gives 0.25, so the bar moves to 25 and the label reads
                    // 25%; later calls that still truncate to 25 change nothing.
                    double value = downloadedSize / totalSize;
                    if(lastPercent != (int) (value * 100)){
                        progressBar.setProgress((int) (value * 100));
                        String strDownloaded = sizeFormat.format(downloadedSize);
                        String strTotal = sizeFormat.format(totalSize);
                        sizeText.setText(strDownloaded + "/" +strTotal + (unitSize == 1024? "K" : "M"));
                        percentText.setText(percentFormat.format (value));
                        lastPercent = (int) (value * 100);
                    }
                }else{
                    // Here downloadedSize is already a percent: 40 sets the bar to 40 and, through
                    // 0.40, the label to 40%.
                    double value = downloadedSize / 100.0;
                    progressBar.setProgress((int) downloadedSize);
                    percentText.setText(percentFormat.format (value));
                    // The completion text replaces the please-wait status only at exactly 100, and
                    // only when a file name was given.
                    if(downloadedSize == 100 && !TextUtils.isEmpty(fileName)){
                        fileNameText.setText("下載完成!");
                    }
                }
            }
        };
        
        progressBar = (ProgressBar) findViewById(ViewIds.progress);
        // A max of 100 fits both modes, since each passes a whole percent to setProgress.
        progressBar.setMax(100);
        if(showSize){
            sizeText = (TextView) findViewById(ViewIds.progress_number);        
            sizeText.setVisibility(View.VISIBLE);
        }
        percentText = (TextView) findViewById(ViewIds.progress_percent);
        fileNameText = (TextView) findViewById(ViewIds.progress_download_file);
        fileNameText.setText("請稍候，檔案下載中...");
        // The first post draws the current value, 0 unless a size was set earlier, once the views
        // exist.
        updateProgress();
    }
    public void setFileName(String fileName) {
        this.fileName = fileName;
    }
    /**
     * Stores the value and posts a redraw; the handler is created in onCreate, so this fails if
     * called before the dialog is shown.
     */
    public void setDownloadedSize(int size) {
        this.downloadedSize = size;
        updateProgress();
    }
}
