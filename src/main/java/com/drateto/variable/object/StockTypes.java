/*
 * Static predicates that classify market-type codes, stock identifiers and STKItem quote strings.
 * Most take one string, reject null or blank input, and then test for exact equality with fixed
 * codes or for a substring such as ".US". isTradable and hasLimitOrder inspect several STKItem
 * fields together. isWarrantItem keeps a lazily loaded, process-wide cache of codes taken from the
 * app config. The short methods at the end delegate to the tests above or repeat them under the
 * names other classes call.
 */
package com.drateto.variable.object;

import android.content.Context;
import android.text.TextUtils;

import com.drateto.variable.utility.AppConfigHelper;

public class StockTypes {
  /**
   * isNoPrice compares against this string exactly. It is public and not final, so reassigning it
   * changes what every later check matches.
   */
  public static String NO_PRICE_VALUE = "99999.9999";
  
  /**
   * Filled on the first call that finds WARRANT_ITEM and then shared by all later calls, whatever
   * Context they pass.
   */
  private static String[] warrantCodes = null;
  
  /**
   * Returns false for a null item, a null market type or type "ZZ". Outside markets "03" and "04"
   * both upPrice and downPrice must also be usable: null, empty or "-", an upPrice of "9995", a
   * downPrice of "0.01" or a price that parses to zero gives false. For example, market "01" with
   * prices "25.5" and "20.1" is tradable.
   */
  public static boolean isTradable(STKItem item) {
    if (item == null)
      return false; 
    if (item.marketType == null)
      return false; 
    if (item.type != null && item.type.equals("ZZ"))
      return false; 
    // The string checks come first, so parsing is reached only for other values. A non-numeric
    // price there makes Float.parseFloat throw NumberFormatException to the caller.
    if (!item.marketType.equals("03") && !item.marketType.equals("04") && (item.upPrice == null || item.downPrice == null || item.upPrice.equals("") || item.downPrice.equals("") || item.upPrice.equals("9995") || item.downPrice.equals("0.01") || item.upPrice.equals("-") || item.downPrice.equals("-") || Float.parseFloat(item.upPrice) == 0.0F || Float.parseFloat(item.downPrice) == 0.0F))
      return false; 
    return true;
  }
  
  /**
   * True only for type "03" or "04" together with a value of exactly "999999999" or "-999999999";
   * any null gives false.
   */
  public static boolean isSuspended(String type, String value) {
    if (type != null) {
      if (!type.equals("03") && !type.equals("04"))
        return false; 
      if (value == null)
        return false; 
      if (!value.equals("999999999") && 
        !value.equals("-999999999"))
        return false; 
    } else {
      return false;
    } 
    return true;
  }
  
  /**
   * This and the equality tests that follow return false for null or blank input. Otherwise the
   * untrimmed input must equal a listed code, so " 11" is rejected even though it is not blank.
   */
  public static boolean isTPEExchange(String eventType) {
    if (eventType != null && !eventType.trim().equals("")) {
      if (!eventType.equals("11") && !eventType.equals("12") && !eventType.equals("13") && !eventType.equals("USA"))
        return false; 
    } else {
      return false;
    } 
    return true;
  }
  
  public static boolean isValidVolume(String campaignIntraStartPrice) {
    if (campaignIntraStartPrice != null && !campaignIntraStartPrice.trim().equals("")) {
      if (!campaignIntraStartPrice.equals("09"))
        return false; 
    } else {
      return false;
    } 
    return true;
  }
  
  public static boolean isStakeType10(String byUser) {
    if (byUser != null && !byUser.trim().equals("")) {
      if (!byUser.equals("10"))
        return false; 
    } else {
      return false;
    } 
    return true;
  }
  
  public static boolean isStakeType09(String market) {
    if (market != null && !market.trim().equals("")) {
      if (!market.equals("09"))
        return false; 
    } else {
      return false;
    } 
    return true;
  }
  
  public static boolean isStakeType03(String event) {
    if (event != null && !event.trim().equals("")) {
      if (!event.equals("03"))
        return false; 
    } else {
      return false;
    } 
    return true;
  }
  
  public static boolean isStakeType04(String bonus) {
    if (bonus != null && !bonus.trim().equals("")) {
      if (!bonus.equals("04"))
        return false; 
    } else {
      return false;
    } 
    return true;
  }
  
  public static boolean isStakeExercisable(String campaign) {
    if (campaign != null && !campaign.trim().equals("")) {
      if (!campaign.equals("01") && !campaign.equals("02") && !campaign.equals("06") && !campaign.equals("07"))
        return false; 
    } else {
      return false;
    } 
    return true;
  }
  
