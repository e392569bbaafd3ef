package widget;

import android.content.Context;

import com.drateto.finance.sqlite.DratetoDatabase;

import java.io.UnsupportedEncodingException;

/**
 * Every failure is only printed. Callers see null bytes or an empty string, never an exception.
 */
public class WidgetDbHelper 
{
	/**
	 * 讀取DB內儲存的byte[]
	 * @param context context
	 * @param key key
	 * @return stored bytes, or null on failure
	 */
	public static byte[] readBytes(Context context, String key)
	{
		byte[] result = null;
		try
		{
			// A new database object is opened on each call.
			DratetoDatabase database = new DratetoDatabase(context);
			result = database.getMapData(key);
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * UTF-8 byte array轉String
	 * @param data bytes
	 * @return decoded string, empty when data is null
	 */
	public static String bytesToString(byte[] data)
	{
		// Returning "" lets callers split the result without a null check.
		if (data == null)
		{
			return "";
		}
		return decodeUtf8(data, 0, data.length);
	}
	
	/**
	 * UTF-8 byte array轉String
	 * @param buf chars
	 * @param offset offset
	 * @param length len
	 * @return result
	 */
	public static String decodeUtf8(byte[] buf, int offset, int length)
	{
		String result = "";
		try
		{
			// trim() also strips leading and trailing control characters such as NUL padding. A
			// bad offset or length ends in the RuntimeException branch and returns "".
			result = new String(buf,offset,length,"UTF-8").trim();
		} catch (UnsupportedEncodingException e)
		{
			e.printStackTrace();
		} catch (RuntimeException e)
		{
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * 寫入byte到db中
	 * @param context context
	 * @param key key
	 * @param buf bytes to store
	 */
	public static void writeBytes(Context context, String key, byte[] buf)
	{
		// A failed write is only printed, so callers cannot tell it did not persist.
		try 
        {
			DratetoDatabase database = new DratetoDatabase(context);
			database.saveMap(key, buf);
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}

}
