/*
 * Holds the app's technical-chart configuration: a fixed table of indicator formulas, the groups
 * and selection built from it by config property lists, the user's layout, the preferred indicator
 * lists and the per-chart parameters. On construction it opens the encrypted preferences and runs
 * loadLayoutParams. That method fetches the app config into formulaProps, rebuilds the formula
 * groups, and reads layout values from a JSON entry or, when that is absent, from older per-key
 * entries. reloadCharts must run before getChart, saveAllSync or resetToDefaults, because only it
 * creates the charts grid of eight parameter slots per selected formula. Saving writes everything
 * back as JSON strings keyed by suffix, either directly or through an AsyncTask shown behind a
 * progress dialog.
 */
package app.chart.setting;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import app.chart.indicator.BearishDealIndicator;
import app.chart.indicator.BearishIoIndicator;
import app.chart.indicator.BearishRateIndicator;
import app.chart.indicator.BearishRemainIndicator;
import app.chart.indicator.BullishDealIndicator;
import app.chart.indicator.BullishIOIndicator;
import app.chart.indicator.BullishRateIndicator;
import app.chart.indicator.BullishRemainIndicator;
import app.chart.indicator.CmPointIndicator;
import app.chart.indicator.DayTradingAmountIndicator;
import app.chart.indicator.DayTradingRateIndicator;
import app.chart.indicator.DealersDealIndicator;
import app.chart.indicator.DealersIOIndicator;
import app.chart.indicator.ForeignDealIndicator;
import app.chart.indicator.ForeignIOIndicator;
import app.chart.indicator.FuturesAmountIndicator;
import app.chart.indicator.FuturesOpenIndicator;
import app.chart.indicator.InvestmentDealIndicator;
import app.chart.indicator.InvestmentIOIndicator;
import app.chart.indicator.LegalDealChart;
import app.chart.indicator.LegalFuturesChart;
import app.chart.indicator.LegalIoChart;
import app.chart.indicator.MonthlyIncomeChart;
import app.chart.indicator.MonthlyIncreaseIndicator;
import app.chart.indicator.OptionAmountIndicator;
import app.chart.indicator.OptionOpenIndicator;
import app.chart.indicator.TotalOpenIndicator;
import app.chart.indicator.TotalRateIndicator;
import app.chart.indicator.YearlyIncreaseIndicator;

import indicator.AccumulationDistributionIndicator;
import indicator.ArIndicator;
import indicator.BaseChart;
import indicator.BbiIndicator;
import indicator.BiasIndicator;
import indicator.BollingerIndicator;
import indicator.BrIndicator;
import indicator.CandlestickIndicator;
import indicator.CciIndicator;
import indicator.CdpIndicator;
import indicator.CloseLineIndicator;
import indicator.DmiIndicator;
import indicator.EaseOfMovement;
import indicator.KdjIndicator;
import indicator.MacdIndicator;
import indicator.MaIndicator;
import indicator.MomentumIndicator;
import indicator.NegativeVolumeIndex;
import indicator.ObvIndicator;
import indicator.OhlcIndicator;
import indicator.Param;
import indicator.PsyIndicator;
import indicator.PviIndicator;
import indicator.RateOfChange;
import indicator.RsiIndicator;
import indicator.SarIndicator;
import indicator.StochasticIndicator;
import indicator.VolumeAccumulationChart;
import indicator.VolumeIndicator;
import indicator.VolumeRatioChart;
import indicator.WcIndicator;
import indicator.WmsrIndicator;

import app.messages.MessageProperties;
import app.prefs2.EncryptedPreferences;
import com.drateto.finance.chart.ShapeFactory;
import com.drateto.variable.utility.AppConfigHelper;
import ui.adapter.ItemListener;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Properties;

import org.json.JSONObject;

/**
 * Static members (formula table, groups, preferences, group labels) are shared by all instances;
 * instance fields hold the layout and chart parameters read for the current suffix.
 */
public class TechSettings {

	/**
	 * One selectable indicator entry. id is what preferred lists store and findFormula searches,
	 * code picks the chart shape in ShapeFactory, and displayName joins group and title with a
	 * dash, so group "G" and title "MA" give "G-MA", or just the title when group is null. Only
	 * the number of trailing flag arguments is kept in flagCount, not their values, so (…, 1, 1)
	 * and (…, 2, 2) both give 2. The short constructor gives level 0 and a null tag.
	 */
	public static class TechFormula implements LayerSelectPopup.LayerItem {

		public byte id;
		public int code;
		public String group, title, tag;
		public int level;
		public int flagCount;

		public TechFormula(byte id, int code, String group, String title) {
			this(id, code, group, title, 0, null);
		}
		public TechFormula(byte id, int code, String group, String title, int level, String tag, int ...flags) {
			this.id = id;
			this.code = code;
			this.group = group;
			this.title = title;
			this.level = level;
			this.tag = tag;
			this.flagCount = flags.length;
		}

		public String displayName() {
			if ( group == null ) return title;
			else return group + '-' + title;
		}

		protected static Properties props = MessageProperties.getMessages();

		@Override
		public int getId() {
			return id;
		}
		@Override
		public String getName() {
			return title;
		}
	}

	/**
	 * Built by loadFormulas: index 0 holds one row for the main chart, index 1 one row for the
	 * main-point chart, and index 2 three rows for sub-chart types 1 to 3.
	 */
	public static TechFormula[][][] formulaGroups;
	/**
	 * The formulas listed by TECH_FORMULA_ALL, in that order; row i of charts belongs to
	 * selectedFormulas[i].
	 */
	public static TechFormula[] selectedFormulas;

