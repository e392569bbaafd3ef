/*
 * Fills the buy and sell summary columns of a SeldaRex bottom info view for the current market.
 * refreshAvgPrices reads the B and S strings from a ReportStore, replaces anything non-numeric
 * with "0", and stores buyAvgPrice and sellAvgPrice. updateBuyAvgPrice and updateSellAvgPrice then
 * show either a total volume or that stored average, formatted per market through
 * formatTrimmedPrice and formatSpeedPrice. A fresh average therefore appears only after
 * refreshAvgPrices has run. The buy and sell paths differ only in column, rounding direction and
 * highlight colour.
 */
package seldarex

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.text.TextUtils
import android.widget.Button
import android.widget.TextView
import androidx.core.content.ContextCompat
import app.stock.util.NumberUtil
import app.seldarex.finance.SeldaRexBottomInfoView
import app.welbeto.ReportStore
import com.daltafen.R
import com.drateto.trade.setup.TradeUtility
import com.drateto.trade.seldarex.helper.SeldaRexHelper
import com.drateto.variable.`object`.STKItem
import com.drateto.variable.`object`.trade.SeldaRexMarket
import com.drateto.variable.utility.PriceFormatUtils
import com.drateto.widget.DratetoTextView
import java.math.BigDecimal
import java.math.RoundingMode

class SeldaRexInfoPanel(context: Context) : SeldaRexBottomInfoView(context) {

    /**
     * Rounding depends on helper.market: stocks use UP when roundUp is true (the buy side) and
     * DOWN otherwise, futures and options use HALF_UP, and any market not listed gives "--". The
     * price passes through Double.toString into BigDecimal, so the shown decimal, such as 0.1, is
     * rounded rather than its binary expansion.
     */
    private fun formatSpeedPrice(price: Double, roundUp: Boolean): String {
        val priceBigDecimal = BigDecimal(price.toString()).toString()
        return when (helper.market) {
            SeldaRexMarket.STOCK -> {
                if (roundUp) {
                    formatNumber(NumberUtil.roundScale(priceBigDecimal, 2, RoundingMode.UP))
                } else {
                    formatNumber(NumberUtil.roundScale(priceBigDecimal, 2, RoundingMode.DOWN))
                }
            }
            SeldaRexMarket.TW_FUTURES, SeldaRexMarket.TW_OPTIONS -> {
                formatNumber(NumberUtil.roundScale(priceBigDecimal, 2, RoundingMode.HALF_UP))
            }

            SeldaRexMarket.OVERSEAS_FUTURES -> {
                val item = helper.currentItem
                // Overseas futures whose cBuy fails isNotExactPowerOfTen are rounded like domestic
                // futures, and all others keep the raw Double text.
                if (!PriceFormatUtils.isNotExactPowerOfTen(item.cBuy)) {
                    formatNumber(NumberUtil.roundScale(priceBigDecimal, 2, RoundingMode.HALF_UP))
                } else {
                    price.toString()
                }
            }

            else -> {
                "--"
            }
        }
    }

    /**
     * A "--" from formatNumber passes through untouched, and any other value is redone by
     * formatSpeedPrice. Both results then go through TradeUtility.formatAmount.
     */
    private fun formatTrimmedPrice(price: Double, roundUp: Boolean): String =
        formatNumber(price)
            .let { if (it == "--") it else formatSpeedPrice(price, roundUp) }
            .let { TradeUtility.formatAmount(it) }

    override fun setPricePositionMode(m: SeldaRexHelper.PricePositionMode?) {
        val btnCenter = findViewById<Button>(R.id.seldarex_main_position_center)
        // Only Deal gets the enabled middle background, and every other mode, including null, gets
        // the disabled one.
        val drawable: Drawable? = when (m) {
            SeldaRexHelper.PricePositionMode.Deal -> ContextCompat.getDrawable(context, R.drawable.btn_seldarex_sec_middle)
            else -> ContextCompat.getDrawable(context, R.drawable.btn_seldarex_sec_middle_disable)
        }
        btnCenter.background = drawable
    }

    override fun setScaledText(value: String?, view: TextView?) {
        super.setScaledText(value, view)
    }

    override fun formatPrice(price: Double): String =
        formatNumber(price).let { if (it == "--") it else formatNumber(price) }

