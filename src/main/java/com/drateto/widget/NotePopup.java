/*
 * Shows a popup for writing or editing a note kept in a StockGroupRecord. The constructor fixes
 * the window size and touch behavior. showEditor inflates the form, fills it and wires the
 * buttons, and showAtLocation shows it centered, so showEditor must run first to supply the
 * content. Finish saves through FinanceDatabase and reports to ResultCallback, while cancel or
 * unchanged text only closes the popup.
 */
package com.drateto.widget;

import android.app.Activity;
import android.content.Context;
import android.database.SQLException;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import app.db.model.StockGroupRecord;
import app.garriro.FinanceDatabase;
import com.drateto.variable.utility.DisplayUtil;

public class NotePopup {
    View contentView;
    PopupWindow popupWindow;
    Context context;
    EditText contentEdit;
    DratetoButton finishButton;
    DratetoButton cancelButton;
    int width;
    StockGroupRecord note;
    ResultCallback callback;

    public NotePopup(Context context) {
        this.context = context;
        popupWindow = new PopupWindow(this.context);
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();

        int width = context.getResources().getDisplayMetrics().widthPixels;
        float xDpi = context.getResources().getDisplayMetrics().xdpi;

        // The context must be an Activity for this cast. The width is 90% of the screen and the
        // height is 0.84 of that: a 1080 px screen gives 972 × 816.
        this.width = (int) (DisplayUtil.getScreenWidth((Activity) context) * 9.0F / 10.0F);
        popupWindow.setWidth(this.width);
        popupWindow.setHeight((int) (this.width * 0.84));
        popupWindow.setTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.RED));
    }

    public void dismiss() {
        popupWindow.dismiss();
    }

    public void showEditor(StockGroupRecord note, ResultCallback callback, Boolean isNew) {
        this.note = note;
        final FinanceDatabase financeDatabase = new FinanceDatabase(this.context);
        this.callback = callback;
        contentView = LayoutInflater
                .from(this.context)
                .inflate(LayoutId.popup_type_note, null);

        // The title text differs for a new note and an edited one.
        final String titleString = isNew ? "新增筆記" : "編輯筆記";
        ((TextView) contentView.findViewById(IdRes.tv_title))
                .setText(titleString);

        contentEdit = (EditText) contentView.findViewById(IdRes.content_layout);
        // The note's text lives in stkType, and only an edited note is prefilled.
        if(!isNew) {
            contentEdit.setText(this.note.getStkType());
        }

        finishButton = (DratetoButton) contentView.findViewById(IdRes.btn_note_finish);
        finishButton.setVisibility(View.VISIBLE);
        finishButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // If the text is unchanged, the popup closes without saving and without calling
                // the callback.
                if(NotePopup.this.note.getStkType().equals(contentEdit.getText().toString())) {
                    dismiss();
                    return;
                }

                // One millisecond timestamp becomes the group id for a new note and the stkCode on
                // every save.
                String timestamp = String.valueOf(System.currentTimeMillis());
                if (isNew) {
                    NotePopup.this.note.setGroupId(timestamp);
                }
                NotePopup.this.note.setStkCode(timestamp);
                NotePopup.this.note.setStkType(contentEdit.getText().toString());
                try {
                    // deleteNote stores the note (it inserts or updates the row); the callback gets
                    // what it returns, and FALSE on SQLException. The popup closes in both cases.
                    NotePopup.this.callback.onResult(financeDatabase.deleteNote(NotePopup.this.note));
                } catch (SQLException e) {
                    e.printStackTrace();
                    NotePopup.this.callback.onResult(Boolean.FALSE);
                }
                dismiss();
            }
        });

        // Cancel only closes the popup, and the callback is not called.
        cancelButton = (DratetoButton) contentView.findViewById(IdRes.btn_note_cancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        // Each showEditor call builds a new content view and replaces the previous one.
        popupWindow.setContentView(this.contentView);
    }

    public void showAtLocation(View view) {
        this.popupWindow.showAtLocation(view, Gravity.CENTER, 0, 0);
    }

    /**
     * Receives the save result, or FALSE when saving threw SQLException.
     */
    public interface ResultCallback {
        void onResult(Boolean success);
    }
}
