/*
 * Bundles helpers for a list screen: tap detection on a RecyclerView, per-user preference lookups,
 * a list slicer, a button background and a fixed-layout dialog. The constructor sends each touch
 * the RecyclerView offers for interception to a GestureDetector. That detector's single-tap
 * handler finds the child under the finger and passes its adapter position to whichever
 * ItemClickListener was last set. The two static preference readers key values by the current user
 * id from PluginRegistry and move values found under older shared keys onto the per-user keys. The
 * dialog inflates its layout in its constructor, so its setters work right after construction.
 */
package com.drateto.function.fondation;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.drateto.function.LayoutRes;
import com.drateto.function.ViewIds;
import com.drateto.variable.utility.DisplayUtil;

import app.plugin.PluginRegistry;
import app.prefs2.EncryptedPreferences;

import java.util.ArrayList;

public class FondationListHelper {

    private Context context;
    private RecyclerView recyclerView;
    private RecyclerView.SimpleOnItemTouchListener touchListener;
    private GestureDetector gestureDetector = null;
    private ItemClickListener itemClickListener = null;

    /**
     * The position comes from getChildAdapterPosition, so it can be RecyclerView.NO_POSITION when
     * the tapped view no longer belongs to the adapter.
     */
    public interface ItemClickListener{
        void onItemClick(int position, View view);
    }

    public FondationListHelper(Context context, RecyclerView recyclerView){
        this.context = context;
        this.recyclerView = recyclerView;
        // The detector is built once here and reads itemClickListener on each tap, so a listener
        // set later still takes effect.
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener(){

            @Override
            public void onLongPress(MotionEvent e) {
                super.onLongPress(e);
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // With no listener set, taps fall through to the default handling and are ignored.
                if(itemClickListener != null) {
                    View childView = recyclerView.findChildViewUnder(e.getX(), e.getY());
                    if ((childView) != null) {
                        int position = recyclerView.getChildAdapterPosition(childView);
                        itemClickListener.onItemClick(position, childView);
                        // Returning false after dispatch reports the tap as unhandled, so
                        // onInterceptTouchEvent declines to intercept and the tapped child still
                        // receives the touch.
                        return false;
                    }
                }
                return super.onSingleTapUp(e);
            }
        });

        touchListener = new RecyclerView.SimpleOnItemTouchListener() {
            @Override
            public boolean onInterceptTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {
                // Every intercepted event must pass through the detector, including down and move
                // events, or it cannot recognise a tap on the up event.
                if(gestureDetector.onTouchEvent(e)) {
                    return true;
                }else {
                    return false;
                }
            }
        };

