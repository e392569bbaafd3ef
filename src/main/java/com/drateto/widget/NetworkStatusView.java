/*
 * Draws a one-line network status strip. Each non-empty status string becomes a segment just wide
 * enough for its text, with its own background colour. Segments are laid out left to right in a
 * fixed order: query, push, TP, delayed query, delayed push, RD2 Smart. The remaining width is
 * painted gray with a reconnect label taken from the message properties. The setters only store
 * strings, so a change shows at the next onDraw. hasStatus reports whether a source code appears
 * in its group's status string.
 */
package com.drateto.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import java.util.Properties;

import app.dialog.PriceTextRenderer;
import com.drateto.variable.utility.AppConfigHelper;

public class NetworkStatusView extends View {
    private int viewWidth, viewHeight;  //view's width & height
    private int offsetX;
    private Paint textPaint, bgPaint;
    private Rect textBounds;

    /**
     * Passed straight to Paint.setTextSize, so it is in pixels. setTextSize does not convert from
     * sp or dp.
     */
    private float textSize = 10f;  //text's size

    /**
     * Added once to each segment's measured text width, not once per side.
     */
    private int padding = 8;        //text message's padding
    /**
     * Out of 255. It is reapplied after every setColor call because setColor also replaces the
     * alpha channel.
     */
    private int alpha = 170;        //ARGB's A
    private int segmentWidth;       //every segment's width

    private String queryStatus;
    private String pushStatus;
    private String delayQueryStatus;
    private String delayPushStatus;
    private String tpStatus;
    private String rd2SmartStatus;
    /**
     * Loaded once in initPaints. onDraw reads NETWORK_STATUS_WIDGET_RECONNECT from it on every
     * pass.
     */
    protected Properties properties;

    public NetworkStatusView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    private void initPaints() {
        properties = AppConfigHelper.getMessages(getContext());
        //text paint
        textPaint = new Paint();
        textPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        textPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        //bg paint
        bgPaint = new Paint();
        bgPaint.setStyle(Paint.Style.FILL);

        //init text bounds
        textBounds = new Rect();
        textSize = 10f;
    }

    /**
     * A null or empty exCode, or one that mapStatusCode does not know, returns false before any
     * status string is checked.
     */
    public boolean hasStatus(String exCode) {
        if (TextUtils.isEmpty(exCode)) {
            return false;
        }
        // Maps the code first, then searches the status string of that code's group. Example:
        // "HKQ" maps to "H", so the result is true when queryStatus contains "H", as in "TH".
        // Codes that map but have no case below (sks, IPA, IPB, TACO) return false.
        String code = mapStatusCode(exCode);
        if (TextUtils.isEmpty(code)) {
            return false;
        }
        // Stacked labels fall through to a single containment check per group.
        switch (exCode) {
            case "S":
            case "E":
                // 即時報價
            case "HKQ":
                // 港股即時
            case "SSQ":
                // 上海即時
            case "USQ":
                // 美股即時
                if (!TextUtils.isEmpty(queryStatus) &&
                        queryStatus.contains(code)) {
                    return true;
                }
                break;
            case "e":
            case "P":
                // 即時推播
            case "HKP":
                // 港股即時
            case "SSP":
                // 上海即時
            case "USP":
                // 美股即時
                if (!TextUtils.isEmpty(pushStatus) && pushStatus.contains(code)) {
                    return true;
                }
                break;
            case "DHKQ":
                // 港股報價延遲
            case "DSSQ":
                // 上海報價延遲
            case "DUSQ":
                // 美股報價延遲
                if (!TextUtils.isEmpty(delayQueryStatus) && delayQueryStatus.contains(code)) {
                    return true;
                }
                break;
            case "DHKP":
                // 港股推波延遲
            case "DSSP":
                // 上海推波延遲
            case "DUSP":
                // 美股推波延遲
                if (!TextUtils.isEmpty(delayPushStatus) && delayPushStatus.contains(code)) {
                    return true;
                }
                break;
            case "p":
                // TP
                if (!TextUtils.isEmpty(tpStatus) && tpStatus.contains(code)) {
                    return true;
                }
                break;
            case "ws":
                // RD2 Smart
                if (!TextUtils.isEmpty(rd2SmartStatus) && rd2SmartStatus.contains(code)) {
                    return true;
                }
        }
        return false;
    }

