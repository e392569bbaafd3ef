/*
 * Builds a cancelable dialog from an inflated layout. Builder.create inflates the layout and fills
 * in the title. It can also add a ListView of strings backed by DialogListAdapter, then hands the
 * finished view to the dialog through setCustomView. The dialog applies that view only in
 * onCreate, so the view has to be set before the dialog is first shown. DialogListAdapter renders
 * one row per string, reuses rows through ItemViewHolder and, when asked, applies a font file read
 * from the app's private storage.
 */
package com.drateto.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;

public class DratetoDialog2 extends Dialog {
    /**
     * Null until setCustomView runs; Builder.create always sets it before it returns the dialog.
     */
    private View contentView;

    public DratetoDialog2(Context context, int themeResId) {
        super(context, themeResId);
    }

    void setCustomView(View contentView) {
        this.contentView = contentView;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(contentView);
    }

    /**
     * Builds a DratetoDialog2 with a title and an optional list of selectable items.
     */
    public static class Builder {
        private Context context;
        private String title;
        private String[] items;
        private DialogListAdapter adapter;
        private AdapterView.OnItemClickListener itemClickListener;
        private DialogInterface.OnKeyListener keyListener;
        /**
         * No setter for this exists in the class, so create always positions the list at the first
         * row.
         */
        private int selectedIndex = 0;
        /**
         * Copied into DialogListAdapter when create runs, so changing it afterwards does not
         * affect a dialog that was already built.
         */
        private boolean useCustomFont = false;

        private View dialogView;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setItems(String[] items, AdapterView.OnItemClickListener itemClickListener) {
            this.items = items;
            this.itemClickListener = itemClickListener;
            return this;
        }

        /**
         * Returns void, so it cannot be chained with the other setters, and it only takes effect
         * if called before create.
         */
        public void setUseCustomFont(boolean useCustomFont) { this.useCustomFont = useCustomFont; }


        /**
         * Each call inflates a fresh view and returns a new dialog, so one Builder can produce
         * several independent dialogs from the same settings.
         */
        public Dialog create() {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final DratetoDialog2 alertDialog = new DratetoDialog2(context, StyleId.DratetoDialogStyle);

            dialogView = inflater.inflate(LayoutId.select_accounts_dialog, null);
            TextView titleTxv = (TextView) dialogView.findViewById(IdRes.drateto_dialog_title);
            titleTxv.setText(title);

            // Without items the dialog shows only the title; an empty array still adds a list, but
            // it has no rows.
            if (items != null) {
                adapter = new DialogListAdapter(context, items, this.useCustomFont);

                ListView dialogListView = new ListView(context);
                Drawable dr = context.getResources().getDrawable(DrawableId.list_divider);
                // Dividers are only configured for two or more rows, since a single row has
                // nothing to separate.
                if (items.length > 1) {
                    dialogListView.setDivider(dr);
                    dialogListView.setDividerHeight(1);
                }
                dialogListView.setContentDescription("ListView");
                dialogListView.setAdapter(adapter);
                dialogListView.setSelection(selectedIndex);
                dialogListView.setOnItemClickListener(itemClickListener);

                LinearLayout centerPanel = (LinearLayout) dialogView.findViewById(IdRes.drateto_dialog_context);
                centerPanel.addView(dialogListView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            }

            // Both the back key and a touch outside the panel dismiss the dialog.
            alertDialog.setCancelable(true);
            alertDialog.setCanceledOnTouchOutside(true);
            if(keyListener != null){
                alertDialog.setOnKeyListener(keyListener);
            }
            alertDialog.setCustomView(dialogView);

            return alertDialog;
        }

    }

    public static class DialogListAdapter extends BaseAdapter {
        private Context context;
        private String[] items;
        private LayoutInflater inflater;
        private boolean useCustomFont;

        public DialogListAdapter(Context context, String[] items, boolean useCustomFont) {
            this.context = context;
            this.items = items;
            this.useCustomFont = useCustomFont;
            inflater = LayoutInflater.from(context);
        }

        /**
         * An empty array gives a count of zero, so the list shows no rows.
         */
        public int getCount() {
            return items.length;
        }

        public Object getItem(int position) {
            return items[position];
        }

        /**
         * Ids are the row positions; for example, the third row reports id 2.
         */
        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            ItemViewHolder holder;

            // A new row is inflated once and caches its TextView in the tag. A recycled row reuses
            // that cached view instead of searching its hierarchy again.
            if (convertView == null) {
                convertView = inflater.inflate(LayoutId.drateto_dialog_listview_item, null);
                holder = new ItemViewHolder();
                holder.itemText = (TextView) convertView.findViewById(IdRes.textview_item);
                convertView.setTag(holder);
            } else {
                holder = (ItemViewHolder) convertView.getTag();
            }

            holder.itemText.setText(items[position]);
            // The font file is looked up in the app-private fonts directory on every bind. If the
            // file is absent, the row keeps its current typeface.
            if(useCustomFont) {
                Typeface font;
                File fontdebugFile;
                ContextWrapper cw = new ContextWrapper(context);
                // getDir creates the directory when needed and returns it, so the path always
                // points inside the app's private data.
                File directory = cw.getDir("fonts", Context.MODE_PRIVATE);
                fontdebugFile = new File(directory.getAbsolutePath() + "/CBS_custom_font.tte");
                if (fontdebugFile.exists()) {
                    font = Typeface.createFromFile(directory.getAbsolutePath() + "/CBS_custom_font.tte");
                    font.isBold();
                    holder.itemText.setTypeface(font);
                }
            }
            return convertView;

        }
    }

    /**
     * Stored in each row's tag so getView can reach the row's TextView without another
     * findViewById.
     */
    static class ItemViewHolder {
        TextView itemText;
    }
}
