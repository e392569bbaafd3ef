package channel;

import android.content.Context;

import com.drateto.widget.gridview.ChannelItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds the column items of the column settings screen from stored column indexes and the default
 * column order, and records the order and shown/hidden state of the lists that are saved.
 */
public class ColumnManager {
    private static ColumnManager instance;

    private ArrayList<ChannelItem> userChannels = new ArrayList<>();
    private ArrayList<ChannelItem> otherChannels = new ArrayList<>();

    public static synchronized ColumnManager getInstance() {
        if (instance == null) {
            instance = new ColumnManager();
        }
        return instance;
    }

    /**
     * The shown columns: one item per index, named from defaultColumnSort, in the given order.
     */
    public List<ChannelItem> buildUserChannels(Context context, int[] indexes, String[] defaultColumnSort) {
        userChannels = buildChannels(indexes, defaultColumnSort, 1);
        return userChannels;
    }

    /**
     * The hidden columns; a null index array (nothing hidden) gives an empty list.
     */
    public List<ChannelItem> buildOtherChannels(Context context, int[] indexes, String[] defaultColumnSort) {
        otherChannels = buildChannels(indexes, defaultColumnSort, 0);
        return otherChannels;
    }

    public void saveUserChannels(List<ChannelItem> channels) {
        userChannels = markChannels(channels, 1);
    }

    public void saveShownChannels(List<ChannelItem> channels) {
        otherChannels = markChannels(channels, 0);
    }

    private ArrayList<ChannelItem> buildChannels(int[] indexes, String[] defaultColumnSort, int selected) {
        ArrayList<ChannelItem> channels = new ArrayList<>();
        if (indexes == null) {
            return channels;
        }
        for (int i = 0; i < indexes.length; i++) {
            int index = indexes[i];
            // An index outside the default order has no name and is left out.
            if (index < 0 || index >= defaultColumnSort.length) {
                continue;
            }
            channels.add(new ChannelItem(index, defaultColumnSort[index], channels.size(), selected));
        }
        return channels;
    }

    private ArrayList<ChannelItem> markChannels(List<ChannelItem> channels, int selected) {
        ArrayList<ChannelItem> marked = new ArrayList<>();
        for (int i = 0; i < channels.size(); i++) {
            ChannelItem item = channels.get(i);
            item.setOrderId(i);
            item.setSelected(selected);
            marked.add(item);
        }
        return marked;
    }
}
