/*
 * Measures a RecyclerView so it wraps its items: onMeasure loops over every position and calls
 * measureChild, which gets the item's view from the Recycler, measures it, writes its size plus
 * margins into the shared measuredSizes array and returns the view to the recycler. Sizes are
 * added along the orientation, the cross size comes from the first item, and an EXACTLY spec
 * overrides the result on its axis.
 */
package com.drateto.trade.seldarex.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class FinanceListViewLinearLayoutManager extends LinearLayoutManager {
    /**
     * Output of measureChild, reused for every item: index 0 is width and index 1 is height, both
     * with margins included. A position whose view cannot be obtained leaves the previous item's
     * values here.
     */
    private int[] measuredSizes = new int[2];
    public FinanceListViewLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    /**
     * 3、开始计算RecyclerView的高度，3步骤，测量前的准备工作
     * 通过recycler获取ViewHolder
     * 获取ViewHolder对应的字view，并进行measure
     */
    private void measureChild(RecyclerView.Recycler recycler, int position, int widthSpec, int heightSpec, int[] measuredSizes) {
        //3,获取该postion对应的view
        // getViewForPosition(int) 可能会抛出一个异常
        View childView = null;
        // Any exception is swallowed and childView stays null, so nothing below runs for this
        // position.
        try {
            childView = recycler.getViewForPosition(position);
        } catch (Exception e) {

        }
        if(childView != null) {
            // The child spec is the parent spec minus this manager's padding, combined with the
            // item's own layout width or height.
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) childView.getLayoutParams();
            //测量该view
            childView.measure(ViewGroup.getChildMeasureSpec(widthSpec, getPaddingLeft() + getPaddingRight(), params.width),
                    ViewGroup.getChildMeasureSpec(heightSpec, getPaddingTop() + getPaddingBottom(), params.height)
            );
            //4，获取该view的margin属性的值
            //这些属性是包含在RecyclerView.LayoutParams里的属性
            int leftMargin = params.leftMargin;
            int rightMargin = params.rightMargin;
            int topMargin = params.topMargin;
            int bottomMargin = params.bottomMargin;
            //使用测量后的view宽高和view自身的margin属性，计算该view在一个区域里的宽高
            int width = childView.getMeasuredWidth() + leftMargin + rightMargin;
            // Margins are added so the size covers the whole area the item takes. For example, a
            // view 100px tall with 8px top and bottom margins counts as 116.
            int height = childView.getMeasuredHeight() + bottomMargin + topMargin;
            measuredSizes[0] = width;
            measuredSizes[1] = height;
            // The view was only needed to read its size, so it goes back to the recycler's pool
            // for later layout.
            recycler.recycleView(childView);
        }
    }

    /**
     * 2,开始计算RecyclerView的高度
     */
    @Override
    public void onMeasure(RecyclerView.Recycler recycler, RecyclerView.State state, int widthSpec, int heightSpec) {
        // With no items the loop does not run, so each axis is 0 unless its spec is EXACTLY.
        int count = 0;

        int wMode = View.MeasureSpec.getMode(widthSpec);
        int hMode = View.MeasureSpec.getMode(heightSpec);
        int wSize = View.MeasureSpec.getSize(widthSpec);
        int hSize = View.MeasureSpec.getSize(heightSpec);
        //当前计算得到的recyclerview的宽高（我们最终要求的）
        int estWidth = 0;
        int estHeight = 0;
        //记录每一行的宽高
        int row_width = 0;
        int row_height = 0;
        count = getItemCount();
        //每个子view其实是将这个recyclerview分成了count个区域，我称为child_area
        //child_area的尺寸是view测量后的尺寸加上view自身的margin属性
        for(int i = 0;i < count;i++){
            //1,首先判断recyclerview的布局方向
            //垂直布局时，我们计算的行宽=第一个子view的宽度，行高=各个子view高度的和
            int width = 0;
            // Vertical lists measure width against the given width spec. The height spec, and the
            // width spec for horizontal lists, is UNSPECIFIED, so items report their natural size.
            int height = 0;
            //测量每一个子view，得到的宽高，并不是该子view测量后的宽高
            measureChild(recycler, i, getOrientation() == RecyclerView.VERTICAL ? widthSpec : View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), measuredSizes);
            //记录每一个child_area的尺寸
            width = measuredSizes[0];
            height = measuredSizes[1];
            // Sizes add along the orientation and the cross size is taken from item 0 only.
            // Example: vertical items 116, 80 and 80 tall give row_height 276, and row_width is
            // item 0's width.
            if(getOrientation() == RecyclerView.HORIZONTAL){
                row_width+=width;
                if(i == 0){
                    row_height = height;
                }
            }else{
                row_height+=height;
                if(i == 0){
                    row_width = width;
                }
            }
        }
        //测量完成后
        if(wMode == View.MeasureSpec.EXACTLY){
            estWidth = wSize;
        }else{
            estWidth = row_width;
        }
        // Any mode other than EXACTLY, AT_MOST included, uses the summed size without clamping it
        // to hSize. So 276 under AT_MOST 200 still measures 276.
        if(hMode == View.MeasureSpec.EXACTLY){
            estHeight = hSize;
        }else{
            estHeight = row_height;
        }
        setMeasuredDimension(estWidth, estHeight);
    }
}
