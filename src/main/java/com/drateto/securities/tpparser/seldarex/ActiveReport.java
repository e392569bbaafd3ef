/*
 * Holds one order or deal report as public fields and builds it from an ActiveMessage in
 * fromMessage, turning volume strings into ints and, for codes ending in ".IF", adding numerator
 * over denominator to the integer price. The source detail is kept. The volume getters read from
 * it whenever it is present and valid, and the setters write both the int field and the detail so
 * the two stay in step. activeType decides whether price and fraction fields come from the order
 * side or the deal side, and action comes from a one-letter code. removeParam edits the
 * comma-separated bookNo and deleteOrderParam lists, and compareTo orders reports by numeric
 * timeStamp.
 */
package com.drateto.securities.tpparser.seldarex;

import app.util.DebugLog;

import android.text.TextUtils;

import com.drateto.securities.object.ActiveMessage;

import java.math.BigDecimal;

public class ActiveReport implements Comparable<ActiveReport>
{
	/**
	 * 委託類型
	 */
	public enum ActionType
	{
		/**
		 * 新委託單
		 */
		newOrder(0),
		/**
		 * 改量
		 */
		AlterVolume(1),
		Delete(2),
		/**
		 * 改價
		 */
		AlterPrice(3), ;

		private int value;

		private ActionType(int value)
		{
			this.value = value;
		}

		/**
		 * Maps the codes I, C, D and E to newOrder, AlterVolume, Delete and AlterPrice. An empty
		 * or null code, or any other letter, gives null.
		 */
		public static ActionType fromCode(String code)
		{
			if (TextUtils.isEmpty(code))
			{
				return null;
			}

			ActionType actionType = null;

			if (code.equals("I"))
			{
				actionType = ActionType.newOrder;
			}
			else if (code.equals("C"))
			{
				actionType = ActionType.AlterVolume;
			}
			else if (code.equals("D"))
			{
				actionType = ActionType.Delete;
			}
			else if (code.equals("E"))
			{
				actionType = ActionType.AlterPrice;
			}

			return actionType;
		}
	}

	/**
	 * 動態 key（時間戳）
	 */
	public String timeStamp;
	public int idx;
	/**
	 * 委託代碼
	 */
	public String uid;
	/**
	 * 帳號
	 */
	public String account;
	/**
	 * 封包編號
	 */
	public String bid;
	/**
	 * 契約代碼
	 */
	public String idCode;
	/**
	 * 委託類型
	 */
	public ActionType action;
	/**
	 * 買賣別
	 */
	public String bsMode;
	/**
	 * 報價類型
	 */
	public String activeType = "";
	/**
	 * 委託數量
	 */
	public int orderVolume = 0;
	/**
	 * 成交數量
	 */
	public int dealVolume = 0;
	/**
	 * 取消數量
	 */
	public int cancelVolume;
	/**
	 * 委託書號
	 */
	public String bookNo;
	/**
	 * 委託序號
	 */
	public String serialNo;
	/**
	 * 委託價格
	 */
	public String price;
	/**
	 * 委託整數部分
	 */
	public String integerPrice;
	/**
	 * 委託分母
	 */
	public String denominator;
	/**
	 * 委託分子
	 */
	public String numerator;

	/**
	 * 商品/合約的代碼
	 */
	public String productCode = "";

	/**
	 * 委託（成交）數量
	 */
	public int volume = 0;
	/**
	 * 時間
	 */
	public String time;
	public String orderType = "";
	public String transactionType = "";
	public String date;
	public String cp;
	public String stPrice;
	/**
	 * 用來刪單所需代碼
	 */
	public String deleteOrderParam;
	/**
	 * OrderTable.buildReports stores a row's parsed key list here. clone copies the reference, so
	 * both copies share that list.
	 */
	public Object obj;

	/**
	 * 是否為美股交易
	 */
	public boolean isOverSeasItem = false;

	/**
	 * Source detail from fromMessage. When it is non-null and valid, the three volume getters read
	 * from it instead of the int fields. getPrice reads its price fields for every report that is
	 * not overseas.
	 */
	public ActiveMessage.Detail detail;

