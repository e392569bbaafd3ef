/*
 * Parses the OTP media query reply into two views at once. parseText splits the reply into CRLF
 * rows and passes them to the line parser chosen by the static queryType. In that parser, header
 * rows starting "|>0" or "|>6" fill ParseResult, and every other row becomes an OtpMediaInfo
 * carrying one MediaUri per phone number and per e-mail. The same rows are then read again, either
 * as a flat OTP list into data.receiveOTPList or as a tag-indexed String grid into
 * data.userAccount. Both readings can overwrite ServerCHKCODE on the shared ACCInfo singleton.
 */
package com.drateto.securities.tpparser;

import android.content.Context;

import com.drateto.securities.object.ACCInfo;

import java.io.Serializable;
import java.util.ArrayList;

/**
 *<p>Description: 查詢已登錄OTP之行動電話門號,電子郵件</p>
 *
 */
public class W7014 extends TpParamParser {
	/**
	 * Static, so one value is shared by every W7014 instance; it must be set before parseText
	 * runs, because parseText reads it to pick the line parser and does nothing else with it.
	 */
	public static QueryType queryType = QueryType.personalId;

	/**
	 * A null or zero-length array gives a fresh empty list; otherwise the elements are copied in
	 * order, e.g. {"a","b"} gives [a, b].
	 */
	private ArrayList<String> toList(String[] array) {
		if (array == null || array.length == 0) {
			return new ArrayList<String>();
		}
		ArrayList<String> result = new ArrayList<String>();
		for (String each : array) {
			result.add(each);
		}
		return result;
	}

	/**
	 * Header rows set the check code or subcode on result; every other row, blank ones included,
	 * is parsed as a media record and appended, so mediaInfos keeps row order. A null or empty
	 * array does nothing.
	 */
	private void parseAccountNumberLines(String[] lines, ParseResult result) {
		if (lines != null && lines.length != 0) {
			String line = "";
			for (int i = 0; i < lines.length; i++) {
				line = lines[i];
				if (line.startsWith("|>0") || line.startsWith("|>6")) {
					parseResultHeader(line, result);
				} else {
					OtpMediaInfo info = parseOtpMediaInfo(line);
					result.addMediaInfo(info);
				}
			}
		}
	}

	/**
	 * Rows are handled exactly as in parseAccountNumberLines. The returned lines.length x 7 grid
	 * is never written to, so every cell is null, and parseText ignores it.
	 */
	private String[][] parsePersonalIdLines(String[] lines, ParseResult result) {
		String[][] userAccount = new String[lines.length][7];
		if (lines.length == 0) {
			return userAccount;
		}
		for (int i = 0; i < lines.length; i++) {
			String line = lines[i];
			if (line.startsWith("|>0") || line.startsWith("|>6")) {
				parseResultHeader(line, result);
			} else {
				OtpMediaInfo info = parseOtpMediaInfo(line);
				result.addMediaInfo(info);
			}
		}

		return userAccount;
	}

	/**
	 * Adds one MediaUri per phone number, then one per e-mail, all sharing the record's sendCode,
	 * so phones always come first; e.g. tags "4A,B" and "5c" give phone A, phone B, email c.
	 */
	private void buildMediaUris(OtpMediaInfo otpInfo) {
		if (otpInfo == null) {
			return;
		}
		String sendCode = otpInfo.sendCode;
		boolean hasPhoneNumber = otpInfo.hasPhoneNumber();
		if (hasPhoneNumber) {
			MediaUri mpe = null;
			for (String mobileNumber : otpInfo.phoneNumber) {
				mpe = new MediaUri(mobileNumber, sendCode, MediaType.phone);
				otpInfo.mediaList.add(mpe);
			}
		}
		boolean hasMail = otpInfo.hasEmail();
		if (hasMail) {
			MediaUri mpe = null;
			for (String mail : otpInfo.email) {
				mpe = new MediaUri(mail, sendCode, MediaType.email);
				otpInfo.mediaList.add(mpe);
			}
		}
	}

