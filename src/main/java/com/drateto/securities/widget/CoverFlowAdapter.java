package com.drateto.securities.widget;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

public abstract class CoverFlowAdapter extends BaseAdapter {
    
    private float offset;
    private float angle;
    private float spacing;
    
    private boolean reflectionEnabled;
    private float reflectionRatio;
    
    /**
     * @param angle the angle to set
     */
    public void setAngle(float angle) {
        this.angle = angle;
    }
    
    /**
     * @param offset the offset to set
     */
    public void setOffset(float offset) {
        this.offset = offset;
    }
    
    /**
     * @param spacing the spacing to set
     */
    public void setSpacing(float spacing) {
        this.spacing = spacing;
    }
    
    /**
     * @param reflectionRatio the ratio of heights between original and reflection image. 
     */
    public void setReflectionRatio(float reflectionRatio) {
        if (reflectionRatio > 1.0f) {
            throw new IllegalArgumentException(
                    "Reflection ratio must less or equals to 1.");
        }
        
        this.reflectionRatio = reflectionRatio;
    }
    
    /**
     * Enables reflection view.
     * 
     * @param enabled true to enable reflection, false to disable reflection.
     */
    public void setReflectionEnabled(boolean enabled) {
        this.reflectionEnabled = enabled;
    }
    
    @Override
    public Object getItem(int position) {
        View view = createItemView(position);
        onItemPrepared(view, position);
        return view;
    }

    /**
     * The id of item is its position. 
     * @see android.widget.Adapter#getItemId(int)
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = (View) getItem(position);
        }
        onItemViewReady(convertView, position);
        return convertView;
    }
    
    protected void onItemViewReady(View view, int position) {
    }
    
    protected void onItemPrepared(View view, int position) {
    }
    
    protected abstract View createItemView(int position);
}
