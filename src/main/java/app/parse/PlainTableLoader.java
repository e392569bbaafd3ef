/*
 * Parses CRLF-separated key=count,digits:scale,... lines from getKey into per-key raw-string and
 * BigDecimal arrays, appending every key to keys even when it repeats.
 */
package app.parse;

import android.content.Context;
import android.text.TextUtils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import app.ca.ui.QueryCache;

public class PlainTableLoader extends QueryCache {

	public PlainTableLoader(Context context, String data) {
		super(context, data);
	}

	@Override
	public void load() {
		String[] lines = super.getKey().split("\r\n");
		int id = 0;
		for (int i = 0; i < lines.length; i++) {
			String[] pair = lines[i].split("=");
			keys.add(pair[0]);
			String[] values = pair[1].split(",");
			int length = Integer.parseInt(values[0]);
			List<BigDecimal> d = new ArrayList<BigDecimal>();
			List<String> s = new ArrayList<String>();
			for (int j = 0; j < length; j++) {
				if(TextUtils.isEmpty(values[j+1]))continue;
				String[] sp = values[j+1].split(":");
				s.add(sp[0]);
				if(sp[1].equals("0")){
					d.add(new BigDecimal(sp[0]));
					
				}else{
					StringBuilder val = new StringBuilder(sp[0]);
					// Scale counts digits from the right: 1500:2 gives position 2 and 15.00, while
					// a scale of 0 parses the digits unchanged.
					int dotId = val.length() - Integer.parseInt(sp[1]);
					val.insert(dotId, ".");
					
					d.add(new BigDecimal(val.toString()));
				}
			}
			// keys.get(id) equals this line's own key only when keys was empty before load began.
			decimalValues.put(keys.get(id), d.toArray(new BigDecimal[0]));
			stringValues.put(keys.get(id), s.toArray(new String[0]));
			id++;
		}
	}
}
