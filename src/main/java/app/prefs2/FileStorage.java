/*
 * Reads, writes, deletes and checks files in the app's private internal storage, optionally
 * keeping them under a hex-encoded name with encrypted content, alongside byte, hex, UTF-8 and
 * serialization helpers. Every save goes through writeFile, which strips a UTF-8 BOM, may record
 * device strings in EncryptedPreferences and hex-encodes the name when encrypting. Encrypted reads
 * and existence checks try the hex name first, then fall back to the plain name and migrate such
 * files by rewriting them encrypted and deleting the plain copy. Extensions matched by
 * excludedExtensions are never renamed or encrypted. Reads given device strings return an empty
 * array when both stored values are set and either differs.
 */
package app.prefs2;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.drateto.finance.sqlite.util.StorageInfo;
import com.drateto.variable.object.DeviceConfig;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.util.Arrays;

public class FileStorage {
	/**
	 * Extensions are matched against everything after the first dot, ignoring case; the same
	 * extensions with "_Version" appended, and any extension containing "_Version", also count as
	 * excluded. Example: "logo.png" and "a.js_Version" are excluded, but "x.tar.png" is not
	 * because its extension reads "tar.png".
	 */
	private static String[] excludedExtensions = { "png", "zip", "css", "js",
			"map" };

