/*
 * Represents ASN.1 GeneralizedTime, whose content holds ASCII digits of a date and time. getDate
 * parses the content into a Date on the first call, using a GMT calendar, and caches it. The Date
 * constructor encodes the date in GMT as YYYYMMDDhhmmssZ and keeps the given Date as the cached
 * value.
 */
package com.miterio.jpki.asn1;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class GeneralizedTime extends AbstractTime {

	public static final Tag TAG = new Tag(0, false, 24);

	private Date date;

	public GeneralizedTime(Tag tag, ASN1InputStream asn1IS){
		super(tag, asn1IS, TAG);
	}

	public static GeneralizedTime fromBytes(byte[] data) {
		return new GeneralizedTime(data);
	}

	/**
	 * Reads YYYYMMDDhhmm, then seconds when a digit follows the minutes, skipping any fraction of a
	 * second; otherwise there are no seconds. Digits are not validated, so a non-digit gives -1 from
	 * Character.digit and a skewed field.
	 */
	private static Date parseTime(byte[] data)
	{
		int offset = 0;
		// Each field is built from two or four digit bytes; for example "2024" gives 2*1000 +
		// 0*100 + 2*10 + 4.
		int Y = Character.digit((char) data[offset+0], 10) * 1000 + Character.digit((char) data[offset+1], 10) * 100
				+ Character.digit((char) data[offset+2], 10) * 10 + Character.digit((char) data[offset+3], 10);
		int M = Character.digit((char) data[offset+4], 10) * 10 + Character.digit((char) data[offset+5], 10);
		int D = Character.digit((char) data[offset+6], 10) * 10 + Character.digit((char) data[offset+7], 10);
		int h = Character.digit((char) data[offset+8], 10) * 10 + Character.digit((char) data[offset+9], 10);
		int m = Character.digit((char) data[offset+10], 10) * 10 + Character.digit((char) data[offset+11], 10);
		int s;
		int z = 12 + offset;

		// A digit after the minutes starts the seconds, which may carry a fraction; otherwise z
		// stays at 12, so the zone marker is read right after the minutes.
		if (data.length > offset + 13 && Character.isDigit((char) data[offset+12])) {
			s = Character.digit((char) data[offset+12], 10) * 10 + Character.digit((char) data[offset+13], 10);
			z += 2;
			// For "20240101123045.123Z", z is 14 at the '.', and then moves past the fraction
			// digits to the 'Z' at 18.
			if (z < data.length && (data[z] == '.' || data[z] == ','))
				do z++; while (z < data.length && Character.isDigit((char) data[z]));
		}
		else
			s = 0;

		// The day is checked only against 31, not against the length of its month.
		if (M <= 0 || M > 12 || D <= 0 || D > 31 || h >= 24 || m >= 60 || s >= 60)
			throw new ASN1DecodeException(new String(data));

		int hourDelta, minuteDelta;
		switch ((char) data[z]) {
		case '+':
		case '-':
			// A local time with offset +hhmm is that much ahead of UTC, so '+' negates the deltas.
			// For example, "1200+0130" adds -1 h and -30 min, giving 10:30 UTC, while "-0500" adds
			// 5 h.
			hourDelta = Character.digit((char) data[z + 1], 10) * 10 + Character.digit((char) data[z + 2], 10);
			minuteDelta = Character.digit((char) data[z + 3], 10) * 10 + Character.digit((char) data[z + 4], 10);
			if (hourDelta >= 24 || minuteDelta >= 60)
				throw new ASN1DecodeException(new String(data));
			if (data[z] == '+') {
				hourDelta = -hourDelta;
				minuteDelta = -minuteDelta;
			}
			break;

		case 'Z':
			hourDelta = minuteDelta = 0;
			break;

		default:
			throw new ASN1DecodeException(new String(data));
		}

		// The calendar starts at the current time, and set(Y, ...) leaves milliseconds unchanged,
		// so MILLISECOND is cleared explicitly at the end.
		Calendar c = Calendar.getInstance(GMT_ZONE);
		c.set(Y, M - 1, D, h, m, s);
		c.set(Calendar.ERA, GregorianCalendar.AD);
		// add() carries over day, month and year boundaries, so an offset that crosses midnight
		// moves the date too.
		c.add(Calendar.HOUR, hourDelta);
		c.add(Calendar.MINUTE, minuteDelta);
		c.set(Calendar.MILLISECOND, 0);
		return c.getTime();
	}

	@Override
	public final Tag getTag() {
		return TAG;
	}

	@Override
	public final Date getDate() {
		if (date == null)
			date = parseTime(this.getContent());
		return date;
	}

	public GeneralizedTime(ASN1InputStream asn1IS){
		super(asn1IS, TAG);
	}

	/**
	 * Reads the fields back in GMT and always writes seconds and 'Z', with no fraction, so
	 * milliseconds are dropped. For example, 5 March 2024 07:08:09 UTC gives "20240305070809Z".
	 */
	private static byte[] encodeTime(Date d)
	{
		if (d == null)
			throw new IllegalArgumentException();

		int Y, M, D, h, m, s;
		Calendar c = Calendar.getInstance(GMT_ZONE);
		c.setTime(d);
		Y = c.get(Calendar.YEAR);
		M = c.get(Calendar.MONTH) + 1;
		D = c.get(Calendar.DAY_OF_MONTH);
		h = c.get(Calendar.HOUR_OF_DAY);
		m = c.get(Calendar.MINUTE);
		s = c.get(Calendar.SECOND);

		return new byte[] {
				(byte)(Y / 1000 + '0'), (byte)(Y % 1000 / 100 + '0'),
				(byte)(Y % 100 / 10 + '0'), (byte)(Y % 10 + '0'),
				(byte)(M / 10 + '0'), (byte)(M % 10 + '0'),
				(byte)(D / 10 + '0'), (byte)(D % 10 + '0'),
				(byte)(h / 10 + '0'), (byte)(h % 10 + '0'),
				(byte)(m / 10 + '0'), (byte)(m % 10 + '0'),
				(byte)(s / 10 + '0'), (byte)(s % 10 + '0'),
				'Z'
		};
	}

	public GeneralizedTime(ASN1InputStream asn1IS, Tag asn1Tag){
		super(asn1IS, asn1Tag);
	}

	/**
	 * Keeps the given Date, so getDate returns it with its milliseconds instead of a value parsed
	 * back from the content.
	 */
	public GeneralizedTime(Date date) {
		super(TAG, encodeTime(date));
		this.date = date;
	}

	private GeneralizedTime(byte[] content) {
		super(TAG, content);
	}

}
