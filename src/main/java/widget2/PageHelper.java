/*
 * Static helpers for a stock home-screen widget: trimming price strings, splitting product names
 * into two display lines, scaling by screen size, checking whether a launcher is in front, and
 * fitting text sizes into RemoteViews. Name splitting starts in splitByType, which picks a rule by
 * product type and subtype and often falls back to splitText; splitText measures the name, with
 * wide characters counting two, and asks findSplitIndex for a cut point. The text setters measure
 * with Paint and shrink the size 2 px at a time until the chosen line fits. They then write size,
 * text and color into the ViewIds.name view. initServerUrls fills the static urlBundle with query
 * hosts.
 */
package widget2;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.WindowManager;
import android.widget.RemoteViews;

import com.drateto.appwidget.WidgetSTKData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.drateto.function.ViewIds;
import widget.StockValidator;

public class PageHelper {

	public static boolean		enabled					= false;

	public static boolean		visible					= true;
	public static boolean		dirty					= false;
	public static HashMap<Character, String>	charMap	= null;
	public static ArrayList<String> names				= new ArrayList<String>();
	/**
	 * Scratch rectangle for setTwoLineTextByHeight; it is reassigned on each two-line call and
	 * then reused by that method's shrink loop.
	 */
	public static Rect							textBounds;


	/**
	 * initServerUrls replaces the contents of this bundle and stores the host list under the key
	 * held in ipBundleKey.
	 */
	public static Bundle			urlBundle			= new Bundle();
	public static String			ipBundleKey			= "IP_BUNDLE_KEY";

	/**
	 * 把價格字串，做精簡。 1. 如果字串中有小數點和字元長度超過5，小數點以後刪除。
	 * 
	 * @param type
	 *            商品類型。
	 * @param s
	 *            價格字串。
	 * @return 精簡後的字串
	 */
	public static String formatPrice(
		String type,
		String s){
		// Null type or string, an empty string and the placeholder values 0, - and -- all yield
		// --.
		if (type == null || s == null || s.length() == 0 ||
			s.equals("0") ||
			s.equals("-") ||
			s.equals("--"))
			return "--";

		String rtnval = s;
		StringBuffer strBuf = new StringBuffer(rtnval);

		int indexOf_ = s.indexOf(".");

		try
		{
			// Types 5 and 7 through 13 skip all trimming and return s unchanged.
			if (!(type.equals("5")
				|| type.equals("7")
				|| type.equals("8")
				|| type.equals("9")
				|| type.equals("10")
				|| type.equals("11")
				|| type.equals("12")
				|| type.equals("13")))
			{
				// When StockValidator.isNoDataPrice accepts the pair, the fixed label 市價 is
				// returned instead of a number.
				if(StockValidator.isNoDataPrice(type,s)) {
					rtnval = "市價";
					return rtnval;
				}
				if (indexOf_ != -1)
				{
					// An integer part longer than four digits drops the whole fraction, so
					// 123456.78 becomes 123456.
					if (indexOf_ > 4) {
						strBuf.delete(indexOf_, rtnval.length());
						rtnval = strBuf.toString();
					} else {
						if (type.equalsIgnoreCase("1")
							|| type.equalsIgnoreCase("2")
							|| type.equalsIgnoreCase("6"))
						{
							// d_length counts the fraction digits. For 12.34500 it is 5, and the
							// loop strips the two trailing zeros without going past the second
							// decimal, giving 12.345. For 12.3 a zero is appended, giving 12.30.
							// Exactly two digits, or none after the point, are left as they are.
							int d_length = s.length() - 1 - indexOf_;
							if (d_length > 2) {
								// 保留至少兩位小數，去掉其後的尾端 0
								int end = strBuf.length();
								int endIndex = s.length() - 1;
								for (int i = endIndex; i > indexOf_ + 2
									&& s.charAt(i) == '0'; i--)
								{
									end--;
								}
								strBuf.delete(end, rtnval.length());
								rtnval = strBuf.toString();
							} else if (d_length == 1) {
								strBuf.append("0");
								rtnval = strBuf.toString();
							}
						} else {
							// Other types drop trailing zeros and, once nothing else is left after
							// it, the decimal point too: 12.500 becomes 12.5 and 12.00 becomes 12.
							int end = rtnval.length();
							for (int i = rtnval.length() - 1; i >= indexOf_; i--) {
								if (rtnval.charAt(i) == '0' || rtnval.charAt(i) == '.')
									end--;
								else
									break;
							}
							strBuf.delete(end, rtnval.length());
							rtnval = strBuf.toString();
						}
					}
				} else {
					// Whole numbers of types 1, 2 and 6 shorter than five chars get .00 appended,
					// so 12 becomes 12.00; longer ones stay bare.
					if (rtnval.length() < 5
						&& (type.equalsIgnoreCase("1")
							|| type.equalsIgnoreCase("2") || type.equalsIgnoreCase("6")))
					{
						strBuf.append(".00");
						rtnval = strBuf.toString();
					}
				}
			}
		} catch (Exception e) {
			// Any exception while trimming yields -- instead of a partly trimmed string.
			e.printStackTrace();
			return "--";
		}
		return rtnval;
	}

