package app.net;

public class LookupTable {
	public static final String names[] =  {
			"", "", "", "",
			"", "", "", "",
			"", "", "", "",
			"", "", "", "",
			"", "", ""};
			
			public static final int values[] =  {
	};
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
