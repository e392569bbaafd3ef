package channel;

import com.drateto.widget.gridview.ChannelItem;

import java.util.ArrayList;

/**
 * Holds the adapters and item lists that the two grids of the column settings screen display,
 * replaced on every rebuild.
 */
public class ChannelGridUtil {
    private static ChannelGridAdapter userAdapter;
    private static OtherChannelAdapter otherAdapter;
    private static ArrayList<ChannelItem> userItems;
    private static ArrayList<ChannelItem> otherItems;

    public static void registerUserAdapter(ChannelGridAdapter adapter) {
        userAdapter = adapter;
    }

    public static void registerUserItems(ArrayList<ChannelItem> items) {
        userItems = items;
    }

    public static void registerOtherAdapter(OtherChannelAdapter adapter) {
        otherAdapter = adapter;
    }

    public static void registerOtherItems(ArrayList<ChannelItem> items) {
        otherItems = items;
    }
}
