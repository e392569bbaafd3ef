package com.drateto.trade.account;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drateto.function.DrawableRes;
import com.drateto.function.R;
import com.drateto.trade.view.MyActiveMessageView;

import app.settings.LayoutIds;
import app.settings.ResStyle;
import com.drateto.variable.object.IFunction;
import com.drateto.variable.utility.DisplayUtil;

import java.util.ArrayList;
import java.util.HashMap;

public class ActiveBackManager {
    private static ActiveBackManager instance;
    private PopupWindow popupWindow;

    public Activity activity;// 上層activity;

    private String sortType;
    private ArrayList<HashMap> orderItems = new ArrayList<HashMap>();// 委回
    private ArrayList<HashMap> dealItems = new ArrayList<HashMap>();// 成回
    private ArrayList orderViews = new ArrayList();
    private ArrayList dealViews = new ArrayList();
    private View contentView;

    private int screenWidthPixels = 0;
    private VelocityTracker velocityTracker;
    private int downX = 0;
    private int downY = 0;
    private int lastX = 0;
    private boolean topVisible = true;//第一筆資料是否顯示

    private boolean clickable = true;

    private int posY;
    private int displayWidth;




    View.OnTouchListener outsideTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                return true;
            }
            return false;
        }
    };



    public static synchronized ActiveBackManager getInstance() {
        if (instance == null) {
            instance = new ActiveBackManager();
        }
        return instance;
    }

    /**
     * 動畫目標：容器與被移動的項目
     */
    private class ViewPair {
        private View secondView;
        private View firstView;

        public ViewPair(View firstView)
        {
            setFirstView(firstView);
        }

        public void setSecondView(View view) {
            this.secondView = view;
        }

        public void setFirstView(View view) {
            this.firstView = view;
        }
    }

    public ActiveBackManager() {}

    public ActiveBackManager(Activity ac, Bundle savedInstanceState) {

        instance = this;
        this.activity = ac;

        WindowManager wm = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        int width = wm.getDefaultDisplay().getWidth();
        this.displayWidth = width;

        contentView = LayoutInflater.from(this.activity).inflate(LayoutIds.active_back_view, null);
        ((RelativeLayout)contentView.findViewById(R.id.layout_entrust_main)).setVisibility(View.GONE);
        ((RelativeLayout)contentView.findViewById(R.id.layout_deal_main)).setVisibility(View.GONE);

        popupWindow = new PopupWindow(contentView, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        popupWindow.setAnimationStyle(ResStyle.PopupAnimation_bottom);

        // 获取屏幕宽度
        screenWidthPixels = this.activity.getResources().getDisplayMetrics().widthPixels;
        popupWindow.setWidth(screenWidthPixels);
        popupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        popupWindow.setTouchInterceptor(outsideTouchListener);
    }

    /***
     * 處理一個View的滑動事件的完成
     * @param view
     */
    private void handleSwipeRelease(View view) {

        if (view.getScrollX() >= displayWidth / 3) {// 滑動距離夠大時，將其移出螢幕外
            dismissRight(view);

        } else if (view.getScrollX() <= -displayWidth / 3) {
            dismissLeft(view);

        } else {// 滑動距離不夠，將其回歸原位
            view.scrollTo(0, 0);
        }
    }


    /***
     * Animation: 移除右滑View並重新排列
     * @param view
     */
    private void dismissRight(final View view) {

        final int itemWidth = view.getScrollX();
        ViewPair mViewPair = new ViewPair(contentView);
        mViewPair.setSecondView(view);
        ObjectAnimator moveIn = ObjectAnimator.ofInt(mViewPair, "X", new int[]{itemWidth, displayWidth});
        moveIn.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                View v = view;
                if(((MyActiveMessageView)v).holder.map != null){
                    String orderSortStr = (String) ((MyActiveMessageView)v).holder.map.get("orderSort");
                    if(orderSortStr.equals("ORDER")){
                        if(orderItems.size() > 0){
                            orderItems.removeAll(orderItems);
                            orderViews.removeAll(orderViews);
                            ((RelativeLayout) contentView.findViewById(R.id.layout_entrust_main)).removeAllViews();
                        }
                        if(orderItems.size() <= 0){
                            ((RelativeLayout) contentView.findViewById(R.id.layout_entrust_main)).setVisibility(View.GONE);
                        }
                        if(orderItems.size() <= 0 && dealItems.size() <= 0){
                            popupWindow.dismiss();
                        }
                    }else if(orderSortStr.equals("DEAL")){

                        if(dealItems.size() > 0){
                            dealItems.remove(0);
                            dealViews.remove(0);
                            ((RelativeLayout) contentView.findViewById(R.id.layout_deal_main)).removeView(view);
                        }
                        if(dealItems.size() > 1){//移除一筆時，若緩存內有資料
                            addItem(dealItems.get(1), true);
                        }else if(dealItems.size() > 0){
                            addItem(dealItems.get(0), true);
                        }else if(dealItems.size() <= 0){
                            ((RelativeLayout) contentView.findViewById(R.id.layout_deal_main)).setVisibility(View.GONE);
                        }
                        if(orderItems.size() <= 0 && dealItems.size() <= 0){
                            popupWindow.dismiss();
                        }
                    }
                }
            }
        });
        moveIn.setDuration(360L);
        moveIn.start();
    }

    /***
     * Animation:移除左滑View並重新排列
     * @param view
     */
    private void dismissLeft(final View view) {
        ViewPair mViewPair = new ViewPair(contentView);
        mViewPair.setSecondView(view);
        ObjectAnimator moveIn = ObjectAnimator.ofInt(mViewPair, "X", new int[]{view.getScrollX(), -displayWidth});
        moveIn.addListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationEnd(Animator animation) {
                View v = view;
                if(((MyActiveMessageView)v).holder.map != null){
                    String orderSortStr = (String) ((MyActiveMessageView)v).holder.map.get("orderSort");
                    if(orderSortStr.equals("ORDER")){

                        if(orderItems.size() > 0){
                            orderItems.remove(orderItems.size() - 1);
                            orderViews.remove(orderViews.size() - 1);
                            ((RelativeLayout) contentView.findViewById(R.id.layout_entrust_main)).removeView(view);
                        }
                        if(orderItems.size() > 1){//移除一筆時，若緩存內有資料
                            addItem(orderItems.get(orderItems.size() - 2), true);
                        }else if(orderItems.size() > 0){
                            addItem(orderItems.get(0), true);
                        }else if(orderItems.size() <= 0){
                            ((RelativeLayout) contentView.findViewById(R.id.layout_entrust_main)).setVisibility(View.GONE);
                        }
                        if(orderItems.size() <= 0 && dealItems.size() <= 0){
                            popupWindow.dismiss();
                        }
                    }else if(orderSortStr.equals("DEAL")){

                        if(dealItems.size() > 0){
                            dealItems.remove(dealItems.size() - 1);
                            dealViews.remove(dealViews.size() - 1);
                            ((RelativeLayout) contentView.findViewById(R.id.layout_deal_main)).removeView(view);
                        }
                        if(dealItems.size() > 1){//移除一筆時，若緩存內有資料
                            addItem(dealItems.get(dealItems.size() - 2), true);
                        }else if(dealItems.size() > 0){
                            addItem(dealItems.get(0), true);
                        }else if(dealItems.size() <= 0){
                            ((RelativeLayout) contentView.findViewById(R.id.layout_deal_main)).setVisibility(View.GONE);
                        }
                        if(orderItems.size() <= 0 && dealItems.size() <= 0){
                            popupWindow.dismiss();
                        }
                    }
                }
            }
        });
        moveIn.setDuration(360L);
        moveIn.start();
    }


    /***
     * 顯示popupWindow
     * @param view
     * @param y
     */
    private void showPopup(View view, int y) {
        if (popupWindow == null) {
            if (contentView != null) {
                popupWindow = new PopupWindow(contentView, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
            }
        }
        popupWindow.setFocusable(false);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setTouchInterceptor(outsideTouchListener);
        if (!popupWindow.isShowing()) {
            popupWindow.showAtLocation(view, Gravity.BOTTOM, 0, y);
        } else {
            popupWindow.update(-1, y, -1, -1, true);
        }

    }

    /**
     * 刪除委回資料
     */
    private View.OnClickListener orderDeleteListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (orderViews.size() > 1) {

                ((View) orderViews.get(0)).setVisibility(View.GONE);
                topVisible = false;
            }
            int x[] = new int[2];
            MyActiveMessageView item = (MyActiveMessageView) orderViews.get(orderViews.size() - 1);
            ViewPair mViewPair = new ViewPair(contentView);
            mViewPair.setSecondView(item);
            x[0] = item.getScrollX();
            x[1] = displayWidth;
            ObjectAnimator moveIn = ObjectAnimator.ofInt((Object) mViewPair, "X", x);
            moveIn.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    if (item.holder.map != null) {
                        if (orderItems.size() > 0) {
                            orderItems.removeAll(orderItems);
                            orderViews.removeAll(orderViews);
                            ((RelativeLayout) contentView.findViewById(R.id.layout_entrust_main)).removeAllViews();
                        }
                        if (orderItems.size() <= 0) {
                            ((RelativeLayout) contentView.findViewById(R.id.layout_entrust_main)).setVisibility(View.GONE);
                        }
                        if (orderItems.size() <= 0 && dealItems.size() <= 0) {
                            popupWindow.dismiss();
                        }
                    }
                }
            });
            moveIn.setDuration(360L);
            moveIn.start();
        }
    };

    /**
     * 刪除成回資料
     */
    private View.OnClickListener dealDeleteListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (dealViews.size() > 1) {
                ((View) dealViews.get(0)).setVisibility(View.GONE);
                topVisible = false;
            }
            int x[] = new int[2];
            MyActiveMessageView item = (MyActiveMessageView) dealViews.get(dealViews.size() - 1);
            ViewPair mViewPair = new ViewPair(contentView);
            mViewPair.setSecondView(item);

            x[0] = item.getScrollX();
            x[1] = displayWidth;

            ObjectAnimator moveIn = ObjectAnimator.ofInt(mViewPair, "X", x);
            moveIn.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    if (item.holder.map != null) {
                        if (dealItems.size() > 0) {
                            dealItems.removeAll(dealItems);
                            dealViews.removeAll(dealViews);
                            ((RelativeLayout) contentView.findViewById(R.id.layout_deal_main)).removeView(item);
                        }
                        if (dealItems.size() <= 0) {
                            ((RelativeLayout) contentView.findViewById(R.id.layout_deal_main)).setVisibility(View.GONE);
                        }
                        if (orderItems.size() <= 0 && dealItems.size() <= 0) {
                            popupWindow.dismiss();
                        }
                    }
                }
            });
            moveIn.setDuration(360L);
            moveIn.start();
        }
    };

    private View.OnTouchListener itemTouchListener = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (velocityTracker == null) {
                velocityTracker = VelocityTracker.obtain();
            }
            velocityTracker.addMovement(event);
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    sortType = (String) ((MyActiveMessageView) v).holder.map.get("orderSort");
                    downX = (int) event.getX();
                    downY = (int) event.getY();
                    lastX = (int) event.getX();
                    break;
                case MotionEvent.ACTION_UP:
                    handleSwipeRelease(v);
                    if (clickable) {
                        removeItemsOfLastType();
                    }
                    clickable = true;
                    break;
                case MotionEvent.ACTION_MOVE:
                    float dx = (int) (lastX - event.getX());
                    if (v.getScrollX() <= 0) {
                        v.scrollBy((int) dx, 0);
                        lastX = (int) event.getX();
                    }
                    if (Math.abs((float)downX - event.getX()) > 20 || Math.abs((float)downY - event.getY()) > 20) {
                        clickable = false;
                    }
                    if ((v.getScrollX() > 0) && (topVisible == true)) {
                        if (sortType.equals("ORDER")) {
                            if (orderViews.size() > 1) {
                                ((View) orderViews.get(0)).setVisibility(View.GONE);
                                topVisible = false;
                            }
                        } else if (sortType.equals("DEAL")) {
                            if (dealViews.size() > 1) {
                                ((View) dealViews.get(0)).setVisibility(View.GONE);
                                topVisible = false;
                            }
                        }
                    } else if ((v.getScrollX() < 0) && (topVisible == false)) {
                        if (sortType.equals("ORDER")) {
                            if (orderViews.size() > 1) {
                                ((View) orderViews.get(0)).setVisibility(View.VISIBLE);
                                topVisible = true;
                            }
                        } else if (sortType.equals("DEAL")) {
                            if (dealViews.size() > 1) {
                                ((View) dealViews.get(0)).setVisibility(View.VISIBLE);
                                topVisible = true;
                            }
                        }
                    }
                    break;
            }
            return true;
        }
    };

    /**
     * 是否開啟PopupWindow
     *
     * @return
     */
    public boolean isPopupShowing() {
        return popupWindow.isShowing();
    }

    /**
     * move Y
     *
     * @param oldY
     * @param newY
     * @param basePosY
     */
    public void animateY(int oldY, final int newY, final int basePosY, int sortState) {
        contentView.setAlpha(0.2f);
        ObjectAnimator moveIn = ObjectAnimator.ofInt(new ViewPair(contentView), "Y", new int[]{posY, newY});
        moveIn.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                contentView.setAlpha(1f);
            }
        });
        moveIn.setDuration(270L);
        moveIn.start();
        posY = newY;
    }

    /**
     * 依類別取出單筆刪除
     */
    public void removeItemsOfLastType() {
        TPLibAdapter adapter = TPLibAdapter.getInstanceFor(activity);
        if (adapter.loginHelper.containsKey("ACTIVE_BACK_NEW") == true) {
            String lastItemType = "";
            // 對應 ACTIVE_BACK_NEW 標題陣列的索引
            int sqNo = 0;
            if (sortType.equals("ORDER")) {
                lastItemType = (String) orderItems.get(orderItems.size() - 1).get("type");
                if (!TextUtils.isEmpty(lastItemType)) {
                    if (lastItemType.equals("S")) {
                        sqNo = 0;
                    } else if (lastItemType.equals("F")) {
                        sqNo = 2;
                    } else if (lastItemType.equals("G")) {
                        sqNo = 4;
                    } else if (lastItemType.equals("E")) {
                        sqNo = 6;
                    }
                }
            } else if (sortType.equals("DEAL")) {
                lastItemType = (String) dealItems.get(dealItems.size() - 1).get("type");
                if (!TextUtils.isEmpty(lastItemType)) {
                    if (lastItemType.equals("S")) {
                        sqNo = 1;
                    } else if (lastItemType.equals("F")) {
                        sqNo = 3;
                    } else if (lastItemType.equals("G")) {
                        sqNo = 5;
                    } else if (lastItemType.equals("E")) {
                        sqNo = 7;
                    }
                }
            }
            if (!TextUtils.isEmpty(lastItemType)) {

                if (((String[]) adapter.loginHelper.getValue("ACTIVE_BACK_NEW")).length > sqNo) {
                    String title = ((String[]) adapter.loginHelper.getValue("ACTIVE_BACK_NEW"))[sqNo];
                    AccountsDetail.activeListType = 0;
                    AccountsDetail.accountTitle = title;
                    account.dialog.AccountDialog.create((IFunction)activity).openWithCode(100001, title);

                }
            }
            if (sortType.equals("ORDER")) {

                lastItemType = (String) orderItems.get(orderItems.size() - 1).get("type");
                if (!TextUtils.isEmpty(lastItemType)) {
                    //刪除所有類別的資料
                    for (int i = orderItems.size() - 1; i >= 0; i--) {
                        if (orderItems.get(i).get("type").equals(lastItemType)) {
                            orderItems.remove(i);
                        }
                    }
                    for (int j = orderViews.size() - 1; j >= 0; j--) {
                        if (((MyActiveMessageView) orderViews.get(j)).holder.map.get("type").equals(lastItemType)) {

                            ((RelativeLayout) contentView.findViewById(R.id.layout_entrust_main)).removeView((MyActiveMessageView) orderViews.get(j));
                            orderViews.remove(j);
                        }
                    }

                    if (orderItems.size() > 0) {
                        if (orderViews.size() == 2) {
                            updateUnreadCounts(orderViews, orderItems);

                        }else if(orderViews.size() > 0 && orderItems.size() > 1){
                            addItem(orderItems.get(orderItems.size() - 2), true);

                        }else if(orderViews.size() == 0){
                            for(int i = 1;i<=orderItems.size();i++){
                                if(orderViews.size() != 2){
                                    addItem(orderItems.get(orderItems.size() - i), true);
                                }else{
                                    break;
                                }
                            }
                        }
                        else{
                            updateUnreadCounts(orderViews, orderItems);
                        }
                    } else {
                        ((RelativeLayout) contentView.findViewById(R.id.layout_entrust_main)).setVisibility(View.GONE);
                        if (orderItems.size() <= 0 && dealItems.size() <= 0) {
                            popupWindow.dismiss();
                        }
                    }

                }

            } else if (sortType.equals("DEAL")) {
                lastItemType = (String) dealItems.get(dealItems.size() - 1).get("type");
                if (!TextUtils.isEmpty(lastItemType)) {

                    //刪除所有類別的資料
                    for (int i = dealItems.size() - 1; i >= 0; i--) {
                        if (dealItems.get(i).get("type").equals(lastItemType)) {
                            dealItems.remove(i);
                        }
                    }
                    for (int j = dealViews.size() - 1; j >= 0; j--) {
                        if (((MyActiveMessageView) dealViews.get(j)).holder.map.get("type").equals(lastItemType)) {

                            ((RelativeLayout) contentView.findViewById(R.id.layout_deal_main)).removeView((MyActiveMessageView) dealViews.get(j));
                            dealViews.remove(j);
                        }
                    }

                    if (dealItems.size() > 0) {
                        if (dealViews.size() == 2) {
                            updateUnreadCounts(dealViews, dealItems);
                        }else if(dealViews.size() > 0 && dealItems.size() > 1){
                            addItem(dealItems.get(dealItems.size() - 2), true);
                        }else if(dealViews.size() == 0){
                            for(int i = 1; i <= dealItems.size(); i++){
                                if(dealViews.size() != 2){
                                    addItem(dealItems.get(dealItems.size() - i), true);
                                }else{
                                    break;
                                }
                            }
                        }
                        else{
                            updateUnreadCounts(dealViews, dealItems);
                        }
                    } else {
                        ((RelativeLayout) contentView.findViewById(R.id.layout_deal_main)).setVisibility(View.GONE);
                        if (orderItems.size() <= 0 && dealItems.size() <= 0) {
                            popupWindow.dismiss();
                        }
                    }

                }
            }
        }
    }

    /**
     * 開啟成回
     *
     * @param view
     * @param item
     */
    public void showDeal(View view, HashMap item, String backInfoSqNoStr, int y) {
        showPopup(view, y);
        ((RelativeLayout) contentView.findViewById(R.id.layout_deal_main)).setVisibility(View.VISIBLE);
        dealItems.add(item);
        addItem(item, false);
    }

    /**
     * 開啟委回
     *
     * @param view
     * @param item
     */
    public void showOrder(View view, HashMap item, String backInfoSqNoStr, int y) {
        showPopup(view, y);
        ((RelativeLayout) contentView.findViewById(R.id.layout_entrust_main)).setVisibility(View.VISIBLE);
        orderItems.add(item);
        addItem(item, false);
    }

    /***
     * 新增一筆排序好的item,並更新未讀取數量
     * 做addview的location,addview, and MyActiveMessageView的建立
     *
     * @param item
     * @param first 選擇從最上層出現
     */
    public void addItem(HashMap item, boolean first) {
        MyActiveMessageView mMyActiveMessageView;
        ViewGroup layout = null;
        int unreadCount = 0;

        String orderSort = (String) item.get("orderSort");
        if (orderSort.equals("ORDER")) {
            if (!first || orderItems.size() >= 2) {
                mMyActiveMessageView = createItemView(item);
                ((ImageView) mMyActiveMessageView.findViewById(R.id.iv_back_inside_view)).setImageResource(DrawableRes.active_back_entrust);
                ((TextView) mMyActiveMessageView.findViewById(R.id.tv_back_inside_unread)).setText(orderItems.size() + "");
                layout = (ViewGroup) this.contentView.findViewById(R.id.layout_entrust_main);

                if (first) {
                    orderViews.add(0, mMyActiveMessageView);
                    layout.addView((View) orderViews.get(0), 0);
                } else {
                    orderViews.add(mMyActiveMessageView);
                    layout.addView((View) orderViews.get(orderViews.size() - 1));
                    ViewPair mViewPair = new ViewPair(contentView);
                    mViewPair.setSecondView(mMyActiveMessageView);
                    ObjectAnimator moveIn = ObjectAnimator.ofInt((Object) mViewPair, "X", new int[]{-displayWidth, 0});
                    moveIn.setDuration(360L);
                    moveIn.start();
                    if (orderViews.size() > 2) {

                        layout.removeView((View) orderViews.get(0));
                        orderViews.remove(0);
                    }
                }
            }

            for (int i = 0; i < orderViews.size(); i++) {
                mMyActiveMessageView = (MyActiveMessageView) orderViews.get(i);
                unreadCount = orderItems.size();
                ((TextView) mMyActiveMessageView.findViewById(R.id.tv_back_inside_unread)).setText(unreadCount + "");
                mMyActiveMessageView.invalidate();
            }
        } else if (orderSort.equals("DEAL")) {
            if (!first || dealItems.size() >= 2) {
                mMyActiveMessageView = createItemView(item);
                ((ImageView) mMyActiveMessageView.findViewById(R.id.iv_back_inside_view)).setImageResource(DrawableRes.active_back_deal);
                ((TextView) mMyActiveMessageView.findViewById(R.id.tv_back_inside_unread)).setText(dealItems.size() + "");
                layout = (ViewGroup) this.contentView.findViewById(R.id.layout_deal_main);

                if (first) {

                    dealViews.add(0, mMyActiveMessageView);
                    layout.addView((View) dealViews.get(0), 0);
                } else {

                    dealViews.add(mMyActiveMessageView);
                    layout.addView((View) dealViews.get(dealViews.size() - 1));
                    ViewPair mViewPair = new ViewPair(contentView);
                    mViewPair.setSecondView(mMyActiveMessageView);
                    ObjectAnimator move = ObjectAnimator.ofInt((Object) mViewPair, "X", new int[]{-displayWidth, 0});
                    move.setDuration(360L);
                    move.start();
                    if (dealViews.size() > 2) {
                        layout.removeView((View) dealViews.get(0));
                        dealViews.remove(0);
                    }
                }
            }

            for (int i = 0; i < dealViews.size(); i++) {
                mMyActiveMessageView = (MyActiveMessageView) dealViews.get(i);
                unreadCount = dealItems.size();
                ((TextView) mMyActiveMessageView.findViewById(R.id.tv_back_inside_unread)).setText(unreadCount + "");
                mMyActiveMessageView.invalidate();
            }
        }
    }

    /***
     * 建立active_back_inside_view
     * @param item
     * @return
     */
    public MyActiveMessageView createItemView(HashMap item) {
        MyActiveMessageView mMyActiveMessageView = (MyActiveMessageView) LayoutInflater.from(this.activity).inflate(LayoutIds.active_back_inside_view, null);
        mMyActiveMessageView.holder = new MyActiveMessageView.MessageHolder(item);
        ((RelativeLayout) mMyActiveMessageView.findViewById(R.id.relative_layout_back_inside)).getLayoutParams().height = (int) DisplayUtil.getScreenHeight(this.activity) / 11;
        ((LinearLayout) mMyActiveMessageView.findViewById(R.id.layout_back_inside)).getLayoutParams().height = (int) DisplayUtil.getScreenHeight(this.activity) / 11;
        ((LinearLayout) mMyActiveMessageView.findViewById(R.id.layout_back_inside_date)).getLayoutParams().height = ((int) DisplayUtil.getScreenHeight(this.activity) / 11) / 4;
        ((ImageView) mMyActiveMessageView.findViewById(R.id.iv_back_inside_view)).getLayoutParams().width = (int) DisplayUtil.getScreenWidth(this.activity) / 7;
        ((ImageView) mMyActiveMessageView.findViewById(R.id.iv_back_inside_view)).setImageResource(DrawableRes.active_back_entrust);
        ((LinearLayout) mMyActiveMessageView.findViewById(R.id.layout_back_inside_text)).getLayoutParams().width = ((int) DisplayUtil.getScreenWidth(this.activity)) * 5 / 7;
        ((ImageView) mMyActiveMessageView.findViewById(R.id.iv_back_inside_del)).getLayoutParams().width = (int) DisplayUtil.getScreenWidth(this.activity) / 7;

        String sortStr = (String) item.get("orderSort");
        if (sortStr.equals("ORDER")) {
            ((ImageView) mMyActiveMessageView.findViewById(R.id.iv_back_inside_del)).setOnClickListener(orderDeleteListener);
        } else {
            ((ImageView) mMyActiveMessageView.findViewById(R.id.iv_back_inside_del)).setOnClickListener(dealDeleteListener);
        }
        ((LinearLayout) mMyActiveMessageView.findViewById(R.id.layout_back_inside_text_bottom)).setVisibility(View.GONE);

        ((TextView) mMyActiveMessageView.findViewById(R.id.tv_back_inside_account)).setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.getTextSize(this.activity, 14));
        ((TextView) mMyActiveMessageView.findViewById(R.id.tv_back_inside_amount)).setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.getTextSize(this.activity, 14));
        ((TextView) mMyActiveMessageView.findViewById(R.id.tv_back_inside_BS)).setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.getTextSize(this.activity, 14));
        ((TextView) mMyActiveMessageView.findViewById(R.id.tv_back_inside_commodity)).setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.getTextSize(this.activity, 14));
        ((TextView) mMyActiveMessageView.findViewById(R.id.tv_back_inside_price)).setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.getTextSize(this.activity, 14));
        ((TextView) mMyActiveMessageView.findViewById(R.id.tv_back_inside_status)).setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.getTextSize(this.activity, 14));
        ((TextView) mMyActiveMessageView.findViewById(R.id.tv_back_inside_date)).setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.getTextSize(this.activity, 9));

        TextView unreadTv = (TextView) mMyActiveMessageView.findViewById(R.id.tv_back_inside_unread);
        unreadTv.setText(orderItems.size() + "");
        if (sortStr.equals("ORDER")) {
            unreadTv.setText(orderItems.size() + "");
        } else {
            unreadTv.setText(dealItems.size() + "");
        }

        unreadTv.getLayoutParams().height = (((int) DisplayUtil.getScreenWidth(this.activity)) / 7) / 7 * 3;
        unreadTv.getLayoutParams().width = (((int) DisplayUtil.getScreenWidth(this.activity)) / 7) / 7 * 3;
        unreadTv.setX(((DisplayUtil.getScreenWidth(this.activity) / 7.0f) / 11.0f) * 7.0f);
        unreadTv.setY((DisplayUtil.getScreenHeight(this.activity) / 11.0f) / 30.0f);
        unreadTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.getTextSize(this.activity, 14));
        mMyActiveMessageView.setOnTouchListener(itemTouchListener);
        fillItemText(mMyActiveMessageView, item);

        String type = (String) item.get("typeBS");
        int rowBackgroundColor = 0;
        if (!TextUtils.isEmpty(type)) {

            if (type.equals("B")) {
                rowBackgroundColor = Color.rgb(255, 204, 204);
                ((LinearLayout) mMyActiveMessageView.findViewById(R.id.layout_back_inside)).setBackgroundColor(rowBackgroundColor);
            } else if (type.equals("S")) {
                rowBackgroundColor = Color.rgb(152, 248, 152);
                ((LinearLayout) mMyActiveMessageView.findViewById(R.id.layout_back_inside)).setBackgroundColor(rowBackgroundColor);
            } else {
                ((LinearLayout) mMyActiveMessageView.findViewById(R.id.layout_back_inside)).setBackgroundColor(Color.WHITE);
            }
        } else {
            ((LinearLayout) mMyActiveMessageView.findViewById(R.id.layout_back_inside)).setBackgroundColor(Color.WHITE);
        }

        return mMyActiveMessageView;
    }

    public void fillItemText(MyActiveMessageView view, HashMap item) {
        float leastSize = DisplayUtil.fitTextSize(((TextView) view.findViewById(R.id.tv_back_inside_account)), ((String) item.get("account")), ((((int) DisplayUtil.getScreenWidth(this.activity)) * 17) / 14), DisplayUtil.getTextSize(this.activity, 14));
        if (((double) leastSize) < DisplayUtil.getTextSize(this.activity, 9)) {

            ((TextView) view.findViewById(R.id.tv_back_inside_account)).setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.getTextSize(this.activity, 9));
        }
        ((TextView) view.findViewById(R.id.tv_back_inside_commodity)).setText((String) item.get("commodity"));
        ((TextView) view.findViewById(R.id.tv_back_inside_BS)).setText((String) item.get("BS"));
        ((TextView) view.findViewById(R.id.tv_back_inside_price)).setText((String) item.get("price"));
        ((TextView) view.findViewById(R.id.tv_back_inside_amount)).setText((String) item.get("amount"));
        ((TextView) view.findViewById(R.id.tv_back_inside_status)).setText((String) item.get("status"));
        ((TextView) view.findViewById(R.id.tv_back_inside_date)).setText((String) item.get("date"));
    }


    public void updateUnreadCounts(ArrayList views, ArrayList list){
        for (int i = 0; i < views.size(); i++) {
            MyActiveMessageView mMyActiveMessageView = (MyActiveMessageView) views.get(i);
            ((TextView) mMyActiveMessageView.findViewById(R.id.tv_back_inside_unread)).setText(list.size() + "");
            mMyActiveMessageView.invalidate();
        }
    }

}
