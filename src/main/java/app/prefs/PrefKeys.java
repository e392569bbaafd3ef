/*
 * Collects the string constants used as keys for stored values; the string value, not the field
 * name, selects a stored entry, so two fields holding equal values address the same entry. The
 * fields are plain static strings with no behaviour of their own.
 */
package app.prefs;

public class PrefKeys {

    /**
     * Keys compare exactly, case included, so this mixed-case value and an upper-case spelling of
     * it would be two different entries.
     */
    public static String STOCKINFO_TAB = "Stockinfo_tab"; //目前選到的即時行情頁籤

	public static String RTDIAGRAM_RANGE_INDEX = "RTDIAGRAM_RANGE_INDEX"; //分時圖 目前範圍的索引

	public static String TECHNIQUE_RANGE_INDEX = "TECHNIQUE_RANGE_INDEX"; //技術圖 目前範圍的索引

	public static String WINDOWS_STATUS = "WINDOWS_STATUS"; //目前所在位置

	/**
	 * WINDOWS_HEIGHT_KEY further down holds the same value, so both fields read and write one
	 * entry.
	 */
	public static String WINDOWS_HEIGHT = "WINDOWS_HEIGHT"; //bar的高度
	
	public static String COMPOSITE_ITEM = "COMPOSITE_ITEM" ; //編輯陣列
	
	/**
	 * This key and COMPOSITE_ITEM_DATA_STRING are separate entries, so writing one leaves the
	 * other as it was.
	 */
	public static String COMPOSITE_ITEM_DATA = "COMPOSITE_ITEM_DATA" ; //編輯陣列 (json 格式)

	public static String COMPOSITE_ITEM_DATA_STRING = "COMPOSITE_ITEM_DATA_STRING" ; //編輯陣列 (string 格式)

	public static String COMPOSITE_ITEM_POSITION = "COMPOSITE_ITEM_POSITION" ; //點擊時商品的所在位置

	public static String COMPOSITE_ITEM_LIST = "COMPOSITE_ITEM_LIST" ; //暫存 list 資料

	public static String COMPOSITE_ITEM_TABLE = "COMPOSITE_ITEM_TABLE" ; //暫存 table 資料
	
	public static String COMPOSITE_ITEM_DATAS = "COMPOSITE_ITEM_DATAS" ; //暫存 編輯列表資料

	public static String COMPOSITE_ITEM_LIST_STRING = "COMPOSITE_ITEM_LIST_STRING"; //為了save list 要傳回來的資料

	public static String IS_FULL_BACK = "IS_FULL_BACK" ; //目前是否為範圍滿版	
	
	public static String COMPOSITE_UP_PAGE = "COMPOSITE_UP_PAGE" ; // 自選股上方頁數
	
	public static String COMPOSITE_DOWN_PAGE = "COMPOSITE_DOWN_PAGE" ; // 自選股下方頁數
	
	public static String ALERT_TEMP_DATA = "ALERT_TEMP_DATA" ; // 設定警示通知暫存

	public static String BEHAVIOR_FUNCTION_ENABLE = "BEHAVIOR_FUNCTION_ENABLE"; //行為檢測 功能是否開啟
	
	public static String BEHAVIOR_FREQUENCY = "BEHAVIOR_FREQUENCY"; //行為檢測 檢查頻率
	
	public static String QUOTEDIAGRAM_URL = "QUOTEDIAGRAM_URL"; // 行情圖表服務之Web Service 網址

	/**
	 * Separate from QUOTEDIAGRAM_URL, so setting one URL does not change the other.
	 */
	public static String QUOTEDIAGRAM_URL_REAL = "QUOTEDIAGRAM_URL_REAL"; // 行情圖表服務之Web Service 網址(正式)

	public static String BEHAVIOR_URL = "BEHAVIOR_URL"; //行為檢測之Web Service 網址
	
	public static String MDS_ENABLE = "MDS_ENABLE"; //mds 功能是否開啟
	
	public static String MDS_SER_URL = "MDS_SER_URL"; //mds 網址

	public static String RTD_STATUS = "RTD_STATUS";
	
	public static String SCROLL_VALUE = "SCROLL_VALUE";
	
	public static String MTF_ENABLE = "MTF_ENABLE"; //多時框

