package warrant;

/**
 * One row of the warrant list: the warrant's name, code and column texts as the list shows them,
 * the text colour of each column, and the row's touch state.
 */
public class WarrantRow {
	/** Column count of a row: name, type and columns 2 to 17. */
	public static final int COLUMN_COUNT = 18;

	public String name;
	public String code;
	public String shortName;
	public String typeName;
	public String column2;
	public String column3;
	public String column4;
	public String column5;
	public String column6;
	public String stockStyle;
	public String stockId;
	public String column8;
	public String column9;
	public String column10;
	public String column11;
	public String column12;
	public String column13;
	public String column14;
	public String column15;
	public String column16;
	public String column17;

	/** Shown text per column, index 0 the name and 1 the type. */
	public String[] values = new String[COLUMN_COUNT];
	/** Text colour per column, same indexes as values. */
	public int[] colors = new int[COLUMN_COUNT];

	public boolean selected;
	public boolean tapped;
	public boolean nameClicked;
	/** Horizontal position of the last tap within the scrolled columns. */
	public float tapOffset;
}
