/*
 * Reloads the list each time the account edit page resumes, after the parent's onResume.
 */
package com.daltafen;

import com.drateto.trade.account.AccountEditFragment;

/**
 * CSC 客製化帳號編輯頁面。
 */
public class CscAccountPage extends AccountEditFragment {

	@Override
	public void onResume() {
		super.onResume();
		refreshList();
	}
}