	// Keys of the settings and saved states that the screens read and write.
	public static String AUTO_LOGOUT = "AUTO_LOGOUT";
	public static String A_TAB_INDEX = "A_TAB_INDEX";
	public static String BUY_SELL_SPINNER_INDEX = "BUY_SELL_SPINNER_INDEX";
	public static String BUY_SELL_TAB_INDEX = "BUY_SELL_TAB_INDEX";
	public static String B_TAB_INDEX = "B_TAB_INDEX";
	public static String CERTIFICATION_NOTICE = "CERTIFICATION_NOTICE";
	public static String CERTIFICATION_NOTICE_MESSAGE_MODE = "CERTIFICATION_NOTICE_MESSAGE_MODE";
	public static String CHARACTERISTIC_INDEX = "CHARACTERISTIC_INDEX";
	public static String CHIP_ARROW_HINT = "CHIP_ARROW_HINT";
	/**
	 * prefCommunityShare further down holds the same value, so both fields address one stored
	 * entry.
	 */
	public static String COMMUNITY_SHARE = "COMMUNITY_SHARE";
	public static String CONFIG_OVERRIDES = "CONFIG_OVERRIDES";
	public static String CUSTOM_GROUP_NAMES = "CUSTOM_GROUP_NAMES";
	public static String CUSTOM_TAB_SCROLL = "CUSTOM_TAB_SCROLL";
	public static String CUSTOM_TAB_SCROLL_X = "CUSTOM_TAB_SCROLL_X";
	public static String D_TAB_INDEX = "D_TAB_INDEX";
	public static String EXTRA_SETTING = "EXTRA_SETTING";
	public static String FINGER_TOUCH_DIALOG = "FINGER_TOUCH_DIALOG";
	public static String FINGER_TOUCH_SETTING = "FINGER_TOUCH_SETTING";
	public static String FIRST_GO_TO = "FIRST_GO_TO";
	/**
	 * The stored value is GROUP_NAME, without the field's _KEY suffix, so code that uses the
	 * string "GROUP_NAME" directly reaches the same entry.
	 */
	public static String GROUP_NAME_KEY = "GROUP_NAME";
	public static String GROUP_TAB_SCROLL_X = "GROUP_TAB_SCROLL_X";
	public static String GUIDE_SHOWN = "GUIDE_SHOWN";
	public static String HEADER_SCROLL_X = "HEADER_SCROLL_X";
	/**
	 * Holds the same value as OFFLINE_AUTO_LOGOUT_TIME, so both fields read and write a single
	 * stored entry.
	 */
	public static String IDLE_TIMEOUT_INDEX = "OFFLINE_AUTO_LOGOUT_TIME"; //自動登出時間: the one setting OfflineSettingFragment writes
	public static String LAST_OD_FUNCTION = "LAST_OD_FUNCTION";
	public static String LAST_TAB_INDEX = "LAST_TAB_INDEX";
	public static String LEGAL_PERSON_LEFT_TAB_INDEX = "LEGAL_PERSON_LEFT_TAB_INDEX";
	public static String LEGAL_PERSON_RIGHT_TAB_INDEX = "LEGAL_PERSON_RIGHT_TAB_INDEX";
	public static String LEGAL_PERSON_TAB_INDEX = "LEGAL_PERSON_TAB_INDEX";
	public static String LIST_COLUMN_COUNT = "LIST_COLUMN_COUNT";
	public static String LIST_SCROLL_X = "LIST_SCROLL_X";
	public static String MESSAGE_INDEX = "MESSAGE_INDEX";
	public static String MESSAGE_OVERRIDES = "MESSAGE_OVERRIDES";
	public static String NEED_PHONE_AUTHORIZE = "NEED_PHONE_AUTHORIZE";
	public static String NEED_REGISTER = "NEED_REGISTER";
	public static String NEWS_INDEX = "NEWS_INDEX";
	public static String NEWS_LIGHT_THEME = "NEWS_LIGHT_THEME";
	public static String ODD_LOT_COLUMN_TYPE = "ODD_LOT_COLUMN_TYPE";
	public static String ODD_LOT_NEW_TIP = "ODD_LOT_NEW_TIP";
	public static String ODD_LOT_TAB_FLAG = "ODD_LOT_TAB_FLAG";
	public static String ODD_LOT_TIP_CODE = "ODD_LOT_TIP_CODE";
	/**
	 * Same value as IDLE_TIMEOUT_INDEX; changing either string would split them into two entries.
	 */
	public static String OFFLINE_AUTO_LOGOUT_TIME = "OFFLINE_AUTO_LOGOUT_TIME";
	/**
	 * Same value as oftenSecurities further down, so both fields address one entry.
	 */
	public static String OFTEN_SECURITIES = "OFTEN_SECURITIES";
	public static String OPTION_TAB_INDEX = "OPTION_TAB_INDEX";
	public static String ORDER_DETAIL_EXPANDED = "ORDER_DETAIL_EXPANDED";
	public static String PUSH_DATA = "PUSH_DATA";
	public static String RECENT_ITEMS = "RECENT_ITEMS";
	public static String SCREENSHOT_ALLOWED = "SCREENSHOT_ALLOWED";
	public static String SCREENSHOT_SETTING = "SCREENSHOT_SETTING";
	public static String SEARCH_RECORD = "SEARCH_RECORD";
	public static String SEARCH_RECORD_CODES = "SEARCH_RECORD_CODES";
	public static String SECURITIES_A_TAB = "SECURITIES_A_TAB";
	public static String SECURITIES_B_TAB = "SECURITIES_B_TAB";
	public static String SECURITIES_C_TAB = "SECURITIES_C_TAB";
	public static String SECURITIES_D_TAB = "SECURITIES_D_TAB";
	public static String SECURITIES_TAB = "SECURITIES_TAB";
	public static String SHOW_NEWS_STOCK_HINT = "SHOW_NEWS_STOCK_HINT";
	public static String SHOW_ODD_MAIN_DEAL = "SHOW_ODD_MAIN_DEAL";
	public static String SHOW_ODD_SPREAD = "SHOW_ODD_SPREAD";
	public static String SHOW_PAGE_HINT = "SHOW_PAGE_HINT";
	/**
	 * SKIN_KEY and prefSkin both hold "SKIN" and share one entry, while SKIN_SETTING_FIRST and
	 * SKIN_SETTING_PROMPT are distinct entries.
	 */
	public static String SKIN_KEY = "SKIN";
	public static String SKIN_SETTING_FIRST = "SKIN_SETTING_FIRST";
	public static String SKIN_SETTING_PROMPT = "SKIN_SETTING_PROMPT";
	public static String STOCK_DETAIL_GUIDE = "STOCK_DETAIL_GUIDE";
	public static String STOCK_INDEX_INIT = "STOCK_INDEX_INIT";
	public static String STOCK_TAB_INDEX = "STOCK_TAB_INDEX";
	public static String TAB_INDEX = "TAB_INDEX";
	/**
	 * Stored under "THEME", which is a different entry from the skin one.
	 */
	public static String THEME_KEY = "THEME";
	public static String WINDOWS_HEIGHT_KEY = "WINDOWS_HEIGHT";
	public static String brokerCodes = "BROKER_CODES";
	public static String declarationEvent = "DECLARATION_EVENT";
	public static String defaultCenter = "DEFAULT_CENTER";
	public static String mailCenterKey = "MAIL_CENTER";
	public static String oftenSecurities = "OFTEN_SECURITIES";
	public static String prefCommunityShare = "COMMUNITY_SHARE";
	/**
	 * Like STOCKINFO_TAB's value, this one is not all upper case, so it must be matched exactly as
	 * written.
	 */
	public static String prefFunctionEvent = "WidgetUpdateSetting";
	public static String prefPrivacyPolicy = "PRIVACY_POLICY";
	/**
	 * "SCREENSHOT" is separate from SCREENSHOT_ALLOWED and SCREENSHOT_SETTING; none of the three
	 * shares an entry.
	 */
	public static String prefScreenshot = "SCREENSHOT";
	public static String prefSkin = "SKIN";
	/**
	 * selectedTabKey, TAB_INDEX, LAST_TAB_INDEX and the tab0 to tab3 keys all hold different
	 * values, so each keeps its own saved selection.
	 */
	public static String selectedTabKey = "SELECTED_TAB";
	public static String stockDetailOrderKey = "STOCK_DETAIL_ORDER";
	public static String tab0SelectedKey = "TAB0_SELECTED";
	public static String tab1SelectedKey = "TAB1_SELECTED";
	public static String tab2SelectedKey = "TAB2_SELECTED";
	public static String tab3SelectedKey = "TAB3_SELECTED";
}