	private static Properties settingsProps = MessageProperties.getMessages();
	/**
	 * These labels are read during class initialization, before formulaTable is built, so the
	 * table's group fields hold the strings fetched here; the constructor later reassigns the
	 * fields with its own lookups.
	 */
	private static String bargainingKey = TechSettings.settingsProps.getProperty("BARGAINING_CHIP");
	private static String priceVolumeKey = settingsProps.getProperty("PRICE_AND_VOLUME");
	private static String financeKey = settingsProps.getProperty("FINANCE");

	/**
	 * Set only in loadLayoutParams, so loadFormulas and getFormulaGroups need a TechSettings to
	 * have been constructed first; until then this is still null.
	 */
	private static Properties formulaProps;

	/**
	 * Builds the groups lazily on the first call; later calls return the same arrays until
	 * loadFormulas runs again.
	 */
	public static TechFormula[][][] getFormulaGroups() {
		if ( formulaGroups == null ) {
			loadFormulas();
		}
		return formulaGroups;
	}

	/**
	 * Each config property is a comma list of positions in formulaTable, not formula ids or codes:
	 * "0,3" picks the candlestick entry and the MA entry (id 4). A missing property, a blank item
	 * or a number outside the table throws here and is not caught. Every call replaces
	 * selectedFormulas and formulaGroups with new arrays.
	 */
	public static void loadFormulas() {

		String strFormula = formulaProps.getProperty("TECH_FORMULA_ALL");
		String[] strArray = strFormula.split(",");
		selectedFormulas = new TechFormula[strArray.length];
		for ( int i = 0; i < strArray.length; i++ ) {
			selectedFormulas[i] = formulaTable[Integer.parseInt(strArray[i])];
		}

		formulaGroups = new TechFormula[3][][];

		String strMain = formulaProps.getProperty("TECH_FORMULA_MAIN");
		String[] strMainArray = strMain.split(",");

		String strMainPoint = formulaProps.getProperty("TECH_FORMULA_MAIN_POINT");
		String[] strMainPointArray = strMainPoint.split(",");

		String strSubType1 = formulaProps.getProperty("TECH_FORMULA_SUB_TYPE1");
		String[] strSubType1Array = strSubType1.split(",");

		String strSubType2 = formulaProps.getProperty("TECH_FORMULA_SUB_TYPE2");
		String[] strSubType2Array = strSubType2.split(",");

		String strSubType3 = formulaProps.getProperty("TECH_FORMULA_SUB_TYPE3");
		String[] strSubType3Array = strSubType3.split(",");

		// The main and main-point groups each get a single row; the three sub types share group 2,
		// one row per type.
		formulaGroups[0] = new TechFormula[1][strMainArray.length];
		for ( int i = 0; i < strMainArray.length; i++ ) {
			formulaGroups[0][0][i] = formulaTable[Integer.parseInt(strMainArray[i])];
		}
		formulaGroups[1] = new TechFormula[1][strMainPointArray.length];
		for ( int i = 0; i < strMainPointArray.length; i++ ) {
			formulaGroups[1][0][i] = formulaTable[Integer.parseInt(strMainPointArray[i])];
		}
		formulaGroups[2] = new TechFormula[3][];
		formulaGroups[2][0] = new TechFormula[strSubType1Array.length];
		for ( int i = 0; i < strSubType1Array.length; i++ ) {
			formulaGroups[2][0][i] = formulaTable[Integer.parseInt(strSubType1Array[i])];
		}
		formulaGroups[2][1] = new TechFormula[strSubType2Array.length];
		for ( int i = 0; i < strSubType2Array.length; i++ ) {
			formulaGroups[2][1][i] = formulaTable[Integer.parseInt(strSubType2Array[i])];
		}
		formulaGroups[2][2] = new TechFormula[strSubType3Array.length];
		for ( int i = 0; i < strSubType3Array.length; i++ ) {
			formulaGroups[2][2][i] = formulaTable[Integer.parseInt(strSubType3Array[i])];
		}
	}