  /**
   * Substring test: "ABC.US" and "ABC.USX" both pass, since ".US" may appear anywhere.
   */
  public static boolean isExercisePrice(String id) {
    if (id != null && !id.trim().equals("")) {
      if (!id.contains(".US"))
        return false; 
    } else {
      return false;
    } 
    return true;
  }
  
  /**
   * Passes when ".SH" or ".SZ" appears anywhere in the code.
   */
  public static boolean isMICEX(String code) {
    if (code != null && !code.trim().equals("")) {
      if (!code.contains(".SH") && !code.contains(".SZ"))
        return false; 
    } else {
      return false;
    } 
    return true;
  }
  
  public static boolean isExercisable(String exchange) {
    if (exchange != null && !exchange.trim().equals("")) {
      if (!exchange.equals("07") && !exchange.equals("08"))
        return false; 
    } else {
      return false;
    } 
    return true;
  }
  
  /**
   * The prefix of upDownType picks the field to test: "oddbuy" uses oddIntraBuy, "oddsell" uses
   * oddIntraSell, "buy" uses buy and "sell" uses sell. The result is true when that field equals
   * NO_PRICE_VALUE, so "sell2" with sell at that value gives true. Any other prefix gives false,
   * and a null upDownType with a non-null item throws NullPointerException.
   */
  public static boolean hasLimitOrder(STKItem stkItem, String upDownType) {
    if (stkItem == null)
      return false; 
    if ((upDownType.startsWith("oddbuy") && isNoPrice(stkItem.oddIntraBuy)) || (upDownType
      .startsWith("oddsell") && isNoPrice(stkItem.oddIntraSell)) || (upDownType
      .startsWith("buy") && isNoPrice(stkItem.buy)) || (upDownType
      .startsWith("sell") && isNoPrice(stkItem.sell)))
      return true; 
    return false;
  }
  
  /**
   * Null and "" give false; anything else must match NO_PRICE_VALUE character for character, so a
   * differently formatted equal number does not count.
   */
  public static boolean isNoPrice(String item) {
    if (TextUtils.isEmpty(item))
      return false; 
    return item.equals(NO_PRICE_VALUE);
  }
  
  /**
   * The property is split on commas without trimming, so a list "A, B" yields " B", which does not
   * match "B". Once loaded, the cache is reused and later config changes are not seen.
   */
  public static boolean isWarrantItem(Context context, String code) {
    boolean result = false;
    if (code == null)
      return false; 
    if (warrantCodes == null && AppConfigHelper.getConfig(context).containsKey("WARRANT_ITEM"))
      warrantCodes = AppConfigHelper.getConfig(context).getProperty("WARRANT_ITEM").split(","); 
    for (int i = 0; i < warrantCodes.length; i++) {
      if (warrantCodes[i].equals(code)) {
        result = true;
        break;
      } 
    } 
    return result;
  }

  // The market tests under the names STKItem calls.

  public static boolean isType10(String marketType) {
    return isStakeType10(marketType);
  }

  public static boolean isType09(String marketType) {
    return isStakeType09(marketType);
  }

  public static boolean isType03(String marketType) {
    return isStakeType03(marketType);
  }

  public static boolean isType04(String marketType) {
    return isStakeType04(marketType);
  }

  /** Market "01" or "02". */
  public static boolean isType01or02(String marketType) {
    // The literal is the receiver of equals, so a null marketType gives false.
    return "01".equals(marketType) || "02".equals(marketType);
  }

  /** Market "07" or "08", the markets STKItem checks for a China item. */
  public static boolean isFundOrEtf(String marketType) {
    return "07".equals(marketType) || "08".equals(marketType);
  }

  /** Markets "11" to "13" and "USA" (US), as isTPEExchange. */
  public static boolean isType11to13orUSA(String marketType) {
    return "11".equals(marketType) || "12".equals(marketType) || "13".equals(marketType) || "USA".equals(marketType);
  }

  /** Same as isWarrantItem: whether the code is one of the WARRANT_ITEM codes. */
  public static boolean isWarrant(Context context, String code) {
    return isWarrantItem(context, code);
  }

  /**
   * True if the code contains ".HK" anywhere (the Hong Kong listing, as isExercisePrice tests ".US"
   * and isMICEX ".SH"/".SZ").
   */
  public static boolean isType09Alt(String code) {
    return code != null && code.contains(".HK");
  }
}