	public static boolean debugEnabled;

	public ActiveReport() {
	}
    
    /**
     * With a null msg or a null detail this returns an empty report whose activeType is "", so
     * isOrder and isDeal are both false.
     */
    public static ActiveReport fromMessage(ActiveMessage msg)
    {
        ActiveReport report = new ActiveReport();

		if (msg != null && msg.detail != null)
		{
			// 1. 封包資料
			report.account = msg.getAccount();
			report.idCode = msg.detail.idCode; // 契約代碼
			report.bsMode = msg.detail.bsMode;
			report.activeType = msg.type;
			// 2. 委託價格
			report.price = report.isOrder() ? msg.detail.orderPrice : msg.detail.dealPrice;
			report.price = app.util.BaseFragment.stripTrailingZeros2(report.price);
			report.timeStamp = msg.detail.timeStamp;
			// 3. 成交數量
			report.dealVolume = TextUtils.isEmpty(msg.detail.dealVolume) ? 0 : Integer.parseInt(msg.detail.dealVolume);
			// 3. 委託數量
			report.orderVolume = TextUtils.isEmpty(msg.detail.orderVolume) ? 0 : Integer.parseInt(msg.detail.orderVolume);
			// 4. 取消數量
			report.cancelVolume = TextUtils.isEmpty(msg.detail.cancelVolume) ? 0 : Integer.parseInt(msg.detail.cancelVolume);
			// 5. 刪單所需欄位
			report.deleteOrderParam = msg.detail.deleteOrderParam;
			// 6. 委託書號
			report.bookNo = msg.detail.bookNo;
			report.action = ActionType.fromCode(msg.detail.actionCode);
			report.cp = msg.detail.cp;
			report.date = msg.detail.date;
			report.orderType = msg.detail.orderType;
			report.serialNo = msg.detail.serialNo;
			report.stPrice = msg.detail.stPrice;
			report.transactionType = msg.detail.transactionType;
			// volume mirrors dealVolume, not orderVolume; an empty string becomes 0.
			report.volume = TextUtils.isEmpty(msg.detail.dealVolume) ? 0 : Integer.parseInt(msg.detail.dealVolume);

			// 分母與分子
			report.denominator = report.isOrder() ? msg.detail.orderDenominator : msg.detail.dealDenominator;
			report.numerator = report.isOrder() ? msg.detail.orderNumerator : msg.detail.dealNumerator;


			// Overseas status rests only on the ".IF" suffix of idCode, and only those reports get
			// integerPrice set.
			report.isOverSeasItem = msg.detail.idCode.endsWith(".IF");
			if (report.isOverSeasItem) // 如果是美股
			{
				// A denominator of 1, 1.0, 1.00 and so on means no fraction. Example: a stripped
				// price "100" with denominator "32" and numerator "8" gives 8/32 = 0.25, so price
				// becomes "100.25" while integerPrice keeps "100".
				if (!TextUtils.isEmpty(report.denominator) && !report.denominator.matches("1(\\.0+)?"))
				{
					// ---------start---------- 美股委託價格 分子/分母 的處理
					report.integerPrice = report.price;

					BigDecimal pri = new BigDecimal(report.integerPrice);
					BigDecimal den = new BigDecimal(report.denominator);
					BigDecimal net = new BigDecimal(report.numerator);

					// Division without a scale returns the exact quotient, so 8/32 gives 0.25 with
					// no rounding.
					BigDecimal subTot = net.divide(den);
					BigDecimal realPri = pri.add(subTot);

					report.price = realPri.toPlainString(); // 小數值
					// ---------end----------- 美股委託價格 分子/分母 的處理
				}
				else {
					report.integerPrice = report.price;
				}
			}

			// Keeping the detail makes the volume getters and getPrice read the message values
			// rather than the parsed fields.
			report.detail = msg.detail;
		}
    	
    	return report;
    }

