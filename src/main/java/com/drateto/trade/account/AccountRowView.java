/*
 * Shows one server entry as a table row: account number, name, a CA-state label and a sign-in
 * button. bind stores the entry, inflates the row layout on the first call through initViews, then
 * fills each view through the setters. setAccountName, setAccountNumber, setCAState,
 * setSignInState and setSignInButton_size check their view for null and do nothing before the
 * first bind. setTextSize, setTextSizeWithUnit and setSignInButtonOnClickListener use the views
 * directly, so they need a prior bind. The getters read the bound entry, so they also need bind
 * first.
 */
package com.drateto.trade.account;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TableRow;
import android.widget.TextView;

import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.AccountFilterHelper;
import com.drateto.securities.object.ServerEntry;
import com.drateto.securities.object.UserGroup;

import app.settings.LayoutIds;
import app.ca.res.StringIds;
import com.drateto.function.ViewIds;
import app.util.PrefStore;

public class AccountRowView extends TableRow
{
	
    /**
     * These four views are looked up once in initViews and stay null until the first bind.
     */
    protected TextView mAccountNumberText;
    private TextView mAccountNameText;
    private TextView mCaStateText;
    private Button mSignInButton;

    private Context mContext;
    /**
     * This is the entry from the latest bind. setCAState and setSignInState read its name, so it
     * must be set before they run.
     */
    private ServerEntry mAccountInfo;
    /**
     * A non-null value marks that the layout has already been inflated into this row.
     */
    private ViewGroup mRowView;
    
    public AccountRowView(Context context)
    {   
        this( context, null );
    }
    
    public AccountRowView( Context context, AttributeSet attrs )
    {
        super( context, attrs );
        
        mContext = context;
    }

