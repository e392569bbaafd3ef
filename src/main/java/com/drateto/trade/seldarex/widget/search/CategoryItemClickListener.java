/*
 * Applies a category picked from the list. Picking the current category again does nothing.
 * Otherwise the strike list is emptied and the index, label and search state are updated.
 * selectCode(0) then loads the new category's first product, so any pending state is not consulted
 * on this path.
 */
package com.drateto.trade.seldarex.widget.search;

import android.view.View;
import android.widget.AdapterView;

class CategoryItemClickListener implements AdapterView.OnItemClickListener {
    final CategoryClickListener categoryListener;

    CategoryItemClickListener(CategoryClickListener categoryListener) {
        this.categoryListener = categoryListener;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (position == categoryListener.searchWindow.categoryIndex) {
            return;
        }

        categoryListener.searchWindow.clearOptionSelection();

        // 更新顯示的資料
        categoryListener.searchWindow.categoryIndex = position;
        categoryListener.categoryView.setText(categoryListener.searchWindow.categories[position]);
        categoryListener.searchWindow.currentState.setCategory(
                categoryListener.searchWindow.categories[position]
        );

        categoryListener.searchWindow.selectCode(0);
    }
}
