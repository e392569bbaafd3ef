package channel;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.drateto.function.R;
import com.drateto.function.ViewIds;
import com.drateto.widget.gridview.ChannelItem;

import java.util.ArrayList;

/**
 * Adapter of the hidden columns grid. An item added while not visible keeps its slot but is not
 * drawn until setVisible(true), so a move animation can land on it.
 */
public class OtherChannelAdapter extends BaseAdapter {
    protected final Context context;
    protected final ArrayList<ChannelItem> channelList;
    protected boolean visible = true;
    protected boolean changed = false;
    protected int removePosition = -1;

    public OtherChannelAdapter(Context context, ArrayList<ChannelItem> channelList) {
        this.context = context;
        this.channelList = channelList != null ? channelList : new ArrayList<ChannelItem>();
    }

    @Override
    public int getCount() {
        return channelList.size();
    }

    @Override
    public ChannelItem getItem(int position) {
        return channelList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_column_grid, parent, false);
        }
        TextView text = (TextView) convertView.findViewById(ViewIds.text_item);
        text.setText(getItem(position).getName());
        // The last item is the one just added; it stays hidden until the move is finished.
        convertView.setVisibility(!visible && position == channelList.size() - 1 ? View.INVISIBLE : View.VISIBLE);
        return convertView;
    }

    public void addItem(ChannelItem item) {
        channelList.add(item);
        notifyDataSetChanged();
    }

    public void setRemovePosition(int position) {
        removePosition = position;
    }

    /**
     * Removes the item at the position given by setRemovePosition.
     */
    public void remove() {
        if (removePosition >= 0 && removePosition < channelList.size()) {
            channelList.remove(removePosition);
        }
        removePosition = -1;
        notifyDataSetChanged();
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public boolean isChanged() {
        return changed;
    }

    public void setChanged(boolean changed) {
        this.changed = changed;
    }

    public ArrayList<ChannelItem> getChannelList() {
        return channelList;
    }

    /**
     * The column indexes in display order, comma separated (e.g. "3,7"), the form the column
     * settings are stored in.
     */
    public String getColumnString() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < channelList.size(); i++) {
            if (i > 0) {
                sb.append(",");
            }
            sb.append(channelList.get(i).getId());
        }
        return sb.toString();
    }
}
