package app.finance;

import com.drateto.variable.object.ChartLayout;
import com.drateto.variable.object.PriceLevels;
import com.drateto.variable.object.RangeGroup;
import com.drateto.variable.object.ScreenInfo;
import com.drateto.variable.object.TableLayout2;
import com.drateto.variable.object.LayoutConfig;

import java.io.IOException;
import java.util.ArrayList;

import org.msgpack.core.MessagePack;
import org.msgpack.core.MessageUnpacker;

/**
 * Binary packet decoder using MessagePack
 * Binary 封包解碼器
 */
public class PacketDecoder {

    /**
     * Decode the first string of a MessagePack-encoded array
     * 解碼 MessagePack 編碼
     */
    private static String decodeString(byte[] bytes) {
        // Returned unchanged when decoding fails, so an empty result can't tell a bad packet from
        // a real empty string.
        String messageString = "";
        // Only the first element of the outer array is read; anything after it is ignored.
        try {
            // Create an unpacker to decode the MessagePack-encoded bytes
            MessageUnpacker unpacker = MessagePack.newDefaultUnpacker(bytes);

            // Unpack an array (this will be the header)
            unpacker.unpackArrayHeader(); // Ignore the array length

            // Unpack the string
            messageString = unpacker.unpackString();
        } catch (Exception e) {
            // Ignore decoding errors and return the empty string
        }
        return messageString;
    }

    /**
     * Read an array header whose length is used to allocate an array.
     * Every element takes at least one byte, so the length cannot exceed the bytes left in the packet.
     */
    private static int readArrayLength(MessageUnpacker unpacker, byte[] bytes) throws IOException {
        // The count comes straight from the packet and is not range-checked by the unpacker, so it
        // goes through the size check below.
        int count = unpacker.unpackArrayHeader();
        // getTotalReadBytes counts from the start of this buffer, so the right side is the bytes
        // still unread. A packet of 10 bytes with 4 read allows at most 6 elements.
        if (count > bytes.length - unpacker.getTotalReadBytes()) {
            // Thrown before any allocation, so a forged header such as 2^31-1 can't make the
            // caller build a huge array; the caller's catch turns it into a null result.
            throw new IOException("Array length " + count + " exceeds packet size");
        }
        return count;
    }


    /**
     * Decode symbol info with options
     * Binary format: [string[] options, short width, short height, short fontSize, short maxLength]
     */
    public static ScreenInfo decodeSymbolInfo(byte[] bytes) {
        try {
            ScreenInfo info = new ScreenInfo();

            MessageUnpacker unpacker = MessagePack.newDefaultUnpacker(bytes);

            // Unpack outer array header
            unpacker.unpackArrayHeader();

            // Unpack optionsIds array
            // Get the number of elements in the array
            int optionsIdsCount = readArrayLength(unpacker, bytes);
            // With zero options, options keeps whatever ScreenInfo sets by default instead of an
            // empty array.
            if (optionsIdsCount > 0) {

                info.options = new String[optionsIdsCount];

                // Unpack each option in the array
                for (int i = 0; i < optionsIdsCount; i++) {
                    info.options[i] = unpacker.unpackString();
                }
            }

            // Unpack int values
            info.width = unpacker.unpackShort();
            info.height = unpacker.unpackShort();
            info.fontSize = unpacker.unpackShort();
            info.maxLength = unpacker.unpackShort();

            return info;
        } catch (Exception e) {
            // Handle exceptions (e.g., log or return null)
            e.printStackTrace();
            // Any decode failure, including a short packet or a wrong type, ends in null, never in
            // a half-filled object.
            return null;
        }
    }