    override fun updateBuyAvgPrice(type: Int) {
        val priceTitleTextView = findViewById<TextView>(R.id.seldarex_stock_orderinfo_column2_view1)
        val priceTextView = findViewById<DratetoTextView>(R.id.seldarex_stock_orderinfo_column2_view2)

        // The colour is reset first, so a type other than 0, 1 or 2, or an average that is not
        // positive, leaves the text white.
        priceTextView.setTextColor(Color.WHITE)

        // Types 0 and 1 show the total buy volume, and type 2 shows the buy average price.
        when (type) {
            0, 1 -> {
                priceTextView.text = formatNumber(totalBuyVolume)
            }

            2 -> {
                val item = helper.currentItem

                // Overseas items with a valid cBuy show the unrounded Double text, with 0.0 shown
                // as "--". All others are rounded up through formatTrimmedPrice.
                if (item != null && STKItem.isOverseasItem(item) && TradeUtility.isValid(item.cBuy))
                    priceTextView.text = if (buyAvgPrice == .0) "--" else buyAvgPrice.toString()
                else
                    priceTextView.text = formatTrimmedPrice(buyAvgPrice, true)

                if (buyAvgPrice > .0)
                    priceTextView.setTextColor(Color.RED)
            }
        }
        // Layout is requested after the text changes so the new content is measured again.
        priceTitleTextView.requestLayout()
        priceTextView.requestLayout()
        priceTextView.invalidate()
    }

    override fun updateSellAvgPrice(type: Int) {
        val priceTitleTextView = findViewById<TextView>(R.id.seldarex_stock_orderinfo_column4_view1)
        val priceTextView = findViewById<DratetoTextView>(R.id.seldarex_stock_orderinfo_column4_view2)

        priceTextView.setTextColor(Color.WHITE)

        // Mirrors updateBuyAvgPrice for the sell column, using totalSellVolume, rounding down and
        // showing a positive average in green.
        when (type) {
            0, 1 -> {
                priceTextView.text = formatNumber(totalSellVolume)
            }

            2 -> {
                val item = helper.currentItem

                if (item != null && STKItem.isOverseasItem(item) && TradeUtility.isValid(item.cBuy))
                    priceTextView.text = if (sellAvgPrice == .0) "--" else sellAvgPrice.toString()
                else
                    priceTextView.text = formatTrimmedPrice(sellAvgPrice, false)

                if (sellAvgPrice > .0)
                    priceTextView.setTextColor(Color.GREEN)
            }
        }

        priceTitleTextView.requestLayout()
        priceTextView.requestLayout()
        priceTextView.invalidate()
    }

    override fun refreshAvgPrices(
        reportData: ReportStore,
        item: STKItem?
    ) {
        super.refreshAvgPrices(reportData, item)

        // With no item, both averages are reset to zero before any report value is read.
        if (item == null) {
            buyAvgPrice = .0
            sellAvgPrice = .0
            return
        }

        // 平均買單價格
        var reportBuyPrice: String = reportData.getString("B") // 請求現貨/期貨均均價

        var reportSelPrice: String = reportData.getString("S")

        // The pattern accepts an optional sign, digits and an optional fraction. For example,
        // "12.5" and "-3" pass, while ".5", "1e3" or "1,000" become "0".
        if (TextUtils.isEmpty(reportBuyPrice) || reportBuyPrice == "--" ||
            !Regex("^(\\-|\\+)?\\d+(\\.\\d+)?$").matches(reportBuyPrice)
        )
            reportBuyPrice = "0"

        if (TextUtils.isEmpty(reportSelPrice) || reportSelPrice == "--" ||
            !Regex("^(\\-|\\+)?\\d+(\\.\\d+)?$").matches(reportSelPrice)
        )
            reportSelPrice = "0"

        // Overseas items whose cBuy passes isNotExactPowerOfTen return here without assigning
        // either average, so the earlier values stay.
        if (STKItem.isOverseasItem(item) && PriceFormatUtils.isNotExactPowerOfTen(item.cBuy))
            return

        // Non-zero values are formatted through formatPrice and then parsed back by BigDecimal, so
        // the stored Double holds the formatted value.
        reportBuyPrice = if (reportBuyPrice == "0") "0" else formatPrice(reportBuyPrice.toDouble())
        reportSelPrice = if (reportSelPrice == "0") "0" else formatPrice(reportSelPrice.toDouble())

        buyAvgPrice = BigDecimal(reportBuyPrice).toDouble()
        sellAvgPrice = BigDecimal(reportSelPrice).toDouble()
    }

    init {
        setAveragePriceMaxFractionDigits(2) // 平均成本單位需可顯示到小數點第二位
    }
}
