package com.drateto.finance.chart;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import app.chart.data.ChartState;
import app.chart.data.DateMark;
import app.messages.MessageProperties;
import com.drateto.variable.utility.DisplayUtil;
import indicator.BaseChart;
import indicator.BaseIndicator;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Properties;

/**
 * Chart component, which supports multiple layers of renderers. <br>
 * A layer is a ChartLayer, which renders its graphic diagram and texts into
 * the given canvas, applying the given scales. <br>
 * Custom attributes: <br>
 * <br><b>ChartBackground</b> Drawable for background of the chart area
 * <br><b>LineColor</b> int color for grid lines, if visible
 * <br><b>UnitWidth</b> int width of horizontal space assigned to each
 * visible data point <br><b>BorderWidth</b> int width of the border around
 * the diagram, set 0 for hide this border <br><b>LineWidth</b> int width of
 * lines for diagrams <br><b>ScaleLines</b> int number of lines to divide a
 * layer for drawing scales <br><b>ValueScaleAlign</b> int alignment of the
 * value scale, 5 for the right side <br><b>ValueBarVisibility</b> boolean
 * true for show, false for hide <br><b>TimeScaleVisibility</b> boolean true
 * for show, false for hide <br><b>ValueScaleVisibility</b> boolean true for
 * show, false for hide <br>
 */
public class ChartView extends View
{
    
	/**
	 * This is assigned twice: once while the timeUnitLabels initializer runs, and again by every
	 * constructor from loadMessages. Every ChartView instance shares the last value loaded.
	 */
	protected static Properties properties;
    /** Static array of available code and translated text for time units */
    private static final String[] timeUnitLabels = 
    { 
    	(properties=MessageProperties.getMessages()).getProperty("HOUR"), properties.getProperty("DAY"), properties.getProperty("MONTH"), properties.getProperty("YEAR")};
            
    /** Internal format string for date display by time unit codes */
    private static final SimpleDateFormat[] dateFormats = { new SimpleDateFormat(
            "MM/dd HH:mm" ), new SimpleDateFormat( "MM/dd HH:mm" ),
            new SimpleDateFormat( "yyyy/MM/dd" ), new SimpleDateFormat( "yyyy/MM" ) };
            
    /** Backgrounds of the chart, value scale and time scale areas */
    private Drawable chartBackground = null, valueScaleBackground = null,
            timeScaleBackground = null;
    /** Visible margin of extra space on the right side of content */
    public int visibleMargin = 2;
    /** Configurable text size for labels on the chart */
    private int diagramTextSize = 0;
    /** Internal store of drawings on the chart view */
    private ArrayList<ChartLayer> layers = new ArrayList<ChartLayer>();
    /** Subset of <i>layers</i> with more details for value display */
    private ArrayList<ChartLayer> valueLayers = new ArrayList<ChartLayer>();
    /** Store information for height and width of drawing rectangles */
    public ChartArea chartRect = new ChartArea();
    /**
     * Each area keeps its own outer rectangle, paddings and inner rectangle. The inner values are
     * recomputed in layoutChart from width, height and padding, so assigning them directly is
     * overwritten by the next layout.
     */
    private ChartArea timeScaleRect = new ChartArea(),
            valueBarRect = new ChartArea(), layerRect = new ChartArea();
    /** Color internal data store for grid lines */
    private int lineColor = -12961222;
    /** Listener for various events to notify the container */
    private OnChartEventListener listener = null;
    /** Reusable paint object for all drawing methods */
    private Paint paint = new Paint();
    /** Collection of styling attributes */
    private ChartStyle style = new ChartStyle();
    /**
     * Internal store for the line height calculated based on current text size
     */
    private int textLineHeight = 0;
    /** Localized format of date and time */
    private SimpleDateFormat timeFormat = null, timeFormatSelect = null;
    /** Internal store for currently selected indices on the time scale */
    public SelectionState timeScale = new SelectionState();
    /** Minimum and maximum values, corresponding to the height of the chart */
    private PricePoint valueScale = new PricePoint();
    /** Alignment for the value scale, whether it's on the left or right */
    private int valueScaleAlign = 5;
    /** Width assigned to the value scale, in case of fixed layout */
    public int widthValueScale = 0;
    private Context context;
    /** Data rendered by the chart */
    private ChartData chartData;
    /**
     * This text is drawn at (15, 15) on every frame, whether or not the chart is enabled.
     */
    private String chartFrequencyText = "";
    /**
     * This flag is passed to TextRenderer.drawTextAligned when the selected time label is drawn.
     */
    public boolean selectionVisible = false;
    
    /**
     * This is the share of the view width given to the value scale in portrait. For example, a
     * 1080 px wide view gets (int)(1080 * 0.15) = 162 px.
     */
    public double portraitRatio = 0.15;
    /**
     * This is the share of the view width given to the value scale in landscape. For example, a
     * 1920 px wide view gets (int)(1920 * 0.085) = 163 px.
     */
    public double landscapeRatio = 0.085;
    
    /**
     * Event listener interface for notification on various events in bar view
     * like screen scroll and content width change
     */
    public static interface OnChartEventListener
    {
        /**
         * The index is always 0 when this is called from onSizeChanged.
         */
        public void onScrollReset( int index );
        
        /**
         * This is called from setDiagramTextSize only when the estimated scale width exceeds
         * widthValueScale.
         */
        public void onWidthChanged(
                int width );
    }
    
    /** Overloaded super class constructor */
    public ChartView( Context context, AttributeSet attrs )
    {
        // The delegated constructor already stores the context and loads the messages, so the next
        // two lines repeat that work.
        this( context, attrs, StyleResIds.style_chart_view );
        this.context = context;
        properties = MessageProperties.loadMessages(this.context);
    }
    