        recyclerView.addOnItemTouchListener(touchListener);
    }

    public void setItemClickListener(ItemClickListener itemClickListener){
        this.itemClickListener = itemClickListener;
    }

    /**
     * Reads the per-user value under the user id plus "_FSN". When that is empty, it takes the old
     * shared "FSN" value if present, deleting that key, and otherwise falls back to a fixed
     * default. The result is then stored under the per-user key so later calls take the first
     * branch.
     */
    public static String getFsn(Context context){
        EncryptedPreferences preferences = null;
        String fsn = "";
        preferences = new EncryptedPreferences(context);
        preferences.initDefault();
        String cif = PluginRegistry.stockService.getUserId();
        fsn = preferences.getString(cif + "_FSN", "");
        if (TextUtils.isEmpty(fsn)) {
            // Move a legacy FSN value to the per-user key
            if (preferences.contains("FSN")) {
                fsn = preferences.getString("FSN", "00000000000000");
                // The shared key is removed even when it held an empty value, so the move happens
                // at most once per install.
                preferences.remove("FSN");
            }

            // Covers both a missing legacy key and a legacy key holding an empty string.
            if (TextUtils.isEmpty(fsn)) {
                fsn = "00000000000000";
            }
            preferences.putString(cif + "_FSN", fsn);
        }
        return fsn;
    }

    /**
     * Unlike getFsn there is no default: the result is an empty string when neither the per-user
     * nor the legacy key has content.
     */
    public static String getFondationList(Context context){
        EncryptedPreferences preferences = null;
        String cif = PluginRegistry.stockService.getUserId();
        preferences = new EncryptedPreferences(context);
        preferences.initDefault();

        String list = preferences.getString( cif + "_FondationList" ,"");
        if( TextUtils.isEmpty( list ) ) {
            if(preferences.contains("FondationList" )) {
                list = preferences.getString("FondationList", "");
                // An empty legacy value is neither copied nor removed, so the shared key stays in
                // place.
                if(!TextUtils.isEmpty(list)) {
                    preferences.putString(cif + "_FondationList", list);
                    preferences.remove("FondationList");
                }
            }
        }
        return list;
    }

    /**
     * Returns a new list holding the same array references at indexes start to end - 1; end equal
     * to or below start yields an empty list, and an end past data's size throws
     * IndexOutOfBoundsException.
     */
    public static ArrayList<String[]> copyRange(ArrayList<String[]> data, int start, int end, int padding) {
        ArrayList<String[]> newArrayList = new ArrayList<>();
        int length = end - start;
        for (int a = 0; a < length; a++) {
            newArrayList.add(data.get(start + a));
        }
        return  newArrayList;
    }

    public interface Marker {
    }

    /**
     * Replaces the button's whole background with a rectangle with a 2-pixel border, so any
     * pressed-state drawable it had is lost.
     */
    public static void styleButton(Button button, int bgColor){
        GradientDrawable gd = new GradientDrawable();
        gd.setShape(GradientDrawable.RECTANGLE);
        gd.setStroke(2, Color.parseColor("#212628"));
        gd.setColor(bgColor);
        button.setBackground(gd);
    }

    public static class FondationDialog extends Dialog {

        private Context context;
        private Button leftButton;
        private Button rightButton;
        private TextView messageView;

        public FondationDialog(Context context) {
            super(context);
            this.context = context;
            initViews();
        }

        /**
         * Action codes shared with setButtonColor and setButtonText: 0 affects both buttons, 1
         * only the left, 2 only the right; any other value does nothing.
         */
        public void hideButton( int action ){
            switch( action ){
                case 0:
                    leftButton.setVisibility(View.GONE);
                    rightButton.setVisibility(View.GONE);
                    break;
                case 1:
                    leftButton.setVisibility(View.GONE);
                    break;
                case 2:
                    rightButton.setVisibility(View.GONE);
                    break;
            }
        }

        public void initViews(){
            // The transparent window background lets the layout's own shape show without the
            // default dialog frame around it.
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            int buttonTextSize = DisplayUtil.dpToPx(context, 13);
            // Must run before setContentView, because Android rejects window features requested
            // after content is added.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(LayoutRes.fondation_dialog);

            messageView = findViewById(ViewIds.message);
            // The size is in dp converted to pixels, so it follows screen density but not the
            // user's font-scale setting.
            messageView.setTextSize(TypedValue.COMPLEX_UNIT_PX, buttonTextSize);
            messageView.setPadding(0, DisplayUtil.dpToPx(context, 13), 0, DisplayUtil.dpToPx(context, 13));

            // This cast requires the message view's parent in the layout to be a ConstraintLayout,
            // otherwise it throws ClassCastException.
            ConstraintLayout.LayoutParams messageLayoutParams = (ConstraintLayout.LayoutParams) messageView.getLayoutParams();
            messageLayoutParams.leftMargin = DisplayUtil.dpToPx(context, 13);

            leftButton = findViewById(ViewIds.left_button);
            leftButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, buttonTextSize);
            // Editing the existing layout params needs no requestLayout here because the dialog
            // has not been laid out yet.
            leftButton.getLayoutParams().height = DisplayUtil.dpToPx(context,28);

            rightButton = findViewById(ViewIds.right_button);
            rightButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, buttonTextSize);
            rightButton.getLayoutParams().height = DisplayUtil.dpToPx(context,28);
        }

        public void setLeftClickListener(View.OnClickListener listener){
            leftButton.setOnClickListener(listener);
        }

        public void setRightClickListener(View.OnClickListener listener) {
            rightButton.setOnClickListener(listener);
        }

        @Override
        public void show() {
            super.show();
            Window window = getWindow();
            // The decor view only has window layout params once super.show has attached it, so the
            // width is set afterwards and pushed with updateViewLayout; a 1080-pixel-wide screen
            // gives a 756-pixel dialog.
            window.getDecorView().getLayoutParams().width = (int) (DisplayUtil.getScreenWidth(context) * 0.7);
            window.getWindowManager().updateViewLayout(window.getDecorView(), window.getDecorView().getLayoutParams());
        }

        @Override
        public void dismiss() {
            super.dismiss();
        }

        /**
         * Uses a flat colour, replacing any background set by styleButton.
         */
        public void setButtonColor( int action, int color ){
            switch( action ){
                case 0:
                    leftButton.setBackgroundColor(color);
                    rightButton.setBackgroundColor(color);
                    break;
                case 1:
                    leftButton.setBackgroundColor(color);
                    break;
                case 2:
                    rightButton.setBackgroundColor(color);
                    break;
            }
        }

        public void setButtonText( int action, String text){
            switch( action ){
                case 0:
                    leftButton.setText(text);
                    rightButton.setText(text);
                    break;
                case 1:
                    leftButton.setText(text);
                    break;
                case 2:
                    rightButton.setText(text);
                    break;
            }
        }

        public void setMessage(String text){
            messageView.setText(text);
        }

    }
}
