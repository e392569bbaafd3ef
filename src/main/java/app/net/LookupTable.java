package app.net;

/**
 * One status bit per server name, for NetworkManager.connectedMask (the servers reported
 * disconnected). The TP server "p" holds bit 4, which NetworkManager skips while tpRemoved is set.
 */
public class LookupTable {
	public static final String names[] =  {
			"S", "P", "p", "E",
			"e", "IPB", "HKQ", "HKP",
			"DHKQ", "DHKP", "SSQ", "SSP",
			"DSSQ", "DSSP", "USQ", "USP",
			"DUSQ", "DUSP", "ws"};
			
			public static final int values[] =  {
			0x1, 0x2, 0x4, 0x8,
			0x10, 0x20, 0x40, 0x80,
			0x100, 0x200, 0x400, 0x800,
			0x1000, 0x2000, 0x4000, 0x8000,
			0x10000, 0x20000, 0x40000
	};
	/**
	 * The bit of the server; a name that is not in the table throws ArrayIndexOutOfBounds.
	 */
	public static final long lookupValue(String key) {
		int v = 0;
		for(String name : names) {
			if(key.equals(name)) {
				break;
			}
			v ++;
		}
		return values[v];
	}

}