    /** Overloaded super class constructor with default style definition */
    public ChartView( Context context, AttributeSet attrs, int defaultStyle )
    {
        // The default style is not passed to the superclass. It is used only for
        // obtainStyledAttributes below.
        super( context, attrs, 0 );
        this.context = context;
        properties = MessageProperties.loadMessages(this.context);
        // The layout editor has no styled attributes, so fixed defaults are used here instead of
        // the TypedArray.
        if( isInEditMode() )
        {
            setChartBackground( null );
            setTimeScaleBackground( null );
            setLineColor( -12961222 );
            // The text size is always 14sp, whatever the styled attributes say. Setting it also
            // computes textLineHeight, which layoutChart needs for the value bar and time scale
            // heights.
            setDiagramTextSize( (int) DisplayUtil.spToPx( this.context, 14 ) );
            setUnitWidth( 4 );
            setBorderWidth( 2 );
            setLineWidth( 1 );
            setScaleLines( 3 );
            // The visibility flags are set after the paddings are read in the branch below, and
            // each setter calls layoutChart again. Any order works, but the layout is only final
            // after the last call.
            setRectVisibility( false, false, false );
            setTimeLineVisibility( true );
            setTimeUnitVisibility( false );
            setValueScaleAlign( 5 );
            setTimeFormat( null );
        }
        else
        {
            TypedArray array = context.obtainStyledAttributes( attrs,
                    StyleableResIds.ChartView, defaultStyle, 0 );
                    
            setChartBackground( array.getDrawable( StyleableResIds.ChartView_ChartBackground ) );
            setValueScaleBackground( array.getDrawable( StyleableResIds.ChartView_ValueScaleBackground ) );
            setTimeScaleBackground( array.getDrawable( StyleableResIds.ChartView_TimeScaleBackground ) );
            setLineColor( array.getColor( StyleableResIds.ChartView_LineColor, -12961222 ) );
            setDiagramTextSize( (int) DisplayUtil.spToPx( this.context, 14 ) );
            setUnitWidth( array.getDimensionPixelSize( StyleableResIds.ChartView_UnitWidth, 10 ) );
            setBorderWidth( array.getDimensionPixelSize( StyleableResIds.ChartView_BorderWidth, 0 ) );
            setLineWidth( array.getDimensionPixelSize( StyleableResIds.ChartView_LineWidth, 1 ) );
            setScaleLines( array.getInt( StyleableResIds.ChartView_ScaleLines, 3 ) );
            setValueScaleAlign( array.getInt( StyleableResIds.ChartView_ValueScaleAlign, 5 ) );
            setTimeFormat( array.getString( StyleableResIds.ChartView_TimeFormat ) );
            setTimeFormatSelect( array.getString( StyleableResIds.ChartView_TimeFormatSelect ) );
            setRectVisibility(
                    array.getBoolean( StyleableResIds.ChartView_ValueBarVisibility, false ),
                    array.getBoolean( StyleableResIds.ChartView_TimeScaleVisibility, false ),
                    array.getBoolean( StyleableResIds.ChartView_ValueScaleVisibility, false ) );
            setTimeLineVisibility( array.getBoolean( StyleableResIds.ChartView_TimeLineVisibility, true ) );
            setTimeUnitVisibility( array.getBoolean( StyleableResIds.ChartView_TimeUnitVisibility, false ) );
            // This is the shared padding. Each side-specific attribute overrides it, and the
            // shared value is the fallback.
            int padding = array.getDimensionPixelSize(
                    StyleableResIds.ChartView_PaddingChart, 0 );
            setChartPadding( array.getDimensionPixelSize( StyleableResIds.ChartView_PaddingChartTop, padding ),
                    array.getDimensionPixelSize( StyleableResIds.ChartView_PaddingChartBottom, padding ),
                    array.getDimensionPixelSize( StyleableResIds.ChartView_PaddingChartLeft, padding ),
                    array.getDimensionPixelSize( StyleableResIds.ChartView_PaddingChartRight, padding ) );
            setScalePadding(
                    array.getDimensionPixelSize( StyleableResIds.ChartView_PaddingScaleLeft, 0 ),
                    array.getDimensionPixelSize( StyleableResIds.ChartView_PaddingScaleRight, 0 ) );
            setTimePadding(
                    array.getDimensionPixelSize( StyleableResIds.ChartView_PaddingTimeTop, 0 ),
                    array.getDimensionPixelSize( StyleableResIds.ChartView_PaddingTimeBottom, 0 ) );
                    
            // The TypedArray must be recycled after the last read. Reading any attribute after
            // this line is not allowed.
            array.recycle();
        }
    }
    
    /** Compute actual graph width by unit or by total visible count/index */
    private double getUnitWith()
    {
        // A non-zero step is the fixed pixel width per point. Zero means the width is fitted from
        // the data counts.
        double actualUnit = timeScale.step;
        if( chartData != null )
        {
            int begin = chartData.getStartIndex(), end = chartData.getEndIndex();
            if( actualUnit == 0 )
            {
                // With step 0, the gaps between bars (count - 1, each visibleCount wide) are taken
                // off the inner width, and the rest is split by the end index. For example, 300 px
                // with 3 bars and visibleCount 10 gives (300 - 20) / end. An end index of 0 gives
                // an infinite or NaN unit, because the division is done in double.
                if( chartData.getVisibleCount() >= 0 )
                    actualUnit = ( chartRect.innerWidth - ( chartData.getCount() - 1 )
                            * ( chartData.getVisibleCount() ) )
                            / (double) end;
                else
                    actualUnit = chartRect.innerWidth / (double) begin;
            }
        }
        return actualUnit;
    }
    
    /** Record values in all four dimensions of margin for chart content */
    private void setChartPadding( int topMargin, int bottomMargin,
            int leftMargin, int rightMargin )
    {
        // The chart's horizontal paddings are copied to the time scale, so the labels stay aligned
        // with the plotted points. The vertical paddings are copied to the value scale, so its
        // ticks line up with the chart.
        chartRect.paddingTop = topMargin;
        chartRect.paddingBottom = bottomMargin;
        chartRect.paddingLeft = leftMargin;
        chartRect.paddingRight = rightMargin;
        layerRect.paddingTop = topMargin;
        layerRect.paddingBottom = bottomMargin;
        timeScaleRect.paddingLeft = leftMargin;
        timeScaleRect.paddingRight = rightMargin;
        layoutChart();
    }
    
    /** Record values in horizontal dimensions of margin for scale content */
    private void setScalePadding( int leftMargin, int rightMargin )
    {
        layerRect.paddingLeft = leftMargin;
        layerRect.paddingRight = rightMargin;
        layoutChart();
    }
    
    /** Record values in vertical dimensions of margin for time scale content */
    private void setTimePadding( int topMargin, int bottomMargin )
    {
        timeScaleRect.paddingTop = topMargin;
        timeScaleRect.paddingBottom = bottomMargin;
        layoutChart();
    }
    
