package app.garriro;

import android.content.DialogInterface;

/**
 * 負責 alert 對話方塊的介面
 */
public interface DialogHandler {


	/**
	 * 顯示選擇對話方塊。
	 * @param strings 字串陣列
	 * @param index 索引值
	 * @param listener 回覆物件
	 */
	void showChoiceDialog(String[] strings, final int index, final ResultCallback listener);

	/**
	 * 顯示確認對話方塊。
	 * @param listener 回覆物件
	 * @param message 訊息內容
	 */
	void showConfirmDialog(DialogInterface.OnClickListener listener, String message);

	/**
	 * 顯示對話框。
	 * @param message 訊息內容
	 */
	void showMessage(String message);
}