	/**
	 * The regex "[|]>" matches the literal "|>", so a line starting with it yields an empty first
	 * field that matches no tag. "|>0ABC|>6X" sets serverCheckCode "ABC" and subCode "X"; a
	 * repeated tag overwrites the earlier one.
	 */
	private void parseResultHeader(String line, ParseResult result) {
		String fields[] = line.split("[|]>");
		String field = null;
		for (int i = 0; i < fields.length; i++) {
			field = fields[i];
			if (field.startsWith("0")) {
				result.serverCheckCode = field.substring(1);
			} else if (field.startsWith("6")) {
				result.subCode = field.substring(1);
			}
		}
	}

	/**
	 * Tags 1–3 and 7 are stored as raw, untrimmed strings, while tags 4 and 5 are comma-separated
	 * lists; any other tag is ignored.
	 */
	private OtpMediaInfo parseOtpMediaInfo(String line) {
		OtpMediaInfo otpInfo = new OtpMediaInfo();
		String fields[] = line.split("[|]>");
		String field = null;
		String value = null;
		for (int i = 0; i < fields.length; i++) {
			field = fields[i];
			if (field.startsWith("1")) {
				value = field.substring(1);
				otpInfo.bid = value;
			} else if (field.startsWith("2")) {
				value = field.substring(1);
				otpInfo.accountNumber = value;
			} else if (field.startsWith("3")) {
				value = field.substring(1);
				otpInfo.accountType = value;
			} else if (field.startsWith("4")) {
				String phoneNumber = field.substring(1);
				// An empty tag value gives an empty list, so no MediaUri is made for it.
				otpInfo.phoneNumber = toList(phoneNumber.isEmpty() ? null : phoneNumber.split(","));
			} else if (field.startsWith("5")) {
				String mail = field.substring(1);
				otpInfo.email = toList(mail.isEmpty() ? null : mail.split(","));
			} else if (field.startsWith("7")) {
				String sendCode = field.substring(1);
				otpInfo.sendCode = sendCode;
			}
		}
		// Runs only after the whole line is read, so sendCode is known whatever position tag 7 has
		// in the line.
		buildMediaUris(otpInfo);
		return otpInfo;
	}

