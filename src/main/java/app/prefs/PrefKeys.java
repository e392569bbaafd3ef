package app.prefs;

public class PrefKeys {

    public static String STOCKINFO_TAB = "Stockinfo_tab"; //目前選到的即時行情頁籤

	public static String RTDIAGRAM_RANGE_INDEX = "RTDIAGRAM_RANGE_INDEX"; //分時圖 目前範圍的索引

	public static String TECHNIQUE_RANGE_INDEX = "TECHNIQUE_RANGE_INDEX"; //技術圖 目前範圍的索引

	public static String WINDOWS_STATUS = "WINDOWS_STATUS"; //目前所在位置

	public static String WINDOWS_HEIGHT = "WINDOWS_HEIGHT"; //bar的高度
	
	public static String COMPOSITE_ITEM = "COMPOSITE_ITEM" ; //編輯陣列
	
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

	public static String QUOTEDIAGRAM_URL_REAL = "QUOTEDIAGRAM_URL_REAL"; // 行情圖表服務之Web Service 網址(正式)

	public static String BEHAVIOR_URL = "BEHAVIOR_URL"; //行為檢測之Web Service 網址
	
	public static String MDS_ENABLE = "MDS_ENABLE"; //mds 功能是否開啟
	
	public static String MDS_SER_URL = "MDS_SER_URL"; //mds 網址

	public static String RTD_STATUS = "RTD_STATUS";
	
	public static String SCROLL_VALUE = "SCROLL_VALUE";
	
	public static String MTF_ENABLE = "MTF_ENABLE"; //多時框
	
	
}
