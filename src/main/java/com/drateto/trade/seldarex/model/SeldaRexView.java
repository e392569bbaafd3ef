/*
 * Declares what a speed-order presenter can ask its view to do: reset to the default market,
 * change the order quantity, dismiss, rebuild the layout for a price position and show a stock
 * with a selected report. A centre-click callback is registered through setOnCenterClickListener.
 */
package com.drateto.trade.seldarex.model;

import com.drateto.securities.tpparser.seldarex.ActiveReport;
import com.drateto.trade.seldarex.helper.SeldaRexHelper;
import com.drateto.variable.object.STKItem;

/**
 * Contract between a speed-order view and its SeldaRexHelper presenter.
 */
public interface SeldaRexView {
    //--- view interface ---//

    interface OnCenterClickListener{
        void onCenterClick();
    }

    void setOnCenterClickListener(OnCenterClickListener listener);

    void setPresenter(SeldaRexHelper presenter);

    /*
     * 重設回預設的目前市場
     */
    void reset();
    /*
     * 變更快速下單的窗口設定
     */
    void setSingleTapCount(int newSingleTapCount);
    /*
     * 取消快速下單的視窗
     */
    void dismiss();
    /*
     * 重新設定快速下單的版面，滑卡按鈕，委託視窗...etc
     */
    void setPricePositionMode(SeldaRexHelper.PricePositionMode pricePosition);
    /*
    * 快速下單
    *
    * */
    void showStockInfo(STKItem stockItem, ActiveReport selectedItem);
}
