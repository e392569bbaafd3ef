/*
 * Shows a warrant calculation result as two titled groups of label-and-value rows, one for basic
 * data and one for calculated figures. The two value arrays come from configBundle on first
 * creation and from saved state afterwards, and onSaveInstanceState writes them back under the
 * same keys. onCreateView builds the localized labels and sets up the action bar. addResultRows
 * then inflates one group per title, with a ResultAdapter pairing each label with the value at the
 * same position. setListViewHeight sizes each ListView to fit all its rows, once right away and
 * again shortly after the list is attached.
 */
package com.drateto.function;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.utility.AppConfigHelper;
import com.drateto.variable.utility.DisplayUtil;
import com.drateto.variable.utility.SkinUtility;

import theme.ThemeColor;

/*
* 試算結果頁面
* 顯示上一個Fragment傳入的計算資料，並於狀態保存時存入Bundle。
* */
public class WarrantCalculatorResultFragment extends BaseStockFragment {

	/**
	 * Group headings, one per group that addResultRows builds; index 0 is the basic-data group.
	 */
	private String resultTitles []               = null; /* List結果標題 */
    /**
     * Eight basic-data values, replaced in onCreate by the array from the bundle; position i pairs
     * with resultSubtitles[i].
     */
    private String basicData []                  = new String[8]; // 基本資料
	private String resultSubtitles []            = null;
	/**
	 * Eleven calculated values, replaced in onCreate; position i pairs with resultSubtitles2[i].
	 */
	private String calculateResult []            = new String[11]; // 最後計算結果
	private String resultSubtitles2 []           = null;
    private View actionBarView; // 上層titlBar顯示物件

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Messages and config are loaded on attach, so they exist before onCreateView builds the
		// labels.
		layoutProperties                           = AppConfigHelper.getMessages(activity);
		stringProperties                           = AppConfigHelper.getConfig(activity);

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);


        // savedInstanceState is null on first creation, so the values come from configBundle,
        // filled by the previous screen; after a recreation they come from the state
        // onSaveInstanceState wrote. A missing key yields null, which replaces the preset arrays.
        if (savedInstanceState == null) {
			//從暫存區取出資料 (先前一個Fragment取得的資料,在尚未執行取出)
			this.basicData                         = configBundle.getStringArray("BasicData");
			this.calculateResult                   = configBundle.getStringArray("CalculateResult");
        } else {
			// 從暫存狀態中取出資料
			this.basicData                         = savedInstanceState.getStringArray("BasicData");
			this.calculateResult                   = savedInstanceState.getStringArray("CalculateResult");
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState){
		super.onSaveInstanceState(outState);
		//將資料放入bundle元件中
		outState.putStringArray("BasicData", this.basicData);
		outState.putStringArray("CalculateResult", this.calculateResult);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {


		// Labels are rebuilt from messages on each view creation. Their order must match the value
		// arrays: eight basic-data labels for basicData, and eleven result labels for
		// calculateResult, five of them fixed Greek names.
		this.resultTitles                           = new String[]{layoutProperties.getProperty("WARRANT_CALCULATOR_RESULT_TITLE_DATA", ""), layoutProperties.getProperty("WARRANT_CALCULATOR_RESULT_TITLE_RISK", "")}; 

		
		//基本資料
		this.resultSubtitles                        = new String[]{layoutProperties.getProperty("WARRANT_CALCULATOR_RESULT_SUBTITLE_NAME", ""), 					/* 權證名稱*/
												layoutProperties.getProperty("WARRANT_CALCULATOR_RESULT_SUBTITLE_TYPE",  ""), 					/* 現況*/
												layoutProperties.getProperty("WARRANT_CALCULATOR_RESULT_SUBTITLE_TARGET", ""),                 /* 標的物*/
												layoutProperties.getProperty("WARRANT_CALCULATOR_RESULT_SUBTITLE_EXERCISE_PRICE", ""),          /* 履約價*/
												layoutProperties.getProperty("WARRANT_CALCULATOR_RESULT_SUBTITLE_EXERCISE_RATE", ""),           /* 執行比率*/
												layoutProperties.getProperty("WARRANT_CALCULATOR_RESULT_SUBTITLE_FINAL_TEANSACTION_DATE", ""),  /* 最後交易日*/
												layoutProperties.getProperty("WARRANT_CALCULATOR_RESULT_SUBTITLE_DUE_DATE", ""),                /* 到期日*/
												layoutProperties.getProperty("WARRANT_CALCULATOR_RESULT_SUBTITLE_REMAINDER_DATE", "")}; 
													
		//計算結果
		this.resultSubtitles2                       = new String[]{layoutProperties.getProperty("WARRANT_CALCULATOR_RESULT_SUBTITLE2_THEORY_PRICE", ""), 
													layoutProperties.getProperty("WARRANT_CALCULATOR_RESULT_SUBTITLE2_THEORY_IN_OUT_PRICE",  ""), 
													"Delta",
													"Gamma","Theta",
													"Vega", 
													"Rho", 
													layoutProperties.getProperty("WARRANT_CALCULATOR_RESULT_SUBTITLE2_VALID_LEVER", ""),                 
													layoutProperties.getProperty("WARRANT_CALCULATOR_RESULT_SUBTITLE2_IMPLIED_VOLATILITY", ""),          
													layoutProperties.getProperty("WARRANT_CALCULATOR_RESULT_SUBTITLE2_CONTAIN_PRICE", ""),           
													layoutProperties.getProperty("WARRANT_CALCULATOR_RESULT_SUBTITLE2_TIME_PRICE", "")}; 						         /* 所含時間溢價*/
		
		// stockIndex 3 uses the v2 action-bar layout, which setupActionBar then reads by view id
		// instead of by tag.
		if (CommonInfo.stockIndex == 3) {
            actionBarView = inflater.inflate(LayoutRes.actionbar_normal_v2, container, false);
        } else {
            actionBarView = inflater.inflate(LayoutRes.actionbar_normal, container, false);
        }
		
        // Must follow the inflation above, because setupActionBar works on actionBarView.
        setupActionBar();
		
		View thisPage                               = inflater.inflate(LayoutRes.fragment_hot_stock_rank, container, false);
		

		//取得放置page內容的LinearLayout元件，並調整背景色
		LinearLayout contentView                    = (LinearLayout) thisPage.findViewById(ViewIds.androidcht_ui_popular_stock_warrant_rank_content_list);
		contentView.setBackgroundColor(0xff000000);
		
		//增加群組資訊
		addResultRows(inflater, contentView, this.resultTitles);
		
		return thisPage;
	}

    private void setupActionBar() {
        // Only the custom view is shown, with no home icon and no bar background.
        getActionBar().setDisplayShowCustomEnabled(true);
        getActionBar().setDisplayShowHomeEnabled(false);
        getActionBar().setBackgroundDrawable(null);
        getActionBar().setCustomView(actionBarView);

        final Button left;
        TextView mTitleText;
        // The two layouts find their views differently: v2 by id with a back drawable, the other
        // by tag with BACK text and the right button hidden.
        if (CommonInfo.stockIndex == 3) {
            mTitleText = (TextView) actionBarView.findViewById(ViewIds.text);
            left = (Button)actionBarView.findViewById(ViewIds.left);
            left.setBackgroundResource(DrawableRes.btn_back_2);
        } else {
            mTitleText = (TextView) actionBarView.findViewWithTag("Text");
            left = (Button)actionBarView.findViewWithTag("BtnLeft");
            left.setText(layoutProperties.getProperty("BACK", ""));
            ((Button)actionBarView.findViewWithTag("BtnRight")).setVisibility(View.INVISIBLE);
        }
        mTitleText.setTextColor(0xffffffff);
        // The title is a fixed string, not a localized property.
        mTitleText.setText("試算結果");

        // To jump the page by click the left button.
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back pops the parent fragment manager's back stack.
                getParentFragmentManager().popBackStack();
            }
        });
    }

	/**
	 * 依據傳入資料產生對應的列資訊
	 * 
	 * @param resultTitles
	 */
	private void addResultRows(LayoutInflater inflater, ViewGroup container, final String [] resultTitles) {

		//所需的物件	
		View optionItem;
		TextView textViewOptionItemListGroup;
		String multiLang;
		

		
		// Builds one group per title. With the two titles from onCreateView, group 0 lists
		// basicData and group 1 lists calculateResult; any further title would also get
		// calculateResult.
		for(int i =0;i < resultTitles.length ;i++){

			// 取得主題layout
			optionItem = inflater.inflate(LayoutRes.include_smart_choose_stock_item_v3, null);
			
			//利用findViewById方法取得titlebar元件
			textViewOptionItemListGroup
			                                       = (TextView) optionItem.findViewById(ViewIds.stock_item_title);
			// The scaled 12 size is applied as pixels only when density is at most 1.0; denser
			// screens keep the layout's text size.
			final int fontSize                     = (int) DisplayUtil.scaleSize(activity, 12);
															
			//listView內容所在位置
			final ListView listView                = (ListView) optionItem.findViewById(ViewIds.stock_item_listview);

			// 設定元件標題
			multiLang                              = resultTitles[i];


			// 顯示主題資訊 - 標題
			textViewOptionItemListGroup.getLayoutParams().height =  (int) DisplayUtil.scaleSize(activity, 32);
			textViewOptionItemListGroup.setTextColor(SkinUtility.getSkinColor(ThemeColor.primaryText));
			textViewOptionItemListGroup.setBackgroundColor(0xff000000);
			textViewOptionItemListGroup.setText(multiLang);
			
			// 判斷為手機呼叫行為
			if(activity.getResources().getDisplayMetrics().density <= 1.0F){ 

				textViewOptionItemListGroup.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
				
			}
			
			// 以動態方式增加每一列內容
			if (i == 0) 
				listView.setAdapter(new ResultAdapter(activity, this.basicData, this.resultSubtitles));
			else 
				listView.setAdapter(new ResultAdapter(activity, this.calculateResult, this.resultSubtitles2));
			
			// This first measure runs before the group is attached, while the list's width is
			// still 0; the delayed call below measures again with the laid-out width.
			setListViewHeight(listView);
			
			// 設定顯示項目被點入時的動作
			listView.setOnItemClickListener(null);
			
			container.addView(optionItem); 
			
			// 50 ms later, after the container has laid out the new group, the height is
			// recomputed.
			listView.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					setListViewHeight(listView);
				}
			}, 50); 
			
			
		}
		container.invalidate();
	}


	/**
	 * Pairs each value with the label at the same position. getCount follows dataArray, so
	 * indexArray must be at least as long.
	 */
	class ResultAdapter extends BaseAdapter {

		private Context context;
		private String  []  dataArray;  /* 資料內容*/
		private String  []  indexArray; /* 各項次對應的標題*/
		
		public ResultAdapter(Context context, String [] dataArray, String [] indexArray) {
			this.context                          = context;
			this.dataArray                        = dataArray;
			this.indexArray                       = indexArray;

		}
		
		@Override
		public int getCount() {
			return dataArray.length;
		}

		@Override
		public Object getItem(int position) {
			return dataArray[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// 建立ListView的欄位物件
			View convertView1                     = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(LayoutRes.list_cht_ui_item1_v3, null);
			convertView1.setBackgroundColor(SkinUtility.getSkinColor(ThemeColor.listBackground));
			
			// 欄位1
			TextView textOne                      = (TextView) convertView1.findViewById(ViewIds.androidcht_ui_listitem1_text);
			
			// 欄位2
			TextView textTwo                      = (TextView) convertView1.findViewById(ViewIds.androidcht_ui_listitem1_text2);

			// 圖像-不需要顯示
			ImageView image                       = (ImageView) convertView1.findViewById(ViewIds.androidcht_ui_listitem1_image);
			image.setVisibility(View.GONE);

			textOne.setTextColor(SkinUtility.getSkinColor(ThemeColor.primaryText));
			// The label gets a full-width colon, and both texts use a scaled 18 size and a scaled
			// 48 height, given in pixels.
			textOne.setText(indexArray[position] + "：");
		    textOne.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.scaleSize(activity, 18));
			textOne.getLayoutParams().height = (int) DisplayUtil.scaleSize(activity, 48);
			
			textTwo.setTextColor(0xffffffff); 
			textTwo.setText(dataArray[position]);
			textTwo.getLayoutParams().height = (int) DisplayUtil.scaleSize(activity, 48);
			textTwo.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.scaleSize(activity, 18));

			return convertView1;
		}
	}

	/**
	 * Sets the list's height to the sum of all row heights plus the dividers between them, so
	 * every row shows without the list scrolling. Example: 8 rows of 48 px with 1 px dividers give
	 * 384 + 7 = 391 px.
	 */
	private void setListViewHeight(ListView listView) {
	    Adapter listAdapter = listView.getAdapter();

	    // 目前無資料
	    if (listAdapter == null)
	        return;

	    // 取得目前指定列的適合高度
	    int totalHeight = 0;
	    // AT_MOST with the list's width lets each row wrap its text to that width; before layout
	    // that width is 0.
	    int desiredWidth = View.MeasureSpec.makeMeasureSpec(listView.getWidth(), View.MeasureSpec.AT_MOST);

	    for (int i = 0; i < listAdapter.getCount(); i++) {
	        View listItem = listAdapter.getView(i, null, listView);
	        listItem.measure(desiredWidth, View.MeasureSpec.UNSPECIFIED);
	        totalHeight += listItem.getMeasuredHeight();
	    }

	    // 調整以符合全部元件高度
	    ViewGroup.LayoutParams params = listView.getLayoutParams();
	    // count rows have count - 1 dividers between them.
	    params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
	    listView.setLayoutParams(params);
	    listView.requestLayout();
	    listView.invalidate();
	}


}