    /**
     * With all six cleared, onDraw paints only the gray reconnect area across the full width.
     */
    public void clearStatuses() {
        queryStatus = null;
        pushStatus = null;
        delayQueryStatus = null;
        delayPushStatus = null;
        tpStatus = null;
        rd2SmartStatus = null;
    }

    /**
     * The query and push codes of one market share a letter: "S" and "P" both give "T", and "HKQ"
     * and "DHKP" both give "H". The group chosen in hasStatus therefore decides which string is
     * searched. Empty or unknown codes give "".
     */
    public String mapStatusCode(String sourceCode) {
        if (TextUtils.isEmpty(sourceCode)) {
            return "";
        }
        switch (sourceCode) {
            case "S":
                return "T";
            case "E":
                return "O";
            case "HKP":
                return "H";
            case "SSP":
                return "C";
            case "USP":
                return "U";
            case "sks":
                return "SKS";
            case "IPA":
                return "IPA";
            case "IPB":
                return "IPB";
            case "HKQ":
                return "H";
            case "SSQ":
                return "C";
            case "USQ":
                return "U";
            case "P":
                return "T";
            case "e":
                return "O";
            case "p":
                return "TP";
            case "TACO":
                return  "TA";
            case "DHKP":
                return "H";
            case "DSSP":
                return "C";
            case "DUSP":
                return "U";
            case "DHKQ":
                return "H";
            case "DSSQ":
                return "C";
            case "DUSQ":
                return "U";
            case "ws":
                return "V";
        }
        return "";
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Each field is read once into a local, so every check and draw in this pass sees the same
        // values.
        String exQuery = queryStatus;
        String exPush = pushStatus;
        String exDelayQuery = delayQueryStatus;
        String exDelayPush = delayPushStatus;
        String exTP = tpStatus;
        String exRD2Smart = rd2SmartStatus;

        super.onDraw(canvas);

        //Step. 1 init
        viewWidth = getWidth();
        viewHeight = getHeight();
        offsetX = 0;
        textPaint.setTextSize(textSize);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setColor(Color.WHITE);

        //Step. 2 draw query
        if (exQuery != null && exQuery.length() > 0) {
            textPaint.getTextBounds(exQuery, 0, exQuery.length(), textBounds);
            // Worked segment: text bounds 20 wide and 8 tall in a 24 px view give a segmentWidth
            // of 28. The text is centred at offsetX + 14 with its baseline at 12 + 4 = 16, and
            // offsetX then advances by 28.
            segmentWidth = textBounds.width() + padding;
            bgPaint.setColor(Color.RED);
            bgPaint.setAlpha(alpha);
            canvas.drawRect(offsetX, 0, offsetX + segmentWidth, viewHeight, bgPaint);
            canvas.drawText(exQuery, offsetX + segmentWidth / 2, viewHeight / 2
                    + textBounds.height() / 2, textPaint);
            offsetX += segmentWidth;
        }

        //Step. 3 draw push
        if (exPush != null && exPush.length() > 0) {
            textPaint.getTextBounds(exPush, 0, exPush.length(), textBounds);
            segmentWidth = textBounds.width() + padding;
            // An ARGB literal whose alpha is replaced by setAlpha on the next line.
            bgPaint.setColor(0xFFFF8000);
            bgPaint.setAlpha(alpha);
            canvas.drawRect(offsetX, 0, offsetX + segmentWidth, viewHeight, bgPaint);
            canvas.drawText(exPush, offsetX + segmentWidth / 2, viewHeight / 2
                    + textBounds.height() / 2, textPaint);
            offsetX += segmentWidth;
        }

        // The drawing order here, not the field order, places TP after push and before the delayed
        // query and push segments.
        if (exTP != null && exTP.length() > 0) {
            textPaint.getTextBounds(exTP, 0, exTP.length(), textBounds);
            segmentWidth = textBounds.width() + padding;
            bgPaint.setColor(Color.YELLOW);
            bgPaint.setAlpha(alpha);
            canvas.drawRect(offsetX, 0, offsetX + segmentWidth, viewHeight, bgPaint);
            canvas.drawText(exTP, offsetX + segmentWidth / 2, viewHeight / 2
                    + textBounds.height() / 2, textPaint);
            offsetX += segmentWidth;
        }

        if (exDelayQuery != null && exDelayQuery.length() > 0) {
            textPaint.getTextBounds(exDelayQuery, 0, exDelayQuery.length(), textBounds);
            segmentWidth = textBounds.width() + padding;
            bgPaint.setColor(Color.CYAN);
            bgPaint.setAlpha(alpha);
            canvas.drawRect(offsetX, 0, offsetX + segmentWidth, viewHeight, bgPaint);
            canvas.drawText(exDelayQuery, offsetX + segmentWidth / 2, viewHeight / 2
                    + textBounds.height() / 2, textPaint);
            offsetX += segmentWidth;
        }

        if (exDelayPush != null && exDelayPush.length() > 0) {
            textPaint.getTextBounds(exDelayPush, 0, exDelayPush.length(), textBounds);
            segmentWidth = textBounds.width() + padding;
            bgPaint.setColor(Color.BLUE);
            bgPaint.setAlpha(alpha);
            canvas.drawRect(offsetX, 0, offsetX + segmentWidth, viewHeight, bgPaint);
            canvas.drawText(exDelayPush, offsetX + segmentWidth / 2, viewHeight / 2
                    + textBounds.height() / 2, textPaint);
            offsetX += segmentWidth;
        }

        if (exRD2Smart != null && exRD2Smart.length() > 0) {
            textPaint.getTextBounds(exRD2Smart, 0, exRD2Smart.length(), textBounds);
            segmentWidth = textBounds.width() + padding;
            bgPaint.setColor(Color.GREEN);
            bgPaint.setAlpha(alpha);
            canvas.drawRect(offsetX, 0, offsetX + segmentWidth, viewHeight, bgPaint);
            canvas.drawText(exRD2Smart, offsetX + segmentWidth / 2, viewHeight / 2
                    + textBounds.height() / 2, textPaint);
            offsetX += segmentWidth;
        }

        //Step. 4 draw reconnection
        bgPaint.setColor(Color.GRAY);
        bgPaint.setAlpha(alpha);
        canvas.drawRect(offsetX, 0, viewWidth, viewHeight, bgPaint);
        PriceTextRenderer.drawTextInRect
                (getContext(), offsetX, 0.0F, viewWidth, viewHeight, canvas, textSize, textPaint, properties.getProperty("NETWORK_STATUS_WIDGET_RECONNECT"), 5);
    }

    /**
     * A null or empty value hides that segment, and both onDraw and hasStatus skip it.
     */
    public void setStrDelayPush(String delayPushStatus) {
        this.delayPushStatus = delayPushStatus;
    }

    public void setStrDelayQuery(String delayQueryStatus) {
        this.delayQueryStatus = delayQueryStatus;
    }

    public void setStrPush(String pushStatus) {
        this.pushStatus = pushStatus;
    }

    public void setStrQuery(String queryStatus) {
        this.queryStatus = queryStatus;
    }

    public void setStrRD2Smart(String rd2SmartStatus) {
        this.rd2SmartStatus = rd2SmartStatus;
    }

    public void setStrTP(String tpStatus) {
        this.tpStatus = tpStatus;
    }

    /**
     * Takes effect at the next onDraw, where it is applied to textPaint.
     */
    public void setTextSize(float textSize) {
        this.textSize = textSize;
    }
}
