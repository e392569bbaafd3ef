/*
 * Formats numeric strings for compact display and turns bytes into text. formatNumber picks a rule
 * set from the unit code and then a branch by string length. It cuts trailing digits and adds
 * either a million or billion suffix from Android string resources, or a K, M or B letter.
 * decodeUtf8Bytes gives trimmed UTF-8 text, or an empty string when decoding throws, and
 * decode(byte[], ...) delegates to it. decode(InputStream) reads a stream to its end and closes
 * it.
 */
package widget;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

import app.net2.StringResourceIds;

/**
 * number formatting and byte decoding helpers
 */
public class ByteDecoder {
	
	/**
	 * 數字格式轉換
	 * @param context context
	 * @param unit 單位
	 * @param data 值
	 * @return String
	 */
	public static String formatNumber(Context context, String unit, String data) {
		
		// Null or empty data, the literal "0" and a null unit all give "--". The null check runs
		// before length(), so a null never throws here.
		if(data==null || data.length()==0 || data.equals("0") || unit==null) 
		{
			return "--";
		}
		int len = data.length();
		// Units 1 to 4 share one rule set. Up to six characters are returned unchanged, and 7 or 8
		// drop four digits and add the million text. Nine keep three digits with a point after the
		// first, ten keep three with a point after the second, and eleven or more drop eight
		// digits.
		if (unit.equals("1") || unit.equals("2") || unit.equals("3")
				|| unit.equals("4")) {
			// 一行顯示裁切
			if (len < 7) {
				return data;
			} else if (len < 9) {
				// For example, "12345678" becomes "1234" plus the million text.
				return data.substring(0, len - 4)
				+ context.getResources().getString(StringResourceIds.million);
			} else if (len < 10) {
				// For example, "123456789" keeps "123", and inserting the point two from the end
				// gives "1.23" plus the billion text.
				StringBuilder sb = new StringBuilder();
				sb.append(data.substring(0, len - 6));
				sb.insert(sb.length() - 2, ".");
				return sb.append(context.getResources().getString(StringResourceIds.billion))
				.toString();
			} else if (len < 11) {
				// For example, "1234567890" keeps "123", and the point goes before the last digit:
				// "12.3" plus billion.
				StringBuilder sb = new StringBuilder();
				sb.append(data.substring(0, len - 7));
				sb.insert(sb.length() - 1, ".");
				return sb.append(context.getResources().getString(StringResourceIds.billion))
				.toString();
			} else {
				return data.substring(0, len - 8) + context.getResources().getString(StringResourceIds.billion);
			}
		}else if (unit.equals("6")) {
			// 搓合欄位顥示精簡
			if(len<7){
				
				if(data.length()>len && !data.endsWith(".0")){
					if (len < 3) {
						int rel = len;
						if((data.length()-len)>4){
							rel = len + 4;
						}
						data=data.substring(0, rel);

						while(data.endsWith("0")){
							data = data.substring(0, data.length()-1);
						}

						return data;	

					}else if (len < 4) {
						int rel = 6;
						if((data.length()-len)<4){
							rel = data.length();
						}
						data=data.substring(0, rel);

						while(data.endsWith("0")){
							data = data.substring(0, data.length()-1);
						}

						return data;
					} else if (len < 5) {
						int rel = 6;
						if((data.length()-len)<4){
							rel = data.length();
						}
						data=data.substring(0, rel);

						while(data.endsWith("0")){
							data = data.substring(0, data.length()-1);
						}

						return data;
					}else {
						return data.substring(0, len );
					}
				}else if (data.endsWith(".0")){
					// A short value ending in ".0" loses it, so "12.0" becomes "12".
					data=data.substring(0, data.length()-2);
					return data;
				}else {
					return data;
				}
				
			} else if (len < 9) {
				// With 7 or 8 characters and no point, four digits are cut and million is added.
				// With a point, the first six characters are kept, so "1234.567" becomes "1234.5".
				if(data.indexOf(".")<0){
					data= data.substring(0, len - 4)
					+ context.getResources().getString(StringResourceIds.million);
				}else{
					data=data.substring(0, 6);
				}
				return data;
			} else if (len < 10) {
				// Nine characters without a point follow the units 1 to 4 rule ("1.23" plus
				// billion). With a point, only the part before it is kept, so "12345.678" becomes
				// "12345".
				if(data.indexOf(".")<0){
					StringBuffer sb = new StringBuffer(data.substring(0, len - 6));
					sb.insert(sb.length() - 2, ".");
					sb.append(context.getResources().getString(StringResourceIds.billion));
					data=sb.toString();
				}else{
					StringBuffer sb = new StringBuffer(data.substring(0, data.indexOf(".")));
					data=sb.toString();
				}
				return data;
			} else if (len < 11) {
				if(data.indexOf(".")<0){
					StringBuffer sb = new StringBuffer(data.substring(0, len - 7));
					sb.insert(sb.length() - 1, ".");
					sb.append(context.getResources().getString(StringResourceIds.billion));
					data=sb.toString();
				}else{
					StringBuffer sb = new StringBuffer(data.substring(0, data.indexOf(".")));
					data=sb.toString();
				}
				return data;
			} else {
				// Eleven or more characters drop the last eight whether or not a point is present.
				return data.substring(0, len - 8) + context.getResources().getString(StringResourceIds.billion);
			}
		}
		else if (unit.equals("5")) {
			// Unit 5 passes the data through untouched.
			return data;
		}
		else {
			// 一行顯示裁切
			if (len < 5) {
				return data;
			} else if (len < 6) {
				StringBuilder sb = new StringBuilder();
				// len drops by two, so five characters keep three: "12345" becomes "123", then
				// "12.3K".
				sb.append(data.substring(0, len -= 2));
				sb.insert(sb.length() - 1, ".");
				return sb.append("K").toString();
			} else if (len < 7) {
				return data.substring(0, len - 3) + "K";
			} else if (len < 8) {
				StringBuilder sb = new StringBuilder();
				sb.append(data.substring(0, len - 4));
				sb.insert(sb.length() - 2, ".");
				return sb.append("M").toString();
			} else if (len < 9) {
				StringBuilder sb = new StringBuilder();
				sb.append(data.substring(0, len - 5));
				sb.insert(sb.length() - 1, ".");
				return sb.append("M").toString();
			} else if (len < 10) {
				return data.substring(0, len - 6) + "M";
			} else if (len < 11) {
				StringBuilder sb = new StringBuilder();
				sb.append(data.substring(0, len - 7));
				sb.insert(sb.length() - 2, ".");
				return sb.append("B").toString();
			} else if (len < 12) {
				StringBuilder sb = new StringBuilder();
				sb.append(data.substring(0, len - 8));
				sb.insert(sb.length() - 1, ".");
				return sb.append("B").toString();
			} else {
				// Twelve or more characters drop the last nine digits before "B".
				return data.substring(0, len - 9) + "B";
			}
		}
	}
	
