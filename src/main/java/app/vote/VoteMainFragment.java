/*
 * Builds the main electronic-voting screen: a search form whose query text and chosen vote status
 * are packed into a Bundle and handed to a VoteListFragment, plus a sliding side menu whose rows
 * open configured web pages, a query screen or external links. onCreateView inflates the layouts,
 * wires the back and menu buttons, fills the menu through VoteMenuAdapter, and may open the
 * shareholder-data page once. The selected status sits in a static field, so every instance of
 * this fragment shares it, and it comes back as the hint whenever the view is rebuilt. Menu keys
 * tie each row to an icon in the adapter and to an action in the item click listener, so both
 * switches must match the key array built in setupMenu.
 */
package app.vote;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import app.dialog.DialogHelper;
import com.drateto.function.DrawableRes;
import app.settings.LayoutIds;
import app.ca.res.StringIds;
import com.drateto.function.ViewIds;
import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.vote.connection.ConnectionRSListener;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.utility.DisplayUtil;
import com.drateto.variable.utility.SkinUtility;
import com.drateto.widget.MenuView;
import app.ui.colors.ThemeColors;

public class VoteMainFragment extends ElecVoteFragment implements ConnectionRSListener{
	View voteView;
	/**
	 * Index into voteStatusOptions (0, 1 or 2); static, so the choice outlives this fragment
	 * instance and is read by getVoteStatusCode when a search is built.
	 */
	private static int voteStatus=0;
	private String voteStatusOptions[]={"未投票","已投票","已截止"};
	
	private EditText voteStateText;
	private EditText queryEdit;
	
	protected VoteMenuAdapter menuAdapter;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// rootView is assigned before super.onCreateView runs, but the view this method returns is
		// voteView, inflated below.
		rootView = inflater.inflate(LayoutIds.elec_vote_main, container, false);
		super.onCreateView(inflater, container, savedInstanceState);

		bindBackButton();
		setMessageText(ACCInfo.getInstance().getConfigValue("ELECVOTE_MENU_WORK_TEXT")); 
		voteView = inflater.inflate(LayoutIds.elec_vote_main_v3, container, false);
		
		// setupMenu reads actionBarView and functionHost, so it depends on them already being
		// available at this point.
		setupMenu();
		
