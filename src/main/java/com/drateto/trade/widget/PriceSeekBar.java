/*
 * Turns a SeekBar position into an order price and back again, with the bar's midpoint standing
 * for the last trade price. setLayoutType must run first: it inflates the child views, and until
 * then isEnabled is false and setData cannot attach listeners. setShowPriceSeekBar sets the
 * visible flag, and most public methods do nothing while it is false. setData stores the order
 * fields, attaches the listeners already passed to the setters, and builds the up and down price
 * lists from tick tables. It then splits each half of the bar among those prices as step units.
 * updatePriceFromProgress and updateProgressForPrice both walk those shared lists, and progress
 * changes go through the handler after a 100 ms delay.
 */
package com.drateto.trade.widget;

import com.drateto.function.R;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.drateto.securities.object.TickInfo;
import com.drateto.securities.object.TickSizeTable;
import com.drateto.securities.utility.TickInfoUtil;
import app.stock.util.NumberUtil;
import com.drateto.variable.utility.ToastUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class PriceSeekBar extends LinearLayout {
	/**
	 * Candidate prices ordered outward from the last price: the nearest tick comes first. Each
	 * index lines up with the same index in upValues/downValues and upSteps/downSteps.
	 */
	public List<String> upPrices=null,downPrices=null;
	/**
	 * Float copies of upPrices/downPrices, used for indexOf and nearest-price searches when a
	 * price is mapped back to a bar position.
	 */
	List<Float> upValues =null,downValues=null;
	List<Integer> upSteps =null,downSteps=null;//非平盤時,各階漲停刻度(單位)

	/**
	 * Replaced with a new instance on every setData call, so the price lists and steps always
	 * describe the latest data.
	 */
	protected OrderInfo orderData;
	
	protected class OrderInfo{
         String  marketCode="",//From ComeWhere
                 code="",//code
                 lastPrice="",//成交價
                 upperLimit="",//漲停價
                 lowerLimit="",//跌停價
                 ratio="",
                 priceType="";
         boolean hasTickRule=false;
	}
	
	View.OnClickListener orderUpListener =null,
					 	 orderDnListener =null,
					 	 orderAddListener=null,
					 	 orderDecListener=null;
	
	
	OnTouchListener priceTouchAddListener=null,priceTouchDecListener=null;
	SeekBar.OnSeekBarChangeListener seekListener=null;

	/**
	 * Set only by setLayoutType, once a layout has been inflated.
	 */
	private boolean initialized;

	protected int unusedCount=0;
	
	private ImageButton addButton;
	private ImageButton decButton;
	private Button upButton;
	private Button downButton;
	private LinearLayout layout;
	private SeekBar seekBar;
	private View container;
	
    /**
     * Target progress that the handler applies when message 0 is delivered. It is read at delivery
     * time, so the last value written wins if several messages are pending.
     */
    private int progressValue=0;
    private EditText priceEdit ;//顯示出的價格修改則帶回此
    private String currentPrice="";
    /**
     * When non-null, buildPriceList takes its tick size from this table instead of TickInfoUtil.
     */
    private TickSizeTable goItem; //for GO
    
    /**
     * Mirrors whether the container was last set to View.VISIBLE, and gates most public methods.
     */
    private boolean visible;

    /**
     * Selects which layout rebuildLayout inflates, and which button pair is looked up and enabled.
     */
    private int type=0;
    private final int TYPE_NORMAL =0;
    private final int TYPE_ADD_DEC =1;
    
	public PriceSeekBar(Context context,AttributeSet attrs){
        super(context, attrs);
	}
	/**
	 * 漲停及平盤之間各階跌停刻度(單位),加總應等於seekbar對應之數值max (非平盤)
	 * @param stringPrices
	 * @param seekBarLength
	 */
	private List<Integer> distributeSteps(List<String> stringPrices,int seekBarLength,boolean upLimit){

		// Returns a list with one unit count per price; the counts are meant to sum to
		// seekBarLength. An empty price list gives an empty result.
		int priceSize =stringPrices.size();

		List<Integer> returnList = new ArrayList<Integer>();

		if(priceSize>0){
			// More prices than units: some prices must share units, so some entries end up as 0.
			if(priceSize>seekBarLength){
				// PRICE_BIG is 1% of the last price, rounded to 2 decimals, e.g. last 250 gives
				// 2.5. Prices within last ± PRICE_BIG keep one unit each.
				float PRICE_BIG = Float.valueOf(divideDecimal(2, orderData.lastPrice,"100",false));
				int DOWN_END;
				int UP_END;
	    		if(upLimit){
	    			UP_END = 0;
	    			for(int i=0;i < stringPrices.size();i++){
	    				if(Float.valueOf(stringPrices.get(i))<=Float.valueOf(orderData.lastPrice)+PRICE_BIG)
	    					UP_END++;
	    				else
	    					break;
	    			}
	    			// 沒有價格超出範圍時不保留逐檔區段
	    			if(UP_END==stringPrices.size())
	    				UP_END=0;
	    			// The remaining prices are grouped interval at a time, and only the last entry
	    			// of each group gets a unit. Example: 120 prices, length 50, UP_END 0 gives
	    			// interval ceil(120/50)=3. That produces 40 groups of 0,0,1, so adjustVal is
	    			// 50-40=10 and the first ten entries get +1, for a total of 50.
	    			int interval = (int)Math.ceil((stringPrices.size()-UP_END)/(double)(seekBarLength-UP_END));
	    			int adjustVal = seekBarLength-UP_END-((stringPrices.size()-UP_END)/interval);
	    			for(int i=0;i < UP_END;i++){
	    				returnList.add(1);
	    			}
	    			// The loop header adds 1 and the body adds interval-1, so i advances one whole
	    			// group per pass. The size checks stop a last partial group from running past
	    			// the price count.
	    			for(int i=UP_END;i < stringPrices.size();i++,i+=(interval-1)){
	    				for(int j=1;j < interval;j++){
	    					if(returnList.size()==stringPrices.size())
	    						break;
	    					returnList.add(0);
	    				}
	    				if(returnList.size()==stringPrices.size())
    						break;
						returnList.add(1);
	    			}
	    			// Spreads the leftover units over the front entries, which are nearest the
	    			// last price, so the sum reaches seekBarLength.
	    			for(int i=0;i<adjustVal;i++){
	        			returnList.set(i, returnList.get(i)+1);
	        		}

	    		}else{
	    			DOWN_END = 0;
	    			for(int i=0;i < stringPrices.size();i++){
	    				if(Float.valueOf(stringPrices.get(i))>=Float.valueOf(orderData.lastPrice)-PRICE_BIG)
	    					DOWN_END++;
	    				else
	    					break;
	    			}
	    			// 沒有價格超出範圍時不保留逐檔區段
	    			if(DOWN_END==stringPrices.size())
	    				DOWN_END=0;
	    			// Mirror of the upward case, counting prices that stay at or above last minus
	    			// PRICE_BIG.
	    			int interval = (int)Math.ceil((stringPrices.size()-DOWN_END)/(double)(seekBarLength-DOWN_END));
	    			int adjustVal = seekBarLength-DOWN_END-((stringPrices.size()-DOWN_END)/interval);
	    			for(int i=0;i < DOWN_END;i++){
	    				returnList.add(1);
	    			}
	    			for(int i=DOWN_END;i < stringPrices.size();i++,i+=(interval-1)){
	    				for(int j=1;j < interval;j++){
	    					if(returnList.size()==stringPrices.size())
	    						break;
	    					returnList.add(0);
	    				}
	    				if(returnList.size()==stringPrices.size())
    						break;
						returnList.add(1);
	    			}
	    			for(int i=0;i<adjustVal;i++){
	        			returnList.set(i, returnList.get(i)+1);
	        		}
	    		}

    		}else{
    			// Enough units for every price: each gets base units and the first rest prices get
    			// one more. Example: length 50 and 7 prices gives [8,7,7,7,7,7,7].
    			int  base = (seekBarLength/priceSize);
    			int rest = seekBarLength-(base*priceSize);

	    		for(int i=0;i < rest;i++)
	    			returnList.add(base+1);

	    		for(int i= rest;i <priceSize;i++)
	    			returnList.add(base);
    		}
        }
		return returnList;
	}
	/**
	 * 產生所有漲停及平盤之間各階跌停刻度(價格)
	 * @param orderData
	 */
	private void loadPriceLists(OrderInfo orderData){
		// Markets keyed "GoTrade" step by one tick size chosen from the start price. All other
		// markets look the tick up again at every price, so the step can change across price
		// tiers.
		if(resolveKey(orderData).equals("GoTrade")){
			upPrices = buildPriceList(orderData,0);
			downPrices = buildPriceList(orderData,1);
		}else{
			upPrices= buildTickPriceList(orderData,0);
			downPrices= buildTickPriceList(orderData,1);
		}

        if(seekBar!=null){
			// Each direction gets half of the bar's max. Steps stay from the earlier call, or
			// null, when the bar has not been inflated yet.
			upSteps =distributeSteps(upPrices,seekBar.getMax()/2,true);
            downSteps=distributeSteps(downPrices,seekBar.getMax()/2,false);
        }

        upValues = new ArrayList<Float>();
        downValues =new ArrayList<Float>();

        for(String str:upPrices)
        	upValues.add(Float.valueOf(str));

        for(String str:downPrices)
        	downValues.add(Float.valueOf(str));

	}
	
	private void updateRatio(){
		// Ratio is the limit range spread over 360, to 4 decimals; e.g. upper 110 and lower 90
		// give 20/360 = 0.0556.
		if(orderData.upperLimit!=null && orderData.lowerLimit!=null){
			String diff = subtractDecimal(2, orderData.upperLimit, orderData.lowerLimit);
			orderData.ratio=divideDecimal(4, diff, "360", false); 
		}
	}
	/**
	 * 根據目前market的type選定適用的TickSize (GO使用)
	 * @param price
	 * @param timeSizeTable
	 */
	private String getTickSize(String price,TickSizeTable timeSizeTable) {
		// Fallback order: first table tier whose range contains the price, then goItem.series if
		// non-empty, then "0.01". A blank price skips the tier search.
		String getTickSize = "0.01";
		if (price != null && !price.trim().equals("")) {
			List<TickInfo> tickInfos = timeSizeTable.tickInfos;
			for(TickInfo tickInfo:tickInfos){
				if(tickInfo.isInRangeWithBound(price, true)){
					return tickInfo.tick;
				}
			}
			if (!goItem.series.equals(""))
				getTickSize = goItem.series;
		} else {
			if (!goItem.series.equals(""))
				getTickSize = goItem.series;
		}
		return getTickSize;
	}
  
	/**
	 * Proc -建立漲停(根據商品的跳動點及最高價一檔一檔往上加)及跌停(根據商品的跳動點及最高價一檔一檔往上減)價格選項
	 * @param orderInfo 顯示選項資訊
	 * @param priceType 漲跌停(0:漲，1:跌)
	 */
	private List<String> buildPriceList(OrderInfo orderInfo,int priceType){
		
		List<String> returnList = new ArrayList<String>();

		// With valid limits, the list runs to the upper or lower limit. Without them, it runs up
		// to twice the last price, or down while the price stays above one tick.
		boolean limitCheck = isLimitValid(orderInfo,(priceType==0));

		// An empty last price starts the walk from 0.
		String startPrice = TextUtils.isEmpty(orderInfo.lastPrice) ? "0":orderInfo.lastPrice;
		String key = resolveKey(orderInfo);
		String tickSize="";

		if(goItem!=null){
			tickSize=getTickSize(startPrice,goItem);
		}else{
			tickSize=findTickInfoByCheck(orderInfo.marketCode, key, startPrice,(priceType==0)).tick;
		}
        
		if(limitCheck){
			while(true){
				if(priceType==0){
					// Example: last 10, tick 0.5, upper limit 11 gives [10.5, 11]; 11.5 passes the
					// limit and ends the loop.
					startPrice = NumberUtil.add(startPrice, tickSize);

					if(Float.parseFloat(startPrice)<=Float.parseFloat(orderInfo.upperLimit))
						returnList.add(startPrice);
					else
						break;
				}else{
					startPrice = NumberUtil.subtract(startPrice, tickSize);

					if(Float.parseFloat(startPrice)>=Float.parseFloat(orderInfo.lowerLimit))
						returnList.add(startPrice);
					else
						break;
				}
			}

			return returnList;

		}else{
			float lastPriceValue = TextUtils.isEmpty(orderInfo.lastPrice) ? 0 : Float.valueOf(orderInfo.lastPrice);

			while(true){
				// An empty tick size would never move the price, so the walk stops with an empty
				// list.
				if(null == tickSize || tickSize.equals(""))
					break;

				if(priceType==0){
					startPrice = NumberUtil.add(startPrice, tickSize);
					if(Float.parseFloat(startPrice)<=(lastPriceValue*2))
						returnList.add(startPrice);
					else
						break;
				}else{
					startPrice = NumberUtil.subtract(startPrice, tickSize);
					// Example: last 1, tick 0.25 gives [0.75, 0.5]; 0.25 is not above the tick, so
					// the walk stops.
					if(Float.parseFloat(startPrice)>Float.parseFloat(tickSize)) // 價格須大於tickSize
						returnList.add(startPrice);
					else
						break;
				}
			}

			return returnList;
		}
	}

	/**
	 * 依商品跳動點表逐檔建立漲(0)或跌(1)的價格選項
	 * @param orderInfo
	 */
	private List<String> buildTickPriceList(OrderInfo orderInfo,int priceType){

		List<String> returnList = new ArrayList<String>();

		boolean limitCheck = isLimitValid(orderInfo,(priceType==0));

		String price = orderInfo.lastPrice;
		String priceKey =resolveKey(orderInfo);
		List<TickInfo> tickInfos = null;

		// The table is fetched once; only the lookup inside it is repeated per price, with
		// comparison mode true for up and false for down.
		tickInfos=getTickInfos(orderInfo.marketCode,priceKey,
				orderInfo.code,orderInfo.priceType,
				orderInfo.hasTickRule);

		if(limitCheck){

			while(true){
				TickInfo tickInfo = findTickInfoInList(tickInfos,price,(priceType==0));

				// A price with no matching tier shows a toast and keeps whatever was built so far.
				if(null == tickInfo || null == tickInfo.tick){
					ToastUtil.showMessage(getContext(),"無法取得目前商品跳動點資訊");
					break;
				}

				if(priceType==0){
					price = NumberUtil.add(price, tickInfo.tick);

					if(Float.parseFloat(price)<=Float.parseFloat(orderInfo.upperLimit))
						returnList.add(price);
					else
						break;
				}else{
					price = NumberUtil.subtract(price, tickInfo.tick);

					if(Float.parseFloat(price)>=Float.parseFloat(orderInfo.lowerLimit))
						returnList.add(price);
					else{
						// A stock already at its lower limit still gets that limit as a down
						// choice, so the list is not empty.
						if(orderInfo.lowerLimit.equals(orderInfo.lastPrice))
							returnList.add(orderInfo.lowerLimit);
						break;
					}
				}
			}

			return returnList;
		}else{
			// No limits: upward prices stop once they pass twice the last price, and downward
			// prices stop before reaching zero or below.
			float lastPrice = Float.valueOf(orderInfo.lastPrice);

			while(true){
				TickInfo tickInfo = findTickInfoInList(tickInfos,price,(priceType==0));

				if(null != tickInfo && null != tickInfo.tick){

					if(priceType==0){
						price = NumberUtil.add(price, tickInfo.tick);

						if(Float.parseFloat(price)<=(lastPrice*2))
							returnList.add(price);
						else
							break;
					}else{
						String newPrice=NumberUtil.subtract(price,tickInfo.tick);

						if(Float.parseFloat(newPrice)>0)
							price=newPrice;
						else{
							if(orderInfo.lowerLimit.equals(orderInfo.lastPrice))
								returnList.add(price);
							break;
						}

						returnList.add(price);
					}
				}else{
					ToastUtil.showMessage(getContext(),"無法取得目前商品跳動點資訊");
					break;
				}
			}

			return returnList;
		}
	}

	/**
	 * 依市場代碼取得跳動點查詢用的key
	 */
	private String resolveKey(OrderInfo orderInfo){
		
		String key="";
		String comWhere= orderInfo.marketCode;

		// 01/02/06 key on market plus code, 03/04 on price type, and the listed overseas markets
		// on the fixed "GoTrade" key that switches price building to the goItem path. Any other
		// market gives "".
		if(comWhere.equals("01") || comWhere.equals("02") || comWhere.equals("06")){

			key=orderInfo.marketCode + orderInfo.code;

		}else if(comWhere.equals("03")){

			key=orderInfo.priceType;

		}else if(comWhere.equals("04")){

			key=orderInfo.priceType;

		}else if((comWhere.equals("HK"))|| (comWhere.equals("US"))|| (comWhere.equals("07"))||
				comWhere.equals("08") || comWhere.equals("09")|| (comWhere.equals("11"))||
				comWhere.equals("12") || comWhere.equals("13")){

			key="GoTrade";
		}else{
			key="";
		}

		return key;
	}

	/**
	 * Proc -商品是否有漲或跌停限制
	 * @param upLimit 漲跌停
	 */
	private boolean isLimitValid(OrderInfo orderInfo,boolean upLimit){

		if(orderInfo!=null && orderInfo.marketCode !=null){
			if(orderInfo.marketCode.equals("01")||orderInfo.marketCode.equals("02")){
				float limitPrice=0;

				if(upLimit)
					limitPrice=Float.parseFloat(orderInfo.upperLimit);
				else
					limitPrice=Float.parseFloat(orderInfo.lowerLimit);

				// Markets 01/02 count as limited only when the limit lies strictly between 0.01
				// and 9990; e.g. an upper limit of "9999" returns false. Market 06 is never
				// limited, 03/04 always are, and any other code is not.
				if(limitPrice<9990 && limitPrice>0.01)
					return true;
			}else if(orderInfo.marketCode.equals("06"))
				return false;
			else if(orderInfo.marketCode.equals("03") || orderInfo.marketCode.equals("04"))
				return true;
		}

		return false;
	}

	public boolean isShowing(){
        return visible;
	}

	/**
	 * 更新SeekBar的背景顏色，表示在不同的狀態下使用
	 * @param type
	 */
	public void applyBackground(int type,int color) {
		// Type values other than 0, 1 or 2 keep the current drawable but still apply the colour.
		// The layout must already be inflated.
		if(type==0)
		  layout.setBackgroundResource(R.drawable.seekerbar_bg_none);
		else if(type==1)
		  layout.setBackgroundResource(R.drawable.seekerbar_bg_red);
		else if(type==2)
		  layout.setBackgroundResource(R.drawable.seekerbar_bg_green);
		
		setMainBackGroundColor(color);
		layout.invalidate();
	}

	public void animateToMax(){
		if(!isShowing())
			return;

		if(seekBar!=null)
		   progressValue=seekBar.getMax();

		// Goes through the handler like setSeerBarProgress, so the bar moves about 100 ms later
		// and only if still showing then.
		handler.sendEmptyMessageDelayed(0, 100);
	}

	public void animateToMin(){
		if(!isShowing())
			return;

		progressValue=0;
		handler.sendEmptyMessageDelayed(0, 100);
	}
	
	public void setButtonsEnabled(boolean upEnable,boolean dnEnable){
		if(!isShowing())
			return;

		upButton.setEnabled(upEnable);
		downButton.setEnabled(dnEnable);
	}
	
	/**
	 * Each operand is parsed as float, rounded half-up to `type` decimals, and the quotient is
	 * rounded half-even at that scale. Example: (2, "123.45", "100") gives 1.2345, rounded to
	 * "1.23". With isNeedInt the value is truncated to an int.
	 */
	public String divideDecimal(int type,String str1,String str2,boolean isNeedInt){
		BigDecimal big1=null,big2=null;
	
		float float1 = Float.parseFloat(str1);
		float float2 = Float.parseFloat(str2);
		big1 = new BigDecimal(float1);
		big1 = big1.setScale(type, BigDecimal.ROUND_HALF_UP);
		big2 = new BigDecimal(float2);
		big2 = big2.setScale(type, BigDecimal.ROUND_HALF_UP);
        big1 = big1.divide(big2,type,BigDecimal.ROUND_HALF_EVEN);
        big1 = big1.setScale(type, BigDecimal.ROUND_HALF_UP);
        
        if(isNeedInt)
        	return String.valueOf(big1.stripTrailingZeros().intValue());
        else
        	return big1.stripTrailingZeros().toPlainString();

	}
	/**
	 * Same rounding as divideDecimal; e.g. (2, "10.5", "10") gives "0.5". Trailing zeros are
	 * stripped, so equal inputs come back as a zero string.
	 */
	public String subtractDecimal(int type,String str1,String str2){
		BigDecimal big1=null,big2=null;
		
		float float1 = Float.parseFloat(str1);
		float float2 = Float.parseFloat(str2);
		big1 = new BigDecimal(float1);
		big1 = big1.setScale(type, BigDecimal.ROUND_HALF_UP);
		big2 = new BigDecimal(float2);
		big2 = big2.setScale(type, BigDecimal.ROUND_HALF_UP);
		big1 = big1.subtract(big2);
		big1 = big1.setScale(type, BigDecimal.ROUND_HALF_UP);
		return big1.stripTrailingZeros().toPlainString();
	}

	/**
	 * Proc -設定戴入的資料data
	 * @param comWhere
	 * @param code
	 * @param lastPrice
	 * @param upperLimit
	 * @param lowerLimit
	 */
	public void setup(String comWhere,String code,String lastPrice,
			String upperLimit,String lowerLimit,String priceType){
		// Tick-rule flag is always false on this path.
		setData(comWhere, code, lastPrice, upperLimit, lowerLimit,priceType,false);
	}

	/**
	 * Listeners must be given to their setters before this call, because only the current field
	 * values are attached. Up, down and seek listeners are attached even when null. Add/dec
	 * listeners and touch listeners are attached only when non-null.
	 */
	public void setData(String comWhere,String code,String lastPrice,
			 			String upperLimit,String lowerLimit,String priceType,boolean tickRule){
		orderData=new OrderInfo();
		orderData.marketCode=comWhere;
		orderData.code=code;
		orderData.lastPrice=lastPrice;
		orderData.upperLimit=upperLimit;
		orderData.lowerLimit=lowerLimit;
		orderData.priceType=priceType;
		orderData.hasTickRule=tickRule;
		
		if(upButton!=null)
		  upButton.setOnClickListener(orderUpListener);//監聽up
		
		if(downButton!=null)
		  downButton.setOnClickListener(orderDnListener);//監聽down
		
		if(seekBar!=null)
		  seekBar.setOnSeekBarChangeListener(seekListener);
		
		if(addButton!=null && orderAddListener!=null)
		  addButton.setOnClickListener(orderAddListener);

		if(decButton!=null && orderDecListener!=null)
		  decButton.setOnClickListener(orderDecListener);
		
		if(addButton!=null && priceTouchAddListener!=null)
		  addButton.setOnTouchListener(priceTouchAddListener);
		
		if(decButton!=null && priceTouchDecListener!=null)
		  decButton.setOnTouchListener(priceTouchDecListener);
	
		updateRatio();
		loadPriceLists(orderData);
	}

	public void updateProgressForPrice(String lastPrice){

		if(!this.isEnabled() || !isShowing())
			return;

		// Limit or flat labels map straight to the bar ends or the middle. A flat label does not
		// return, but it fails number parsing below, leaves diff at "0" and so also ends at the
		// middle.
		if(lastPrice.contains("漲停")&& seekBar!=null){
			 seekBar.setProgress(seekBar.getMax());
			 return;
		}else if(lastPrice.contains("跌停") && seekBar!=null){
			 seekBar.setProgress(0);
			 return;
		}else if(lastPrice.contains("平盤") && seekBar!=null)
			 seekBar.setProgress(seekBar.getMax()/2);

		String diff="0";

		try {
			// Length minus the dot position counts the decimals plus one, or length plus one with
			// no dot. Example: "10.25" gives 3 and "10" gives 3, so subtraction uses the larger
			// scale. Parse failures are swallowed and leave diff "0".
			int index1 =orderData.lastPrice.length()-orderData.lastPrice.indexOf(".");//對齊求差用
			int index2 =lastPrice.length()-lastPrice.indexOf(".");//index1與index2不相等時取最大值
			
			diff =subtractDecimal(Math.max(index1, index2), lastPrice,orderData.lastPrice);	
		} catch (Exception e) {
		}

        // An unchanged price, or an empty down list, puts the bar at the middle. This check also
        // ensures downValues.get(0) below has an element.
        if(diff.equals("0.00") || diff.equals("0")|| downValues.size()==0){
        	if(seekBar!=null)
        		seekBar.setProgress(seekBar.getMax()/2);
        }else{
            int currentProgress;

            if(seekBar!=null)
            	currentProgress=seekBar.getMax()/2;
            else
            	currentProgress=0;
			
            if(Float.parseFloat(lastPrice) > Float.parseFloat(orderData.lastPrice)){//判斷向下or向上推
            	
				// An exact match at index k moves the bar up by the sum of upSteps[0..k]. Example:
				// middle 50 and steps [8,7,...] with a price equal to upValues[1] gives 65.
				int downNum =upValues.indexOf(Float.valueOf(lastPrice))+1;//向上在upValues找

				if(downNum != 0){
					for(int i =0;i<downNum;i++)
						try {
							currentProgress +=upSteps.get(i);
						} catch (IndexOutOfBoundsException e) {
							e.printStackTrace();
						}
				}else{
					// No exact float match: the nearest price is used instead, with the first of
					// equally near prices winning. An empty upValues leaves the bar at the middle.
					if(upValues.size()>0){
						int min_index =0;
						float compare=Float.valueOf(lastPrice);
						float minCount=Math.abs(upValues.get(0)-compare);

						for(int i =0;i <upValues.size();i++){
							float tempCount=Math.abs(upValues.get(i)-compare);
							if(minCount > tempCount){
								minCount=tempCount;
								min_index=i;
							}
						}

						for(int i =0;i<min_index+1;i++)
							try {
								currentProgress +=upSteps.get(i);
							} catch (IndexOutOfBoundsException e) {
								e.printStackTrace();
							}
					}
				}

        	}else if(Float.parseFloat(lastPrice) < Float.parseFloat(orderData.lastPrice)){
        		int curNum =downValues.indexOf(Float.valueOf(lastPrice))+1;//向下在downValues找

				if(curNum != 0){
					for(int i =0;i<curNum;i++)
						try {
							currentProgress -=downSteps.get(i);
						} catch (IndexOutOfBoundsException e) {
							e.printStackTrace();
						}

				}else{
					int min_index =0;
					float compare=Float.valueOf(lastPrice);
					float minCount=Math.abs(downValues.get(0)-compare);

					for(int i =0;i <downValues.size();i++){
						float tempCount=Math.abs(downValues.get(i)-compare);
						if(minCount > tempCount){
							minCount=tempCount;
							min_index=i;
						}
					}
				
					for(int i =0;i<min_index+1;i++)
						try {
							currentProgress -=downSteps.get(i);
						} catch (IndexOutOfBoundsException e) {
							e.printStackTrace();
						}
				}
        	}
        	// Applied through the delayed handler message, not set right away.
        	setSeerBarProgress(currentProgress);
        }	
	}
	
	public String getKey(){
		return resolveKey(orderData);
	}

	public boolean getLimitUpDown(){
		return isLimitValid(orderData,true) && isLimitValid(orderData,false);//漲跌皆可控
	}

	public void resetProgress(){
		
		if(this.isEnabled() && isShowing() && seekBar!=null)
			seekBar.setProgress(seekBar.getMax()/2);
	}

	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
		   switch (msg.what) {
		   // Visibility is checked again at delivery, since it may have changed during the delay.
		   case 0://progress
			   if(!isShowing())
				   return;

				if(seekBar!=null)
					seekBar.setProgress(progressValue);
			   
			   break;

		   case 1://edit text
			// Needs priceEdit, which is only assigned by updatePriceFromProgress.
			priceEdit.setText(currentPrice);
			break;
		   }
		}
	};
	
	/**
	 * Proc:依SeekBar目前位置取得對應價格並顯示於priceEdit
	 */
	public void updatePriceFromProgress(EditText priceEdit){
		if(!this.isEnabled() || !isShowing())
			return;

		float point=0;
		if(seekBar!=null){
			progressValue = seekBar.getProgress();
			// Integer half of max, kept as a float so half-step thresholds can be added to it.
			point=seekBar.getMax()/2;
		}
		// A bar exactly at the middle leaves the last price as the result.
		currentPrice=orderData.lastPrice;
		this.priceEdit=priceEdit;

		if(seekBar!=null && progressValue > seekBar.getMax()/2){ //上方拉動

			// Evenly spread case, where every price owns at least one unit. Price j is chosen once
			// progress reaches the middle of its span: point plus steps[0..j-1] plus half of
			// steps[j]. Example: middle 50 and steps [8,7] choose index 0 from progress 54 and
			// index 1 from 62.
			if(upSteps.size()<=seekBar.getMax()/2 && upSteps.size()!=0){

				int index=-1,j=0;
				float temp=point+(upSteps.get(0)/2.0f);
				
				while(true){
					if((j < upSteps.size()) && progressValue >= temp){
						index=j;
						try {
							temp +=(upSteps.get(j)/2.0f);
							temp +=(upSteps.get(j+1)/2.0f);
						} catch (IndexOutOfBoundsException e) {
							// Running out of next steps ends the walk on the last price, so the
							// bar's far end maps to the outermost price.
							break;
						}
						
						j++;
					}else
						break;	
				}
				
				if(-1 != index){
					try {
						currentPrice=upPrices.get(index);
					} catch (IndexOutOfBoundsException e) {
						e.printStackTrace();
					}
				}

			}else{
				
				// Shared-unit case: index keeps advancing while point has not passed progress.
				// Zero-step prices do not move point, so a run of them is passed over in the same
				// unit and the last price before point exceeds progress is chosen.
				int index=-1,j=0;	
				
				while(true){
					if((j < upSteps.size()) && progressValue >= point){
						index=j;
						if(upSteps.get(j) !=0)
							point+=upSteps.get(j);
						
						j++;
					}else
						break;	
				}
				
				if(-1 != index){
					try {
						currentPrice=upPrices.get(index);
					} catch (IndexOutOfBoundsException e) {
						e.printStackTrace();
					}
				}	
			}
					
		} else if(seekBar!=null && progressValue < seekBar.getMax()/2){
		
			if(downSteps.size()<=seekBar.getMax()/2 && downSteps.size()!=0){
				
				int index=-1,j=0;
				float temp=point-downSteps.get(0)/2.0f;
				
				while(true){
					if((j < downSteps.size()) && (progressValue <= temp)){
						index=j;
						try {
							temp -=(downSteps.get(j)/2.0f);
							temp -=(downSteps.get(j+1)/2.0f);
						} catch (IndexOutOfBoundsException e) {
							break;
						}

						j++;
					}else
						break;	
				}

				if(-1 != index){
					try {
						currentPrice=downPrices.get(index);
					} catch (IndexOutOfBoundsException e) {// 最底部超出
						// A walk past the end of the down list falls back to the lowest price
						// "0.01".
						currentPrice="0.01";//跌至接近0元
					}
				}
			}else{

				int index=-1,j=0;	
				
				while(true){
					if((j < downSteps.size()) && (progressValue <= point)){
						index=j;
						if(downSteps.get(j) !=0)
							point-=downSteps.get(j);
						
						j++;
					}else
						break;	
				}

				if(-1 != index){
					try {
						currentPrice=downPrices.get(index);
					} catch (IndexOutOfBoundsException e) {// 最底部超出
						currentPrice="0.01";//跌至接近0元
					}
				}
			}
	
		}

		priceEdit.setText(currentPrice);

		// Dragging always turns the shown text white, whatever colour it had before.
		this.priceEdit.setTextColor(Color.WHITE);              // seekbar拉動時回自動變白色
	}

	@Override
	public boolean isEnabled() {
		// Enabled state follows the inner SeekBar, so every method guarded by isEnabled does
		// nothing until a layout is inflated.
		if(seekBar!=null)
			return seekBar.isEnabled();
		else
			return false;
	}

	public void rebuildLayout(){
		// Old child views are discarded, so listeners attached earlier are gone until setData runs
		// again.
		super.removeAllViews();
		
		if(this.type==TYPE_ADD_DEC)
			this.container=View.inflate(super.getContext(), R.layout.order_seekbar_price_add_dec, null);
		else
			this.container=View.inflate(super.getContext(), R.layout.order_seekbar_price, null);

		if(this.container !=null)
			super.addView(container);

		layout=(LinearLayout)super.findViewById(R.id.seekbar_layout);

		// In the layout editor only the container and background layout are found; the SeekBar and
		// buttons stay null.
		if(!super.isInEditMode()){
			seekBar=(SeekBar)super.findViewById(R.id.seekbar);

			if(this.type==TYPE_NORMAL){
				upButton=(Button)super.findViewById(R.id.btn_up);
				downButton=(Button)super.findViewById(R.id.btn_dn);
			}else if(this.type==TYPE_ADD_DEC){
				addButton= (ImageButton)super.findViewById(R.id.btn_add);
				decButton=(ImageButton)super.findViewById(R.id.btn_dec);
			}
		}
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
	}

	/**
	 * Returns the first tier whose isInRange accepts the price, or null when there is no table or
	 * no tier matches.
	 */
	public TickInfo findTickInfo(String pMarketType, String pCode,
			String price) {
		List<TickInfo> tickInfos = TickInfoUtil.getInstance().getTicks(
				pMarketType, pCode);
		if (tickInfos != null) {
			for (TickInfo tickInfo : tickInfos) {
				if (tickInfo.isInRange(price))
					return tickInfo;
			}
		}
		return null;
	}

	/**
	 * 依價格找出符合的TickInfo，比較方式由pPriceComparisonMode決定
	 */
	public TickInfo findTickInfoByPrice(String pMarketType,
			String pCode, String pFunctionType, String pPrice,
			boolean pPriceComparisonMode) {
		List<TickInfo> tickInfos = null;
		TickInfo tickInfo = null;

		// Same first-match search as findTickInfoByCheck, but the table is fetched with a
		// function-type suffix.
		tickInfos = TickInfoUtil.getInstance().getTicksWithSuffix(pMarketType,
				pCode, pFunctionType);
		if (tickInfos != null) {
			for (TickInfo tickRow : tickInfos) {
				if (tickRow.isInRangeWithBound(pPrice, pPriceComparisonMode)) {
					tickInfo = tickRow;
					break;
				}
			}
			return tickInfo;
		}
		return null;
	}
	
	/**
	 * Enables or disables the bar together with the button pair of the current layout type.
	 */
	public void setEnable(boolean isShouldEnable){

		if(!isShowing())
			return;

		if(seekBar!=null)
			seekBar.setEnabled(isShouldEnable);

		if(type==TYPE_NORMAL){
			upButton.setEnabled(isShouldEnable);
			downButton.setEnabled(isShouldEnable);
		}else if(type==TYPE_ADD_DEC){
			addButton.setEnabled(isShouldEnable);
			decButton.setEnabled(isShouldEnable);
		}

	}
	
	/**
	 * Must be set before setData to change how the "GoTrade" price list is built.
	 */
	public void setGOItem(TickSizeTable goItem){
		this.goItem=goItem;
	}
	
	public void setMainBackGroundColor(int color){
		super.findViewById(R.id.seekbar_main_layout).setBackgroundColor(color);
		super.findViewById(R.id.seekbar_main_layout).invalidate();
	}
	
	public void setOrderADDListener(View.OnClickListener orderAddListener){
        this.orderAddListener=orderAddListener;
	}
	
	public void setOrderDECListener(View.OnClickListener orderDecListener){
        this.orderDecListener=orderDecListener;
	}
	
    public void setOrderDNListener(View.OnClickListener orderDnListener){
    	this.orderDnListener=orderDnListener;
	}
    
    public void setOrderSeekListener(SeekBar.OnSeekBarChangeListener seekListener){
    	this.seekListener=seekListener;
	}
    
    public void setOrderUPListener(View.OnClickListener orderUpListener){
    	this.orderUpListener=orderUpListener;
	}
	
	public void setPriceOnTouchAddListener(OnTouchListener priceTouchAddListener){
		this.priceTouchAddListener=priceTouchAddListener;
	}
	
	public void setPriceOnTouchDecListener(OnTouchListener priceTouchDecListener){
		this.priceTouchDecListener=priceTouchDecListener;
	}
	
	public void setSBData(String Data){

	}
	  
	public void setSeerBarProgress(int targetValue){
		if(!isShowing())
			return;

		progressValue=targetValue;
		handler.sendEmptyMessageDelayed(0, 100);
	}

	public void setShowPriceSeekBar(int visibility) {
		container.setVisibility(visibility);
		// Every method that checks isShowing reads this flag.
		visible= (visibility==View.VISIBLE);
	}

	/**
	 * Only focusability changes here; the views stay visible.
	 */
	public void setVisible(boolean visible){
		if(!isShowing())
			return;

		super.findViewById(R.id.seekbar).setFocusable(visible);
		super.findViewById(R.id.btn_up).setFocusable(visible);
		super.findViewById(R.id.btn_dn).setFocusable(visible);
	}

	// 依市場與代碼查詢跳動點表，比較方式由priceComparisonMode決定
	public TickInfo findTickInfoByCheck(String pMarketType, String pCode,
			String price, boolean priceComparisonMode) {
		// First tier whose bounded range check passes wins, so the table order decides overlaps.
		// Null means no table or no match.
		List<TickInfo> tickInfos = TickInfoUtil.getInstance().getTicks(
				pMarketType, pCode);
		if (tickInfos != null) {

			for (TickInfo tickInfo : tickInfos) {
				if (tickInfo.isInRangeWithBound(price, priceComparisonMode)) {
					return tickInfo;
				}
			}
		}
		return null;
	}

	// find the tick Info via List<>
	public TickInfo findTickInfoInList(List<TickInfo> pTickInfoList,
			String pPrice, boolean priceComparisonMode) {
		if (pTickInfoList != null) {
			for (TickInfo row : pTickInfoList) {
				if (row.isInRangeWithBound(pPrice, priceComparisonMode)) {
					return row;
				}
			}
			return null;
		} else {
			return null;
		}
	}

	public List<TickInfo> getTickInfos(String pMarketType, String pCode,
			String stockId, String pPriceSuffix, boolean pIsTickFlag) {
		// Passes the lookup result through unchanged, including null, which makes
		// buildTickPriceList show its missing-tick toast.
		List<TickInfo> returnTickInfos = TickInfoUtil.getInstance()
				.findTicks(pMarketType, pCode, stockId, pPriceSuffix,
						pIsTickFlag);
		if (returnTickInfos != null) {
			return returnTickInfos;
		} else {
			return null;
		}
	}

	/**
	 * Returns true if the PriceSeek bar view is initialized
	 * @return true if it is initialized, otherwise false
	 */
	public boolean isInitialized() {
		return initialized;
	}

	public void setLayoutType(int type){

		// Calling again with the same type after setup is a no-op, so the existing views and
		// listeners are kept.
		if(this.isInitialized() && (type==this.type))
			return;

		this.type=type;
		rebuildLayout();
		this.initialized=true;
	}
}
