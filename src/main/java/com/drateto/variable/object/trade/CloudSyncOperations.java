/*
 * Declares what a cloud-sync implementer supplies: running an action with a typed listener and
 * reporting success, filtering item strings against an item, and accepting a result callback.
 */
package com.drateto.variable.object.trade;

import com.drateto.variable.object.STKItem;

import app.plugin.CloudSyncResult;

import java.util.ArrayList;

/**
 * 定義將自選股同步到雲端必須執行的操作
 */
public interface CloudSyncOperations {
    /**
     * @param listener 監聽器
     */
    boolean performAction(String action, ICloudSyncListener.ActionType actionType, ICloudSyncListener listener);

    ArrayList<String> filterItems(ArrayList<String> ret, STKItem alterItem);

    void setCallback(CloudSyncResult callback);
}
