/*
 * Parses CRLF-separated lines of the form key=count,digits:scale,... from getKey into per-key
 * raw-string and BigDecimal arrays. A leading asterisk on a key is dropped. A key seen again keeps
 * its first position in keys, while its arrays are replaced by the later line's.
 */
package app.parse;

import android.content.Context;
import android.text.TextUtils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import app.ca.ui.QueryCache;

public class MergedTableLoader extends QueryCache {

	public MergedTableLoader(Context context, String data) {
		super(context, data);
	}

	@Override
	public void load() {
		String[] lines = super.getKey().split("\r\n");
		int id = 0;
		for (int i = 0; i < lines.length; i++) {
			String[] pair = lines[i].split("=");
			String key = pair[0].startsWith("*") ? pair[0].substring(1) : pair[0];
			
			boolean exists = false;
			if (!keys.contains(key)) {
				keys.add(key);

			} else {
				exists = true;
			}

			String[] values = pair[1].split(",");
			int length = Integer.parseInt(values[0]);
			List<BigDecimal> d = new ArrayList<BigDecimal>();
			List<String> s = new ArrayList<String>();
			
			for (int j = 0; j < length; j++) {
				// Empty entries are skipped, so the stored arrays can be shorter than count:
				// 3,1500:2,,42:0 yields 15.00 and 42.
				if(TextUtils.isEmpty(values[j+1]))continue;
				String[] sp = values[j+1].split(":");
				s.add(sp[0]);
				if(sp[1].equals("0")){
					d.add(new BigDecimal(sp[0]));
					
				}else{
					StringBuilder val = new StringBuilder(sp[0]);
					int dotId = val.length() - Integer.parseInt(sp[1]);
					val.insert(dotId, ".");
					
					d.add(new BigDecimal(val.toString()));
				}
			}

			if (exists) {
				int cursor = keys.indexOf(key);
				decimalValues.put(keys.get(cursor), d.toArray(new BigDecimal[0]));
				stringValues.put(keys.get(cursor), s.toArray(new String[0]));
			} else {
				decimalValues.put(keys.get(id), d.toArray(new BigDecimal[0]));
				stringValues.put(keys.get(id), s.toArray(new String[0]));
				// id advances only for new keys, so with keys empty at the start keys.get(id) is
				// the key just added.
				id++;
			}
		}
	}
}
