/*
 * Holds four tables of chart colours and icon resource ids, and interprets period-limitation type
 * codes 0 to 4. getPeriodNotSupportMessage turns a type into a localized message, and
 * isPeriodSupported checks a chart period against the same type.
 */
package com.drateto.finance.chart;

import com.drateto.variable.object.CommonInfo;

import java.util.Properties;

public class ChartParamUtil {
	/**
	 * COLORS, lineIcons, downIcons and upIcons each hold six entries, so an index valid in one
	 * table is valid in the others.
	 */
	public static final int[] COLORS = new int[] {
		0xFFFFF500,
		0xFF00E4FF,
		0xFFB900FF,
		0xFF1EFFCD,
		0xFFFF0096,
		0xFFFF6C00,
	};
	public static final int[] lineIcons = new int[] {
		DrawableResIds.img_ico_line1,
		DrawableResIds.img_ico_line2,
		DrawableResIds.img_ico_line3,
		DrawableResIds.img_ico_line4,
		DrawableResIds.img_ico_line5,
		DrawableResIds.img_ico_line6
	};	
	
	public static final int[] downIcons = new int[] {
		DrawableResIds.img_ico_value_dn1,
		DrawableResIds.img_ico_value_dn2,
		DrawableResIds.img_ico_value_dn3,
		DrawableResIds.img_ico_value_dn4,
		DrawableResIds.img_ico_value_dn5,
		DrawableResIds.img_ico_value_dn6,
	};	
	
	public static final int[] upIcons = new int[] {
		DrawableResIds.img_ico_value_up1,
		DrawableResIds.img_ico_value_up2,
		DrawableResIds.img_ico_value_up3,
		DrawableResIds.img_ico_value_up4,
		DrawableResIds.img_ico_value_up5,
		DrawableResIds.img_ico_value_up6,
	};
	
	/**
	 * Picks a property key for the limitation type, using the TV_-prefixed key when
	 * CommonInfo.showFunds is set. Type 0, any code outside 1 to 4, and a missing key all give an
	 * empty string. properties must be non-null for types 1 to 4.
	 */
	public static String getPeriodNotSupportMessage(int type, Properties properties){
    	String message = "";
    	switch (type) {
		case 0:
			break;
		case 1:
			message = properties.getProperty(CommonInfo.showFunds ? "TV_PARAM_NOT_SUPPORT_DAY_ONLY": "PARAM_NOT_SUPPORT_DAY_ONLY", "");
			break;
		case 2:
			message = properties.getProperty(CommonInfo.showFunds ? "TV_PARAM_NOT_SUPPORT_MONTH_ONLY": "PARAM_NOT_SUPPORT_MONTH_ONLY", "");
			break;
		case 3:
			message = properties.getProperty(CommonInfo.showFunds ? "TV_PARAM_NOT_SUPPORT_DAY_WEEK_MONTH_ONLY": "PARAM_NOT_SUPPORT_DAY_WEEK_MONTH_ONLY", "");
			break;
		case 4:
			message = properties.getProperty(CommonInfo.showFunds ? "TV_PARAM_NOT_SUPPORT_WEEK_ONLY": "PARAM_NOT_SUPPORT_WEEK_ONLY", "");
			break;
		default:
			break;
		}
    	return message;
    }
	
	 /**
     * Whether the chart period is allowed under the given limitation type.
     */
    public static boolean isPeriodSupported(int currentChartPeriod, int periodLimitationType) {
    	// A period of -1 or a limitation type of 0 passes everything, and so does any type not
    	// tested below.
    	if (currentChartPeriod == -1 ||
    			periodLimitationType == 0) {
    		return true;
    	}
    	if (periodLimitationType == 1) {
    		return currentChartPeriod == 1;
    	}
    	
    	// Type 4 admits only period 2 and type 2 only period 3, so the codes do not pair in
    	// numeric order. Type 3 admits periods 1 to 3, so period 4 fails it.
    	if (periodLimitationType == 4) {
    		return currentChartPeriod == 2;
    	}
    	
    	if (periodLimitationType == 2) {
    		return currentChartPeriod == 3;
    	}
    	
    	if (periodLimitationType == 3) {
    		return currentChartPeriod == 1 || 
    		currentChartPeriod == 2 || 
    		currentChartPeriod == 3;
    	}
    	
    	return true;
    }
}
