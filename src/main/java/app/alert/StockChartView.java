package app.alert;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.MotionEvent;
import android.view.View;

import com.drateto.variable.object.FinanceAnalysisPage;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.utility.DisplayUtil;

/**
 * Dot chart of RtDiagramFragment: the last price of each minute bar of a FinanceAnalysisPage,
 * placed by its minute slot across the trading sessions, over the previous close. New pages are
 * merged in by minute slot, so a push reply only adds or replaces the bars it carries.
 */
public class StockChartView extends View {
    private static final int SLOT_COLUMN = 2;
    private static final int HIGH_COLUMN = 4;
    private static final int LOW_COLUMN = 5;
    private static final int LAST_COLUMN = 6;

    private final PageChangeListener listener;
    private STKItem item;
    private FinanceAnalysisPage data;
    private boolean touchEnabled;
    private int selectedIndex = -1;

    public StockChartView(Context context, PageChangeListener listener) {
        super(context);
        this.listener = listener;
    }

    public void setData(STKItem item, FinanceAnalysisPage data) {
        this.item = item;
        this.data = data;
        postInvalidate();
    }

    /**
     * Merges the bars of page into the shown page: a bar with a known minute slot replaces the
     * old one, a later slot is appended. The markers of page replace the old ones.
     */
    public void updateData(FinanceAnalysisPage page) {
        if (page == null) {
            return;
        }
        if (data == null || data.bars == null) {
            data = page;
        } else if (page != data) {
            double[][] incoming = page.bars != null ? page.bars : new double[0][];
            double[][] merged = new double[data.bars.length + incoming.length][];
            int size = data.bars.length;
            System.arraycopy(data.bars, 0, merged, 0, size);
            for (double[] bar : incoming) {
                int found = -1;
                for (int i = 0; i < size; i++) {
                    if (merged[i][SLOT_COLUMN] == bar[SLOT_COLUMN]) {
                        found = i;
                        break;
                    }
                }
                if (found >= 0) {
                    merged[found] = bar;
                } else if (size == 0 || bar[SLOT_COLUMN] > merged[size - 1][SLOT_COLUMN]) {
                    merged[size++] = bar;
                }
            }
            double[][] bars = new double[size][];
            System.arraycopy(merged, 0, bars, 0, size);
            data.bars = bars;
            data.tickCount = size;
            if (page.sessionTimes != null && page.sessionTimes.length > 0) {
                data.sessionTimes = page.sessionTimes;
            }
            if (size > 0) {
                data.count = (int) bars[size - 1][SLOT_COLUMN];
            }
            data.ad3 = page.ad3;
            data.ad5 = page.ad5;
        }
        postInvalidate();
    }

    public FinanceAnalysisPage getData() {
        return data;
    }

    /**
     * The number of bars the chart holds: the configured dot count, else the minutes of all
     * sessions.
     */
    public int getTotalTickCount() {
        if (data == null) {
            return 0;
        }
        try {
            int dots = Integer.parseInt(data.dotCount.trim());
            if (dots > 0) {
                return dots;
            }
        } catch (Exception e) {
            // no configured dot count: the session minutes below
        }
        return sessionMinutes();
    }

    /** The minute slot after the last bar, where the next request continues. */
    public int getNextIDX() {
        if (data == null || data.bars == null || data.bars.length == 0) {
            return 0;
        }
        return (int) data.bars[data.bars.length - 1][SLOT_COLUMN] + 1;
    }

    /**
     * Orientation 1 (portrait) turns touch selection off; any other turns it on. Both clear the
     * selection.
     */
    public void setTouchMode(int orientation) {
        touchEnabled = orientation != 1;
        selectedIndex = -1;
        postInvalidate();
    }

    private int sessionMinutes() {
        int total = 0;
        if (data != null && data.sessionTimes != null) {
            for (int[] session : data.sessionTimes) {
                int minutes = (session[2] * 60 + session[3]) - (session[0] * 60 + session[1]);
                // a session that crosses midnight
                if (minutes <= 0) {
                    minutes += 24 * 60;
                }
                total += minutes;
            }
        }
        return total;
    }