		queryEdit = (EditText)voteView.findViewById(ViewIds.et_vote_main_query);
		// Any editor action, whatever its actionId, starts the same search as the search button;
		// returning false leaves the key event unconsumed so default handling still runs.
		queryEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				Bundle bundle = buildSelectBundle();
	    		VoteListFragment frg = new VoteListFragment();
	    		frg.setArguments(bundle);
	    		getFragmentManager() 
	    		.beginTransaction()
				.replace(getId(), frg, "VoteMainSelect")
				.addToBackStack("VoteMainSelect")
				.commit();
				return false;
			}
		});
		voteStateText = (EditText) voteView.findViewById(ViewIds.tv_vote_state);
		
		// Restores the hint from the static status; a value outside 0 to 2 leaves the hint unset.
		if(voteStatus==0){
			voteStateText.setHint(voteStatusOptions[0]);
		}else if(voteStatus==1){
			voteStateText.setHint(voteStatusOptions[1]);
		}else if(voteStatus==2){
			voteStateText.setHint(voteStatusOptions[2]);
		}
		
		voteStateText.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// The dialog is kept in the inherited dialog field so the item listener can
				// dismiss it; picking a row updates both the hint and the static voteStatus that
				// later searches read.
				dialog = DialogHelper.showChoiceDialog(activity2, voteStatusOptions, "投票狀況", true, new AdapterView.OnItemClickListener(){
					@Override
					public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
						voteStateText.setHint(voteStatusOptions[position]);
						voteStatus=position;
						dialog.dismiss();
					}
				});
				dialog.show();
			}
		});
		
		// Opens the same status dialog as the text field, so tapping the surrounding layout
		// behaves like tapping the field.
		LinearLayout mainSelBtn = (LinearLayout) voteView.findViewById(ViewIds.layout_vote_select); 
		mainSelBtn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				dialog = DialogHelper.showChoiceDialog(activity2, voteStatusOptions, "投票狀況", true, new AdapterView.OnItemClickListener(){
					@Override
					public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
						voteStateText.setHint(voteStatusOptions[position]);
						voteStatus=position;
						dialog.dismiss();
					}
				});
				dialog.show();
			}
		});
		
		LinearLayout searBtn = (LinearLayout) voteView.findViewById(ViewIds.layout_vote_search);
		searBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Bundle bundle = buildSelectBundle();
	    		VoteListFragment frg = new VoteListFragment();
	    		frg.setArguments(bundle);
	    		getFragmentManager() 
	    		.beginTransaction()
				.replace(getId(), frg, "VoteMainSelect")
				.addToBackStack("VoteMainSelect")
				.commit();
			}
		});
		
		//限制開啟一次
		if (tdccVersion!=null && tdccVersion.equals("1") && isCandidateEnabled) {
			// The flag is cleared before the page opens, so later onCreateView calls see it false
			// and skip this block.
			isCandidateEnabled = false;
			openVoteDataUrl();
		}
		return voteView;
		
	}

	/**
	 * Packs the current query text (possibly an empty string) and the status code; for example,
	 * status 1 with query "2330" gives SECURITIES="2330" and VOTE_STATUS="V".
	 */
	private Bundle buildSelectBundle(){
    	Bundle bundle = new Bundle();
        bundle.putString("SECURITIES", queryEdit.getText().toString());
        bundle.putString("VOTE_STATUS", this.getVoteStatusCode());
        return bundle;
    }
    
    /**
     * Maps the status index to a one-letter code: 1 gives V, 2 gives E, and 0 or any other value
     * falls back to U.
     */
    public String getVoteStatusCode(){
    	String code;
    	if(voteStatus==1){
    		code="V";
    	}else if(voteStatus==2){
    		code="E";
    	}else{
    		code="U";
    	}
    	return code;
    }
	/**
	 * Each button is looked up by tag and wired only if found; the back button calls
	 * requestTdcc009 before goBack.
	 */
	@Override
	protected void bindBackButton() {
		//set return button's event
		Button btn = (Button) actionBarView.findViewWithTag("BtnBack");
		if (btn != null){
			btn.setOnClickListener(new View.OnClickListener(){			
				@Override
				public void onClick(View v) {
					requestTdcc009();
					goBack();
				}				
			});
		}
		
		Button menuBtn = (Button) actionBarView.findViewWithTag("BtnMenu");
		
		if (menuBtn != null) {
			menuBtn.setVisibility(View.VISIBLE);
			menuBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					
					// close soft keyboard
					InputMethodManager imm = (InputMethodManager)activity2.getSystemService(Context.INPUT_METHOD_SERVICE);
					// The keyboard is hidden before the menu toggles so it does not stay over the
					// sliding menu.
					if (imm != null && queryEdit!=null) {
						imm.hideSoftInputFromWindow(queryEdit.getWindowToken(), 0);
					}
					
					if (((MenuView)functionHost.getTitleView()).isOpen()) {
						((MenuView)functionHost.getTitleView()).close();
					} else {
						((MenuView)functionHost.getTitleView()).open();
					}
				}
			});
		}
		
	}

	@Override
	protected void goBack() {
		// Closes an open side menu first, then pops the stack; flag 1 is POP_BACK_STACK_INCLUSIVE,
		// so the "ELEC_VOTE" entry itself is removed along with everything above it.
		if (((MenuView)functionHost.getTitleView()).isOpen()) {
			((MenuView)functionHost.getTitleView()).close();
		}
		getFragmentManager().popBackStack("ELEC_VOTE", 1);
	}

	
/**
 * Looks up the tapped row's key by position in the adapter's key array; "vote_work" reaches the
 * default case and does nothing.
 */