	private int parseDigits(String str)
	{
		// Empty or non-digit strings such as "12:30" count as 0, so compareTo ranks them equal to
		// each other and before any positive stamp.
		return (!TextUtils.isEmpty(str) && TextUtils.isDigitsOnly(str)) ? Integer.parseInt(str) : 0;
	}
	
	public boolean isNewOrder()
	{
		// Needs both the newOrder action and the ORDER type; a newOrder deal gives false.
		return (action != null && action == ActionType.newOrder && isOrder());
	}

	public boolean isOrder()
	{
		// Exact, case-sensitive match. activeType starts as "", so a new report is neither an
		// order nor a deal.
		return activeType.equals("ORDER");
	}
    
    public boolean isOverSeas()
    {
    	return isOverSeasItem;
    }
    
    public void setCancelVolume(int iVal)
    {
    	setCancelVolume(String.valueOf(iVal));
    }
    
    /**
     * Stores the parsed count in the field and, as a string, in detail, creating an empty Detail
     * first when none exists, so getCancelVolume agrees whichever source it reads. setDealVolume
     * and setOrderVolume follow the same pattern.
     */
    public void setCancelVolume(String strVal)
    {
		cancelVolume = TextUtils.isEmpty(strVal) ? 0 : Integer.parseInt(strVal);
		if (detail == null)
		{
			detail = new ActiveMessage.Detail("");
		}

		detail.cancelVolume = String.valueOf(cancelVolume);
    }
    
    public void setDealVolume(int iVal)
    {
    	setDealVolume(String.valueOf(iVal));
    }
    
    public void setDealVolume(String strVal)
    {
		dealVolume = TextUtils.isEmpty(strVal) ? 0 : Integer.parseInt(strVal);
		if (detail == null)
		{
			detail = new ActiveMessage.Detail("");
		}

		detail.dealVolume = String.valueOf(dealVolume);
    }
    
    public void setOrderVolume(int iVal)
    {
    	setOrderVolume(String.valueOf(iVal));
    }
    
    public void setOrderVolume(String strVal)
    {
		this.orderVolume = TextUtils.isEmpty(strVal) ? 0 : Integer.parseInt(strVal);
		if (detail == null)
		{
			detail = new ActiveMessage.Detail("");
		}

		detail.orderVolume = String.valueOf(this.orderVolume);
    }
    
    /**
     * Writes dealPrice for DEAL reports and orderPrice otherwise, the same split getPrice reads.
     * detail must already be non-null.
     */
    public void setPrice(String price)
    {
    	this.price = price;
    	if (isDeal())
    	{
			detail.dealPrice = price;
    	}
    	else
    	{
			detail.orderPrice = price;
    	}
    }
    
    /**
     * False when other is null or has an empty bookNo. Otherwise the side and the whole bookNo
     * string must both be equal.
     */
    public boolean matchesBookAndSide(ActiveReport other)
    {
    	if (other == null || TextUtils.isEmpty(other.bookNo)) return false;
    	
    	return bsMode.equals(other.bsMode) && bookNo.equals(other.bookNo);
    }

    @Override
    public ActiveReport clone()
	{
		ActiveReport clone = new ActiveReport();
		clone.account = account;
		clone.idCode = idCode;
		clone.bsMode = bsMode;
		clone.activeType = activeType;
		clone.price = price;
		clone.timeStamp = timeStamp;
		clone.dealVolume = dealVolume;
		clone.orderVolume = orderVolume;
		clone.cancelVolume = cancelVolume;
		clone.deleteOrderParam = deleteOrderParam;
		clone.bookNo = bookNo;
		clone.action = action;
		clone.cp = cp;
		clone.date = date;
		clone.orderType = orderType;
		clone.serialNo = serialNo;
		clone.stPrice = stPrice;
		clone.transactionType = transactionType;
		clone.volume = volume;

		clone.denominator = denominator;
		clone.numerator = numerator;

		clone.detail = detail == null ? new ActiveMessage.Detail("") : detail.clone();

		clone.uid = uid;
		clone.account = account;
		clone.bid = bid;
		clone.idx = idx;

		clone.integerPrice = integerPrice;
		clone.productCode = productCode;
		clone.time = time;
		clone.obj = obj;
		clone.isOverSeasItem = isOverSeasItem;

		return clone;
	}