	/**
	 * 以 UTF-8 將 byte array 的指定範圍轉為 String，失敗時回傳空字串
	 */
	public static String decodeUtf8Range(byte[] bytes, int offset, int length) {
		// Stays empty when the range lies outside the array or bytes is null, since the
		// RuntimeException from the String constructor is swallowed.
		String decodeStr = "";
		try {
			decodeStr = new String(bytes, offset, length, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (RuntimeException e) {
			// 回傳空字串
		}
		return decodeStr;
	}

	/**
	 * Always plain: the name is used as given, the content is not encrypted and no device strings
	 * are recorded.
	 */
	public static boolean saveFile(Context context, String internalFileName,
			byte[] data) {
		return writeFile(context, internalFileName, data, false, null, null);
	}

	/**
	 * Shared writer for every save method and for the migrations in existsWithMigration and
	 * readFileEncrypted; it returns true only after the bytes are written and the stream closed.
	 */
	private static boolean writeFile(Context context, String internalFileName,
			byte[] data, boolean useConfiguredEncryption, String imei,
			String phonemodel) {
		if (DebugLog.isEnabled()) {
			DebugLog.log("saveFileInternal(" + internalFileName + ",encrypt="
					+ useConfiguredEncryption + ")");
		}
		// An empty or null name writes nothing and reports failure.
		if (TextUtils.isEmpty(internalFileName)) {
			return false;
		}
		// Null data still creates the file, with zero length.
		if (data == null) {
			data = new byte[0];
		}
		boolean isExcludedExtension;
		boolean shouldEncrypt;

		isExcludedExtension = isExcludedExtension(internalFileName);
		// Encryption needs both the caller's request and an extension not in excludedExtensions;
		// the two equal booleans then drive the renaming and the content encryption separately.
		shouldEncrypt = useConfiguredEncryption
				&& !isExcludedExtension;
		boolean isEnableEncrypt = shouldEncrypt;

		try {
			FileOutputStream out;
			if (shouldEncrypt) {
				// The on-disk name becomes two lowercase hex digits per byte of the name in the
				// platform charset, e.g. "a.txt" turns into "612e747874"; readers rebuild the name
				// the same way.
				internalFileName = encodeHex(internalFileName.getBytes());
			}
			// The BOM is removed before any encryption, so it never ends up inside encrypted
			// content.
			data = stripBom(data, internalFileName);
			// Device strings are stored only when both are given; readFileEncrypted and
			// readFilePlain compare against these stored values.
			if (imei != null && phonemodel != null) {
				EncryptedPreferences ePreferences = new EncryptedPreferences(
						context);
				ePreferences.initDefault();
				ePreferences.putString("imeiKey", imei);
				ePreferences.putString("phoneModel", phonemodel);
			}
			// MODE_PRIVATE replaces any existing file of that name rather than appending to it.
			out = context.openFileOutput(internalFileName, Context.MODE_PRIVATE);

			if (isEnableEncrypt) {
				data = CipherUtils.encryptBytesIfEnabled(data);
			}
			out.write(data);
			out.flush();
			out.close();
			return true;
		} catch (FileNotFoundException e) {
			// This catch must stay ahead of the IOException one because FileNotFoundException is
			// its subclass; both paths log and fall through to return false.
			e.printStackTrace();
			if (DebugLog.isEnabled()) {
				DebugLog.log("save file [" + internalFileName
						+ "] with FileNotFound Exception:");
			}
			if (DebugLog.isEnabled()) {
				DebugLog.log(e.getMessage());
			}
		} catch (IOException e) {
			e.printStackTrace();
			if (DebugLog.isEnabled()) {
				DebugLog.log("save file [" + internalFileName
						+ "] with IOException Exception:");
			}
			if (DebugLog.isEnabled()) {
				DebugLog.log(e.getMessage());
			}
		}
		return false;
	}

	public static boolean saveFileWithConfig(Context context,
			String internalFileName, byte[] data) {
		// Encryption follows the global StorageInfo enableEncrypt flag; the "&& true" leaves that
		// value unchanged.
		return writeFile(context, internalFileName, data,
				StorageInfo.getInstance().enableEncrypt && true, null, null);
	}

	public static boolean saveFileWithDevice(Context context,
			String internalFileName, byte[] data, String imei, String phonemodel) {
		// Same as saveFileWithConfig, but it also records both device strings when neither is
		// null.
		return writeFile(context, internalFileName, data,
				StorageInfo.getInstance().enableEncrypt && true, imei,
				phonemodel);
	}

	/**
	 * Each char becomes Integer.toHexString of its code with no padding, so widths vary: "A" gives
	 * "41" but a tab gives "9", and hexToString cannot in general read the result back.
	 */
	public static String stringToHex(String str) {
		if (TextUtils.isEmpty(str)) {
			return "";
		}
		char[] iteratorStr = str.toCharArray();
		StringBuilder returnStr = new StringBuilder();
		for (char item : iteratorStr) {
			returnStr.append(Integer.toHexString(item));
		}
		return returnStr.toString();
	}

	public static String encodeHex(byte[] input) {
		if (input == null)
			return "";
		String output = "";
		for (int i = 0; i < input.length; i++) {
			// Adding 0x100 before formatting forces three digits and dropping the first keeps
			// exactly two: byte 5 gives "105" then "05", and byte -1 masks to 0xff, giving "1ff"
			// then "ff".
			output = output + Integer.toString((input[i] & 0xff) + 0x100, 16).substring(1);
		}

		return output;
	}

	public static byte[] stripBom(byte[] data, String internalFileName) {
		//判斷Bom的byte值
		byte[] bom = new byte[] { (byte) 0xEF, (byte) 0xBB, (byte) 0xBF };
		// Only the UTF-8 BOM EF BB BF at the very start is removed; arrays shorter than three
		// bytes come back unchanged, and data must not be null.
		if (data.length >= 3) {
			byte[] header = new byte[] { data[0], data[1], data[2] };
			boolean hadBom = Arrays.equals(header, bom);
			if (hadBom) {
				// A new array holding the remaining bytes replaces data, so the caller's array is
				// left as it was.
				byte[] temp = new byte[data.length - 3];
				for (int i = 0; i < temp.length; i++) {
					temp[i] = data[i+3];
				}
				data = temp;
				if (DebugLog.isEnabled()) {
					DebugLog.log(internalFileName + "\u6a94\u6848\u767c\u73feBOM\u503c\uff0c\u5df2\u79fb\u9664\u3002");
				}
			}
		}
		return data;
	}

	/*************************************************************************************************
	 * Android 系統的內部檔案操作
	 *************************************************************************************************/

	/**
	 * 檢查檔案是否存在；若加密檔名不存在而舊檔名存在，會轉存為加密格式並刪除舊檔
	 *
	 * @param context
	 *            activity's context
	 * @param filename
	 *            filename at Storage Cell
	 * @param encrypted
	 *            encrypt or not, true: encrypt; false: not.
	 * @return file exists or not
	 */
	public static final boolean existsWithMigration(Context context,
			final String filename, boolean encrypted) {
		if (TextUtils.isEmpty(filename)) {
			return false;
		}
		boolean exists = false;
		boolean isExcludedExtension, shouldEncrypt;

		isExcludedExtension = isExcludedExtension(filename);
		// The hex name is checked only when the caller asks, the global flag is on and the
		// extension is not excluded.
		shouldEncrypt = encrypted && StorageInfo.getInstance().enableEncrypt
				&& !isExcludedExtension;

		String fileName;
		{
			if (shouldEncrypt) {
				fileName = encodeHex(filename.getBytes());
			} else {
				fileName = filename;
			}
		}

		try {
			// openFileInput throws FileNotFoundException for a missing file, and that is what sets
			// exists to false.
			if (context.openFileInput(fileName) != null) {
				exists = true;
			}
		} catch (FileNotFoundException e) {
			if (DebugLog.isEnabled()) {
				DebugLog.log("File " + fileName + " not exist!!![encry = "
						+ (shouldEncrypt) + "]");
			}
			exists = false;
			if (shouldEncrypt) {
				if (DebugLog.isEnabled()) {
					DebugLog.log(e.getMessage());
				}
			}
		}

		// Fallback to the plain name: a plain file found here counts as existing even if the copy
		// below fails, because exists is set before reading.
		if (!exists && shouldEncrypt) {
			FileInputStream fi = null;
			try {
				fi = context.openFileInput(filename);
				// 舊檔名存在即視為存在
				exists = true;
				byte[] data = new byte[fi.available()];
				fi.read(data);
				fi.close();
				// The device keys recorded are this device's id and model, the ones the readers compare.
				writeFile(context, filename, data, true, DeviceConfig.deviceId,
						DeviceConfig.deviceModel);
				// deleteFile removes only the plain name, leaving the hex-named copy just written
				// by writeFile.
				deleteFile(context, filename);
			} catch (FileNotFoundException e) {
				if (DebugLog.isEnabled()) {
					DebugLog.log("File " + fileName
							+ " not exist , FileNotFoundException!!!");
				}
			} catch (IOException e) {
				if (DebugLog.isEnabled()) {
					DebugLog.log("File " + fileName
							+ " not exist , IOException !!!");
				}
			}
		}
		return exists;
	}

	/**
	 *
	 * @param context
	 *            activity's context
	 * @param filename
	 *            filename at Storage Cell
	 * @return file exists or not
	 */
	public static boolean hasFile(Context context, String filename) {
		// Checks the literal name only, with no hex-encoding or migration, so it does not find
		// files saved under an encrypted name.
		if (TextUtils.isEmpty(filename)) {
			return false;
		}
		FileInputStream fi = null;
		try {
			fi = context.openFileInput(filename);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

	/**
	 * delete file with plain file name
	 *
	 * @param context
	 *            activity's context
	 * @param filename
	 *            filename at Storage Cell
	 * @return deleted or not
	 */
	public static final boolean deleteFile(final Context context,
			final String filename) {
		// Always the plain name: encrypted is false, so a hex-named copy is not touched.
		return deleteFileOptionalEncrypt(context, filename, false);
	}

	/**
	 * delete new or old format file name
	 *
	 * @param encrypted
	 *            try the encrypted file name first
	 */
	public static final boolean deleteFileOptionalEncrypt(
			final Context context, final String filename, boolean encrypted) {
		if (TextUtils.isEmpty(filename)) {
			return false;
		}
		// Any name for which PathUtils.isSafePath returns true is refused before anything is
		// deleted.
		if (PathUtils.isSafePath(filename)) {
			return false;
		}

		boolean isExcludedExtension;
		boolean shouldEncrypt;
		isExcludedExtension = isExcludedExtension(filename);
		shouldEncrypt = encrypted && StorageInfo.getInstance().enableEncrypt
				&& !isExcludedExtension;

		boolean deleted = false;
		// With encryption in effect, the hex name is tried first and the plain name only when that
		// delete fails, so the result is true if either file was removed.
		if (shouldEncrypt) {
			deleted = deleteRawFile(context, filename, true);
			if (!deleted)
				deleted = deleteRawFile(context, filename, false);
		} else {
			deleted = deleteRawFile(context, filename, false);
		}
		return deleted;
	}

	private static boolean deleteRawFile(Context context, String filename,
			boolean shouldEncrypt) {
		// Only the plain name passes through PathUtils.stripPathTraversal; the hex name is built
		// from the original filename and contains only hex digits.
		String name = PathUtils.stripPathTraversal(filename);
		// The global flag is checked again here, so with it off even a true shouldEncrypt deletes
		// the plain name.
		if (StorageInfo.getInstance().enableEncrypt && shouldEncrypt) {
			name = encodeHex(filename.getBytes());
		}
		File filesDir = context.getFilesDir();
		// File.delete returns false for a missing file, so that case reports not deleted.
		if (filesDir != null && filesDir.isDirectory()) {
			File file = new File(filesDir, name);
			return file.delete();
		}
		return false;
	}

	/*************************************************************************************************
	 * Object to byte
	 *************************************************************************************************/
	/**
	 * Convert from object to byte array.
	 *
	 * @param serializableObj
	 *            object
	 * @return byte array
	 * @throws IOException
	 *             serialization failed
	 */
	public static byte[] serialize(Serializable serializableObj)
			throws IOException {
		// Uses standard Java serialization; toByteArray still works after close because closing a
		// ByteArrayOutputStream has no effect. An object that is not serializable makes
		// writeObject throw NotSerializableException, an IOException.
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		ObjectOutputStream oos = new ObjectOutputStream(baos);
		oos.writeObject(serializableObj);
		oos.flush();
		oos.close();
		baos.close();
		return baos.toByteArray();
	}

	public static int readIntLittleEndian(byte[] src, int offset) {
		// Little-endian: src[offset] is the low byte, e.g. {0x01, 0x02, 0x00, 0x00} gives 0x0201 =
		// 513, and a top byte of 0x80 or more gives a negative int. Offset+3 must lie inside the
		// array; the increments change only the local copy of offset.
		return (src[offset++] & 0xFF) | (src[offset++] & 0xFF) << 8
				| (src[offset++] & 0xFF) << 16 | (src[offset++] & 0xFF) << 24;
	}

	/**
	 * Convert from byte array to object.
	 *
	 * @param rawDatas
	 *            byte array
	 * @return object
	 * @throws IOException
	 *             deserialization failed
	 * @throws ClassNotFoundException
	 *             class of the serialized object not found
	 */
	public static Object deserialize(byte[] rawDatas) throws IOException,
	ClassNotFoundException {
		// Null yields null, but invalid bytes make the ObjectInputStream constructor or readObject
		// throw rather than return null.
		if (rawDatas == null) {
			return null;
		}
		Object obj = null;
		ByteArrayInputStream bais = new ByteArrayInputStream(rawDatas);
		ObjectInputStream ois = new ObjectInputStream(bais);
		obj = ois.readObject();
		ois.close();
		bais.close();
		return obj;
	}

	/*************************************************************************************************
	 * Hex to byte[]
	 *************************************************************************************************/
	/**
	 * @param d
	 *            Hex format
	 */
	public static byte[] hexToBytes(String d) {

		if (TextUtils.isEmpty(d)) {
			return null;
		}

		// Integer division drops an odd trailing digit, e.g. "0aF" yields just {0x0a}.
		int arraySize = d.length() / 2;
		byte[] result = new byte[arraySize];

		int temp = 0;

		try {

			for (int i = 0; i < arraySize; i++) {

				// Each pair parses to 0 through 255 and the cast keeps the low eight bits, so "ff"
				// stores -1.
				temp = Integer.parseInt(d.substring(i * 2, (i * 2) + 2), 16);
				result[i] = (byte) temp;

			}

		} catch (Exception e) {

			// Any unparsable pair discards the whole result and returns null, never a partial
			// array.
			result = null;

		}

		return result;
	}

	public static byte[] hexStringToBytes(String d) {

		return hexToBytes(d);
	}

	public static String hexToString(String src) {

		if (TextUtils.isEmpty(src)) {
			return "";

		}

		StringBuilder stringBuilder = new StringBuilder("");

		// hex to byte
		try {
			// Each two-digit pair becomes one char with code 0 to 255, e.g. "4142" gives "AB"; an
			// odd length makes substring throw StringIndexOutOfBoundsException, which is not
			// caught here.
			for (int i = 0; i < src.length(); i += 2) {
				// combine hex values
				char c = (char) Integer
						.parseInt(src.substring(i, i + 2), 16);
				stringBuilder.append(c);
			}
		} catch (NumberFormatException e) {

			// Any non-hex pair yields an empty string rather than partial text.
			return "";
		}

		String target = stringBuilder.toString();
		return target;
	}

	/**
	 * judge whether the file extension is excluded from encryption
	 *
	 * @param name
	 * @return true if excluded extension
	 */
	private static boolean isExcludedExtension(String name) {
		boolean ret = false;
		// The first dot decides, and a dot at index 0 means no extension, so ".png" is not
		// excluded.
		int dotIndex = name.indexOf(".");
		if (dotIndex > 0) {
			String extension = name.substring(dotIndex + 1);
			for (String excluded : excludedExtensions) {
				// The contains test does not depend on the loop entry, so any extension with
				// "_Version" in it is excluded on the first pass.
				if (extension.equalsIgnoreCase(excluded)
						|| extension.equalsIgnoreCase(excluded + "_Version")
						|| extension.contains("_Version")) {
					ret = true;
					break;
				}
			}
		}
		return ret;
	}

	/*************************************************************************************************
	 * basic function
	 *************************************************************************************************/
	/**
	 * just read data from Storage Cell without decryption
	 *
	 * @param context
	 *            activity's context
	 * @param filename
	 *            filename at Storage Cell
	 * @return read data
	 */
	public static byte[] readFile(Context context, String filename) {
		// Plain read: no hex name, no decryption and no device check, since the device strings are
		// null.
		return readFileOptional(context, filename, false);
	}

	/**
	 * just read from specified file.
	 *
	 * @param context
	 *            activity's context
	 * @param filename
	 *            file name
	 * @param encrypted
	 *            encrypt or not, true: encrypt; false: not.
	 * @return read data
	 */
	public static byte[] readFileOptional(Context context, String filename,
			boolean encrypted) {
		// Both branches pass null device strings, so the device check in the readers is skipped.
		return !encrypted ? readFilePlain(context, filename, null, null)
				: readFileEncrypted(context, filename, null, null);
	}

	/**
	 * read data from Storage Cell, decrypting if requested
	 *
	 * @param context
	 *            activity's context
	 * @param filename
	 *            filename at Storage Cell
	 * @return read data
	 */
	public static byte[] readFileWithDevice(Context context, String filename,
			boolean encrypted, String imei, String phonemodel) {

		// Passing both device strings turns on the check against the values stored by
		// saveFileWithDevice.
		return !encrypted ? readFilePlain(context, filename, imei, phonemodel)
				: readFileEncrypted(context, filename, imei, phonemodel);
	}

	/**
	 * just Getting and decrypt data from Storage Cell
	 *
	 * @param context
	 *            activity's context
	 * @param filename
	 *            filename at Storage Cell
	 * @return read data
	 */
	public static byte[] readFileEncrypted(Context context, String filename,
			String imei, String phonemodel) {

		if (TextUtils.isEmpty(filename)) {
			return null;
		}
		// Names for which PathUtils.isSafePath returns true are logged and refused with null.
		if (PathUtils.isSafePath(filename)) {
			Log.e("Acme.Err",
					"Error open file with encrypted file name contains path traversal pattern == "
					+ filename);
			return null;
		}

		boolean isExcludedExtension, shouldEncrypt;
		isExcludedExtension = isExcludedExtension(filename);
		// The leading true is a constant, so only the global flag and the extension decide; if the
		// flag is off or the extension is excluded, the plain name is read and returned
		// undecrypted.
		shouldEncrypt = true && StorageInfo.getInstance().enableEncrypt
				&& !isExcludedExtension;

		// Preferences are opened on every call, though they are read only for the device check
		// below.
		EncryptedPreferences ePreferences = new EncryptedPreferences(context);
		ePreferences.initDefault();
		try {
			byte[] retData = null;
			FileInputStream fi = null;
			boolean oldFormat = false;
			// The hex name is tried first; oldFormat marks content found under the plain name
			// while encryption applies, and that content is returned without decryption.
			if (shouldEncrypt) {
				fi = openInput(context, encodeHex(filename.getBytes()));
				// 新格式開啟失敗，開啟舊格式的檔案名稱
				if (fi == null) {
					fi = openInput(context, filename);
					oldFormat = fi != null;
				}
			} else {
				fi = openInput(context, filename);
			}

			if (fi != null) {
				byte[] a = new byte[fi.available()];
				fi.read(a);
				fi.close();
				// Runs only when both strings are given and both stored values are non-empty; if
				// either stored value differs, an empty array comes back, which callers can tell
				// apart from the null for a missing or unreadable file.
				if (imei != null && phonemodel != null) {
					String readImeiKey = ePreferences.getString("imeiKey", "");
					String readPhonemodel = ePreferences.getString("phoneModel", "");

					if (!readImeiKey.equals("") && !readPhonemodel.equals("")) {
						boolean matched = (!readImeiKey.equals(imei) || !readPhonemodel
								.equals(phonemodel));
						if (matched) {
							return new byte[0];
						}
					}
				}

				// Old-format content is migrated by saving it encrypted under the hex name and
				// deleting the plain file, then returned as read.
				if (oldFormat) {
					// Migrate
					writeFile(context, filename, a, true, imei, phonemodel);
					// delete old format
					deleteRawFile(context, filename, false);
					return stripBom(a, filename);
				}
				// Only hex-named content is decrypted, and BOM stripping runs after decryption so
				// it sees the plain bytes.
				retData = shouldEncrypt ? CipherUtils.decryptBytesIfEnabled(a) : a;
				return stripBom(retData, filename);
			}
		} catch (IOException e) {
			// Errors are logged only when encryption applies; either way the method ends with
			// null.
			if (shouldEncrypt) {
				if (DebugLog.isEnabled()) {
					DebugLog.log("load file [" + filename
							+ "] with IOException Exception:");
				}
				if (DebugLog.isEnabled()) {
					DebugLog.log(e.getMessage());
				}
			}
		} catch (Exception e) {
			if (shouldEncrypt) {
				if (DebugLog.isEnabled()) {
					DebugLog.log("load file [" + filename
							+ "] with Exception Exception:");
				}
				if (DebugLog.isEnabled()) {
					DebugLog.log(e.getMessage());
				}
			}
		}
		return null;
	}

	/**
	 * just read from specified file.
	 *
	 * @param context
	 *            activity's context
	 * @param filename
	 *            file name
	 * @return read data
	 */
	public static byte[] readFilePlain(Context context, final String filename,
			String imei, String phonemodel) {

		if (TextUtils.isEmpty(filename)) {
			return null;
		}
		if (PathUtils.isSafePath(filename)) {
			Log.e("AcmeApi",
					"Error open file with file name contains path traversal pattern == "
					+ filename);
			return null;
		}
		byte[] retData = null;
		FileInputStream fi = null;
		try {
			// openInput returns null for a missing file, so retData can stay null while the device
			// check below still runs.
			fi = openInput(context, filename);
			EncryptedPreferences ePreferences = new EncryptedPreferences(context);
			ePreferences.initDefault();

			if (fi != null) {
				byte[] a = new byte[fi.available()];
				fi.read(a);
				fi.close();
				retData = a;
			}

			// Same device check as readFileEncrypted; a mismatch returns an empty array even when
			// the file was missing.
			if (imei != null && phonemodel != null) {
				String readImeiKey = ePreferences.getString("imeiKey", "");
				String readPhonemodel = ePreferences.getString("phoneModel", "");

				if (!readImeiKey.equals("") && !readPhonemodel.equals("")) {
					boolean matched = (!readImeiKey.equals(imei) || !readPhonemodel
							.equals(phonemodel));
					if (matched) {
						return new byte[0];
					}
				}
			}

			if (retData != null) {
				retData = stripBom(retData, filename);
			}
			return retData;
		} catch (Exception e) {
			// Any failure here, including one from the preferences, yields null.
			if (DebugLog.isEnabled()) {
				DebugLog.log("load file [" + filename
						+ "] without encrypt exception:");
			}
			if (DebugLog.isEnabled()) {
				DebugLog.log(e.getMessage());
			}
			return null;
		}
	}

	/*************************************************************************************************
	 * basic function
	 *************************************************************************************************/
	/**
	 * @param context
	 *            Context of activity, not system's
	 * @param filename
	 *            name of storage cell
	 * @return file input stream
	 */
	private static FileInputStream openInput(Context context,
			final String filename) {
		FileInputStream fi = null;
		String _fileName = filename;
		try {
			// The name passes through PathUtils.stripPathTraversal before opening; a missing file
			// yields null instead of an exception, so callers must test for null.
			_fileName = PathUtils.stripPathTraversal(filename);
			fi = context.openFileInput(_fileName);
		} catch (FileNotFoundException e) {
			if (DebugLog.isEnabled()) {
				DebugLog.log("open file " + _fileName + " failed:");
			}
			if (DebugLog.isEnabled()) {
				DebugLog.log(e.getMessage());
			}
		}
		return fi;

	}

	public static byte[] getUtf8Bytes(String text) {

		byte[] data = null;

		try {

			// A null text makes getBytes throw NullPointerException, which is caught here so the
			// result is null.
			data = text.getBytes("UTF-8");

		} catch (Exception e) {

			data = null;
		}

		return data;

	}

	/**
	 * @param source
	 *            : byte[] data
	 * @param offset
	 *            : start offset
	 * @param length
	 *            : the byte numbers , eg.2 mean two byte(ex:byte[0]~byte[1])
	 * @return byte[]
	 */
	public static byte[] subBytes(byte[] source, int offset, int length) {

		// No bounds checks: a negative length throws NegativeArraySizeException and a range past
		// the end makes arraycopy throw; e.g. source {1,2,3,4}, offset 1, length 2 gives {2,3}.
		byte[] data = new byte[length];

		System.arraycopy(source, offset, data, 0, length);

		return data;

	}

	public static String bytesToHex(byte[] input) {
		return encodeHex(input);
	}

	// 將 Unicode 轉為 String
	public static String decodeUtf8Trimmed(byte[] bytes) {
		// Null gives an empty string; after decoding, trim removes leading and trailing chars up
		// to U+0020.
		return bytes == null ? "" : decodeUtf8TrimmedRange(bytes, 0, bytes.length);
	}

	public static String decodeUtf8TrimmedRange(byte[] bytes, int offset, int length) {
		String decodeStr = "";
		try {
			decodeStr = new String(bytes, offset, length, "UTF-8").trim();
		} catch (UnsupportedEncodingException e) {

			e.printStackTrace();
		} catch (RuntimeException e) {
			// 回傳空字串
		}

		return decodeStr;
	}

	public static String decodeUtf8(byte[] b) {
		// Null gives an empty string, and failures inside decodeUtf8Range also give one; unlike
		// decodeUtf8Trimmed, nothing is trimmed.
		return b == null ? "" : decodeUtf8Range(b, 0, b.length);
	}

	// The names the callers use for the helpers above.

	public static String decode(byte[] bytes) {
		// Each alias below delegates unchanged, so it shares the null and failure results of
		// decodeUtf8, getUtf8Bytes, readFileOptional or deleteFileOptionalEncrypt.
		return decodeUtf8(bytes);
	}

	public static String decodeString(byte[] bytes) {
		return decodeUtf8(bytes);
	}

	public static String decodeText(byte[] bytes) {
		return decodeUtf8(bytes);
	}

	public static String toText(byte[] bytes) {
		return decodeUtf8(bytes);
	}

	public static String bytesToString(byte[] bytes) {
		return decodeUtf8(bytes);
	}

	public static String x(byte[] bytes) {
		return decodeUtf8(bytes);
	}

	public static byte[] stringToBytes(String text) {
		return getUtf8Bytes(text);
	}

	public static byte[] encodeUtf8(String text) {
		return getUtf8Bytes(text);
	}

	public static byte[] getBytes(String text) {
		return getUtf8Bytes(text);
	}

	public static byte[] readFileOptionalEncrypt(Context context, String filename, boolean encrypted) {
		return readFileOptional(context, filename, encrypted);
	}

	public static boolean deleteFileWithPolicy(Context context, String filename, boolean encrypted) {
		return deleteFileOptionalEncrypt(context, filename, encrypted);
	}
}