    /** Return the closest index to point on screen of the layer */
    public int indexAt( float x, float y )
    {
        // -1 means no index. It is returned unchanged when no data is set.
        int selectIndex = -1;
        
        if( chartData != null )
        {
            double actualUnit = getUnitWith();
            float tx = x - chartRect.innerX;
            // x is clamped to the inner chart width, so touches on the padding or scale select the
            // nearest edge point instead of a point outside the range.
            if( tx < 0 )
                tx = 0;
            if( tx > chartRect.innerWidth )
                tx = chartRect.innerWidth;
            float offsetX = 0;
            ChartState last = null;
            // Each bar adds its gap offset before the index is tested. The first bar whose range
            // contains the computed index wins. Otherwise the nearer of the bar's start and end
            // index is kept as the fallback.
            for( int i = 0; i < chartData.getCount(); i++ )
            {
                ChartState gap = chartData.getBar( i );
                if( last != null )
                    offsetX += ( gap.endIndex - last.startIndex ) * actualUnit
                            - chartData.getVisibleCount();
                int dataIndex = timeScale.startPos
                        + (int) ( ( tx + offsetX ) / actualUnit );
                if( gap.contains( dataIndex ) )
                {
                    selectIndex = dataIndex;
                    break;
                }
                else
                {
                    // On the first miss selectIndex is still -1, so this distance is measured from
                    // -1.
                    int distance = Math.abs( dataIndex - selectIndex );
                    if( distance > Math.abs( dataIndex - gap.endIndex ) )
                        selectIndex = gap.endIndex;
                    if( distance > Math.abs( dataIndex - gap.startIndex ) )
                        selectIndex = gap.startIndex;
                }
                last = gap;
            }
            // The chosen position is mapped through indexOfTime before it is returned. The raw
            // loop index is not the result.
            return chartData.indexOfTime( selectIndex );
        }
        return selectIndex;
    }
    
    /** Recompute the visible index range and the value range of all layers */
    public void updateScale()
    {
        if( layers.size() > 0 )
        {
            if( chartData != null && chartData.getEndIndex() != 0 )
            {
                // A step of zero means fit-to-width mode. Scrolling has no meaning there, so the
                // window always starts at 0.
                if( timeScale.step == 0 )
                {
                    timeScale.startPos = 0;
                }
                else
                {
                    // This is the number of whole points that fit. For example, an inner width of
                    // 500 with step 10 gives 50.
                    int visibleUnits = chartRect.innerWidth / timeScale.step;
                    // This is the furthest start allowed, so that the last point plus
                    // visibleMargin spare units stay in view. For example, end index 200, 50
                    // visible units and margin 2 give 152. The value is never below 0.
                    int holdIndex = Math
                            .max( ( chartData.getEndIndex() - visibleUnits )
                                    + visibleMargin, 0 );
                    // The start is clamped to [-1, holdIndex]. This is why scrollToEnd can pass
                    // Integer.MAX_VALUE.
                    timeScale.startPos = Math.max( -1, Math.min( timeScale.startPos,
                            holdIndex ) );
                    timeScale.endPos = Math.min( timeScale.startPos + visibleUnits
                            - 1, chartData.getStartIndex() - 1 );
                }
                
                // Layers may add to the valueScale range. A NullPointerException from one layer
                // skips only that layer, and the remaining layers are still updated.
                for( int i = 0; i < layers.size(); i++ )
                    try
                    {
                        layers.get( i ).computeRange( chartRect, layerRect,
                                timeScale, valueScale );
                    }
                    catch( NullPointerException exception )
                    {
                    }
                    
                // A flat range would give a zero divisor when values are mapped to pixels, so it
                // is widened by 100.
                if( valueScale.xValue == valueScale.yValue )
                    valueScale.xValue = valueScale.yValue + 100;
            }
            else
            {
                // With no data or an end index of 0, the value range is reset to zero.
                valueScale.yValue = valueScale.xValue = 0;
            }
        }
    }
    
    /** Pass updated data at the given index to all layers */
    public void updateLayers( ChartData tmpData, int indexTime )
    {
        if( layers.size() > 0 )
        {
            for( ChartLayer layer : layers )
                layer.loadData( tmpData, indexTime );
        }
    }
    
    /** Redraw the view */
    @Override
    public void invalidate()
    {
        super.invalidate();
    }
    
    /** Set the data to render graphics of chart */
    public void setData( ChartData data )
    {
        setDataAndScroll( data, false );
    }
    
    /** Set the data to render graphics of chart, then the option for scrolling */
    public void setDataAndScroll( ChartData data, boolean pointAtEnd )
    {
        chartData = data;
        // New data always clears the selection.
        timeScale.setIndex( -1 );
        if( layers.size() > 0 )
        {
            for( ChartLayer layer : layers )
                layer.setData( data );
            // Layout and scrolling happen only when layers exist. With no layers, the data is
            // stored but the scale is not updated until the next layout.
            layoutChart();
            if( pointAtEnd )
                scrollToEnd();
        }
    }
    