	@Override
	public int compareTo(ActiveReport report) {
		// Example: stamps "120" and "95" give 25, so this report sorts after the other.
		return parseDigits(timeStamp) - parseDigits(report.timeStamp);
	}

	/**
	 * Both lists are comma-separated and matched by position. Example: bookNo "A1,B2,C3" with "B2"
	 * removed leaves "A1,C3" and index 1. With no deleteParam, deleteOrderParam "p_A1,p_B2,p_C3"
	 * drops position 1 if that entry contains "B2", giving "p_A1,p_C3". The contains checks are
	 * substring tests that only decide whether to split; dropping a bookNo entry needs an exact
	 * match.
	 */
	public void removeParam(String bookNo, String deleteParam)
    {
		int index = -1;
    	
    	// At least one of the two must be given; otherwise only a log line is written.
    	if (TextUtils.isEmpty(bookNo) && TextUtils.isEmpty(deleteParam))
    	{
    		DebugLog.log("沒有提供刪單必要的資訊：bookNo and deleteParam is NULL!!!");
    		return;
    	}

		if (!TextUtils.isEmpty(bookNo) && this.bookNo.contains(bookNo))
		{
			String[] tmpBooks = this.bookNo.split(",");

			StringBuffer books = new StringBuffer();

			for (int i = 0; i < tmpBooks.length; i++)
			{
				String tmpBook = tmpBooks[i];

				if (tmpBook.equals(bookNo))
				{
					// If bookNo appears more than once, every equal entry is dropped and index
					// ends at the last match.
					index = i;
				}
				else
				{
					books.append(tmpBook).append(",");
				}
			}

			// Removes the trailing comma; when every entry was dropped, the list becomes "".
			if (books.length() > 0) books.deleteCharAt(books.length() - 1);
			this.bookNo = books.toString();
		}


    	// A given deleteParam removes every exact match and ignores index.
    	if (!TextUtils.isEmpty(deleteParam))
		{
			if (!TextUtils.isEmpty(this.deleteOrderParam) && this.deleteOrderParam.contains(deleteParam))
			{
				String[] tmpParams = this.deleteOrderParam.split(",");

				StringBuffer params = new StringBuffer();

				for (String tmpParam : tmpParams)
				{
					if (!tmpParam.equals(deleteParam))
					{
						params.append(tmpParam).append(",");
					}
				}

				if (params.length() > 0) params.deleteCharAt(params.length() - 1);
				this.deleteOrderParam = params.toString();
			}
		}
    	else
		{
			if (!TextUtils.isEmpty(this.deleteOrderParam))
			{
				String[] tmpParams = this.deleteOrderParam.split(",");
				StringBuffer params = new StringBuffer();
				if (index > -1)
				{
					for (int i = 0; i < tmpParams.length; i++)
					{
						String tmpParam = tmpParams[i];
						// Only the entry at the removed position goes, and only if it also
						// contains bookNo.
						if (i == index && tmpParam.contains(bookNo))
						{
							// 與被刪除委託書號同位置的參數不保留
						}
						else
						{
							params.append(tmpParam).append(",");
						}
					}
				}
				else
				{
					// With bookNo not found in the list, every entry containing it as a substring
					// is dropped.
					for (String tmpParam : tmpParams)
					{
						if (!tmpParam.contains(bookNo))
						{
							params.append(tmpParam).append(",");
						}
					}
				}

				if (params.length() > 0) params.deleteCharAt(params.length() - 1);
				this.deleteOrderParam = params.toString();
			}
		}
    }

	/**
	 * Reads the count from detail when it is present and valid, else from the int field. The two
	 * getters below work the same way.
	 */
	public int getCancelVolume()
	{
		if (hasDetail())
		{
			return detail.getCancelVolume();
		}

		return cancelVolume;
	}