    /**
     * Positions in this array are what the config lists refer to, while id is what preferences
     * store, and the two differ: position 12 has id 59, no entry has id 13, and position 58 has id
     * 60. Entries with codes below 300 carry no level or tag; the bargaining and finance entries
     * use level 1 with tags "01" to "28", and the last entry uses level 2.
     */
    private static final TechFormula[] formulaTable = {
    	new TechFormula((byte) 1, 2, null, CandlestickIndicator.formulaName),
    	new TechFormula((byte) 2, 3, null, OhlcIndicator.NAME),
    	new TechFormula((byte) 3, 4, null, CloseLineIndicator.displayName),

        new TechFormula((byte) 4, 101, null, MaIndicator.NAME),
        new TechFormula((byte) 5, 102, null, BollingerIndicator.NAME),
        new TechFormula((byte) 6, 103, null, CdpIndicator.displayName),
        new TechFormula((byte) 7, 104, null, SarIndicator.NAME),

        new TechFormula((byte) 8, 201, priceVolumeKey, VolumeIndicator.name),

        new TechFormula((byte) 9, 202, priceVolumeKey, StochasticIndicator.name),
        new TechFormula((byte) 10, 203, priceVolumeKey, MacdIndicator.NAME),
        new TechFormula((byte) 11, 204, priceVolumeKey, RsiIndicator.NAME),
        new TechFormula((byte) 12, 205, priceVolumeKey, DmiIndicator.indicatorName),
        new TechFormula((byte) 59, 206, priceVolumeKey, BiasIndicator.NAME),
        new TechFormula((byte) 14, 207, priceVolumeKey, PsyIndicator.NAME),
        new TechFormula((byte) 15, 208, priceVolumeKey, WmsrIndicator.NAME),
        new TechFormula((byte) 16, 209, priceVolumeKey, ObvIndicator.NAME),

        new TechFormula((byte) 17, 210, priceVolumeKey, MomentumIndicator.NAME),
        new TechFormula((byte) 18, 211, priceVolumeKey, BbiIndicator.NAME),
        new TechFormula((byte) 19, 212, priceVolumeKey, ArIndicator.NAME),
        new TechFormula((byte) 20, 213, priceVolumeKey, BrIndicator.NAME),
        new TechFormula((byte) 21, 214, priceVolumeKey, VolumeRatioChart.chartName),

        new TechFormula((byte) 22, 301, bargainingKey, ForeignIOIndicator.displayName, 1, "01", 1, 1),
        new TechFormula((byte) 23, 302, bargainingKey, InvestmentIOIndicator.investmentIOName, 1, "02", 1, 1),
        new TechFormula((byte) 24, 303, bargainingKey, DealersIOIndicator.displayName, 1, "03", 1, 1),
        new TechFormula((byte) 25, 304, bargainingKey, LegalIoChart.ioName, 1, "04", 1, 1),
        new TechFormula((byte) 26, 305, bargainingKey, ForeignDealIndicator.displayName, 1, "05", 2),
        new TechFormula((byte) 27, 306, bargainingKey, InvestmentDealIndicator.investmentDealName, 1, "06", 2),
        new TechFormula((byte) 28, 307, bargainingKey, DealersDealIndicator.displayName, 1, "07", 2),
        new TechFormula((byte) 29, 308, bargainingKey, LegalDealChart.dealName, 1, "08", 2),
        new TechFormula((byte) 30, 309, bargainingKey, BullishIOIndicator.bullishIOTitle, 1, "09", 2, 2),
        new TechFormula((byte) 31, 310, bargainingKey, BearishIoIndicator.bearishIoTitle, 1, "10", 1, 1),
        new TechFormula((byte) 32, 311, bargainingKey, BullishRemainIndicator.bullishRemainName, 1, "11", 1, 1),
        new TechFormula((byte) 33, 312, bargainingKey, BearishRemainIndicator.bearishRemainName, 1, "12", 1, 1),
        new TechFormula((byte) 34, 313, bargainingKey, BullishDealIndicator.bullishDealTitle, 1, "13", 2),
        new TechFormula((byte) 35, 314, bargainingKey, BearishDealIndicator.bearishDealTitle, 1, "14", 2),
        new TechFormula((byte) 36, 315, bargainingKey, TotalRateIndicator.totalRateName, 1, "15", 2),
        new TechFormula((byte) 37, 316, bargainingKey, BullishRateIndicator.bullishRateTitle, 1, "16", 2),
        new TechFormula((byte) 38, 317, bargainingKey, BearishRateIndicator.bearishRateName, 1, "17", 2),
        new TechFormula((byte) 39, 318, bargainingKey, DayTradingAmountIndicator.dayTradingAmountName, 1, "18", 1),
        new TechFormula((byte) 40, 319, bargainingKey, DayTradingRateIndicator.dayTradingRateName, 1, "19", 2),
        new TechFormula((byte) 41, 320, bargainingKey, LegalFuturesChart.futuresName, 1, "20", 1, 1),
        new TechFormula((byte) 42, 321, bargainingKey, TotalOpenIndicator.totalOpenName, 1, "21", 1, 1),
        new TechFormula((byte) 43, 325, bargainingKey, FuturesOpenIndicator.futuresOpenName, 1, "25", 1, 1, 1, 1),
        new TechFormula((byte) 44, 326, bargainingKey, FuturesAmountIndicator.futuresAmountName, 1, "26", 1, 1, 1, 1),
        new TechFormula((byte) 45, 327, bargainingKey, OptionOpenIndicator.optionOpenTitle, 1, "27", 1, 1, 1, 1),
        new TechFormula((byte) 46, 328, bargainingKey, OptionAmountIndicator.optionAmountTitle, 1, "28", 1, 1, 1, 1),

        new TechFormula((byte) 47, 322, financeKey, MonthlyIncomeChart.incomeName, 1, "22", 2, 2),
        new TechFormula((byte) 48, 323, financeKey, MonthlyIncreaseIndicator.monthlyIncreaseTitle, 1, "23", 2),
        new TechFormula((byte) 49, 324, financeKey, YearlyIncreaseIndicator.yearlyIncreaseTitle, 1, "24", 2),

        new TechFormula((byte) 50, 215, priceVolumeKey, KdjIndicator.NAME),

        new TechFormula((byte) 51, 100, priceVolumeKey, CciIndicator.displayName),
        new TechFormula((byte) 52, 105, priceVolumeKey, RateOfChange.NAME),
        new TechFormula((byte) 53, 106, priceVolumeKey, WcIndicator.NAME),
        new TechFormula((byte) 54, 107, priceVolumeKey, AccumulationDistributionIndicator.NAME),
        new TechFormula((byte) 55, 108, priceVolumeKey, EaseOfMovement.name),
        new TechFormula((byte) 56, 109, priceVolumeKey, NegativeVolumeIndex.NAME),
        new TechFormula((byte) 57, 110, priceVolumeKey, PviIndicator.NAME),
        new TechFormula((byte) 58, 111, priceVolumeKey, VolumeAccumulationChart.chartName),

        new TechFormula((byte) 60, 335, null, CmPointIndicator.cmPointName, 2, "18", 1, 1, 1)
    };