    /** Compute the bounds of the value bar, chart, value scale and time scale areas */
    public void layoutChart()
    {
        // Check for the height and width regulation
        if( valueBarRect.enabled )
            valueBarRect.height = textLineHeight;
        else
            valueBarRect.height = 0;
        
        if( timeScaleRect.enabled )
            timeScaleRect.height = textLineHeight;
        else
            timeScaleRect.height = 0;
            
        // The chart height is what remains after the value bar and the time scale, and is never
        // below 0. Both heights must therefore be set before this line.
        chartRect.height = Math.max( 0, getHeight() - valueBarRect.height
                - timeScaleRect.height );
                
        if( layerRect.enabled )
            layerRect.height = chartRect.height;
        else
            layerRect.height = 0;
            
        if( valueBarRect.enabled )
            valueBarRect.width = getWidth();
        else
            valueBarRect.width = 0;
            
        // A fixed widthValueScale wins. Zero means the width is derived from the view width and
        // orientation.
        if( layerRect.enabled )
            layerRect.width = widthValueScale == 0 ? computeValueScaleWidth() : widthValueScale;
        else
            layerRect.width = 0;
            
        // The value scale width is taken off the view width. This must come after layerRect.width
        // is set.
        chartRect.width = Math.max( 0, getWidth() - layerRect.width );
        
        if( timeScaleRect.enabled )
            timeScaleRect.width = chartRect.width;
        else
            timeScaleRect.width = 0;
            
        // Start calculating points where the areas should be
        chartRect.y = layerRect.y = valueBarRect.height;
        timeScaleRect.y = chartRect.y + chartRect.height;
        // Alignment 5 puts the value scale on the right of the chart. Any other value puts it on
        // the left.
        if( valueScaleAlign == 5 )
        {
            chartRect.x = 0;
            layerRect.x = layerRect.enabled ? chartRect.width : 0;
        }
        else
        {
            chartRect.x = layerRect.enabled ? layerRect.width : 0;
            layerRect.x = 0;
        }
        
        timeScaleRect.x = chartRect.x;
        
        valueBarRect.innerWidth = valueBarRect.width;
        valueBarRect.innerHeight = valueBarRect.height;
        valueBarRect.innerX = valueBarRect.x;
        valueBarRect.innerY = valueBarRect.y;
        
        // Layout for various components
        chartRect.innerWidth = chartRect.width - chartRect.paddingLeft
                - chartRect.paddingRight - 2 * style.borderWidth;
        if( chartRect.innerWidth < 0 )
            chartRect.innerWidth = 0;
        chartRect.innerHeight = chartRect.height - chartRect.paddingTop
                - chartRect.paddingBottom - 2 * style.borderWidth;
        if( chartRect.innerHeight < 0 )
            chartRect.innerHeight = 0;
        // A zero inner size centers the inner origin in the outer area, so the later clip has a
        // defined position.
        if( chartRect.innerWidth == 0 )
            chartRect.innerX = chartRect.x + chartRect.width / 2;
        else
            chartRect.innerX = chartRect.x + chartRect.paddingLeft;
        if( chartRect.innerHeight == 0 )
            chartRect.innerY = chartRect.y + chartRect.height / 2 + style.borderWidth;
        else
            chartRect.innerY = chartRect.y + chartRect.paddingTop
                    + style.borderWidth;
                    
        layerRect.innerWidth = layerRect.width - layerRect.paddingLeft
                - layerRect.paddingRight;
        if( layerRect.innerWidth < 0 )
            layerRect.innerWidth = 0;
        layerRect.innerHeight = layerRect.height - layerRect.paddingTop
                - layerRect.paddingBottom - 2 * style.borderWidth;
        if( layerRect.innerHeight < 0 )
            layerRect.innerHeight = 0;
        if( layerRect.innerWidth == 0 )
            layerRect.innerX = layerRect.x + layerRect.width / 2;
        else
            layerRect.innerX = layerRect.x + layerRect.paddingLeft;
        if( layerRect.innerHeight == 0 )
            layerRect.innerY = layerRect.y + layerRect.height / 2 + style.borderWidth;
        else
            layerRect.innerY = layerRect.y + layerRect.paddingTop
                    + style.borderWidth;
                    
        timeScaleRect.innerWidth = timeScaleRect.width - timeScaleRect.paddingLeft
                - timeScaleRect.paddingRight;
        if( timeScaleRect.innerWidth < 0 )
            timeScaleRect.innerWidth = 0;
        timeScaleRect.innerHeight = timeScaleRect.height
                - timeScaleRect.paddingTop - timeScaleRect.paddingBottom;
        if( timeScaleRect.innerHeight < 0 )
            timeScaleRect.innerHeight = 0;
        if( timeScaleRect.innerWidth == 0 )
            timeScaleRect.innerX = timeScaleRect.x + timeScaleRect.width / 2;
        else
            timeScaleRect.innerX = timeScaleRect.x + timeScaleRect.paddingLeft;
        if( timeScaleRect.innerHeight == 0 )
            timeScaleRect.innerY = timeScaleRect.y + timeScaleRect.height / 2;
        else
            timeScaleRect.innerY = timeScaleRect.y + timeScaleRect.paddingTop;
            
        // Every layout change ends with a rescale, because innerWidth decides how many units are
        // visible.
        updateScale();
    }
    