    /**
     * Inflates into this row. It runs on every bind; the views are inflated once and reused. The
     * button tag is set to the bound entry, so bind must set mAccountInfo first.
     */
    private void initViews() {
    	if (mRowView == null) {
    	// With attachToRoot set to true, inflate returns the root it attached to, which is this
    	// row. The children are then looked up under it.
    	mRowView = (ViewGroup) ((LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate( LayoutIds.account_tablerow, this, true );
        
        mAccountNumberText = (TextView) mRowView.findViewById( ViewIds.account_number );
        mAccountNameText = (TextView) mRowView.findViewById( ViewIds.account_name );
        mCaStateText = (TextView) mRowView.findViewById( ViewIds.account_ca_state );        
        mSignInButton = (Button) mRowView.findViewById( ViewIds.account_sign_in_button );
    	}
        // The tag is refreshed on every bind, because a reused row would otherwise hand the
        // previous entry to the click listener.
        mSignInButton.setTag(mAccountInfo);
    }
    
    public void bind(ServerEntry accountInfo) {
    	mAccountInfo = accountInfo;
    	
    	initViews();

        // If the entry has a URL, the number is shown as URL, dash, title and is never masked. For
        // example, URL "A" and title "123" give "A-123". Without a URL the title is masked only
        // when ACCInfo asks for it.
        if (accountInfo.getUrl() != null)
        {
            setAccountNumber(accountInfo.getUrl() + "-" + accountInfo.getDecodedTitle());
        }
        else {
        	if(ACCInfo.getInstance().isMaskAccount()){
            	setAccountNumber(PrefStore.maskAccount(accountInfo.getDecodedTitle()));        		
        	}else{
            	setAccountNumber(accountInfo.getDecodedTitle());
        	}
        }

        setAccountName(accountInfo.getName());
        // setCAState and setSignInState both read mAccountInfo, which was assigned at the top of
        // bind.
        setCAState(accountInfo.getIconName());
        setSignInState(accountInfo.isEnabled());
    }    
    
    public void setTextSizeWithUnit(int unit, int size)
    {
        mAccountNumberText.setTextSize(unit, size);
        mAccountNameText.setTextSize(unit, size);
        mCaStateText.setTextSize(unit, size);
        mSignInButton.setTextSize(unit, size);	    	
    }
   
    /**
     * The getters below read mAccountInfo without a null check, so calling them before bind
     * throws.
     */
    public ServerEntry getAccountInfo()
    {
        return mAccountInfo;
    }
    
    public String getAccountName()
    {
        return mAccountInfo.getName();
    }
    
    public String getAccountNumber()
    {
        return mAccountInfo.getDecodedTitle();
    }
    
    public String getCaState()
    {
        return mAccountInfo.getIconName();
    }
    
    /**
     * Returns the bound entry's level value.
     */
    public int getUserInfoIndex()
    {
        return mAccountInfo.getLevel();
    }
    
    public void setAccountName(String name)
    {    	
        if (null != mAccountNameText) {
            mAccountNameText.setText( name );
            AccountFilterHelper.applyCustomFont(mContext, mAccountNameText);
        }
    }
    
    public void setAccountNumber(String accountNumber)
    {    	
        if (null != mAccountNumberText) {
        	mAccountNumberText.setTextColor( Color.YELLOW );
        	mAccountNumberText.setText(accountNumber);
        }
    }
    
    /**
     * Maps a one-letter state code to a label. The text is red for every code except "Y", which is
     * white. An unknown code changes only the colour and keeps the old text, and a null code
     * throws on equals.
     */
    public void setCAState(String state)
    {
        if (null == mCaStateText)
            return;
        
        mCaStateText.setTextColor(Color.RED);
        if (state.equals("N")) {
			// For corporate users whose broker id is not "CTY", the label is blank when the entry
			// has a name and the group holds more than one user name. Otherwise the label is
			// ACCInfo's "CA_NULL" message.
			if(ACCInfo.getInstance().isCorporate()&&!ACCInfo.getInstance().getBrokerId().equals("CTY")){
				if(!mAccountInfo.getName().equals("")&&UserGroup.getInstance().getUserNames().length>1){
					mCaStateText.setText("");
				}
				else{
					mCaStateText.setText(ACCInfo.getInstance().getMessage("CA_NULL"));
				}
				
			}
			else{
        		mCaStateText.setText(mContext.getString(StringIds.ca_null));
        	}
        }
        else if (state.equals("E"))
            mCaStateText.setText(mContext.getString(StringIds.ca_overdue));
        else if (state.equals("R"))
            mCaStateText.setText(mContext.getString(StringIds.ca_recorded));
        else if (state.equals("D"))
            mCaStateText.setText(mContext.getString(StringIds.ca_short_life));
        else if (state.equals("Y"))
        {
            mCaStateText.setTextColor(Color.WHITE);	
            // Corporate users get the label from ACCInfo's message table, and others get it from
            // the app string resource.
            if(ACCInfo.getInstance().isCorporate()){
            	mCaStateText.setText(ACCInfo.getInstance().getMessage("CA_OK"));
            }
            else{
            	mCaStateText.setText(mContext.getString(StringIds.ca_ok));
            }

        }
    }
    
    public void setSignInButtonOnClickListener(OnClickListener onClickListener)
    {
        mSignInButton.setOnClickListener(onClickListener);
    }

	public void setSignInButton_size(int size) {
        if(null != mSignInButton)
        	mSignInButton.setTextSize(size);			
	}
    
    public void setSignInState(boolean isLogin)
    {
        if (mSignInButton == null) {
            return;
        }
        
        // A signed-in entry shows a disabled sign_in label. For corporate non-"CTY" users, an
        // entry with an empty name also hides the button; the value 4 is View.INVISIBLE.
        if (isLogin) {
            mSignInButton.setText(mContext.getString(StringIds.sign_in));
            mSignInButton.setEnabled(false);
            if(ACCInfo.getInstance().isCorporate()&&!ACCInfo.getInstance().getBrokerId().equals("CTY")){
            	if(mAccountInfo.getName().equals(""))
            		mSignInButton.setVisibility(4);
            }
        } else {
            mSignInButton.setText(mContext.getString(StringIds.sign_out));
        }
    }
    
    /**
     * This one-argument TextView overload uses scaled-pixel units.
     */
    public void setTextSize(int size) {
        mAccountNumberText.setTextSize(size);
        mAccountNameText.setTextSize(size);
        mCaStateText.setTextSize(size);
        mSignInButton.setTextSize(size);
	}
}