	public int getDealVolume()
	{
		if (hasDetail())
		{
			return detail.getDealVolume();
		}

		return dealVolume;
	}

	public int getOrderVolume()
	{
		if (hasDetail())
		{
			return detail.getOrderVolume();
		}

		return this.orderVolume;
	}

	public String getPrice()
	{
		// Overseas reports return price, which already includes any fraction. Others re-read the
		// detail's deal or order price, so detail must be non-null.
		if (isDeal()) return isOverSeasItem ? price : app.util.BaseFragment.stripTrailingZeros2(detail.dealPrice);

		return isOverSeasItem ? price : app.util.BaseFragment.stripTrailingZeros2(detail.orderPrice);
	}

	public boolean hasBookNo(String bookNo)
	{
		// Substring test on the comma list: "B2" also matches "AB2,C3".
		return TextUtils.isEmpty(bookNo) ? false : this.bookNo.contains(bookNo);
	}

	public boolean hasDetail()
	{
		return detail != null && detail.valid;
	}

	public boolean hasActiveType()
	{
		return !TextUtils.isEmpty(this.activeType);
	}

	public boolean isAlterPrice()
	{
		return (action != null && action == ActionType.AlterPrice);
	}

	public boolean isAlterVolume()
	{
		return (action != null && action == ActionType.AlterVolume);
	}

	@Override
	public String toString()
	{
		return "ActiveReport{" +
				"uid='" + uid + '\'' +
				", account='" + account + '\'' +
				", bid='" + bid + '\'' +
				", idx=" + idx +
				", idCode='" + idCode + '\'' +
				", action=" + action +
				", bsMode='" + bsMode + '\'' +
				", activeType='" + activeType + '\'' +
				", orderVolume=" + orderVolume +
				", dealVolume=" + dealVolume +
				", cancelVolume=" + cancelVolume +
				", bookNo='" + bookNo + '\'' +
				", serialNo='" + serialNo + '\'' +
				", price='" + price + '\'' +
				", integerPrice='" + integerPrice + '\'' +
				", denominator='" + denominator + '\'' +
				", numerator='" + numerator + '\'' +
				", productCode='" + productCode + '\'' +
				", volume=" + volume +
				", time='" + time + '\'' +
				", orderType='" + orderType + '\'' +
				", transactionType='" + transactionType + '\'' +
				", date='" + date + '\'' +
				", cp='" + cp + '\'' +
				", stPrice='" + stPrice + '\'' +
				", deleteOrderParam='" + deleteOrderParam + '\'' +
				", obj=" + obj +
				", timeStamp='" + timeStamp + '\'' +
				", isOverSeasItem='" + isOverSeasItem + '\'' +
				", detail=" + detail +
				'}';
	}

	public boolean hasPrice()
	{
		return !TextUtils.isEmpty(this.price);
	}

	public boolean isDelete()
	{
		return (action != null && action == ActionType.Delete);
	}

	public boolean isDeal()
	{
		return activeType.equals("DEAL");
	}

	public boolean isNewOrDeal()
	{
		// Evaluates as action == null || (action == newOrder && isDeal()), so a report with no
		// action counts even when it is an order.
		return (action == null || action == ActionType.newOrder && isDeal());
	}

	public boolean isSameOrder(ActiveReport other)
	{
		// Side, price, productCode, idCode and the whole bookNo string must all match exactly.
		if (!bsMode.equals(other.bsMode)) return false;
		if (!price.equals(other.price)) return false;
		if (!productCode.equals(other.productCode)) return false;
		if (!idCode.equals(other.idCode)) return false;
		if (!bookNo.equals(other.bookNo)) return false;

		return true;
	}

	public boolean isMarketPrice()
	{
		if (TextUtils.isEmpty(price)) return false;

		// Only these five exact strings count; an empty or null price is never a market price.
		return price.equals("#1") || price.equals("#9") || price.equals("#5") || price.equals("M")
				|| price.equals("N");
	}
}