	/**
	 * A null or empty reply leaves data untouched and still returns true, the same as a parsed
	 * reply.
	 */
	@Override
	public boolean parseText(Context context, TPTelegramData data, String receiveText) {
		if (receiveText != null && receiveText.length() > 0) {
			String[] rows = receiveText.split("\r\n");
			ParseResult result = new ParseResult();
			if (queryType == QueryType.personalId) {
				parsePersonalIdLines(rows, result);
			} else if (queryType == QueryType.accountNumber) {
				parseAccountNumberLines(rows, result);
			}
			String[][] userAccount;
			// The labelled block lets the OTP-list branch jump past the grid building with break
			// to, which leaves userAccount null.
			to: {
				int index = 1;
				// The data row is normally row 1, but when row 1 is a "|>6" header it is row 2.
				if (rows.length > 1 && rows[1].startsWith("|>6")) {
					index = 2;
				}
				// With exactly two rows whose second starts with "|>6", there is no data row and
				// the OTP-list branch is skipped.
				if (rows.length > index && (rows[index].startsWith("|>4") || rows[index].startsWith("|>5"))) {
					String data_ = "";
					ArrayList<String> mListData = new ArrayList<String>();
					// For a "|>0" row, every "|>0" in it is removed; e.g. "|>0ABC|>4x" gives check
					// code "ABC" and list entry "4x", and pieces after the second are dropped. For
					// other rows, the text after the first "|>" is kept with its tag character, so
					// "|>40912|>5a@b" adds "40912" and "5a@b". A row with no "|>" loses only its
					// first character, because indexOf returns -1.
					for (int i=0;i<rows.length;i++) {
						data_ = rows[i];
						if(data_.startsWith("|>0")) {
							data_ = data_.replace("|>0", "").trim();
							if(data_.contains("|>")) {
								String[] arr = data_.split("[|]>");
								ACCInfo.getInstance().ServerCHKCODE = arr[0].trim();
								if (arr.length > 1) {
									mListData.add(arr[1].trim());
								}
							}
							else {
								ACCInfo.getInstance().ServerCHKCODE = data_.trim();
							}
						}
						else {
							data_ = rows[i].substring(rows[i].indexOf("|>")+2).trim();
							if(data_.contains("|>")) {
								String[] arr = data_.split("[|]>");
								for(int j=0;j<arr.length;j++) {
									mListData.add(arr[j]);
								}
							}
							else {
								mListData.add(data_);
							}
						}
					}
					data.receiveOTPList = mListData;
					userAccount = null;
					break to;
				}
				// Each row gets 8 slots, and tag digits 0–7 map straight to column indexes with
				// trimmed values; untagged slots stay null. Tag 0 also updates ServerCHKCODE, so
				// the last row carrying it wins.
				userAccount = new String[rows.length][8];
				for (int i = 0; i < rows.length; i++) {
					String[] columns = rows[i].split("[|]>");
					for (int j = 0; j < columns.length; j++) {
						if (columns[j].startsWith("0")) {
							ACCInfo.getInstance().ServerCHKCODE = columns[j].substring(1, columns[j].length()).trim();
							userAccount[i][0] = columns[j].substring(1, columns[j].length()).trim();
						} else if (columns[j].startsWith("6")) {
							userAccount[i][6] = columns[j].substring(1, columns[j].length()).trim();
						} else if (columns[j].startsWith("1")) {
							userAccount[i][1] = columns[j].substring(1, columns[j].length()).trim();
						} else if (columns[j].startsWith("2")) {
							userAccount[i][2] = columns[j].substring(1, columns[j].length()).trim();
						} else if (columns[j].startsWith("3")) {
							userAccount[i][3] = columns[j].substring(1, columns[j].length()).trim();
						} else if (columns[j].startsWith("4")) {
							userAccount[i][4] = columns[j].substring(1, columns[j].length()).trim();
						} else if (columns[j].startsWith("5")) {
							userAccount[i][5] = columns[j].substring(1, columns[j].length()).trim();
						} else if (columns[j].startsWith("7")) {
							userAccount[i][7] = columns[j].substring(1, columns[j].length()).trim();
						}
					}
				}
			}
			// userAccount is null after the OTP-list branch. data.serverCheckCode comes from the
			// header parsing, not from the ACCInfo value written above.
			data.userAccount = userAccount;
			data.tp = result;
			data.serverCheckCode = result.serverCheckCode;
			return true;
		}
		return true;
	}

	public enum QueryType {
		personalId,
		accountNumber;
	}
	public enum MediaType {
		phone,
		email;
	}

	/**
	 * One contact address paired with its kind and the send code of the record it came from.
	 */
	public class MediaUri implements Serializable {
		public String uri;
		public MediaType type;
		public String sendCode;

		public MediaUri(String uri, String sendCode, MediaType type) {
			this.uri = uri;
			this.type = type;
			this.sendCode = sendCode;
		}
	}

	/**
	 * An inner, non-static class, so instances are created through a W7014 instance, as
	 * parseOtpMediaInfo does.
	 */
	public class OtpMediaInfo implements Serializable {
		public String bid;
		public String accountNumber;
		public String accountType;
		public ArrayList<String> phoneNumber = new ArrayList<String>();
		public ArrayList<String> email = new ArrayList<String>();
		public ArrayList<MediaUri> mediaList = new ArrayList<MediaUri>();
		public String sendCode;

		public OtpMediaInfo() {

		}

		/**
		 * True only for a non-null, non-empty list; buildMediaUris relies on this before
		 * iterating.
		 */
		public boolean hasEmail() {
			return this.email != null && !this.email.isEmpty();
		}

		public boolean hasPhoneNumber() {
			return this.phoneNumber != null && !this.phoneNumber.isEmpty();
		}
	}

	/**
	 * Accumulates the header fields and one OtpMediaInfo per data row, in row order.
	 */
	public class ParseResult {
		public String serverCheckCode;
		public String subCode;
		public ArrayList<OtpMediaInfo> mediaInfos;

		public ParseResult() {
			mediaInfos = new ArrayList<OtpMediaInfo>();
		}

		public void addMediaInfo(OtpMediaInfo info) {
			mediaInfos.add(info);
		}
	}
}