	/**
	 * 找出最中間適合分割字串的地方。 要考慮中英文的差別。
	 * 
	 * @param s
	 *            字串
	 * @param length
	 *            字串的顯示寬度（中文字算 2）
	 * @return 分割位置。找不到時回傳 0。
	 */
	public static int findSplitIndex(String s, int length) {
		// Walks the chars adding display width. A char adds 2 when its default-charset byte length
		// equals that of the sample CJK char, otherwise 1. It stops at the first char where the
		// running width reaches the target for the total: 8 for totals 9 to 16, 10 for 17 to 20,
		// 12 above 20. The index returned is just past that char. It returns 0 when the width
		// never equals the target, which is always the case for totals of 8 or less.
		int index = 0;
		int width = 0;

		char[] chars = s.toCharArray();
		byte zh[] = "難".getBytes();
		for (int i = 0; i < chars.length; i++)
		{

			if (String.valueOf(chars[i]).getBytes().length == zh.length) {
				width = width + 2;
			} else {
				width++;
			}
			// In the 9 to 16 band, a wide char after width 7 would jump the count from 7 to 9 and
			// miss 8, so the cut is made before that char: ABCDEFG台積 cuts at index 7.
			if (length > 8 && length <= 16 && width == 7
				&& String.valueOf(chars[i + 1]).getBytes().length == zh.length)
			{

				index = i + 1;
				break;
			}
			if (length > 8 && length <= 16 && width == 8)
			{
				index = i + 1;
				break;
			} else if (length > 16 && length <= 20 && width == 10)
			{
				index = i + 1;
				break;
			} else if (length > 20 && width == 12)
			{
				index = i + 1;
				break;
			}

		}

		return index;
	}

	/**
	 * 取得螢幕解析高度
	 * 
	 * @param context
	 * @return
	 */
	public static float getScreenHeight(Context context) {
		// Reads heightPixels of the default display's metrics.
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics dm = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(dm);
		return dm.heightPixels;
	}