    /**
     * Decodes a given byte array using MessagePack to extract integer values.
     *
     * @param bytes The input byte array.
     * @return A PriceLevels object containing a simple array of integers.
     */
    public static PriceLevels decodeIndexList(byte[] bytes) {
        try {
            PriceLevels indexs = new PriceLevels();

            // Create an unpacker to decode the MessagePack-encoded bytes
            MessageUnpacker unpacker = MessagePack.newDefaultUnpacker(bytes);

            // Unpack outer array header
            unpacker.unpackArrayHeader();

            // Unpack an array (this will be treated as a simple array of integers)
            int arraySize = readArrayLength(unpacker, bytes);

            // Unpack each index integer in the array
            if (arraySize > 0) {
                indexs.values = new int[arraySize];
                for (int i = 0; i < arraySize; i++) {
                    // Each element is read as a short and widened to int, so a value outside the
                    // short range makes unpackShort throw and the whole list becomes null.
                    indexs.values[i] = unpacker.unpackShort();
                }
            }

            return indexs;
        } catch (Exception e) {
            // Handle exceptions (e.g., log or return null)
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Decode symbol info with separator and options
     * Binary format: [byte separator, string[] options, short width, short height, short fontSize, short maxLength]
     */
    public static ScreenInfo decodeSymbolInfoWithFlag(byte[] bytes) {
        try {
            ScreenInfo info = new ScreenInfo();

            MessageUnpacker unpacker = MessagePack.newDefaultUnpacker(bytes);

            // Unpack outer array header
            unpacker.unpackArrayHeader();

            // separator
            info.separator = (char)unpacker.unpackByte();

            // Unpack optionsIds array
            // Get the number of elements in the array
            int optionsIdsCount = readArrayLength(unpacker, bytes);
            if (optionsIdsCount > 0) {

                info.options = new String[optionsIdsCount];

                // Unpack each option in the array
                for (int i = 0; i < optionsIdsCount; i++) {
                    info.options[i] = unpacker.unpackString();
                }
            }

            // Unpack int values
            info.width = unpacker.unpackShort();
            info.height = unpacker.unpackShort();
            info.fontSize = unpacker.unpackShort();
            info.maxLength = unpacker.unpackShort();

            return info;
        } catch (Exception e) {
            // Handle exceptions (e.g., log or return null)
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 解碼 options list and field list
     */
    public static ScreenInfo decodeSymbolInfoWithEntries(byte[] bytes) {
        try {
            ScreenInfo info = new ScreenInfo();

            MessageUnpacker unpacker = MessagePack.newDefaultUnpacker(bytes);

            // Unpack outer array header
            unpacker.unpackArrayHeader();

            // separator
            info.separator = (char)unpacker.unpackByte();

            // Unpack optionsIds array
            // Get the number of elements in the array
            int optionsIdsCount = unpacker.unpackArrayHeader();
            // items is always non-null here, even when the count is zero, unlike fields below.
            info.items = new ArrayList<>();
            for (int i = 0; i < optionsIdsCount; i++) {
                String option = unpacker.unpackString();
                info.items.add(option);
            }

            // Unpack screen field array
            int fieldCount = unpacker.unpackArrayHeader();
            for (int i=0 ; i < fieldCount; i++) {
                // Each field is its own sub-array; an empty one is skipped and adds nothing, so
                // fields may hold fewer entries than fieldCount.
                int screenFieldCount = unpacker.unpackArrayHeader();
                if (screenFieldCount > 0) {
                    // fields stays null when every sub-array is empty or none is sent; callers
                    // must check for null, not an empty list.
                    if (info.fields == null) {
                        info.fields = new ArrayList<>();
                    }
                    ScreenInfo.ScreenField screenField = new ScreenInfo.ScreenField();
                    // The byte is cast to char with sign extension, so a negative byte becomes a
                    // char above 0xFF80.
                    screenField.kind = (char)unpacker.unpackByte();
                    screenField.label = unpacker.unpackString();
                    info.fields.add(screenField);
                }
            }

            // Unpack int values
            info.width = unpacker.unpackShort();
            info.height = unpacker.unpackShort();
            info.fontSize = unpacker.unpackShort();
            info.maxLength = unpacker.unpackShort();
            // align is a fifth short that only the Entries, Names and Codes layouts carry.
            info.align = unpacker.unpackShort();

            return info;
        } catch (Exception e) {
            // Handle exceptions (e.g., log or return null)
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Decode a layout with lines and cells
     */
    public static ChartLayout decodePriceBook(byte[] bytes) {
        try {
            ChartLayout book = new ChartLayout();

            MessageUnpacker unpacker = MessagePack.newDefaultUnpacker(bytes);

            // Unpack outer array header
            unpacker.unpackArrayHeader();

            // Type
            book.kind = (char)unpacker.unpackByte();

            // Rows
            book.rows = unpacker.unpackInt();

            // Lines array
            // Get the number of elements in the array
            int linesCount = unpacker.unpackArrayHeader();
            book.lines = new ArrayList<>();
            for (int i = 0; i < linesCount; i++) {
                String line = unpacker.unpackString();
                book.lines.add(line);
            }

            // Items array
            int itemsCount = unpacker.unpackArrayHeader();
            for (int i=0 ; i < itemsCount; i++) {
                int itemCount = unpacker.unpackArrayHeader();
                if (itemCount > 0) {
                    // cells is created only when the first non-empty item arrives.
                    if (book.cells == null) {
                        book.cells = new ArrayList<>();
                    }

                    ChartLayout.LayoutItem item = new ChartLayout.LayoutItem();

                    item.kind = (char)unpacker.unpackByte();
                    item.text = unpacker.unpackString();

                    // Bounds are counted against the remaining bytes because a float array is
                    // sized from this number.
                    int boundsCount = readArrayLength(unpacker, bytes);
                    if (boundsCount > 0) {
                        item.bounds = new float[boundsCount];

                        // Unpack each bound in the array
                        for (int j = 0; j < boundsCount; j++) {
                            item.bounds[j] = unpacker.unpackFloat();
                        }
                    }

                    book.cells.add(item);
                }
            }

            // Unpack int values
            book.colCount = unpacker.unpackShort();
            book.rowCount = unpacker.unpackShort();
            book.marginLeft = unpacker.unpackShort();
            book.marginTop = unpacker.unpackShort();
            book.padding = unpacker.unpackShort();

            return book;
        } catch (Exception e) {
            // Handle exceptions (e.g., log or return null)
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Decode groups of cells
     */
    public static LayoutConfig decodeDepthBook(byte[] bytes) {
        try {
            LayoutConfig book = new LayoutConfig();

            MessageUnpacker unpacker = MessagePack.newDefaultUnpacker(bytes);

            // Unpack outer array header
            unpacker.unpackArrayHeader();

            // The id comes before the groups; it and each group id are shorts, while a cell's
            // column is an int.
            book.id = unpacker.unpackShort();

            // Items array
            int itemsCount = unpacker.unpackArrayHeader();
            for (int i=0 ; i < itemsCount; i++) {
                int itemCount = unpacker.unpackArrayHeader();
                if (itemCount > 0) {
                    if (book.groups == null) {
                        book.groups = new ArrayList<>();
                    }

                    LayoutConfig.Group2 item = new LayoutConfig.Group2();

                    item.id = unpacker.unpackShort();

                    int fieldCount = unpacker.unpackArrayHeader();
                    for (int j = 0; j < fieldCount; j++) {
                        // A cell's sub-array length is only tested for zero; a non-empty one
                        // always reads exactly row, column and span, whatever its declared length.
                        int fieldLength = unpacker.unpackArrayHeader();
                        if (fieldLength > 0) {
                            if (item.cells == null) {
                                item.cells = new ArrayList<>();
                            }
                            LayoutConfig.Cell cell = new LayoutConfig.Cell();
                            cell.row = unpacker.unpackShort();
                            cell.column = unpacker.unpackInt();
                            cell.span = unpacker.unpackShort();
                            item.cells.add(cell);
                        }
                    }
                    // A group whose cells are all empty is still added, with cells left null.
                    book.groups.add(item);
                }
            }

            return book;
        } catch (Exception e) {
            // Handle exceptions (e.g., log or return null)
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 解碼 name list and field list
     */
    public static ScreenInfo decodeSymbolInfoWithNames(byte[] bytes) {
        try {
            ScreenInfo info = new ScreenInfo();

            MessageUnpacker unpacker = MessagePack.newDefaultUnpacker(bytes);

            // Unpack outer array header
            unpacker.unpackArrayHeader();

            // name
            info.name = unpacker.unpackString();

            // market
            info.market = unpacker.unpackString();

            // Unpack screen field array
            int fieldCount = unpacker.unpackArrayHeader();
            for (int i=0 ; i < fieldCount; i++) {
                int screenFieldCount = unpacker.unpackArrayHeader();
                if (screenFieldCount > 0) {
                    if (info.fields == null) {
                        info.fields = new ArrayList<>();
                    }
                    ScreenInfo.ScreenField screenField = new ScreenInfo.ScreenField();
                    screenField.kind = (char)unpacker.unpackByte();
                    screenField.label = unpacker.unpackString();
                    info.fields.add(screenField);
                }
            }

            // Unpack int values
            info.width = unpacker.unpackShort();
            info.height = unpacker.unpackShort();
            info.fontSize = unpacker.unpackShort();
            info.maxLength = unpacker.unpackShort();
            info.align = unpacker.unpackShort();

            return info;
        } catch (Exception e) {
            // Handle exceptions (e.g., log or return null)
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 解碼 with symbol code and options list
     */
    public static ScreenInfo decodeSymbolInfoWithCodes(byte[] bytes) {
        try {
            ScreenInfo info = new ScreenInfo();

            MessageUnpacker unpacker = MessagePack.newDefaultUnpacker(bytes);

            // Unpack outer array header
            unpacker.unpackArrayHeader();

            // symbol code
            info.code = unpacker.unpackString();

            // Unpack optionsIds array
            // Get the number of elements in the array
            int optionsIdsCount = readArrayLength(unpacker, bytes);
            if (optionsIdsCount > 0) {

                info.options = new String[optionsIdsCount];

                // Unpack each option in the array
                for (int i = 0; i < optionsIdsCount; i++) {
                    info.options[i] = unpacker.unpackString();
                }
            }

            // Unpack int values
            info.width = unpacker.unpackShort();
            info.height = unpacker.unpackShort();
            info.fontSize = unpacker.unpackShort();
            info.maxLength = unpacker.unpackShort();
            info.align = unpacker.unpackShort();

            return info;
        } catch (Exception e) {
            // Handle exceptions (e.g., log or return null)
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Decode a list of ranges.
     */
    public static RangeGroup decodeTickTable(byte[] bytes) {
        try {
            RangeGroup ranges = new RangeGroup();

            MessageUnpacker unpacker = MessagePack.newDefaultUnpacker(bytes);

            // Unpack outer array header
            unpacker.unpackArrayHeader();

            // index
            ranges.index = unpacker.unpackShort();

            // Items array
            int itemsCount = unpacker.unpackArrayHeader();
            for (int i=0 ; i < itemsCount; i++) {
                int itemCount = unpacker.unpackArrayHeader();
                // Empty range sub-arrays are dropped, so the list index does not match the
                // position in the packet.
                if (itemCount > 0) {
                    if (ranges.ranges == null) {
                        ranges.ranges = new ArrayList<>();
                    }

                    RangeGroup.IntRange range = new RangeGroup.IntRange();

                    // start is read as an int but end as a short, so the two ends of a range allow
                    // different widths.
                    range.start = unpacker.unpackInt();
                    range.end = unpacker.unpackShort();

                    ranges.ranges.add(range);
                }
            }

            return ranges;
        } catch (Exception e) {
            // Handle exceptions (e.g., log or return null)
            e.printStackTrace();
            return null;
        }

    }

    /**
     * Decode primitive string packet into its text value.
     * 解碼單一字串封包
     */
    public static String decodeStringValue(byte[] bytes) {
        // Same result as decodeString: an empty string on any failure, never null.
        return decodeString(bytes);
    }

    /**
     * Decode a table layout with cells.
     */
    public static TableLayout2 decodeQuoteRecord(byte[] bytes) {
        try {
            TableLayout2 table = new TableLayout2();

            MessageUnpacker unpacker = MessagePack.newDefaultUnpacker(bytes);

            // Unpack outer array header
            unpacker.unpackArrayHeader();

            // kind is an int here, while each cell's kind is one byte cast to char.
            table.kind = unpacker.unpackInt();

            table.title = unpacker.unpackString();

            table.subtitle = unpacker.unpackString();

            int cellCount = unpacker.unpackArrayHeader();
            for (int i=0 ; i < cellCount; i++) {
                int itemCount = unpacker.unpackArrayHeader();
                if (itemCount > 0) {
                    if (table.cells == null) {
                        table.cells = new ArrayList<>();
                    }

                    TableLayout2.TableCell cell = new TableLayout2.TableCell();

                    cell.kind = (char)unpacker.unpackByte();
                    cell.text = unpacker.unpackString();

                    // Checked against the remaining bytes before the float array is allocated.
                    int boundsCount = readArrayLength(unpacker, bytes);
                    if (boundsCount > 0) {
                        cell.bounds = new float[boundsCount];

                        // Unpack each bound in the array
                        for (int j = 0; j < boundsCount; j++) {
                            cell.bounds[j] = unpacker.unpackFloat();
                        }
                    }

                    table.cells.add(cell);
                }
            }

            // Unpack int values
            table.colCount = unpacker.unpackShort();
            table.rowCount = unpacker.unpackShort();
            table.width = unpacker.unpackShort();
            table.height = unpacker.unpackShort();
            table.spacing = unpacker.unpackShort();

            return table;
        } catch (Exception e) {
            // Handle exceptions (e.g., log or return null)
            e.printStackTrace();
            return null;
        }
    }


}