private AdapterView.OnItemClickListener menuItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

			String[] keys = menuAdapter.getMenuKeys();
			String url;
			switch (keys[position]) {
			case "vote_save_data" :
				url = ACCInfo.getInstance().getConfigValue("ELECVOTE_SAVE_DATA_URL_TEXT");
				// In debug mode the configured URL is rewritten by replacing "stockvote" with
				// "stockvote-t"; the same rewrite is used for the points, book and question links,
				// but not for "vote_edu".
				if(isDebug) url = ACCInfo.getInstance().getConfigValue("ELECVOTE_SAVE_DATA_URL_TEXT").replace("stockvote", "stockvote-t");
				// The session ID from requestMaker is passed along when this page is opened.
				openBrowseView(url, "股東資料留存", false,requestMaker.getSessionID());
				break;
			case "vote_points" :
				url = ACCInfo.getInstance().getConfigValue("ELECVOTE_POINTS_URL_TEXT");
				if(isDebug) url = ACCInfo.getInstance().getConfigValue("ELECVOTE_POINTS_URL_TEXT").replace("stockvote", "stockvote-t");
				openBrowseView(url, "未兌換商品查詢", false,requestMaker.getSessionID());
				break;
			case "vote_query" :
				// The query screen replaces this fragment in the same container and is added to
				// the back stack without a name.
				QueryFragment frg = new QueryFragment();
				getFragmentManager()
			.beginTransaction()
			.replace(getId(), frg, "VoteQuery")
			.addToBackStack(null)
			.commit();
				break;
			case "vote_book" :
				url = ACCInfo.getInstance().getConfigValue("ELECVOTE_BOOK_URL_TEXT");
				if(isDebug) url = ACCInfo.getInstance().getConfigValue("ELECVOTE_BOOK_URL_TEXT").replace("stockvote", "stockvote-t");
				openInfoBrowser(url, "操作手冊", true);
				break;
			case "vote_quest" :				
				url = ACCInfo.getInstance().getConfigValue("ELECVOTE_QUEST_URL_TEXT");
				if(isDebug) url = ACCInfo.getInstance().getConfigValue("ELECVOTE_QUEST_URL_TEXT").replace("stockvote", "stockvote-t");
				// The question and education links go to an outside app through openUrl rather
				// than an in-app browser.
				openUrl(url);
				break;
			case "vote_edu" :
				url = ACCInfo.getInstance().getConfigValue("ELECVOTE_EDU_URL_TEXT");
				openUrl(url);
				break;
			default :
				break;
			}
			// After any action, the menu is hidden unless the row's key is "vote_about".
			if (!keys[position].equals("vote_about")) {
				((MenuView)functionHost.getTitleView()).hide();
			}

		}
	};
	
	
	private void setupMenu() {
		// Finds the menu layout in the MenuView; in debug mode its version label shows both
		// version strings.
		View v = ((MenuView)functionHost.getTitleView()).findMenuView(LayoutIds.sliding_menu_vote_main);
		if(isDebug){
			TextView tvVersion = null ;
			tvVersion = (TextView) v.findViewById(ViewIds.tv_vote_version);
			tvVersion.setText(activity2.getResources().getString(StringIds.elec_vote_ver)+
					"("+
					activity2.getResources().getString(StringIds.elec_vote_code_ver)+")");
		}
		// The menu spans the screen minus the menu button's width and 5 dp; for example, a 1080 px
		// screen, a 144 px button and 15 px for 5 dp give 921 px.
		int menuWidth = (int) (DisplayUtil.getScreenWidth(activity2) - 
				actionBarView.findViewWithTag("BtnMenu").getLayoutParams().width - 
				DisplayUtil.dpToPx(activity2,5)); 
		v.getLayoutParams().width = menuWidth;
		listView = (ListView)(v).findViewWithTag("ListView");
		listView.setDivider(activity2.getApplication().getResources().getDrawable(DrawableRes.bg_sepa_hori));
		listView.setOnItemClickListener(menuItemClickListener);

		TextView mt = (TextView) v.findViewWithTag("MenuText");
		DisplayUtil.setStyledText(mt,"功能選單", (int) (DisplayUtil.getScreenWidth(activity2) - DisplayUtil.dpToPx(activity2, 40)), DisplayUtil.dpToPx(activity2, 20), SkinUtility.getSkinColor(ThemeColors.textColor));
		
		// Titles, keys and flags are parallel arrays: row i shows strs[i] and acts on strKeys[i],
		// so any entry added to one must be added to the others at the same index.
		String[] strs = {"投票作業", "股東資料留存", "未兌換商品查詢", "查詢操作紀錄", "操作手冊", "常見問題", "投票教學"};
				
		String[] strKeys = {"vote_work", "vote_save_data",
				"vote_points", "vote_query", "vote_book", "vote_quest", "vote_edu"	};
		String[] strFlags = {"1", "1", 
				"1", "1", "1", "1", "1"};
		
		menuAdapter= new VoteMenuAdapter(strs);
		menuAdapter.setMenuFlags(strFlags);
		menuAdapter.setMenuKeys(strKeys);
		menuAdapter.setMenuView(v);
		listView.setAdapter(menuAdapter);
	}
	
	/**
	 * Serves the menu rows from the parallel arrays; getItem returns the title and getView chooses
	 * the icon by key.
	 */
	protected class VoteMenuAdapter extends BaseAdapter {

		private String[] menuTitles;
		private String[] menuFlags;		
		private String[] menuKeys;
		View menuView;
		
		
		public String[] getMenuKeys() {
			return menuKeys;
		}

		public void setMenuKeys(String[] menuKeys) {
			this.menuKeys = menuKeys;
		}

		public void setMenuView(View menuView) {
			this.menuView = menuView;
		}

		public void setMenuFlags(String[] menuFlags) {
			this.menuFlags = menuFlags;
		}

		/**
		 * Private, so only the enclosing fragment can create an adapter; keys and flags are set
		 * afterwards through setters.
		 */
		private VoteMenuAdapter(String[] titles) {
			this.menuTitles = titles;
		}

		@Override
		public int getCount() {
			// When stockIndex is 1 and useCache is set, the row count comes from the keys,
			// otherwise from the titles; a null array gives 0 rows.
			if (CommonInfo.stockIndex == 1 && CommonInfo.useCache)
				return menuKeys == null ? 0 : menuKeys.length;
			else
				return menuTitles==null?0: menuTitles.length;
		}

		@Override
		public Object getItem(int position) {
			return menuTitles[position];
		}

		@Override
		public long getItemId(int position) {
			// Every row reports ID 0; clicks are resolved by position, not by ID.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row is inflated only when none is reused; icon, title and sizes are set on
			// every row for its position.
			if (convertView == null) {
				convertView = activity2.getLayoutInflater().inflate(
						LayoutIds.elec_vote_menu_listitem, parent, false);
			}
			
			ImageView iv = (ImageView) convertView.findViewById(ViewIds.img_vote_menu);
			// An unrecognised key sets no icon.
			switch (menuKeys[position]) {
			case "vote_work":
				iv.setImageResource(DrawableRes.vote_main);
				break;
			case "vote_save_data":
				iv.setImageResource(DrawableRes.vote_stockholder);
				break;
			case "vote_points":
				iv.setImageResource(DrawableRes.vote_points);
				break;
			case "vote_query":
				iv.setImageResource(DrawableRes.vote_history);
				break;
			case "vote_book":
				iv.setImageResource(DrawableRes.vote_restrict);
				break;
			case "vote_quest":
				iv.setImageResource(DrawableRes.vote_about);
				break;
			case "vote_edu":
				iv.setImageResource(DrawableRes.vote_join);
				break;
			default:
				break;
			}
			
			TextView menuTitle = (TextView) convertView.findViewById(ViewIds.tv_vote_menu);
			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) menuTitle.getLayoutParams();
        		// Margin, text size and the 48 dp row height are converted from dp to pixels on
        		// every call, so rows keep one size whether inflated or reused.
        		lp.leftMargin = DisplayUtil.dpToPx(activity2, 20);
        		menuTitle.setLayoutParams(lp);
        		menuTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX,DisplayUtil.dpToPx(activity2,20));
			menuTitle.setText((String) getItem(position));
			
			convertView.setLayoutParams(new ListView.LayoutParams(ListView.LayoutParams.MATCH_PARENT,
					DisplayUtil.dpToPx(activity2, 48)));
			
			return convertView;
		}		
	}
	
	private void openUrl(String url) {
		Intent intent;
		Uri uri;
		// Hands the parsed URI to any app that handles ACTION_VIEW, started from activity2.
		uri = Uri.parse(url);
		intent = new Intent(Intent.ACTION_VIEW, uri);
		activity2.startActivity(intent);
	}
	

	private void openVoteDataUrl() {
		String url = ACCInfo.getInstance().getConfigValue("ELECVOTE_SAVE_DATA_URL_TEXT");
		if(isDebug) url = ACCInfo.getInstance().getConfigValue("ELECVOTE_SAVE_DATA_URL_TEXT").replace("stockvote", "stockvote-t");
		// Called only from onCreateView once tdccVersion is known to be "1", so there the
		// first-data URL, with its own debug rewrite, always replaces the save-data URL.
		if (tdccVersion.equals("1")) {
			url = ACCInfo.getInstance().getConfigValue("ELECVOTE_FIRST_DATA_URL_TEXT");
			if(isDebug) url = ACCInfo.getInstance().getConfigValue("ELECVOTE_FIRST_DATA_URL_TEXT").replace("stockvote", "stockvote-t");
		}
		openBrowseView(url, "股東資料留存", false,requestMaker.getSessionID());
	}
	
}