    /**
     * Static, so each new TechSettings replaces the preferences object that every instance reads
     * and writes.
     */
    private static EncryptedPreferences prefs;
    private Context context;
    private String suffix;

    private final boolean initialized = false;

    /**
     * Taken by position: row 0 is ids 4 to 6 (MA, Bollinger, CDP) and row 1 is ids 8 to 12
     * (volume, stochastic, MACD, RSI, DMI). It reads formulaTable during static initialization, so
     * it must stay declared after that table.
     */
    private static final TechFormula[][] defaultPreferred = new TechFormula[][] {
    	{
    		formulaTable[3], formulaTable[4], formulaTable[5],
    	},
    	{
    		formulaTable[7], formulaTable[8], formulaTable[9], formulaTable[10], formulaTable[11]
    	}
    };

    private final String prefName = "TechSetupInfo";

    /**
     * Rows follow selectedFormulas and each row has eight parameter slots; the field stays null
     * until reloadCharts runs.
     */
    private Param charts[][];

    /**
     * Ids of the formulas shown in each chart area; loadViewParams defaults them to 1 for main, 4
     * for main point and 8 for each sub chart.
     */
    public byte chartMain, chartMainPoint, chartSub1, chartSub2, chartSub3;

    public byte layout = 0;
    public boolean hasFull = false;
    public boolean deductionCanMove = false;
    /**
     * Index 0 is the preferred main formulas and index 1 the preferred sub formulas;
     * loadLayoutParams rebuilds both lists, and the save methods store them as comma lists of ids.
     */
    public ArrayList<TechFormula>[] preferredLists = new ArrayList[2];

    public byte refreshMode = 0;

    /**
     * Defaults are taken from config by loadLayoutParams. defaultHasFull is tested against 0 in
     * the legacy path and resetToDefaults, where any nonzero value means true, but against 1 in
     * the JSON path.
     */
    private byte defaultLayout = (byte) 1, defaultHasFull = (byte) 0;

    /**
     * -1 stands for a value not yet stored, and loadViewParams falls back to it.
     */
    private int heightDnV = -1, heightDnH = -1, unitWidth = -1;

    /**
     * The suffix from ChartKey is appended to every preference key, so settings are stored
     * separately for each suffix value. The TD_preferences store is opened before
     * loadLayoutParams, which reads from it. charts is not built here.
     */
    public TechSettings(Context context) {
        this.context = context;
        suffix = ChartKey.getKey();
        keyHelper = new ChartKey();

        bargainingKey = TechSettings.settingsProps.getProperty("BARGAINING");
        priceVolumeKey = TechSettings.settingsProps.getProperty("PRICE_AND_VOLUME");
        financeKey = TechSettings.settingsProps.getProperty("FINANCE");

        prefs = new EncryptedPreferences(this.context);
        prefs.openPreferences("TD_preferences");
        loadLayoutParams();
    }

    /**
     * Kept in memory only, until saveViewParams writes it to the view JSON.
     */
    public void setUnitWidth(int unitWidth) {
    	this.unitWidth = unitWidth;
    }

    /**
     * Passes pending edits to applyEdits and returns true whatever happens; commitPrefs instead
     * returns the store's own result.
     */
    public boolean flushPrefs() {
        prefs.applyEdits();
        return true;
    }
    public int getHeightDnH() {
        return heightDnH;
    }

    public int getHeightDnV() {
        return heightDnV;
    }

    /**
     * Linear search by id that returns the first match, or null when no entry has that id.
     */
    public TechFormula findFormula(byte id) {
    	TechFormula result = null;
    	// Id 42 is answered with the formula of id 8.
    	if ( id == (byte) 42 ) {
        	for ( TechFormula formula : formulaTable ) {
        		if ( formula.id == (byte) 8 ) {
        			result = formula;
        			break;
        		}
        	}
    	} else {
        	for ( TechFormula formula : formulaTable ) {
        		if ( formula.id == id ) {
        			result = formula;
        			break;
        		}
        	}
    	}
    	return result;
    }

    /**
     * Returns the id that follows i in the preferred sub list, wrapping to the first entry. With
     * ids [8, 9, 10], i = 9 gives 10. For i = 10 the loop stops before the last index, so the
     * result is 8, and an id not in the list also gives 8. An empty list leaves -1, which is
     * returned as byte -1.
     */
    public byte nextPreferredSub(int i) {
    	int nextId = -1;
    	boolean found = false;
    	if ( preferredLists[1].size() > 0 ) {
	    	for ( int j = 0; j < preferredLists[1].size() - 1; j++ ) {
	    		if ( preferredLists[1].get(j).id == i ) {
	    			nextId = preferredLists[1].get(j + 1).id;
	    			found = true;
	    			break;
	    		}
	    	}
	    	if ( !found ) {
	    		nextId = preferredLists[1].get(0).id;
	    	}
    	}
    	return (byte) nextId;
    }

