package app.ui;

import com.drateto.trade.widget.PopOption;

/**
 * The legs chosen in the option popup (PopOption.buildOrder), handed to the order page in the
 * handler message. Leg 1: firstA month, secondA strike, secondB strike code, flagD buy, flagI call.
 * Leg 2: thirdA month, fourthA strike, fourthB strike code, flagJ buy, flagO call.
 */
public class PopOptionFields
{
	public PopOption.StyleType styleType;
	public String title;
	/** 策略狀態 ("1".."5", StrategyPanel.computeState) */
	public String primaryText = "";

	public String firstA = "";
	public String secondA = "";
	public String secondB = "";
	public boolean flagD;
	public boolean flagI;

	public String thirdA = "";
	public String fourthA = "";
	public String fourthB = "";
	public boolean flagJ;
	public boolean flagO;

	public void setFirstText(String month)
	{
		this.firstA = month;
	}

	public void setSecondPair(String strike, String code)
	{
		this.secondA = strike;
		this.secondB = code;
	}

	public void setThirdText(String month)
	{
		this.thirdA = month;
	}

	public void setFourthPair(String strike, String code)
	{
		this.fourthA = strike;
		this.fourthB = code;
	}

	/** 交換兩隻腳 */
	public void swapPairs()
	{
		String s = firstA;
		firstA = thirdA;
		thirdA = s;
		s = secondA;
		secondA = fourthA;
		fourthA = s;
		s = secondB;
		secondB = fourthB;
		fourthB = s;
		boolean b = flagD;
		flagD = flagJ;
		flagJ = b;
		b = flagI;
		flagI = flagO;
		flagO = b;
	}
}
