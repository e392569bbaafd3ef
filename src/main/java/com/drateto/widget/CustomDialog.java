/*
 * Builds and shows app-styled dialogs from settings collected on the nested Builder.
 * Builder.create inflates one of two layouts and fills the title row, one body (message, custom
 * view or item list) and the button row. It then hands the finished view, the confirm, cancel and
 * center listeners and the auto-dismiss flag to a new CustomDialog. The dialog keeps these in
 * fields until onCreate wires the buttons and only then sets the stored view as its content, so
 * the view must be stored before the dialog is shown. ItemAdapter supplies the rows of a plain
 * item list, optionally drawn with a font file from app storage.
 */
package com.drateto.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.drateto.variable.utility.AppConfigHelper;
import com.drateto.variable.utility.DisplayUtil;
import com.drateto.variable.utility.SkinUtility;

import java.io.File;

import skin.SkinKey;

/**
 * Button listeners receive this dialog and DialogInterface.BUTTON_POSITIVE, BUTTON_NEGATIVE or
 * BUTTON_NEUTRAL, so one OnClickListener can serve all three buttons by switching on that code.
 */
public class CustomDialog extends Dialog {

    public static final int NO_VALUE = 0;

    /** The sync state the dialogs' sync button reads; NO_VALUE until a sync sets it. */
    public static int state = NO_VALUE;

    /**
     * Holds the inflated dialog view; it stays null until setContentView2 runs, and onCreate and
     * setTitleDescription dereference it without a check, so it must be stored before show().
     */
    protected View contentView;
    /**
     * Each listener may stay null; the click handlers in onCreate skip a null listener but still
     * run their own dismiss rules.
     */
    protected OnClickListener positiveListener;
    protected OnClickListener negativeListener;
    protected OnClickListener centerListener;

    public CustomDialog(Context context) {
        super(context);
    }

    public CustomDialog(Context context, int theme) {
        super(context, theme);
    }

    public View getContentView() {
        return contentView;
    }

    /**
     * Only stores the view; the real setContentView call waits for onCreate, after the button
     * handlers have been attached to the view's children.
     */
    void setContentView2(View v) {
        contentView = v;
    }

    void setNegativeListener(OnClickListener negativeListener) {
        this.negativeListener = negativeListener;
    }

    void setCenterListener(OnClickListener centerListener) {
        this.centerListener = centerListener;
    }

    void setPositiveListener(OnClickListener positiveListener) {
        this.positiveListener = positiveListener;
    }

    /**
     * Read only by the confirm button: true closes the dialog after the positive listener runs,
     * false leaves closing to that listener. Cancel always closes and center never does, whatever
     * this holds.
     */
    private boolean autoDismiss = true;

    public void setAutoDismiss(boolean autoDismiss) {
        this.autoDismiss = autoDismiss;
    }

    /** Marks the title with the key it was made from (its content description). */
    public void setTitleKey(String key) {
        setTitleDescription(key);
    }