    /**
     * Returns the cached slot. Only a slot that is still null (reloadCharts stores null when
     * createParam returns null) is created here, from the legacy shape for the formula's code. It
     * is then loaded with suffix "j." + suffix, so slot 2 reads getKey() + "2." + suffix + "_json"
     * first. reloadCharts must have built charts beforehand.
     */
    public Param getChart(int i, int j) {

		TechFormula formula = selectedFormulas[i];

		if ( i >= 0 ) {
			if ( charts[i][j] == null ) {
				charts[i][j] = ShapeFactory.createLegacyShape(formula.code);
				if ( charts[i][j] != null ) {
					loadChart(charts[i][j].getKey(), j + "." + suffix, charts[i][j]);
				}
	    	}
		}
    	return charts[i][j];
    }

    public int getUnitWidth() {
    	return unitWidth;
    }

    /**
     * Returns the first byte of the stored string in the platform's default encoding, or value
     * when nothing is stored or the string is empty; a stored "A" gives 65 under UTF-8.
     */
    public byte getByteParam(String key, byte value) {
    	String strValue = prefs.getString(key, "");
    	byte[] bytes = strValue.getBytes();
    	if ( bytes == null || bytes.length == 0 ) return value;
    	else return bytes[0];
    }

    /**
     * Same lookup, but returns every encoded byte; getStringParam uses it to read back older
     * byte-form lists.
     */
    public byte[] getBytesParam(String key, byte[] value) {
    	String strValue = prefs.getString(key, "");
    	byte[] bytes = strValue.getBytes();
    	if ( bytes == null || bytes.length == 0 ) return value;
    	else return bytes;
    }

    private ChartKey keyHelper;

    /**
     * JSON is looked for first under prefix + suffix + "_json", then under the parameter class's
     * simple name with the same suffix. A hit under the class name is copied to the prefix key so
     * later reads find it there. Without JSON, the same two keys are tried for the older byte
     * form. The method returns true only when readJson or readBytes was given data.
     */
    public boolean loadChart(String prefix, String suffix, Param param) {
    	if ( param != null ) {
    		try {
    			String json = prefs.getString(prefix + suffix + "_json", "");
    			if ( json == null || json.length() == 0 ) {
    				json = prefs.getString(param.getClass().getSimpleName() + suffix + "_json", "");
    				if ( json != null && json.length() > 0 ) {
    					prefs.putString(prefix + suffix + "_json", json);
    				}
    			}
    			if ( json != null && json.length() != 0 ) {
    				param.readJson(json);
    				return true;
    			} else {
	    			// ISO-8859-1 maps chars 0 to 255 one to one onto bytes, so each stored char
	    			// yields exactly one byte for readBytes.
	    			byte[] bytes = prefs.getString(prefix + suffix, "").getBytes("ISO-8859-1");
	    			if ( bytes == null || bytes.length == 0 ) {
	    				bytes = prefs.getString(param.getClass().getSimpleName() + suffix, "").getBytes("ISO-8859-1");
	    				if ( bytes != null && bytes.length > 0 ) {
	    					prefs.putString(prefix + suffix, new String(bytes));
	    				}
	    			}
		    		if ( bytes != null && bytes.length != 0 ) {
		    			param.readBytes(bytes);
		    			return true;
		    		} else {
		    			return false;
		    		}
    			}
    		} catch ( UnsupportedEncodingException e ) {
    			// Only the getBytes calls with a named charset declare this exception; the method
    			// then falls through and returns false.
    			e.printStackTrace();
    		}
    	}
    	return false;
    }

    /**
     * Rebuilds the layout and formula selection first, so charts is sized to the current
     * selectedFormulas. Each formula gets eight fresh parameters from its shape, and each is
     * loaded under suffix "j_" + suffix. Stored values replace the defaults, and the previous grid
     * with any unsaved in-memory edits is discarded.
     */
    public void reloadCharts() {
    	loadLayoutParams();
    	charts = new Param[selectedFormulas.length][8];
    	for ( int i = 0; i < selectedFormulas.length; i++ ) {
    		// The shape is dereferenced directly, so every code in selectedFormulas needs a shape
    		// from createShape.
    		BaseChart baseChart = ShapeFactory.createShape(selectedFormulas[i].code);
    		for ( int j = 0; j < 8; j++ ) {
    			charts[i][j] = baseChart.createParam();
    			if ( charts[i][j] != null ) {
	    			loadChart(charts[i][j].getKey(), j + "_" + suffix, charts[i][j]);
    			}
    		}
    	}
    }

    /**
     * Keys containing "_String" may still exist in the older byte form under the same key without
     * "_String". Those bytes become a comma list, for example bytes {4,5,6} give "4,5,6". The list
     * is stored under the "_String" key, the old entry is removed, and the list is returned.
     */
    public String getStringParam(String key, String value) {
    	// null as the default tells an absent key apart from a stored empty string; only absent
    	// "_String" keys trigger the migration below.
    	String str = prefs.getString(key, null);
    	if ( str == null && key.contains("_String") ) {
	    	byte[] bytes = getBytesParam(key.replace("_String", ""), null);
	    	if ( bytes != null && bytes.length > 0 ) {
	    		String strResult = "";
	    		for ( int i = 0; i < bytes.length; i++ ) {
	    			strResult += "," + (int) bytes[i];
	    		}
	    		// Drops the leading comma that the loop puts before the first number.
	    		strResult = strResult.substring(1);
	    		prefs.putString(key, strResult);
	    		prefs.remove(key.replace("_String", ""));
	    		return strResult;
	    	}
    	}
	    // Once migration is ruled out, an absent or empty value returns the caller's default.
	    if ( str == null || str.length() == 0 ) return value;
	    else return str;
    }