    /** Width of the value scale as a share of the view width, by orientation */
    public int computeValueScaleWidth()
    {
    	double scale;
    	if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
    		// This matches the width computed in onDraw and in setWidthValueScale. The three
    		// places must stay in step.
    		scale = (double)getWidth() * landscapeRatio;
    	}else{
    		scale = (double)getWidth() * portraitRatio;
    	}
        return (int) scale;
    }
    
    /** Perform scrolling operation to go through source content */
    public void scrollBy( int indexDiff )
    {
        timeScale.startPos += indexDiff;
        updateScale();
    }
    
    /** Perform scrolling operation to jump to the maximum scrolling position */
    public void scrollToEnd()
    {
        // updateScale clamps this value down to the last start position allowed.
        setScrollIndex( Integer.MAX_VALUE );
    }
    
    /** Has no effect */
    public void setAction( int action )
    {
    }
    
    /** Retrieve the width of border around the chart view */
    public int getBorderWidth()
    {
        return style.borderWidth;
    }
    
    /** Getter for property of instance */
    public int getDiagramTextSize()
    {
        return diagramTextSize;
    }
    
    /** Getter for property of instance */
    public int getFrameWidth()
    {
        return layerRect.width;
    }
    
    /** Getter for the starting position selected on the time scale */
    public int getIndexStart()
    {
        return timeScale.startPos;
    }
    
    /** Retrieve the size of current layers collection */
    public int getLayerSize()
    {
        return layers.size();
    }
    
    /** Get the chart layers (indicators) that are embedded into this view */
    public ArrayList<ChartLayer> getLayers()
    {
        // This returns a shallow copy. Changing the returned list does not change the layers, but
        // the layer objects are shared.
        return (ArrayList<ChartLayer>) layers.clone();
    }
    
    /** Retrieve the width of chart diagram lines */
    public int getLineWidth()
    {
        return style.lineWidth;
    }
    
    /** Retrieve the index for which value shall be displayed */
    public int getSelect()
    {
        return timeScale.getIndex();
    }
    
    /** Get internal store of time positions */
    public SelectionState getTimeScale()
    {
        return timeScale;
    }
    
    /** Get drawable object for the time scale */
    public ChartOverlayDrawable getTimeScaleDrawable()
    {
        return new ChartOverlayDrawable( this );
    }
    
    /** Getter for the width of each period in pixels */
    public int getUnitWidth()
    {
        return timeScale.step;
    }
    
    /** Get drawable object for the value bar */
    public ChartLayerDrawable getValueBarDrawable()
    {
        return new ChartLayerDrawable( this );
    }
    
    /** Retrieves the width for all content on the value scale */
    public int getWidthValueScale()
    {
        return widthValueScale;
    }
    
    /** Zoom around the index at the given horizontal position */
    public void zoomAt( float x )
    {
        if( layers.size() > 0 )
        {
            if( chartData != null && chartData.getEndIndex() != 0 )
            {
                if( timeScale.step == 0 )
                {
                    timeScale.startPos = 0;
                }
                else
                {
                    // The touched index is found before startPos changes, so the zoom stays
                    // anchored at x.
                    int selectIndex = indexAt( x, 0 );
                    int oAW = timeScale.startPos;
                    int oAS = timeScale.endPos;
                    int oVW = chartRect.innerWidth / timeScale.step;
                    // @formatter:off
                    int oAWAfter = selectIndex - (int) ( oVW *
                    					 ( ( (float) selectIndex - oAW ) / ( (float) oAS - oAW ) ) );				
                    // The start moves only when the new start is before the old end index.
                    if( oAWAfter < oAS )
                    {
                    	timeScale.startPos = 
                    		oAWAfter;
                    }
                    // @formatter:on
                    int holdIndex = Math
                            .max( ( chartData.getEndIndex() - oVW + visibleMargin ),
                                    0 );
                    timeScale.startPos = Math.max( -1, Math.min( timeScale.startPos,
                            holdIndex ) );
                    timeScale.endPos = Math.min( timeScale.startPos + oVW - 1,
                            chartData.getStartIndex() - 1 );
                }
                
                for( int i = 0; i < layers.size(); i++ )
                    try
                    {
                        layers.get( i ).computeRange( chartRect, layerRect,
                                timeScale, valueScale );
                    }
                    catch( NullPointerException exception )
                    {
                    }
                    
                if( valueScale.xValue == valueScale.yValue )
                    valueScale.xValue = valueScale.yValue + 100;
            }
            else
            {
                valueScale.yValue = valueScale.xValue = 0;
            }
        }
    }
    
    /** Set the unit width, then zoom around the given horizontal position */
    public void zoomUnitWidth( int similarWidth, float selectX )
    {
        // The step is changed before zoomAt reads it to compute the new visible count.
        timeScale.step = similarWidth;
        zoomAt( selectX );
    }
    
    /** Draw vertical grid lines at the date markers of the chart data */
    public void drawGridLines( Canvas canvas )
    {
        paint.reset();
        paint.setColor( lineColor );
        
        if( chartData != null )
        {
            int begin = chartData.getStartIndex(), end = chartData.getEndIndex();
            // This uses the same width formula as getUnitWith, but in float arithmetic. The two
            // must be changed together.
            float actualUnit = timeScale.step;
            if( actualUnit == 0 )
            {
                if( chartData.getVisibleCount() >= 0 )
                    actualUnit = ( (float) chartRect.innerWidth - ( chartData.getCount() - 1 )
                            * ( chartData.getVisibleCount() ) )
                            / end;
                else
                    actualUnit = chartRect.innerWidth / (float) begin;
            }
            float width = chartRect.innerWidth;
            boolean flag = true;
            ArrayList<DateMark> markers = chartData.getSeries();
            int jumpIndex = 0;
            // Markers before the first visible index are skipped. This assumes the series is
            // sorted by index.
            while( jumpIndex < markers.size()
                    && timeScale.startPos > markers.get( jumpIndex ).index )
                jumpIndex++;
            ChartState last = null;
            float offsetX = 0;
            for( int i = 0; flag && i < chartData.getCount(); i++ )
            {
                ChartState gap = chartData.getBar( i );
                if( timeScale.startPos <= gap.startIndex )
                {
                    if( last != null )
                        offsetX += ( chartData.getVisibleCount() )
                                - ( gap.endIndex - last.startIndex )
                                * actualUnit;
                    while( flag && jumpIndex < markers.size()
                            && markers.get( jumpIndex ).index <= gap.startIndex )
                    {
                        DateMark target = markers.get( jumpIndex );
                        float sx = ( target.index - timeScale.startPos )
                                * actualUnit + offsetX;
                        // Once a marker falls past the right edge, both loops stop.
                        if( sx > width )
                            flag = false;
                        if( sx > 0 )
                            canvas.drawLine( sx, 0, sx, chartRect.innerHeight,
                                    paint );
                        jumpIndex++;
                    }
                    last = gap;
                }
            }
        }
    }
    
    /** Draw texts to canvas, assuming the work area is set to time scale rect */
    public void drawTimeLabels( Canvas canvas, ChartArea timeScaleRect )
    {
        // When still no data, change to use default text size and return
        if( chartData == null )
        {
            // A later drawing pass may depend on the text size even when there is no data.
            paint.reset();
            paint.setTextSize( diagramTextSize );
            return;
        }
        
        // Behavior changes with respect to different time units
        int periodType = chartData.getPeriodType();
        
        int begin = chartData.getStartIndex(), end = chartData.getEndIndex();
        float actualUnit = timeScale.step, offsetX = 0;
        if( actualUnit == 0 )
        {
            if( chartData.getVisibleCount() >= 0 )
                actualUnit = ( (float) timeScaleRect.innerWidth - ( chartData.getCount() - 1 )
                        * ( chartData.getVisibleCount() ) )
                        / end;
            else
                actualUnit = (float) timeScaleRect.innerWidth / begin;
        }
        paint.reset();
        paint.setTextSize( diagramTextSize );
        float lastX = -1;
        float width = timeScaleRect.innerWidth;
        boolean flag = true;
        ArrayList<DateMark> markers = chartData.getSeries();
        int jumpIndex = 0;
        while( jumpIndex < markers.size()
                && timeScale.startPos > markers.get( jumpIndex ).index )
            jumpIndex++;
        ChartState last = null;
        String text = "";
        int textColor = 0;
        float selectedX = 0;
        for( int i = 0; flag && i < chartData.getCount(); i++ )
        {
            ChartState gap = chartData.getBar( i );
            if( timeScale.startPos <= gap.startIndex )
            {
                if( last != null )
                    offsetX += ( chartData.getVisibleCount() )
                            - ( gap.endIndex - last.startIndex ) * actualUnit;
                while( flag && jumpIndex < markers.size()
                        && markers.get( jumpIndex ).index <= gap.startIndex )
                {
                    DateMark target = markers.get( jumpIndex );
                    float sX = ( target.index - timeScale.startPos )
                            * actualUnit + offsetX;
                    // A marker at the last visible index is moved one unit left, so its label is
                    // not cut off at the right edge.
                    if( target.index == timeScale.endPos )
                        sX -= actualUnit; // Correct behavior when it's scrolled
                    // to the end
                    if( sX > width )
                        flag = false;
                    // A label is skipped if it starts before the end of the previous label plus
                    // the 4 px gap.
                    if( sX > lastX )
                    {
                        if( timeFormat == null )
                        {
                            switch( periodType )
                            {
                                case 0:
                                	// These substrings expect the time as a fixed-width digit
                                	// string of the form yyyyMMddHHmm. Shorter values throw
                                	// StringIndexOutOfBoundsException.
                                	text = String.valueOf( target.time ).substring( 8, 10 );
                                	textColor = -3355444;
                                	break;
                                case 1:
                                    text = String.valueOf( target.time ).substring( 6, 8 );
                                    textColor = -3355444;
                                    break;
                                case 2:
                                    text = String.valueOf( target.time ).substring( 4, 6 );
                                    // With monthly periods, January shows the year instead of the
                                    // month, in the highlight color.
                                    if( text.equals( "1" ) || text.equals( "01" ) )
                                    {
                                        text = String.valueOf( target.time ).substring( 0, 4 );
                                        textColor = -16718593;
                                    }
                                    else
                                    {
                                        textColor = -3355444;
                                    }
                                    break;
                                case 3:
                                    text = String.valueOf( target.time ).substring( 0, 4 );
                                    textColor = -16718593;
                                    break;
                                default:
                                    // Nothing will be performed here
                            }
                            
                            // Draw the label only if it fits in the remaining width
                            int cs = text.length();
                            float[] chars = new float[ cs ];
                            paint.getTextWidths( text, chars );
                            // The label width is estimated as the first character's width times
                            // the length. This must fit before the right edge.
                            if( chars[ 0 ] * cs + sX < width )
                            {
                                Rect drawedBound = TextRenderer.drawText( canvas, paint, 0,
                                        textColor, 0, text, 1, sX, 0,
                                        timeScaleRect.innerHeight / 2 );
                                // This keeps 4 px of spacing before the next label may start.
                                lastX = sX + drawedBound.width() + 4;
                            }
                        }
                        else
                        {
                            Rect drawedBound = TextRenderer.drawText( canvas, paint, 0, -3355444, 0,
                                    formatWith( timeFormat, target.time ), 1, sX, 0,
                                    timeScaleRect.innerHeight / 2 );
                            lastX = sX + drawedBound.width() + 4;
                        }
                    }
                    jumpIndex++;
                }
                
                if( gap.contains( timeScale.getIndex() ) )
                    selectedX = ( timeScale.getIndex() - timeScale.startPos )
                            * actualUnit + offsetX;
                last = gap;
            }
        }
        
        // -1 means nothing is selected, so no highlighted time label is drawn.
        if( timeScale.getIndex() > -1 )
        {
            Rect drawArea = new Rect( 0, 0, timeScaleRect.innerWidth,
                    timeScaleRect.innerHeight );
            if( timeFormatSelect == null )
            {
            	TextRenderer.drawTextAligned( canvas, paint, 4,
                        Color.BLACK, -18944, formatTime( chartData.getTimestamp(timeScale.getIndex()) ),
                        0, selectedX, 0, timeScaleRect.innerHeight / 2,
                        drawArea, new Rect[ 0 ], widthValueScale, selectionVisible );
            }
            else
                TextRenderer.drawTextAligned( canvas, paint, 4,
                        Color.BLACK, -18944,
                        formatWith( timeFormatSelect, chartData.getTimestamp(timeScale.getIndex()) ), 0,
                        selectedX, 0, timeScaleRect.innerHeight / 2, drawArea, new Rect[ 0 ],
                        widthValueScale, selectionVisible );
        }
    }
    
    /** Draw the labels of the first value layer into the value bar */
    public void drawValueBars( Canvas canvas, ChartArea valueBarRect )
    {
        if( valueLayers.size() > 0 )
        {
            BaseChart readingLayer = (BaseChart) valueLayers.get( 0 );
            int numberOfLabels = readingLayer.getLabelCount();
            if( numberOfLabels > 0 )
            {
                // The bar width minus a 5 px inset on each side is split evenly among the labels.
                // For example, 310 px with 3 labels gives 100 px each.
                float offset = ( valueBarRect.width - 10 ) / numberOfLabels;
                paint.reset();
                paint.setTextSize( diagramTextSize );
                for( int i = 0; i < numberOfLabels; i++ )
                {
                    int colorDefine = ChartRenderer.paletteColor( readingLayer.mapIndex( i ) );
                    String bear = readingLayer.getLabel( i, timeScale );
                    TextRenderer.drawText( canvas, paint, 0, colorDefine, 0, bear, 1, i * offset + 5, 0, valueBarRect.height / 2);
                }
            }
        }
    }
    
    /**
     * The time is formatted from its digit string by period type: 0 and 1 give MM/dd HH:mm, 2
     * gives yyyy/MM/dd, 3 gives yyyy/MM. Strings too short for their type are returned unchanged.
     * chartData must not be null here.
     */
    public String formatTime(long date){
    	
    	String tmp = String.valueOf( date );
    	int type = this.chartData.getPeriodType();
    	
    	if( tmp != null && tmp.length() > 0 )
    	{    		
	    	if( type == 0 && tmp.length() > 11){
	    		tmp = tmp.substring(4, 6)+"/"+tmp.substring(6, 8)+" "+tmp.substring(8, 10)+":"+tmp.substring(10, 12);
	    	}else if( type == 1 && tmp.length() > 11){
	    		tmp = tmp.substring(4, 6)+"/"+tmp.substring(6, 8)+" "+tmp.substring(8, 10)+":"+tmp.substring(10, 12);
	    	}else if( type == 2 && tmp.length() > 7){
	    		tmp = tmp.substring(0, 4)+"/"+tmp.substring(4, 6)+"/"+tmp.substring(6, 8);
	    	}else if( type == 3 && tmp.length() > 5){
	    		tmp = tmp.substring(0, 4)+"/"+tmp.substring(4, 6);
	    	}
    	}
    	
    	return tmp;
    }
    
    /** Format the digit-string time with the given format, by period type */
    private String formatWith( SimpleDateFormat format, long date )
    {
        int type = chartData.getPeriodType();
        String pattern = type == 2 ? "yyyyMMdd" : type == 3 ? "yyyyMM" : "yyyyMMddHHmm";
        try
        {
            return format.format( new SimpleDateFormat( pattern ).parse( String.valueOf( date ) ) );
        }
        catch( ParseException exception )
        {
            return formatTime( date );
        }
    }
    
    /** Draw the contents of current object instance on the specified canvas */
    @Override
    protected void onDraw( Canvas canvas )
    {
        super.onDraw( canvas );
        // Disabled data shows only a centered message and the frequency text. Layers are not
        // drawn.
        if( ( chartData != null ) && ( !chartData.isEnabled() ) )
        {
           	paint.setTextSize(DisplayUtil.spToPx(context, 18));
        	TextRenderer.drawText( canvas, paint,
        			0,
        			-10788508,
        			0, 
        			properties.getProperty("CHART_NOT_SUPPORT"), 
        			0,
        			chartRect.innerWidth / 2, 
        			0, 
        			chartRect.innerHeight / 2);
        	
        	paint.setTextSize(DisplayUtil.spToPx(context, 14));
          	TextRenderer.drawText(canvas, paint, 0,
                    -1, 0,
                    chartFrequencyText, 1, 15,
                    1, 15);
        }
        else
        {	
        	// The value bar width is set lazily on the first draw, once getWidth() is known. This
        	// also fixes TextRenderer.maxWidth and forces a relayout.
        	if(valueBarRect.width == 0){
        		if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
    	    		valueBarRect.width = (int) ((double)getWidth() * landscapeRatio);
    	    	}else{
    	    		valueBarRect.width = (int) ((double)getWidth() * portraitRatio);
    	    	}
        		TextRenderer.maxWidth = valueBarRect.width;
        		layoutChart();
        	}
        	
            // Draw the upper bar
            if( valueBarRect.enabled && valueBarRect.width > 0
                    && valueBarRect.height > 0 )
            {
                canvas.save();
                canvas.translate( valueBarRect.x, valueBarRect.y );
                canvas.clipRect( 0, 0, valueBarRect.width, valueBarRect.height );
                drawValueBars( canvas, valueBarRect );
                canvas.restore();
            }
            // Draw the time bar (value on x axis)
            if( timeScaleRect.enabled && timeScaleRect.width > 0
                    && timeScaleRect.height > 0 )
            {
                // Draw background if necessary
                if( timeScaleBackground != null )
                {
                    timeScaleBackground.setBounds( timeScaleRect.x,
                            timeScaleRect.y, timeScaleRect.x + timeScaleRect.width,
                            timeScaleRect.y + timeScaleRect.height );
                    timeScaleBackground.draw( canvas );
                }
                
            }
            if( timeScaleRect.enabled && timeScaleRect.innerWidth > 0
                    && timeScaleRect.innerHeight > 0 )
            {
                // Baseline for drawing time scale and labels
                canvas.save();
                canvas.translate( timeScaleRect.innerX, timeScaleRect.innerY );
                canvas.clipRect( 0, 0, timeScaleRect.innerWidth,
                        timeScaleRect.innerHeight );
                drawTimeLabels( canvas, timeScaleRect );
                canvas.restore();
            }
            // Draw a text showing time units
            if( style.timeUnitVisible && chartData != null )
            {
                int frequencyType = chartData.getPeriodType();
                if(valueScaleAlign == 5){
                	TextRenderer.drawText(canvas, paint, 0,
                            -3355444, 0,
                            timeUnitLabels[frequencyType], 2,
                            layerRect.innerX + layerRect.innerWidth,
                            2, timeScaleRect.innerY
                                    + timeScaleRect.innerHeight);
                }else{
                	TextRenderer.drawText(canvas, paint, 0,
                            -3355444, 0,
                            timeUnitLabels[frequencyType], 1,
                            timeScaleRect.innerX,
                            2, timeScaleRect.innerY
                                    + timeScaleRect.innerHeight);
                }
            }
            // Draw the scale area (value on y axis)
            if( layerRect.enabled && layerRect.innerWidth > 0
                    && layerRect.innerHeight > 0 )
            {
                canvas.save();
                // The value scale and its layers draw in coordinates local to the inner area of
                // the scale.
                canvas.translate( layerRect.innerX, layerRect.innerY );
                canvas.clipRect( 0, 0, layerRect.innerWidth, layerRect.innerHeight );
                if( valueScaleBackground != null )
                {
                    valueScaleBackground.setBounds( 0, 0,
                            layerRect.innerWidth, layerRect.innerHeight );
                    valueScaleBackground.draw( canvas );
                }
                // Traverse all layers for drawing on the canvas
                for( ChartLayer layer : layers )
                    layer.drawValue( canvas, layerRect, timeScale, valueScale );
                canvas.restore();
            }
            // Draw background if necessary
            if( ( chartRect.width > 0 ) && ( chartRect.height > 0 )
                    && ( chartBackground != null ) )
            {
                chartBackground.setBounds( chartRect.x, chartRect.y,
                        chartRect.x + chartRect.width, chartRect.y
                                + chartRect.height );
                chartBackground.draw( canvas );
            }
            // Baseline for drawing grid lines and data series
            if( ( chartRect.innerWidth > 0 ) && ( chartRect.innerHeight > 0 ) )
            {
                if( style.borderWidth > 0 )
                {
                    paint.reset();
                    paint.setColor( Color.GRAY );
                    int right = chartRect.x + chartRect.width;
                    int bottom = chartRect.y + chartRect.height;
                    // Each border edge is drawn as a single line.
                    canvas.drawLine( chartRect.x, chartRect.y, right,
                            chartRect.y, paint );
                    canvas.drawLine( chartRect.x, bottom, right, bottom, paint );
                    canvas.drawLine( chartRect.x, chartRect.y, chartRect.x,
                            bottom, paint );
                    canvas.drawLine( right, chartRect.y, right, bottom, paint );
                }
                
                canvas.save();
                // Grid lines and layers draw relative to the inner chart origin and are clipped to
                // the inner size.
                canvas.translate( chartRect.innerX, chartRect.innerY );
                canvas.clipRect( 0, 0, chartRect.innerWidth, chartRect.innerHeight );
                if( style.timeLineVisible )
                    drawGridLines( canvas );
                // Traverse all layers for drawing on the canvas
                for( ChartLayer layer : layers )
                	layer.draw( canvas, chartRect, timeScale, valueScale );
                canvas.restore();
            }
            
          	paint.setTextSize(DisplayUtil.spToPx(context, 14));
          	TextRenderer.drawText(canvas, paint, 0,
                    -1, 0,
                    chartFrequencyText, 1, 15,
                    1, 15);
        }
    }
    
    /** Recompute the layout of the chart areas */
    @Override
    protected void onLayout( boolean changed, int left, int top, int right,
            int bottom )
    {
        super.onLayout( changed, left, top, right, bottom );
        layoutChart();
    }
    
    /** Triggered when size of the View changes */
    @Override
    protected void onSizeChanged( int newWidth, int newHeight, int oldWidth,
            int oldHeight )
    {
        super.onSizeChanged( newWidth, newHeight, oldWidth, oldHeight );
        layoutChart();
        if( listener != null )
            listener.onScrollReset( 0 );
    }
    
    /** Record the width of the border around the chart */
    public void setBorderWidth( int width )
    {
        style.borderWidth = width;
    }
    
    /** Record the background drawable of the chart area */
    public void setChartBackground( Drawable bg )
    {
        chartBackground = bg;
    }
    
    public void setChartFrequencyText( String s )
    {
        chartFrequencyText = s;
    }
    
    /** Record the text size used for labels on the chart */
    public void setDiagramTextSize( int size )
    {
        diagramTextSize = size;
        
        // Calculate for new dimensions with new font size
        Paint paint = new Paint();
        paint.setTextSize( size );
        Paint.FontMetrics metrics = paint.getFontMetrics();
        // The line height is the font's top-to-bottom extent plus 1 px. layoutChart uses it for
        // the value bar and time scale heights, so it is set before layoutChart runs.
        textLineHeight = (int) ( metrics.bottom - metrics.top ) + 1;
        layoutChart();
        
        // Pass the font size information to renderers
        if( layers.size() > 0 )
        {
            for( ChartLayer chart : layers )
                chart.setTextSize( size );
            
            // Adjust layout if the space of value scale needs update
            int widthEstimated = computeValueScaleWidth();
            // The listener is told only when the current scale width is smaller than the estimate.
            if( widthValueScale < widthEstimated && listener != null )
            {
                listener.onWidthChanged( widthEstimated );
            }
        }
    }
    
    /** Set the all layers into current ChartView */
    public void setLayers( ArrayList<ChartLayer> newlayers )
    {
        layers.clear();
        valueLayers.clear();
        for( ChartLayer layer : newlayers )
        {
            layers.add( layer );
            layer.setTextSize( diagramTextSize );
            // One layer may be both a BaseIndicator and a BaseChart. Both receive scaleLines.
            if( layer instanceof BaseIndicator )
                ( (BaseIndicator) layer ).setPeriod( style.scaleLines );
            if( layer instanceof BaseChart )
            {
                BaseChart source = (BaseChart) layer;
                source.setStyle( style.scaleLines );
                // Only charts with labels go into valueLayers. drawValueBars reads only the first
                // of them.
                if( source.getLabelCount() > 0 )
                    valueLayers.add( source );
            }
            if( chartData != null )
                layer.setData( chartData );
        }
    }
    
    /** Record the color used by chart components to draw grid lines */
    public void setLineColor( int newColor )
    {
        lineColor = newColor;
    }
    
    /** Record the width of chart diagram lines */
    public void setLineWidth( int width )
    {
        style.lineWidth = width;
    }
    
    /**
     * Set the event listener so the events are handled (scrolling and result
     * chart width)
     */
    public void setOnChartEventListener( OnChartEventListener event )
    {
        listener = event;
    }
    
    /** Record the number of scale lines passed to the layers */
    public void setScaleLines( int lines )
    {
        style.scaleLines = lines;
    }
    
    /** Set the index of value at which details shall appear */
    public void setSelect( int selectedIndex )
    {
        timeScale.setIndex( selectedIndex );
        invalidate();
    }
    
    /** Record Java SDK format string for date-time representation */
    public void setTimeFormat( String format )
    {
        if( format == null || format.length() == 0 )
            timeFormat = null;
        else
            timeFormat = new SimpleDateFormat( format );
    }
    
    /** Record Java SDK format string for selected date-time representation */
    public void setTimeFormatSelect( String format )
    {
        if( format == null || format.length() == 0 )
            timeFormatSelect = null;
        else
            timeFormatSelect = new SimpleDateFormat( format );
    }
    
    /** Record property about visibility of time lines on the chart */
    public void setTimeLineVisibility( boolean visible )
    {
        style.timeLineVisible = visible;
    }
    
    /** Set the starting position, in time scale of result window */
    public void setScrollIndex( int start )
    {
        timeScale.startPos = start;
        updateScale();
    }
    
    /**
     * Directly feed the time scale with new input, starting and ending index For
     * sibling view synchronization only
     */
    public void setTimeScale( SelectionState newScale )
    {
        timeScale.startPos = newScale.startPos;
        timeScale.endPos = newScale.endPos;
        timeScale.step = newScale.step;
        timeScale.index = newScale.index;
        updateScale();
    }
    
    /** Record the background drawable of the time scale */
    public void setTimeScaleBackground( Drawable bg )
    {
        timeScaleBackground = bg;
    }
    
    /** Toggle the visibility of time units on the chart */
    public void setTimeUnitVisibility( boolean visible )
    {
        style.timeUnitVisible = visible;
    }
    
    /** Set the width of each period in pixels on the screen */
    public void setUnitWidth( int width )
    {
        timeScale.step = width;
        updateScale();
    }
    
    /** Set alignment of the value scale with respect to the chart */
    public void setValueScaleAlign( int alignRight )
    {
        valueScaleAlign = alignRight;
    }
    
    /** Record the background drawable of the value scale */
    public void setValueScaleBackground( Drawable bg )
    {
        valueScaleBackground = bg;
    }
    
    /** Sets the width for all content on the value scale from the view width */
    public void setWidthValueScale( int width )
    {
    	// The argument is not used. The width always comes from the view width and the orientation
    	// ratio, and it also sets the value bar width.
    	if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
    		widthValueScale = valueBarRect.width = (int) ((double)getWidth() * landscapeRatio);
    	}else{
    		widthValueScale = valueBarRect.width = (int) ((double)getWidth() * portraitRatio);
    	}
    	// The relayout runs only when the width differs from TextRenderer.maxWidth.
    	if( widthValueScale != TextRenderer.maxWidth ){
    		TextRenderer.maxWidth = widthValueScale;
            layoutChart();    		
    	}
    }
    
    /** A convenient function to toggle the visibility of coordinate systems */
    public void setRectVisibility( boolean valueBarRectVisibility,
            boolean timeScaleVisibility, boolean layerVisibility )
    {
        valueBarRect.enabled = valueBarRectVisibility;
        timeScaleRect.enabled = timeScaleVisibility;
        layerRect.enabled = layerVisibility;
        layoutChart();
    }
    
    /**
     * Collection of relevant styling properties, merged into a single object
     */
    public class ChartStyle
    {
        /** Width of the border around the whole view, 0 for no border/invisible */
        public int borderWidth = 0;
        /** Width of data lines for diagram */
        public int lineWidth = 0;
        /** Number of scale lines passed to the layers */
        public int scaleLines = 0;
        /** Flag for time lines and time units */
        public boolean timeLineVisible = true, timeUnitVisible = false;
    }
    
}