	/**
	 * UTF-8 byte array轉String
	 * @param buf chars
	 * @param offset offset
	 * @param length len
	 * @return result
	 */
	public static String decodeUtf8Bytes(byte[] buf, int offset, int length)
	{
		// Stays empty if the String constructor throws.
		String result = "";
		try
		{
			// trim() strips leading and trailing characters up to U+0020, including padding spaces
			// and control bytes.
			result = new String(buf,offset,length,"UTF-8").trim();
		} catch (UnsupportedEncodingException e)
		{
			e.printStackTrace();
		} catch (RuntimeException e)
		{
			// A null buffer or an out-of-range offset or length throws a RuntimeException that is
			// caught here, so callers get "" instead.
			e.printStackTrace();
		}
		return result;
	}

	/** The UTF-8 text of length bytes from offset (as decodeUtf8Bytes). */
	public static String decode(byte[] buf, int offset, int length) {
		return decodeUtf8Bytes(buf, offset, length);
	}

	/** All the bytes of the stream, read to its end; the stream is closed. */
	public static byte[] decode(InputStream in) throws IOException {
		// The output buffer grows as chunks arrive, so the stream length need not be known in
		// advance.
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			byte[] chunk = new byte[8192];
			int n;
			while ((n = in.read(chunk)) != -1) {
				out.write(chunk, 0, n);
			}
		} finally {
			// The stream is closed here even when read throws; an IOException from read or close
			// still reaches the caller.
			in.close();
		}
		// An empty stream yields an empty array.
		return out.toByteArray();
	}
}