	/**
	 * 取得系統所有的啟動器
	 * 
	 * @param context
	 * @return
	 */
	public static List<String> getHomePackages(Context context) {
		// Collects the package of every activity that answers a MAIN intent with the HOME
		// category; this list is local and separate from the static names field.
		List<String> names = new ArrayList<String>();
		PackageManager pm = context.getPackageManager();
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_HOME);
		List<ResolveInfo> resolveInfo = pm.queryIntentActivities(intent,
			PackageManager.MATCH_DEFAULT_ONLY);
		for (ResolveInfo ri : resolveInfo) {
			names.add(ri.activityInfo.packageName);
		}
		return names;
	}

	/**
	 * 調整圖片大小
	 * 
	 * @param context
	 * @param baseDp
	 * @return
	 */
	public static float dpToPx(Context context, int baseDp) {
		// Scales against the shorter screen side, so width and height are both taken into account.
		return scaleDp(context, baseDp, true);
	}

	/**
	 * 拉伸圖片大小
	 * 
	 * @param context
	 * @param baseDp
	 * @param keepAspectRatio
	 * @return
	 */
	public static float scaleDp(Context context, int baseDp, boolean keepAspectRatio) {
		float screenSize = keepAspectRatio
			? Math.min(getScreenWidth(context), getScreenHeight(context))
			: getScreenWidth(context);
		// The screen side is divided into 320 units: with baseDp 10 and a 1080 px side the result
		// is 33.75 px.
		return baseDp * screenSize / 320;
	}

	/**
	 * 某些STK資料集，要依照不同類型，做不同切割方式
	 * 
	 * @param data
	 * @param type
	 * @param nowData
	 * @return
	 */
	public static String[] splitByType(String data, String type, WidgetSTKData nowData) {
		// rtn is filled as first line then second line; null means the name is not split. nowData
		// must be non-null, because its subtype is read before type is checked.
		String[] rtn = new String[2];
		WidgetSTKData stkData = nowData;
		String subType = stkData.getSubType();

		if (type == null) {
			return null;
		} else if (type.equals("1") || type.equals("2") || type.equals("6")) {
			return splitText(data);
		} else if (type.equals("3")) {
			// isNum matches when data contains any digit. lastWord ends up as the last run of
			// non-digit chars, or empty when data is all digits.
			Pattern pattern = Pattern.compile(".*\\d+.*");
			Matcher isNum = pattern.matcher(data);
			Matcher m = Pattern.compile("\\D+").matcher(data);
			String lastWord = "";
			while (m.find()) {
				lastWord = m.group(0);
			}
			// All-digit names split after four chars and keep at most four more: 123456789 gives
			// 1234 and 5678. Four digits or fewer are not split.
			if (lastWord.equals("")) {
				int len = data.length();
				if (len >= 8) {
					rtn[0] = data.substring(0, 4);
					rtn[1] = data.substring(4, 8);
				} else if (len > 4) {
					rtn[0] = data.substring(0, 4);
					rtn[1] = data.substring(4, data.length());
				} else {
					return null;
				}
			} else if (isNum.matches() && data.contains("/")&&data.lastIndexOf("/")>=data.length()-3) {
				int first = data.lastIndexOf("/");
				first=first-2;
				if (first > -1) {
					rtn[0] = data.substring(0, first);
					rtn[1] = data.substring(first, data.length());
				} else {
					return null;
				}
			} else {
				int last = data.lastIndexOf(lastWord);
				if (last > -1) {
					if (isNum.matches()) {
						// 名稱含「期」時，從最後一個非數字字元之後切開
						if (data.indexOf("期") >= 0) {

							// n is the last char that is neither a digit nor a slash, so AB期12
							// splits into AB期 and 12. If no such char exists, or it is the final
							// char, the last two chars form the second line.
							int n = -1;
							for (int i = data.length() - 1; i >= 0; i--) {
								char c = data.charAt(i);

								if (!Character.isDigit(c) && c != '/') {
									n = i;
									break;
								}
							}
							if (n >= 0 && n != data.length() - 1) {
								rtn[0] = data.substring(0, n + 1);
								rtn[1] = data.substring(n + 1, data.length());
							} else {
								rtn[0] = data.substring(0, data.length() - 2);
								rtn[1] = data.substring(data.length() - 2, data.length());
							}
						} else {

							// Names that contain digits but no 期 always put their last two chars
							// on the second line.
							rtn[0] = data.substring(0, data.length() - 2);
							rtn[1] = data.substring(data.length() - 2, data.length());
						}

					} else {

						// Here data has no digit, so lastWord is the whole name. When the market
						// flags contain FF or NN and the name contains a slash, the first line
						// takes five chars. Otherwise names of eight or more chars are cut 4 and
						// 4, and names of five to seven chars go to splitText.
						int len = lastWord.length();
						if (len >= 8) {
							if (stkData.getMarketFlags().indexOf("FF") > -1 && data.contains("/")) {
								rtn[0] = data.substring(0, 5);
								rtn[1] = data.substring(5, len);
							} else if (stkData.getMarketFlags().indexOf("NN") > -1 && data.contains("/")) {
								rtn[0] = data.substring(0, 5);
								rtn[1] = data.substring(5, len);
							} else {
								rtn[0] = data.substring(0, 4);
								rtn[1] = data.substring(4, 8);
							}
						} else if (len > 4) {
							rtn = splitText(data);
						} else {
							return null;
						}
					}
				} else {
					return null;
				}
			}
		} else if (type.equals("5")) {
			// Subtype 02 is never split. Subtype 04 cuts before the last ADR, so XYZADR gives XYZ
			// and ADR, or else uses fixed 4-char cuts. Every other subtype, null included, uses
			// splitText.
			if (subType != null && subType.equals("01")) {
				return splitText(data);
			} else if (subType != null && subType.equals("02")) {
				return null;

			} else if (subType != null && subType.equals("04")) {
				int append = data.lastIndexOf("ADR");
				int len = data.length();
				if (append > -1) {
					rtn[0] = data.substring(0, append);
					rtn[1] = data.substring(append, len);
				} else if (len >= 8) {
					rtn[0] = data.substring(0, 4);
					rtn[1] = data.substring(4, 8);
				} else if (len > 4) {
					rtn[0] = data.substring(0, 4);
					rtn[1] = data.substring(4, len);
				} else {
					return null;
				}
			} else {
				return splitText(data);
			}
		} else if (type.equals("4")) {
			// The last 月 itself is dropped at the cut: AB月CD gives AB and CD.
			int append = data.lastIndexOf("月");
			if (append > -1) {
				rtn[0] = data.substring(0, append);
				rtn[1] = data.substring(append + 1, data.length());
			} else {
				return null;
			}
		} else if (type.equals("7") || type.equals("8")) {
			if (subType != null && subType.equals("01")) {

				// Prefers the last traditional 債, then the simplified 债; that char stays on the
				// first line.
				int append = data.lastIndexOf("債") > -1
					? (data.lastIndexOf("債"))
					: data.lastIndexOf("债") > -1 ? (data.lastIndexOf("债")) : -1;

				if (append > -1) {
					rtn[0] = data.substring(0, append + 1);
					rtn[1] = data.substring(append + 1, data.length());
				} else {

					// Without either char, the two-char 國開 or 国开 ends the first line; if neither
					// is found, splitText decides.
					append = data.lastIndexOf("國開") != -1
						? (data.lastIndexOf("國開"))
						: data.lastIndexOf("国开");
					if (append > -1) {
						rtn[0] = data.substring(0, append + 2);
						rtn[1] = data.substring(append + 2, data.length());
					} else {
						return splitText(data);
					}
				}

			} else if (subType != null && (subType.equals("02") || subType.equals("03"))) {
				// Subtypes 02 and 03 start the second line at the last ETF.
				int index = data.lastIndexOf("ETF");
				if (index != -1) {
					rtn[0] = data.substring(0, index);
					rtn[1] = data.substring(index, data.length());
				} else {
					return splitText(data);
				}
			} else if (subType != null && subType.equals("ZZ")) {
				return null;
			} else {
				// For the remaining subtypes, when the fifth char is a digit, the first line runs
				// up to the first non-digit found from index 4 on. For 12345AB9 that is index 5,
				// giving 12345 and AB9. An all-digit 12345678 keeps index 4, giving 1234 and 5678.
				// For 1234567A only the final char would remain, so null is returned.
				int len = data.trim().length();
				if (len >= 8) {
					if (!(data.indexOf("*") == 0 || data.indexOf("＊") == 0)) {
						if (isDigits(data.substring(4, 5))) {
							int index = 4;
							for (int i = 4; i < len; i++) {
								if (i + 1 >= len) {
									if (!isDigits(data)) {
										index = i;
									}
									break;
								}
								if (!isDigits(data.substring(i, i + 1))) {
									index = i;
									break;
								}
							}

							if (index + 1 == len) {
								return null;
							}

							rtn[0] = data.substring(0, index);
							rtn[1] = data.substring(index, len);
						} else {
							// A non-digit fifth char means a fixed 4-char first line with at most
							// four chars after it.
							rtn[0] = data.substring(0, 4);
							rtn[1] = data.substring(4, 8);
						}
					} else {
						// Names starting with an ASCII or full-width asterisk put five chars on
						// the first line and at most four after.
						if (len >= 9) {
							rtn[0] = data.substring(0, 5);
							rtn[1] = data.substring(5, 9);
						} else {
							rtn[0] = data.substring(0, 5);
							rtn[1] = data.substring(5, len);
						}
					}
				} else if (len > 4) {
					// Names of five to seven chars follow the same rules, except that the fixed
					// cut keeps everything after the fourth char, and an asterisk name needs more
					// than five chars to be split.
					if (!(data.indexOf("*") == 0 || data.indexOf("＊") == 0)) {
						if (isDigits(data.substring(4, 5))) {
							int index = 4;
							for (int i = 4; i < len; i++) {
								if (i + 1 >= len) {
									if (!isDigits(data)) {
										index = i;
									}
									break;
								}
								if (!isDigits(data.substring(i, i + 1))) {
									index = i;
									break;
								}
							}

							if (index + 1 == len) {
								return null;
							}
							rtn[0] = data.substring(0, index);
							rtn[1] = data.substring(index, len);
						} else {
							rtn[0] = data.substring(0, 4);
							rtn[1] = data.substring(4, len);
						}
					} else {
						if (len > 5) {
							rtn[0] = data.substring(0, 5);
							rtn[1] = data.substring(5, len);
						} else {
							return null;
						}
					}
				} else {
					return null;
				}
			}
		} else if (type.equals("9")) {
			// Only subtype 05 cuts before the first ETF; other type 9 names use splitText.
			int index = data.indexOf("ETF");
			if (index > -1 && "05".equals(subType)) {
				rtn[0] = data.substring(0, index);
				rtn[1] = data.substring(index, data.length());
			} else {
				return splitText(data);
			}
		} else if (type.equals("-")) {
			// Type - uses the plain 4-and-4 cut; types not listed are not split.
			int len = data.length();
			if (len >= 8) {
				rtn[0] = data.substring(0, 4);
				rtn[1] = data.substring(4, 8);
			} else if (len > 4) {
				rtn[0] = data.substring(0, 4);
				rtn[1] = data.substring(4, len);
			} else {
				return null;
			}
		} else {
			return null;
		}

		return rtn;
	}

	/**
	 * 裝置永遠保持直放，螢幕傳進來的永遠是最短邊。
	 * 
	 * @param context
	 * @return
	 */
	public static float getScreenWidth(Context context) {
		// Reads widthPixels of the default display; scaleDp pairs this with getScreenHeight and
		// takes the smaller when keepAspectRatio is set.
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics dm = new DisplayMetrics();
		Display display = wm.getDefaultDisplay();
		display.getMetrics(dm);
		return dm.widthPixels;
	}

	/**
	 * 判斷目前桌面(Launcher)是否在前景顯示
	 * 
	 * @param context
	 * @return
	 */
	public static boolean isLauncherForeground(Context context) {
		// A null process list counts as not in front. Otherwise the result is true when any
		// process of foreground importance has a name equal to a package from getHomePackages.
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<RunningAppProcessInfo> appList = am.getRunningAppProcesses();
		if (appList == null) {
			return false;
		}

		List<String> launchPackageNames = getHomePackages(context);
		for (RunningAppProcessInfo app : appList) {
			if (app.importance == RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
				for (String packageName : launchPackageNames) {
					if (app.processName.equals(packageName)) {
						return true;
					}
				}
			}
		}
		return false;
	}

	/**
	 * 判斷目前Launcher是否在前景
	 * 
	 * @param context
	 */
	@SuppressWarnings("deprecation")
	public static boolean isLauncherOnTop(Context context) {
		// Looks only at the single most recent task and checks whether its top activity's package
		// is one of the launcher packages.
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
		String topActivityPackageName = tasks.get(0).topActivity.getPackageName();
		List<String> launchPackageNames = getHomePackages(context);
		return launchPackageNames.contains(topActivityPackageName);
	}

	/**
	 * 判斷傳進來字串是不是數字
	 * 
	 * @param str
	 * @return
	 */
	public static boolean isDigits(String str) {

		// The pattern [0-9]* also matches the empty string, so isDigits("") is true; only ASCII
		// digits count.
		Pattern pattern = Pattern.compile("[0-9]*");
		if (!pattern.matcher(str).matches()) {
			return false;
		}
		return true;
	}

	/**
	 * 使字串可自動根據Widget寬度調整字型大小
	 * 
	 * @param rv
	 * @param showStr
	 * @param widgetMax
	 * @param startTextSize
	 * @param color
	 */
	public static void setFittedText(
		RemoteViews rv,
		String showStr,
		int widgetMax,
		float startTextSize,
		int color) {
		// Null or empty text, or a width limit of zero or less, skips measuring and applies
		// startTextSize as given.
		if (showStr == null || showStr.length() <= 0 || widgetMax <= 0) {
			rv.setTextViewTextSize(ViewIds.name, TypedValue.COMPLEX_UNIT_PX, startTextSize);
		} else {
			int n = showStr.length();
			float[] widths = new float[n];
			float textSize = startTextSize;
			Paint paint = new Paint();
			paint.setTextSize(textSize);
			paint.getTextWidths(showStr, widths);
			// The per-char widths are summed into widths[0]. Each retry refills the array from
			// getTextWidths first, so the sum starts over.
			for (int j = 1; j < n; j++) {
				widths[0] += widths[j];
			}
			// Shrinks the size by 2 px per pass until the total width is no more than widgetMax;
			// the text and color are set in either case.
			while (widths[0] > widgetMax) {
				textSize -= 2;
				paint.setTextSize(textSize);
				paint.getTextWidths(showStr, widths);
				for (int j = 1; j < n; j++) {
					widths[0] += widths[j];
				}
			}
			rv.setTextViewTextSize(ViewIds.name, TypedValue.COMPLEX_UNIT_PX, textSize);
		}
		rv.setTextViewText(ViewIds.name, showStr);
		rv.setTextColor(ViewIds.name, color);
	}

	/**
	 * 初始化所有server的位置
	 */
	public static void initServerUrls(Context context) {
		// A configured comma list is split without trimming, so spaces around the commas stay in
		// the entries. An empty setting selects the four built-in hosts.
		ArrayList<String> urls = new ArrayList<String>();
		// The product's settings may name the query hosts (WIDGET_QUERY_URL, a comma list).
		String hosts = com.drateto.variable.utility.AppConfigHelper.getConfig(context).getProperty("WIDGET_QUERY_URL", "");
		if (hosts.length() > 0) {
			urls.addAll(java.util.Arrays.asList(hosts.split(",")));
		} else {
		urls.add("https://slquery1.quote.example");
		urls.add("https://slquery2.quote.example");
		urls.add("https://405query1.quote.example");
		urls.add("https://405query2.quote.example");
		}

		// The bundle is cleared first, so only this list remains in it.
		urlBundle.clear();
		urlBundle.putStringArrayList(ipBundleKey, urls);
	}

	/**
	 * 依據兩行字串的寬度，適當的調整字串大小
	 * 
	 * @param rv
	 * @param twoLineText
	 * @param widgetMax
	 * @param startTextSize
	 * @param color
	 */
	public static void setTwoLineTextByWidth(
		RemoteViews rv,
		String[] twoLineText,
		int widgetMax,
		float startTextSize,
		int color)
	{
		String showStr = "";
		Paint paint;
		int n;
		float[] widths;
		float textSize = startTextSize;
		float textWidth1 = 0;
		float textWidth2 = 0;

		// Measures both lines at startTextSize and keeps the wider one as the line to fit; when
		// the widths are equal the second line is chosen.
		if (twoLineText != null && twoLineText.length > 1) {
			paint = new Paint();
			n = twoLineText[0].length();
			widths = new float[n];
			int n1 = twoLineText[1].length();
			float[] widths1 = new float[n1];
			paint.reset();
			paint.setTextSize(textSize);
			paint.getTextWidths(twoLineText[0], widths);
			for (int i = 0; i < n; i++) {
				textWidth1 = textWidth1 + widths[i];
			}
			paint.reset();
			paint.setTextSize(textSize);
			paint.getTextWidths(twoLineText[1], widths1);
			for (int j = 0; j < n1; j++) {
				textWidth2 = textWidth2 + widths1[j];
			}
			if (textWidth1 > textWidth2) {
				showStr = twoLineText[0];
			} else {
				showStr = twoLineText[1];
			}
		}
		if (showStr != null && showStr.length() > 0) {
			// The width budget is two thirds of widgetMax in integer arithmetic: 301 becomes 602,
			// then 200.
			widgetMax *= 2;
			widgetMax /= 3;

			if (widgetMax > 0) {
				// If we need to fontSize it fit to widgetMax
				int n2 = showStr.length();
				float[] widths2 = new float[n2];
				float textSize2 = startTextSize;
				Paint paint2 = new Paint();
				paint2.setTextSize(textSize2);
				paint2.getTextWidths(showStr, widths2);
				for (int j = 1; j < n2; j++) {
					widths2[0] += widths2[j];
				}
				// Same 2 px shrink loop as setFittedText, applied to the wider line against the
				// reduced budget.
				while (widths2[0] > widgetMax) {
					textSize2 -= 2;
					paint2.setTextSize(textSize2);
					paint2.getTextWidths(showStr, widths2);
					for (int j = 1; j < n2; j++) {
						widths2[0] += widths2[j];
					}
				}
				textSize = textSize2;
			}
		}

		// The computed size is applied only on Jelly Bean or later; earlier releases get only the
		// text and color.
		if (Integer.parseInt(Build.VERSION.SDK) >= Build.VERSION_CODES.JELLY_BEAN) {
			rv.setTextViewTextSize(ViewIds.name, TypedValue.COMPLEX_UNIT_PX, textSize);
		}
		// Both lines go into the one name view, joined by a newline.
		rv.setTextViewText(ViewIds.name, twoLineText[0]
			+ "\n"
			+ twoLineText[1]);
		rv.setTextColor(ViewIds.name, color);
	}

	/**
	 * 依據兩行字串的高度，適當的調整字串大小
	 * 
	 * @param rv
	 * @param twoLineText
	 * @param widgetMax
	 * @param startTextSize
	 * @param color
	 */
	public static void setTwoLineTextByHeight(
		RemoteViews rv,
		String[] twoLineText,
		int widgetMax,
		float startTextSize,
		int color)
	{
		String showStr = "";
		Paint paint;
		float textSize = startTextSize;
		float textWidth1 = 0;
		float textWidth2 = 0;

		// Picks the line with the taller bounding box at startTextSize, the second one on a tie;
		// textBounds is assigned here and reused below.
		if (twoLineText != null && twoLineText.length > 1) {
			paint = new Paint();
			paint.reset();
			paint.setTextSize(textSize);
			textBounds = new Rect();
			paint.getTextBounds(twoLineText[0], 0, twoLineText[0].length(), textBounds);
			textWidth1 = textBounds.height();

			paint.reset();
			paint.setTextSize(textSize);
			paint.getTextBounds(twoLineText[1], 0, twoLineText[1].length(), textBounds);
			textWidth2 = textBounds.height();
			if (textWidth1 > textWidth2) {
				showStr = twoLineText[0];
			} else {
				showStr = twoLineText[1];
			}
		}
		if (showStr != null && showStr.length() > 0) {

			if (widgetMax > 0) {
				// If we need to fontSize it fit to widgetMax
				float textSize2 = startTextSize;
				Paint paint2 = new Paint();
				paint2.setTextSize(textSize2);
				paint2.getTextBounds(showStr, 0, showStr.length(), textBounds);

				int H = textBounds.height();
				// Shrinks by 2 px until the chosen line's bounds height is at most widgetMax.
				while (H > widgetMax) {
					textSize2 -= 2;
					paint2.setTextSize(textSize2);
					paint2.getTextBounds(showStr, 0, showStr.length(), textBounds);
					H = textBounds.height();
				}
				textSize = textSize2;
			}
		}

		if (Integer.parseInt(Build.VERSION.SDK) >= Build.VERSION_CODES.JELLY_BEAN) {
			rv.setTextViewTextSize(ViewIds.name, TypedValue.COMPLEX_UNIT_PX, textSize);
		}
		rv.setTextViewText(ViewIds.name, twoLineText[0]
			+ "\n"
			+ twoLineText[1]);
		rv.setTextColor(ViewIds.name, color);
	}

	/**
	 * 當兩行字串無法使用寬度和高度計算字型大小，使用最後後案。
	 * 
	 * @param rv
	 * @param twoLineText
	 * @param widgetMaxW
	 * @param widgetMaxH
	 * @param startTextSize
	 * @param color
	 */
	public static void setTwoLineTextFallback(
		RemoteViews rv,
		String[] twoLineText,
		int widgetMaxW,
		int widgetMaxH,
		float startTextSize,
		int color)
	{
		String showStr = "";
		Paint paint;
		int n;
		float[] widths;

		float textSize = startTextSize;
		float textWidth1 = 0;
		float textWidth2 = 0;

		// First fits the wider line to two thirds of widgetMaxW, as setTwoLineTextByWidth does,
		// without touching rv.
		if (twoLineText != null && twoLineText.length > 1) {
			paint = new Paint();
			n = twoLineText[0].length();
			widths = new float[n];
			int n1 = twoLineText[1].length();
			float[] widths1 = new float[n1];
			paint.reset();
			paint.setTextSize(textSize);
			paint.getTextWidths(twoLineText[0], widths);
			for (int i = 0; i < n; i++) {
				textWidth1 = textWidth1 + widths[i];
			}
			paint.reset();
			paint.setTextSize(textSize);
			paint.getTextWidths(twoLineText[1], widths1);
			for (int j = 0; j < n1; j++) {
				textWidth2 = textWidth2 + widths1[j];
			}
			if (textWidth1 > textWidth2) {
				showStr = twoLineText[0];
			} else {
				showStr = twoLineText[1];
			}
		}

		if (showStr != null && showStr.length() > 0) {
			widgetMaxW *= 2;
			widgetMaxW /= 3;

			if (widgetMaxW > 0) {
				// If we need to fontSize it fit to widgetMaxW
				int n2 = showStr.length();
				float[] widths2 = new float[n2];
				float textSize2 = startTextSize;
				Paint paint2 = new Paint();
				paint2.setTextSize(textSize2);
				paint2.getTextWidths(showStr, widths2);
				for (int j = 1; j < n2; j++) {
					widths2[0] += widths2[j];
				}
				while (widths2[0] > widgetMaxW) {
					textSize2 -= 2;
					paint2.setTextSize(textSize2);
					paint2.getTextWidths(showStr, widths2);
					for (int j = 1; j < n2; j++) {
						widths2[0] += widths2[j];
					}
				}
				textSize = textSize2;
			}
		}
		// The width-fitted size becomes the start size for the height fit. The height fit can only
		// shrink it further, and it writes the size, text and color.
		setTwoLineTextByHeight(rv, twoLineText, widgetMaxH, textSize, color);
	}

	/**
	 * 把字串在最中間切割
	 * 
	 * @param data
	 * @return
	 */
	public static String[] splitText(String data) {

		String[] rtn = new String[2];
		// 判斷字串中英文的長度
		int total = 0;
		// total is the display width, with wide chars counting two; a total of eight or less is
		// never split. ABCDEFGHIJ has a total of 10, and findSplitIndex stops at width 8, giving
		// ABCDEFGH and IJ.
		char[] c = data.toCharArray();
		byte zh[] = "難".getBytes();
		for (char cs : c) {
			if (String.valueOf(cs).getBytes().length == zh.length) {
				total += 2;
			} else {
				total++;
			}
		}

		if (total > 8) {
			int index = findSplitIndex(data, total);
			if (index > 0) {
				rtn[0] = data.substring(0, index);
				rtn[1] = data.substring(index, data.length());
			} else {
				return null;
			}
		} else {
			return null;
		}

		return rtn;
	}
}