    /**
     * Shows a non-cancelable progress dialog, runs saveAllSync off the UI thread, then dismisses
     * both its own dialog and the caller's FromDialog and reports page and 0 to the callback. The
     * ProgressDialog is created with the outer context when the task is constructed.
     */
    private class SaveSettingsTask extends AsyncTask<Void, Integer, Void> {
    	private ProgressDialog dialog = new ProgressDialog(context);
    	private FromDialog listener;
    	private ItemListener callback;
    	private int page;

    	public SaveSettingsTask(FromDialog dialog, ItemListener callback, int page) {
    		listener = dialog;
    		this.callback = callback;
    		this.page = page;
    	}
		@Override
		protected Void doInBackground(Void... params) {
			saveAllSync();
			dialog.setProgress(100);
			return null;
		}
        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            dialog.dismiss();
            listener.dismiss();
            callback.onSelectionChanged(page, 0);
        }
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog.setCancelable(false);
            dialog.setMessage("設定存入中 ...");
            dialog.show();
            dialog.setProgress(0);
        }
    }

    /**
     * Reloads the layout first, then reads view sizes and chart choices from the view JSON entry;
     * when that is absent it reads the older per-key ints and bytes. A JSON error resets every
     * field to its default (-1 sizes, chart ids 1, 4, 8, 8, 8) instead of leaving partial values.
     */
    public void loadViewParams() {
    	loadLayoutParams();
    	String json = prefs.getString("TechParam_View_json_" + suffix, "");
    	if ( json != null && json.length() > 0 ) {
    		try{
    			JSONObject o = new JSONObject(json);
    			heightDnV = o.optInt("TechParam_HeightDnV", -1);
    			heightDnH = o.optInt("TechParam_HeightDnH", -1);
    			unitWidth = o.optInt("TechParam_UnitWidth", -1);

    			// Values are narrowed to byte, so only ids up to 127 survive unchanged; the
    			// table's ids go up to 60.
    			chartMain = (byte) o.optInt("TechParam_ChartMain", 1);
    			chartMainPoint = (byte) o.optInt("TechParam_ChartMainPoint", 4);
    			chartSub1 = (byte) o.optInt("TechParam_ChartSub1", 8);
    			chartSub2 = (byte) o.optInt("TechParam_ChartSub2", 8);
    			chartSub3 = (byte) o.optInt("TechParam_ChartSub3", 8);
    		} catch ( Exception e ) {
    			e.printStackTrace();
    	    	heightDnV = -1;
    	    	heightDnH = -1;
    	    	unitWidth = -1;
    			chartMain = 1;
    			chartMainPoint = 4;
    			chartSub1 = 8;
    			chartSub2 = 8;
    			chartSub3 = 8;
    		}
    	} else {
	    	heightDnV = prefs.getInt("TechParam_HeightDnV_" + suffix, -1);
	    	heightDnH = prefs.getInt("TechParam_HeightDnH_" + suffix, -1);
	    	unitWidth = prefs.getInt("TechParam_UnitWidth_" + suffix, -1);

	    	chartMain = getByteParam("TechParam_ChartMain_" + suffix, (byte) 1);
	    	chartMainPoint = getByteParam("TechParam_ChartMainPoint_" + suffix, (byte) 4);
	    	chartSub1 = getByteParam("TechParam_ChartSub1_" + suffix, (byte) 8);
	    	chartSub2 = getByteParam("TechParam_ChartSub2_" + suffix, (byte) 8);
	    	chartSub3 = getByteParam("TechParam_ChartSub3_" + suffix, (byte) 8);
    	}
    }

    /**
     * Loads the config on first use and rebuilds the formula groups. It then reads layout, the
     * full flag, the refresh mode and both preferred lists from the JSON entry, or from the older
     * per-key entries when no JSON is stored. The preferred lists keep only ids that findFormula
     * resolves; unknown ids are skipped.
     */
    public void loadLayoutParams() {

    	if ( formulaProps == null ) formulaProps = AppConfigHelper.getConfig(context);

    	loadFormulas();

    	String layoutStr = formulaProps.getProperty("TechDiagramSubChart");
    	// The config value counts from 1 while layout counts from 0, so "3" gives defaultLayout 2;
    	// a missing, empty or "0" value keeps the previous default, initially 1.
    	if ( layoutStr != null && layoutStr.length() > 0 && ! layoutStr.equals("0") )
    		defaultLayout = (byte)(Integer.parseInt(layoutStr) - 1);
    	// Both branches below overwrite this read, so it remains only when JSON parsing fails
    	// before layout is set.
    	layout = getByteParam("TechParam_Layout_" + suffix, defaultLayout);

    	String hasFullStr = formulaProps.getProperty("TechDiagramHasFull");
    	if ( hasFullStr != null && hasFullStr.length() > 0 )
    		defaultHasFull = Byte.parseByte(hasFullStr);
    	String json = prefs.getString("TechParam_json_" + suffix, "");
    	if ( json != null && json.length() > 0 ) {
	    	try{
		    	JSONObject o = new JSONObject(json);
		    	o.optInt("TechParam_Version");

		    	layout = (byte) o.optInt("TechParam_Layout", defaultLayout);
		    	hasFull = o.optBoolean("TechParam_HasFull", defaultHasFull == 1);
		    	deductionCanMove = o.optBoolean("TechParam_DeductionCanMove", false);
		    	// The refresh mode defaults to 2 in both storage forms and in resetToDefaults.
		    	refreshMode = (byte) o.optInt("TechParam_Refresh", 2);
		    	preferredLists[0] = new ArrayList<TechFormula>();
		    	String strMain = o.optString("TechParam_String_PreferredMain");
		    	// In the JSON form a missing or empty main list falls back to the defaults,
		    	// whereas the legacy form below keeps a stored empty string as an empty list.
		    	if ( strMain == null || strMain.length() == 0 ) {
		    		for ( TechFormula formula : defaultPreferred[0] ) {
		    			if ( findFormula(formula.id) != null )
		    				preferredLists[0].add(formula);
		    		}
		    	} else {
			    	for ( String str : strMain.split(",") ) {
			    		TechFormula formula = findFormula((byte) Integer.parseInt(str));
			    		if ( formula != null ) preferredLists[0].add(formula);
			    	}
		    	}
		    	preferredLists[1] = new ArrayList<TechFormula>();
		    	// With null as the fallback, only a missing key selects the defaults.
		    	String strSub = o.optString("TechParam_String_PreferredSub", null);
		    	if ( strSub == null ) {
		    		for ( TechFormula formula : defaultPreferred[1] ) {
		    			if ( findFormula(formula.id) != null )
		    				preferredLists[1].add(formula);
		    		}
		    	} else {
			    	for ( String str : strSub.split(",") ) {
			    		TechFormula formula = findFormula((byte) Integer.parseInt(str));
			    		if ( formula == null ) continue;
			    		// Parsed as (TechDiagramIncludeNewSub is "Y") or (ForceIncludeNewSub is
			    		// "Y"); in that case every resolved id is kept, otherwise the group test
			    		// below decides.
			    		if ( formulaProps.get("TechDiagramIncludeNewSub") != null && formulaProps.get("TechDiagramIncludeNewSub").equals("Y") || formulaProps.get("ForceIncludeNewSub").equals("Y") ) {
			            	preferredLists[1].add(formula);
			    		} else {
			    			String group = formula.group;
			    			if ( group == priceVolumeKey && group != bargainingKey && group != financeKey )
			    				preferredLists[1].add(formula);
			    		}
			    	}
		    	}
	    	} catch ( Exception e ) {

	    	}
    	} else {
	    	getByteParam("TechParam_Version_" + suffix, (byte) 1);
	    	layout = getByteParam("TechParam_Layout_" + suffix, defaultLayout);
	    	// Any nonzero stored byte means true.
	    	hasFull = getByteParam("TechParam_HasFull_" + suffix, defaultHasFull) == 0 ? false : true;
	    	preferredLists[0] = new ArrayList<TechFormula>();
	    	// The first read also moves an older byte-form list to this "_String" key.
	    	String strMain = getStringParam("TechParam_String_PreferredMain_" + suffix, null);
	    	// null (never stored) selects the defaults; a stored empty string leaves the list
	    	// empty.
	    	if ( strMain == null ) {
	    		for ( TechFormula formula : defaultPreferred[0] ) {
	    			if ( findFormula(formula.id) != null )
	    				preferredLists[0].add(formula);
	    		}
	    	} else if ( strMain.length() != 0 ){
		    	for ( String str : strMain.split(",") ) {
		    		TechFormula formula = findFormula((byte) Integer.parseInt(str));
		    		if ( formula != null ) preferredLists[0].add(formula);
		    	}
			}
	    	preferredLists[1] = new ArrayList<TechFormula>();
	    	String strSub = getStringParam("TechParam_String_PreferredSub_" + suffix, null);
	    	if ( strSub == null ) {
	    		for ( TechFormula formula : defaultPreferred[1] ) {
	    			if ( findFormula(formula.id) != null )
	    				preferredLists[1].add(formula);
	    		}
	    	} else if ( strSub.length() != 0 ){
		    	for ( String str : strSub.split(",") ) {
		    		TechFormula formula = findFormula((byte) Integer.parseInt(str));
		    		if ( formula == null ) continue;
		    		if ( formulaProps.get("TechDiagramIncludeNewSub") != null && formulaProps.get("TechDiagramIncludeNewSub").equals("Y") || formulaProps.get("ForceIncludeNewSub").equals("Y") ) {
		            	preferredLists[1].add(formula);
		    		} else {
		    			String group = formula.group;
		    			if ( group == priceVolumeKey && group != bargainingKey && group != financeKey )
		    				preferredLists[1].add(formula);
		    		}
		    	}
			}
	    	refreshMode = getByteParam("TechParam_Refresh_" + suffix, (byte) 2);
    	}
    }

    /**
     * Writes only the JSON form under prefix + suffix + "_json", the first key loadChart checks,
     * so older byte entries are ignored from then on. Nothing is committed here; saveAllSync
     * commits after its loop. Returns false for a null chart or when toJson throws.
     */
    public boolean saveChart(String prefix, String suffix, Param chart) {
    	try {
	    	if ( chart != null ) {
	    		String json = chart.toJson();
	    		prefs.putString(prefix + suffix + "_json", json);
			    return true;
	    	}
    	} catch ( Exception e ) {
    		e.printStackTrace();
    	}
    	return false;
    }

    public boolean commitPrefs() {
    	return prefs.commit();
    }

    /**
     * AsyncTask.execute has to be called on the UI thread, and the task's callbacks run there too.
     */
    public void saveAsync(FromDialog dialog, ItemListener callback, int page) {
    	new SaveSettingsTask(dialog, callback, page).execute();
    }

    /**
     * Stores layout, the full flag, the refresh mode and both preferred lists as version 2 JSON
     * and commits; chart parameters and view sizes are not written. Ids are joined with a leading
     * comma that is then cut, so ids 4, 5, 6 give "4,5,6" and an empty list gives "".
     */
    public void saveLayout() {
    	try{
    		JSONObject o = new JSONObject();
    		o.put("TechParam_Version", 2);
    		o.put("TechParam_Layout", layout);
    		o.put("TechParam_HasFull", hasFull);
    		o.put("TechParam_Refresh", refreshMode);
    		String strMain = "";
    		for ( int i = 0; i < preferredLists[0].size(); i++ ) {
				strMain += "," + preferredLists[0].get(i).id;
			}
    		o.put("TechParam_String_PreferredMain", strMain.startsWith(",") ? strMain.substring(1) : strMain);
    		String strSub = "";
    		for ( int i = 0; i < preferredLists[1].size(); i++ ) {
    			strSub += "," + preferredLists[1].get(i).id;
    		}
    		o.put("TechParam_String_PreferredSub", strSub.startsWith(",") ? strSub.substring(1) : strSub);
    		prefs.putString("TechParam_json_" + suffix, o.toString());
    		commitPrefs();
    	} catch ( Exception e ) {
    		e.printStackTrace();
    	}
    }

    /**
     * Writes the sizes and chart ids into the view JSON that loadViewParams prefers, then commits;
     * the byte fields become JSON numbers.
     */
    public void saveViewParams() {
    	try{
    		JSONObject o = new JSONObject();

			o.put("TechParam_HeightDnV", heightDnV);
			o.put("TechParam_HeightDnH", heightDnH);
			o.put("TechParam_UnitWidth", unitWidth);

			o.put("TechParam_ChartMain", chartMain);
			o.put("TechParam_ChartMainPoint", chartMainPoint);
			o.put("TechParam_ChartSub1", chartSub1);
			o.put("TechParam_ChartSub2", chartSub2);
			o.put("TechParam_ChartSub3", chartSub3);

			prefs.putString("TechParam_View_json_" + suffix, o.toString());
    		commitPrefs();

    	} catch ( Exception e ) {
    		e.printStackTrace();
    	}
    }

    /**
     * Writes the same layout JSON as saveLayout, then every non-null chart slot under "j_" +
     * suffix, the form reloadCharts loads, and commits once at the end. It needs charts from
     * reloadCharts. An exception before the commit skips the remaining writes and the commit.
     */
    public void saveAllSync() {
    	try{
    		JSONObject o = new JSONObject();
    		o.put("TechParam_Version", 2);
    		o.put("TechParam_Layout", layout);
    		o.put("TechParam_HasFull", hasFull);
    		o.put("TechParam_Refresh", refreshMode);
    		String strMain = "";
    		for ( int i = 0; i < preferredLists[0].size(); i++ ) {
				strMain += "," + preferredLists[0].get(i).id;
			}
    		o.put("TechParam_String_PreferredMain", strMain.startsWith(",") ? strMain.substring(1) : strMain);
    		String strSub = "";
    		for ( int i = 0; i < preferredLists[1].size(); i++ ) {
    			strSub += "," + preferredLists[1].get(i).id;
    		}
    		o.put("TechParam_String_PreferredSub", strSub.startsWith(",") ? strSub.substring(1) : strSub);
    		prefs.putString("TechParam_json_" + suffix, o.toString());

			for (int i = 0; i < charts.length; i++) {
				for (int j = 0; j < 8; j++) {
					if (charts[i][j] != null) {
							saveChart(charts[i][j].getKey(), j + "_" + suffix, charts[i][j]);
					}
				}
			}
    		commitPrefs();
    	} catch ( Exception e ) {
    		e.printStackTrace();
    	}
    }

    /**
     * Restores layout, the full flag, main chart id 1, the default preferred lists and refresh
     * mode 2 in memory only; nothing is stored until a save method runs. Every slot goes through
     * getChart, so null slots are created and loaded first, then each non-null parameter resets
     * itself. Other chart ids and view sizes keep their values.
     */
    public void resetToDefaults() {
    	layout = defaultLayout;
    	hasFull = defaultHasFull == 0 ? false : true;
    	chartMain = 1;
    	preferredLists[0].clear();
		for ( TechFormula formula : defaultPreferred[0] ) {
			preferredLists[0].add(formula);
		}
    	preferredLists[1].clear();
		for ( TechFormula formula : defaultPreferred[1] ) {
			preferredLists[1].add(formula);
		}
		for ( int i = 0; i < charts.length; i++ ) {
			for ( int j = 0; j < 8; j++ ) {
				Param param = getChart(i, j);
				if ( param != null ) param.resetToDefaults();
			}
		}
		refreshMode = 2;
    }

    /**
     * Kept in memory until saveViewParams stores it.
     */
    public void setHeightDnH(int heightDnH) {
        this.heightDnH = heightDnH;
    }

    /**
     * Kept in memory until saveViewParams stores it.
     */
    public void setHeightDnV(int heightDnV) {
        this.heightDnV = heightDnV;
    }
}
