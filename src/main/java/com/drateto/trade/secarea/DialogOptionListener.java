/*
 * Runs the action picked in the branch dialog: it closes the dialog, then calls the fragment's
 * dialer or map for the stored row. Option codes other than Phone and Map only close the dialog.
 */
package com.drateto.trade.secarea;

import android.view.View;
import android.widget.AdapterView;

class DialogOptionListener implements AdapterView.OnItemClickListener {
    final BranchItemClickListener listener;
    final String[] options;
    final int position;

    DialogOptionListener(BranchItemClickListener listener, String[] options, int position) {
        this.listener = listener;
        this.options = options;
        this.position = position;
    }


    @Override
    public void onItemClick(AdapterView<?> arg0, View arg1, int pos, long id) {
        listener.dialog.dismiss();
        if (options[pos].equals("Phone"))
            listener.fragment.dialPhone(position);
        else if (options[pos].equals("Map"))
            listener.fragment.openBranchMap(position);
    }

}
