/*
 * Parses the text from getKey into per-key number arrays. Each CRLF-separated line has the form
 * key=scale,count,digits,... and each digit string is stored raw in stringValues and as a
 * BigDecimal in decimalValues, with a decimal point inserted scale places from the right.
 */
package app.parse;

import android.content.Context;

import java.math.BigDecimal;

import app.ca.ui.QueryCache;

public class FixedScaleTableLoader extends QueryCache {

	public FixedScaleTableLoader(Context context, String data) {
		super(context, data);
	}

	@Override
	public void load() {
		String[] lines = super.getKey().split("\r\n");
		for (int i = 0; i < lines.length; i++) {
			String[] pair = lines[i].split("=");
			keys.add(pair[0]);

			String[] values = pair[1].split(",");
			int length = Integer.parseInt(values[1]);
			BigDecimal[] d = new BigDecimal[length];
			String[] s = new String[Integer.parseInt(values[1])];
			if(values[0].equals("0")){
				for (int j = 0; j < length; j++) {
					s[j] = values[j + 2];
					d[j] = new BigDecimal(s[j]);
				}
				
			}else{
				for (int j = 0; j < length; j++) {
					s[j] = values[j + 2];
					
					StringBuilder val = new StringBuilder(s[j]);
					// Example: scale 2 and digits 1234 give position 2 and 12.34; digits shorter
					// than the scale give a negative position and insert throws.
					int dotId = val.length() - Integer.parseInt(values[0]);
					val.insert(dotId, ".");
					
					d[j] = new BigDecimal(val.toString());
				}
			}
			decimalValues.put(keys.get(i), d);
			stringValues.put(keys.get(i), s);
		}
	}
}
