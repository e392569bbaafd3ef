package channel;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.drateto.function.ViewIds;
import com.drateto.widget.gridview.ChannelItem;
import com.drateto.widget.gridview.DragGrid;

import java.util.ArrayList;

/**
 * Adapter of the shown columns grid, whose items can be reordered by dragging. In limit mode the
 * first two columns are fixed and drawn greyed.
 */
public class ChannelGridAdapter extends OtherChannelAdapter implements DragGrid.DragAdapter {
    private final boolean limitMode;

    public ChannelGridAdapter(Context context, ArrayList<ChannelItem> channelList, boolean limitMode) {
        super(context, channelList);
        this.limitMode = limitMode;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        TextView text = (TextView) view.findViewById(ViewIds.text_item);
        text.setTextColor(limitMode && position < 2 ? Color.GRAY : Color.WHITE);
        return view;
    }

    @Override
    public void exchange(int from, int to) {
        ChannelItem item = channelList.remove(from);
        channelList.add(to, item);
        changed = true;
        notifyDataSetChanged();
    }
}