    private float slotX(double slot, int slots, float left, float width) {
        return left + (float) (slot / Math.max(slots - 1, 1)) * width;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawColor(Color.BLACK);
        if (data == null || data.bars == null || data.bars.length == 0) {
            return;
        }
        float textSize = DisplayUtil.dpToPx(getContext(), 12);
        float left = textSize * 4;
        float top = textSize;
        float width = getWidth() - left - textSize / 2;
        float height = getHeight() - top * 2;
        if (width <= 0 || height <= 0) {
            return;
        }

        double high = -Double.MAX_VALUE;
        double low = Double.MAX_VALUE;
        for (double[] bar : data.bars) {
            high = Math.max(high, Math.max(bar[HIGH_COLUMN], bar[LAST_COLUMN]));
            low = Math.min(low, Math.min(bar[LOW_COLUMN], bar[LAST_COLUMN]));
        }
        double close = Double.NaN;
        if (item != null && item.yClose != null) {
            try {
                close = Double.parseDouble(item.yClose);
                high = Math.max(high, close);
                low = Math.min(low, close);
            } catch (NumberFormatException e) {
                close = Double.NaN;
            }
        }
        double range = high - low;
        if (range <= 0) {
            range = Math.max(Math.abs(high) * 0.01, 1);
            high += range / 2;
            low -= range / 2;
            range = high - low;
        }
        int slots = Math.max(getTotalTickCount(), getNextIDX());

        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setTextSize(textSize);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.GRAY);
        canvas.drawRect(left, top, left + width, top + height, paint);

        if (!Double.isNaN(close)) {
            float closeY = top + (float) ((high - close) / range) * height;
            paint.setColor(Color.YELLOW);
            canvas.drawLine(left, closeY, left + width, closeY, paint);
        }

        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.RED);
        canvas.drawText(String.format("%1.2f", high), 0, top + textSize, paint);
        paint.setColor(Color.GREEN);
        canvas.drawText(String.format("%1.2f", low), 0, top + height, paint);

        Path path = new Path();
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.WHITE);
        for (int i = 0; i < data.bars.length; i++) {
            float x = slotX(data.bars[i][SLOT_COLUMN], slots, left, width);
            float y = top + (float) ((high - data.bars[i][LAST_COLUMN]) / range) * height;
            if (i == 0) {
                path.moveTo(x, y);
            } else {
                path.lineTo(x, y);
            }
            canvas.drawCircle(x, y, 2, paint);
        }
        canvas.drawPath(path, paint);

        if (selectedIndex >= 0 && selectedIndex < data.bars.length) {
            double[] bar = data.bars[selectedIndex];
            float x = slotX(bar[SLOT_COLUMN], slots, left, width);
            paint.setColor(Color.CYAN);
            canvas.drawLine(x, top, x, top + height, paint);
            paint.setStyle(Paint.Style.FILL);
            canvas.drawText(String.format("%1.2f", bar[LAST_COLUMN]), left + textSize / 2, top + textSize, paint);
        }
    }

    /**
     * While selection is off, the first press turns it on and reports page 0 to the listener.
     * With it on, a press or drag selects the bar nearest to the left of x.
     */
    @Override
    public boolean onTouchEvent(MotionEvent evt) {
        int action = evt.getAction();
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) {
            if (data == null || data.bars == null || data.bars.length == 0) {
                return true;
            }
            if (!touchEnabled) {
                touchEnabled = true;
                listener.onPageChanged(0);
                return true;
            }
            float textSize = DisplayUtil.dpToPx(getContext(), 12);
            float left = textSize * 4;
            float width = getWidth() - left - textSize / 2;
            int slots = Math.max(getTotalTickCount(), getNextIDX());
            int found = -1;
            for (int i = 0; i < data.bars.length; i++) {
                if (slotX(data.bars[i][SLOT_COLUMN], slots, left, width) <= evt.getX()) {
                    found = i;
                }
            }
            if (found >= 0) {
                selectedIndex = found;
                postInvalidate();
            }
            return true;
        }
        return action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL;
    }
}