    /**
     * Returns true when the stored view has an element with the title id and its description was
     * set, false when there is none. It also finds a title that create hid, so true does not mean
     * the title is visible.
     */
    public boolean setTitleDescription(String description) {
        if(contentView.findViewById(IdRes.drateto_dialog_title) != null) {
            contentView.findViewById(IdRes.drateto_dialog_title).setContentDescription(description);
            return true;
        }
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Each button is looked up by id and wired only if the layout contains it, so a layout
        // without one of them is skipped instead of throwing.
        if(contentView.findViewById(IdRes.dialog_button_confirm) != null) {
            ((Button) contentView.findViewById(IdRes.dialog_button_confirm)).setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (positiveListener != null) {
                        // The listener runs before the optional dismiss, so it still sees the
                        // dialog showing and can decide what happens next.
                        positiveListener.onClick(CustomDialog.this, DialogInterface.BUTTON_POSITIVE);
                    }
                    if (autoDismiss) {
                        dismiss();
                    }
                }
            });
        }

        if(contentView.findViewById(IdRes.dialog_button_cancel) != null) {
            ((Button) contentView.findViewById(IdRes.dialog_button_cancel)).setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (negativeListener != null) {
                        negativeListener.onClick(CustomDialog.this, DialogInterface.BUTTON_NEGATIVE);
                    }
                    // Cancel dismisses whether or not a listener is set, and ignores autoDismiss.
                    dismiss();
                }
            });
        }
        if(contentView.findViewById(IdRes.dialog_button_center) != null) {
            ((Button) contentView.findViewById(IdRes.dialog_button_center)).setOnClickListener(new View.OnClickListener() {
                // No dismiss call here, so the dialog stays open after a center click unless its
                // listener closes it.
                public void onClick(View v) {
                    if (centerListener != null) {
                        centerListener.onClick(CustomDialog.this, DialogInterface.BUTTON_NEUTRAL);
                    }
                }
            });
        }
        // Set last, so the same view whose children just got handlers becomes the window content.
        setContentView(contentView);
    }

    /**
     * Adapter for the plain, non-single-choice item list built by Builder.create: one row per
     * string, with each item id equal to its position.
     */
    public static class ItemAdapter extends BaseAdapter {

        private LayoutInflater mInflater;
        private Context mContext;
        private String[] mStrContents;
        private boolean useCustomFont;

        public ItemAdapter(Context context, String[] strContents, boolean useCustomFont) {
            this.mContext = context;
            this.mStrContents = strContents;
            this.useCustomFont = useCustomFont;
            mInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            // The array must be non-null; an empty array gives an empty list.
            return mStrContents.length;
        }

        @Override
        public Object getItem(int position) {
            return mStrContents[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // View-holder reuse: a row is inflated and tagged with a new holder only when the list
            // passes no recycled view. A recycled row's tag supplies its TextView without another
            // findViewById.
            DratetoDialog2.ItemViewHolder holder;
            if(convertView == null) {
                convertView = mInflater.inflate(LayoutId.drateto_dialog_listview_item, null);
                holder = new DratetoDialog2.ItemViewHolder();
                holder.itemText = (TextView) convertView.findViewById(IdRes.textview_item);
                convertView.setTag(holder);
            } else {
                holder = (DratetoDialog2.ItemViewHolder) convertView.getTag();
            }
            holder.itemText.setText(mStrContents[position]);
            // When enabled, each bind looks for the font file in the app's private fonts directory
            // and applies it only if the file exists; otherwise the row's typeface is left
            // unchanged.
            if (useCustomFont) {
                ContextWrapper cw = new ContextWrapper(mContext);
                // Context.getDir creates the directory when it does not exist yet, so this lookup
                // does not fail on a fresh install; only the file check below can fall through.
                File fontDirectory = cw.getDir("fonts", Context.MODE_PRIVATE);
                File fontPath = new File(fontDirectory.getAbsolutePath()+"/CBS_custom_font.tte");
                if (fontPath.exists()) {
                    Typeface tf = Typeface.createFromFile(fontDirectory.getAbsolutePath()+"/CBS_custom_font.tte");
                    tf.isBold();
                    holder.itemText.setTypeface(tf);
                }
            }
            return convertView;
        }
    }

    /**
     * Collects settings through setters; nothing is inflated until create, build or show. A later
     * setter has no effect on a dialog that was already built.
     */
    public static class Builder {
        protected String title;
        protected String message;
        protected String positiveText;
        protected String negativeText;
        protected String upperRightButtonText;
        protected View dialogView;
        protected SpannableStringBuilder centerText;
        protected OnClickListener positiveListener;
        protected OnClickListener negativeListener;
        protected OnClickListener centerListener;
        protected View.OnClickListener upperRightButtonListener;
        protected Context context;

        protected SpannableStringBuilder spannedMessage;

        protected String[] items;
        protected AdapterView.OnItemClickListener itemClickListener;
        protected OnCancelListener cancelListener;
        protected OnKeyListener keyListener;

        protected BaseAdapter adapter;
        /**
         * Value 1 selects the single-choice list with checked rows; any other value selects the
         * plain ItemAdapter list.
         */
        protected int type = 0;
        /**
         * The row checked (type 1) or scrolled to (other types) when the list appears; it is
         * passed to the ListView unchecked.
         */
        protected int selectedIndex = 0;

        protected boolean showCloseButton;
        protected View.OnClickListener closeListener;
        /**
         * Besides cancel behaviour, this decides the footer under an item list: false hides the
         * button bar and its divider.
         */
        protected boolean cancelable = true;
        protected boolean showSyncButton = false;
        protected boolean showUpperRightButton;

        protected boolean useCustomFont = false;

        /**
         * Empty strings, not null, mean unset: create calls equals("") on these, so a null here
         * can throw there.
         */
        protected String leftTitle = "";
        protected String rightTitle = "";
        protected String rightTitle3 = "";
        protected String centerTitle3 = "";
        protected String leftTitle3 = "";

        protected View customView;
        /**
         * Value 2 picks the v2 layout and its skin title color; any other value uses the standard
         * layout.
         */
        protected int layoutType = 0;
        protected int gravity = Gravity.CENTER;
        /**
         * White counts as the default: create calls setTextColor only when the color differs from
         * white, so white keeps the layout's own text color.
         */
        protected int messageColor = Color.WHITE;

        /**
         * -1 means no drawable was given, and create then paints the button with a skin color
         * instead.
         */
        private int positiveBackgroundRes = -1;
        private int negativeBackgroundRes = -1;

        private boolean customColor = false;

        //Layout Params
        private ViewGroup.LayoutParams messageLayoutParams = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        public Builder(Context context) {
            this.context = context;
        }

        public Builder(Context context, int type) {
            this.type = type;
            this.context = context;
        }

        /**
         * Same as create(): the standard path with no fixed title colors.
         */
        public Dialog build() {
            return create(false, false);
        }

        /**
         * customColor and orderConfirm only matter for the standard layout. With customColor true
         * the title bar gets one of two fixed colors chosen by orderConfirm, otherwise the skin's
         * title color. Layout type 2 ignores both.
         */
        public Dialog create(boolean customColor, boolean orderConfirm) {
            //Inflate the view
            LayoutInflater mInflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // A new dialog and view are made on each call. A custom view added by an earlier call
            // still has that parent, and addView throws for a view that already has one.
            final CustomDialog dialog = new CustomDialog(context, StyleId.DratetoDialogStyle);
            if(layoutType == 2){
                dialogView = mInflater.inflate(LayoutId.drateto_dialog_v2, null);
                dialogView.findViewById(IdRes.drateto_dialog_layout_title)
                        .setBackgroundColor(SkinUtility.getSkinColor(SkinKey.TITLE_BG_V2));
            } else {
                dialogView = mInflater.inflate(LayoutId.drateto_dialog, null);
                if(customColor) {
                    if(orderConfirm) {
                        dialogView.findViewById(IdRes.drateto_dialog_layout_title)
                                .setBackgroundColor(-7667712);
                    }else {
                        dialogView.findViewById(IdRes.drateto_dialog_layout_title)
                                .setBackgroundColor(-16754432);
                    }
                }else {
                    dialogView.findViewById(IdRes.drateto_dialog_layout_title)
                            .setBackgroundColor(SkinUtility.getSkinColor(SkinKey.TITLE_BG));
                }
            }
            // The root takes focus first; when a confirm button is shown it requests focus further
            // down and takes it over.
            dialogView.setFocusable(true);
            dialogView.requestFocus();

            // Title variants are exclusive and checked in order: any non-empty two-title side
            // wins, then any non-empty three-title part, then the single title. Example:
            // setTwoTitles("A", "") plus setTitle("B") shows the two-title row with A and an empty
            // right side, and B is never shown.
            if(!leftTitle.equals("")||!rightTitle.equals("")) {
                dialogView.findViewById(IdRes.layout_dialog_title_one).setVisibility(View.GONE);
                dialogView.findViewById(IdRes.layout_dialog_title_two).setVisibility(View.VISIBLE);
                ((TextView) dialogView.findViewById(IdRes.drateto_dialog_title2_left)).setText(leftTitle);
                ((TextView) dialogView.findViewById(IdRes.drateto_dialog_title2_right)).setText(rightTitle);
            } else if(!leftTitle3.equals("")||!rightTitle3.equals("")||!centerTitle3.equals("")) {
                dialogView.findViewById(IdRes.layout_dialog_title_one).setVisibility(View.GONE);
                dialogView.findViewById(IdRes.layout_dialog_title_three).setVisibility(View.VISIBLE);
                ((TextView) dialogView.findViewById(IdRes.drateto_dialog_title3_left)).setText(leftTitle3);
                ((TextView) dialogView.findViewById(IdRes.drateto_dialog_title3_right)).setText(rightTitle3);
                ((TextView) dialogView.findViewById(IdRes.drateto_dialog_title3_center)).setText(centerTitle3);
            } else {
                // A null or empty single title hides the whole title bar and gives the content
                // area the title background drawable. The close button can therefore only appear
                // together with a non-empty title.
                if (title != null && !title.equals("")) {
                    ((TextView) dialogView.findViewById(IdRes.drateto_dialog_title)).setText(title);
                    dialogView.findViewById(IdRes.drateto_dialog_title).setContentDescription(title);
                    if (showCloseButton) {
                        ImageView closeButton = (ImageView) dialogView.findViewById(IdRes.close_btn);
                        if (closeButton != null) {
                            closeButton.setVisibility(View.VISIBLE);
                            // Width and height both become the pixel size DisplayUtil.dpToPx
                            // returns for 25. Writing into the existing layout params before the
                            // view is attached means the first layout pass uses them.
                            closeButton.getLayoutParams().width = closeButton.getLayoutParams().height = DisplayUtil.dpToPx(context, 25);
                            // The listener receives the view click, not the dialog, so it must
                            // dismiss the dialog itself.
                            closeButton.setOnClickListener(closeListener);
                        }
                    }
                } else {
                    dialogView.findViewById(IdRes.drateto_dialog_layout_title).setVisibility(View.GONE);
                    ((LinearLayout) dialogView.findViewById(IdRes.drateto_dialog_context))
                            .setBackgroundResource(DrawableId.drateto_dialog_title_bg);
                }
            }

            if (showSyncButton) {
                dialogView.findViewById(IdRes.sync_button_layout).setVisibility(View.VISIBLE);
                Button syncButton = (Button) dialogView.findViewById(IdRes.sync_button);
                // The label is looked up under SYNC_FINANCELIST in the app's message set each time
                // a dialog is created.
                syncButton.setText(AppConfigHelper.getMessages(context).getProperty("SYNC_FINANCELIST"));
                syncButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // No action.
                    }
                });
            }

            // Shows the corner button with whatever text and listener the protected fields hold at
            // create time.
            if (showUpperRightButton) {
                dialogView.findViewById(IdRes.UpperRightCorner_button_layout).setVisibility(View.VISIBLE);
                Button upperRightButton = (Button)dialogView.findViewById(IdRes.UpperRightCorner_button);
                upperRightButton.setText(upperRightButtonText);
                upperRightButton.setOnClickListener(upperRightButtonListener);
            }

            // These three views are used only by the item-list branch, to choose which divider and
            // button bar stay visible.
            LinearLayout layout = (LinearLayout) dialogView.findViewById(IdRes.drateto_dialog_layout_button);

            ImageView dialogContextDivider = (ImageView) dialogView.findViewById(IdRes.drateto_dialog_context_divider);
            ImageView dialogButtonDivider = (ImageView) dialogView.findViewById(IdRes.dialog_button_divider);

            //Show regular message
            if (message != null) {
                // The body is one of three, checked in order: a non-null message, else a custom
                // view, else an item list; a later one is ignored when an earlier one is set. A
                // message of "" (for example from setMessage("   ")) still counts as set and hides
                // the other two.
                TextView messageView = (TextView) dialogView.findViewById(IdRes.drateto_dialog_context_message);
                messageView.setVisibility(View.VISIBLE);
                messageView.setGravity(gravity);

                //設置messageColor color
                messageView.setText(message);
                if(messageColor != Color.WHITE){
                    messageView.setTextColor(messageColor);
                }
            } else if(customView != null) {

                ((TextView) dialogView.findViewById(IdRes.drateto_dialog_context_message)).setVisibility(View.GONE);

                ((LinearLayout) dialogView.findViewById(IdRes.drateto_dialog_context))
                        .addView(customView, messageLayoutParams);

            } else if(items != null) {
                //Adapter: single choice or plain list
                if (type == 1) {
                    // Type 1 uses a stock ArrayAdapter over the single-choice row layout; the
                    // other types use ItemAdapter, the only path where useCustomFont applies.
                    adapter = new ArrayAdapter<>(context,
                            LayoutId.list_item_single_choice_view, items);
                } else {
                    adapter = new ItemAdapter(context, items, useCustomFont);
                }

                //ListView
                ListView result = new ListView(context);

                //Selection mode
                if (type == 1) {
                    result.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
                    // This first call happens before the adapter exists; it is repeated after
                    // setAdapter.
                    result.setItemChecked(selectedIndex, true);
                } else {
                    result.setSelection(selectedIndex);
                }

                ColorDrawable divider = new ColorDrawable(context.getResources().getColor(ColorResources.DIALOG_DIVIDER_COLOR));
                // A divider drawable is set only for two or more rows, while the 1 px divider
                // height is set for every list.
                if (items.length > 1) {
                    result.setDivider(divider);
                }
                result.setDividerHeight(1);
                result.setContentDescription("ListView");

                result.setAdapter(adapter);

                //初始化選項
                if (type == 1) {
                    // Repeated after setAdapter, which clears the list's checked states and resets
                    // its selection, so this is the call that takes effect.
                    result.setItemChecked(selectedIndex, true);
                } else {
                    result.setSelection(selectedIndex);
                }
                // The item listener is the ListView's own callback, and nothing here dismisses the
                // dialog after a pick, so closing is left to that listener.
                result.setOnItemClickListener(itemClickListener);

                // A non-cancelable list hides the button bar and the divider above it, and the
                // content area takes the button-bar background. A cancelable list keeps the bar
                // but hides the divider between its buttons. The list is then added at 80% of
                // DisplayUtil.getScreenWidth, truncated by the int cast, for example 1080 gives
                // 864.
                if (!cancelable) {
                    dialogContextDivider.setVisibility(View.GONE);
                    layout.setVisibility(View.GONE);

                    ((LinearLayout) dialogView.findViewById(IdRes.drateto_dialog_context))
                            .setBackgroundResource(DrawableId.drateto_dialog_button_bg);

                } else {
                    dialogButtonDivider.setVisibility(View.GONE);
                }

                ((TextView) dialogView.findViewById(IdRes.drateto_dialog_context_message)).setVisibility(View.GONE);

                ((LinearLayout) dialogView.findViewById(IdRes.drateto_dialog_context)).addView(result,
                        new ViewGroup.LayoutParams((int) (DisplayUtil.getScreenWidth(context) * 0.8f),
                                ViewGroup.LayoutParams.MATCH_PARENT));
            }

            // fall back to the spanned message
            if (TextUtils.isEmpty(message) && !TextUtils.isEmpty(spannedMessage)) {
                // This applies when message is null or empty, after the body choice above. With a
                // custom view or list it makes the message view visible next to them. Example:
                // message "" and a non-empty spanned text end with the spanned text shown.
                TextView messageView = (TextView) dialogView.findViewById(IdRes.drateto_dialog_context_message);
                messageView.setVisibility(View.VISIBLE);

                messageView.setGravity(gravity);

                messageView.setText(spannedMessage);
            }

            // Outside touches cancel only a cancelable dialog, because Dialog checks its
            // cancelable flag before acting on an outside touch. That is why false needs no
            // separate setCanceledOnTouchOutside call.
            dialog.setCancelable(cancelable);
            //set cancel outside indicate if the dialog is cancelable or not
            if (cancelable) {
                dialog.setCanceledOnTouchOutside(true);
            }

            // Each of these listeners is installed only when given, leaving the dialog's default
            // behaviour otherwise.
            if (cancelListener != null) {
                dialog.setOnCancelListener(cancelListener);
            }
            if (keyListener != null) {
                dialog.setOnKeyListener(keyListener);
            }

            //set the confirm button
            if (positiveText != null) {
                ((Button) dialogView.findViewById(IdRes.dialog_button_confirm))
                        .setText(positiveText);
                dialogView.findViewById(IdRes.dialog_button_confirm).setContentDescription(positiveText);

                // positiveBackgroundRes -1 means none was given, so the button gets the skin's
                // confirm color; any other value is used as a drawable resource id. The confirm
                // button then requests focus, taking it from the root view.
                if(positiveBackgroundRes != -1){
                    ((Button) dialogView.findViewById(IdRes.dialog_button_confirm))
                            .setBackgroundResource(positiveBackgroundRes);
                }else {
                    ((Button) dialogView.findViewById(IdRes.dialog_button_confirm))
                            .setBackgroundColor(SkinUtility.getSkinColor(SkinKey.CONFIRM_BUTTON_BG));
                }

                ((Button) dialogView.findViewById(IdRes.dialog_button_confirm)).requestFocus();
                // Stored on the dialog only; the button itself is wired in onCreate.
                if (positiveListener != null) {
                    dialog.setPositiveListener(positiveListener);
                }
            } else {
                // if no confirm button just set the visibility to GONE
                dialogView.findViewById(IdRes.dialog_button_confirm).setVisibility(View.GONE);
            }

            //set the cancel button
            if (negativeText != null) {
                ((Button) dialogView.findViewById(IdRes.dialog_button_cancel)).setText(negativeText);
                dialogView.findViewById(IdRes.dialog_button_cancel).setContentDescription(negativeText);
                // Same -1 rule as the confirm button, with the skin's cancel color; the cancel
                // button does not take focus.
                if(negativeBackgroundRes != -1){
                    ((Button) dialogView.findViewById(IdRes.dialog_button_cancel))
                            .setBackgroundResource(negativeBackgroundRes);
                }else {
                    ((Button) dialogView.findViewById(IdRes.dialog_button_cancel))
                            .setBackgroundColor(SkinUtility.getSkinColor(SkinKey.CANCEL_BUTTON_BG));
                }
                

                if (negativeListener != null) {
                    dialog.setNegativeListener(negativeListener);
                }
            } else {
                // if no cancel button just set the visibility to GONE
                dialogView.findViewById(IdRes.dialog_button_cancel).setVisibility(View.GONE);
            }

            // The center button and its divider appear only when center text was set, and are
            // hidden together otherwise.
            if(centerText != null) {
                ((Button) dialogView.findViewById(IdRes.dialog_button_center)).setVisibility(View.VISIBLE);
                ((ImageView) dialogView.findViewById(IdRes.dialog_button_divider2)).setVisibility(View.VISIBLE);
                ((Button) dialogView.findViewById(IdRes.dialog_button_center)).setText(centerText);
                if (centerListener != null) {
                    dialog.setCenterListener(centerListener);
                }
            } else {
                dialogView.findViewById(IdRes.dialog_button_center).setVisibility(View.GONE);
                ((ImageView) dialogView.findViewById(IdRes.dialog_button_divider2)).setVisibility(View.GONE);
            }

            // Copies the builder's flag, so setAutoDismiss must be called before create to affect
            // this dialog.
            dialog.setAutoDismiss(autoDismiss);
            // The view goes in last, after all listeners; it becomes the window content only when
            // show triggers onCreate.
            dialog.setContentView2(dialogView);
            return dialog;
        }

        public Dialog create() {
            return create(false, false);
        }

        /**
         * Besides back-key and outside-touch cancel, this also changes the footer under an item
         * list.
         */
        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        /**
         * Returns void, unlike most setters here, so it ends a chain, as do setLayoutType,
         * setUseCustomFont and the two background setters. The gravity is applied to both plain
         * and spanned messages.
         */
        public void setGravity (int gravity) {
            this.gravity = gravity;
        }

        /**
         * The array is kept by reference, and the listener's positions index into it.
         */
        public Builder setItems(final String[] strContents, final AdapterView.OnItemClickListener listener) {
            this.items = strContents;
            this.itemClickListener = listener;
            return this;
        }

        /**
         * Trims surrounding whitespace, so a null argument throws NullPointerException; to show no
         * message, don't call this. A message of only spaces becomes "" and still blocks a custom
         * view or list.
         */
        public Builder setMessage(String message) {
            this.message = message.trim();
            return this;
        }

        /**
         * Keeps only the text's plain string, so spans are dropped and null text throws. Giving
         * text shows the button even with a null listener, in which case a click just dismisses.
         */
        public Builder setNegativeButton(CharSequence text, final OnClickListener listener) {
            negativeText = text.toString();
            negativeListener = listener;
            return this;
        }

        public void setNegativeBackgroundRes(int negativeBackgroundRes){
            this.negativeBackgroundRes = negativeBackgroundRes;
        }

        /**
         * The text is rebuilt from its plain string, so spans in the argument are not carried
         * over.
         */
        public Builder setCenterButton(CharSequence text, final OnClickListener listener) {
            centerText = new SpannableStringBuilder(text.toString());
            centerListener = listener;
            return this;
        }

        public Builder setOnCancelListener(OnCancelListener listener) {
            cancelListener = listener;
            return this;
        }

        public Builder setOnKeyListener(OnKeyListener listener) {
            keyListener = listener;
            return this;
        }

        /**
         * Used for both list types; values outside the item range reach the ListView unchanged.
         */
        public Builder setSelectedIndex(int selectedIndex) {
            this.selectedIndex = selectedIndex;
            return this;
        }

        /**
         * Like the negative setter, but the confirm button closes the dialog only while
         * autoDismiss is true.
         */
        public Builder setPositiveButton(CharSequence text, final OnClickListener listener) {
            positiveText = text.toString();
            positiveListener = listener;
            return this;
        }

        public void setPositiveBackgroundRes(int positiveBackgroundRes){
            this.positiveBackgroundRes = positiveBackgroundRes;
        }

        public Builder setShowCloseButton(boolean showCloseButton, View.OnClickListener closeListener) {
            this.showCloseButton = showCloseButton;
            this.closeListener = closeListener;
            return this;
        }

        public Builder setShowSyncButton(boolean showSyncButton) {
            this.showSyncButton = showSyncButton;
            return this;
        }

        public void setLayoutType(int layoutType){
            this.layoutType = layoutType;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        /**
         * Either side non-empty switches to the two-title row; keep both non-null, since create
         * calls equals on them.
         */
        public Builder setTwoTitles(String leftTitle, String rightTitle) {
            this.leftTitle = leftTitle;
            this.rightTitle = rightTitle;
            return this;
        }

        /**
         * Ignored while a two-title side is set. The parameter order is left, center, right.
         */
        public Builder setThreeTitles(String leftTitle, String centerTitle, String rightTitle) {
            this.leftTitle3 = leftTitle;
            this.centerTitle3 = centerTitle;
            this.rightTitle3 = rightTitle;
            return this;
        }

        public void setUseCustomFont(boolean enable) {
            this.useCustomFont = enable;
        }

        /**
         * Shown only when no message is set; setView and setContentView both route here.
         */
        public Builder setCustomView(View customView){
            this.customView = customView;
            return this;
        }

        public Builder setView(View view) {
            return setCustomView(view);
        }

        public Builder setContentView(View view) {
            return setCustomView(view);
        }

        /**
         * Copied to the dialog by create; true by default.
         */
        private boolean autoDismiss = true;

        /** false keeps the dialog open after the confirm button; the listener dismisses it. */
        public Builder setAutoDismiss(boolean autoDismiss) {
            this.autoDismiss = autoDismiss;
            return this;
        }

        /**
         * Builds with the standard colors, shows at once and returns the dialog so the caller can
         * dismiss it later.
         */
        public Dialog show() {
            Dialog dialog = build();
            dialog.show();
            return dialog;
        }
    }

}
