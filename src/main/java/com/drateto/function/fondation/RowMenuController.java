/*
 * Row-click listener given to the statement adapter. It looks up the tapped row in the manager's
 * filteredList and opens a popup menu titled with the fund name. On the unrealized tab the menu
 * has three actions, handled by UnrealizedMenuHandler; on the realized tab it has two delete
 * actions, handled by RealizedMenuHandler.
 */
package com.drateto.function.fondation;

import java.util.HashMap;

class RowMenuController
        implements FondationRealizedProfitCalculatorManager.RowClickListener {
    final FondationRealizedProfitCalculatorManager manager;

    public void onRowClick(int position) {
        // The position comes from the adapter, whose rows are built from filteredList in the same
        // order.
        HashMap item = (HashMap) manager.filteredList.get(position);
        String fundName = (String) item.get("fundName");

        if (manager.selectedTab == 0) {
            String[] values = {"庫存平倉", "調整內容", "刪除庫存"};
            manager.showPopupList("商品:" + fundName, values, new UnrealizedMenuHandler(this, position, item));
        } else {
            String[] values = {"刪除商品", "全部刪除"};
            manager.showPopupList("商品:" + (String) ((HashMap) manager.filteredList.get(position)).get("fundName"), values, new RealizedMenuHandler(this, position));
        }
    }

    RowMenuController(FondationRealizedProfitCalculatorManager manager) {

        super();
        this.manager = manager;
    }
}
