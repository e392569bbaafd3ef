/*
 * ASN.1 UTCTime that stores its encoded text bytes and converts them to a Date lazily. The Date
 * constructor writes a fixed YYMMDDhhmmssZ form in GMT. getDate parses the content on its first
 * call and caches the result. Parsing accepts forms with or without seconds, ending in Z or in a
 * signed hour-minute offset.
 */
package com.miterio.jpki.asn1;

import java.util.Calendar;
import java.util.Date;

public final class UtcTime
  extends AbstractTime
{
  public static final Tag TAG = new Tag(0, false, 23);
  /**
   * Filled either by the Date constructor, with the caller's own Date object, or on the first
   * getDate call.
   */
  private Date cachedDate;

  /**
   * Wraps the bytes without checking them; they are validated only when getDate first parses them.
   */
  public static UtcTime parse(byte[] content)
  {
    return new UtcTime(content);
  }

  private UtcTime(Tag tag, ASN1InputStream in) {
    super(tag, in, TAG);
  }

  private UtcTime(ASN1InputStream in, Tag tag) {
    super(in, tag);
  }

  public UtcTime(ASN1InputStream in) {
    super(in, TAG);
  }

  public UtcTime(Date date) {
    super(TAG, encode(date));
    // getDate then returns this same Date without reparsing, so any milliseconds it carries remain
    // even though the encoding omits them.
    this.cachedDate = date;
  }

  private UtcTime(byte[] content) {
    super(TAG, content);
  }

  private static byte[] encode(Date date)
  {
    if (date == null)
    {
      // A null date is refused with IllegalArgumentException.
      throw new IllegalArgumentException();
    }
    Calendar calendar = Calendar.getInstance(GMT_ZONE);
    calendar.setTime(date);

    // Calendar field 1 is YEAR. Years 1900 to 2099 reduce to two digits; e.g. 2007 becomes 7 and
    // is written as 0 then 7.
    int year = calendar.get(1);

    if (year >= 2000)
      year -= 2000;
    else {
      year -= 1900;
    }

    // Field 2 is MONTH, which Calendar counts from zero, hence the increment.
    int month = calendar.get(2);
    month += 1;

    // Fields 5, 11, 12 and 13 are day of month, hour of day, minute and second, all taken in GMT.
    int day = calendar.get(5);

    int hour = calendar.get(11);

    int minute = calendar.get(12);

    int second = calendar.get(13);

    // Each two-digit field becomes ASCII digits by adding 48 ('0'), and the trailing 90 is 'Z',
    // giving 13 bytes.
    return new byte[] { (byte)(year / 10 + 48), (byte)(year % 10 + 48), (byte)(month / 10 + 48), (byte)(month % 10 + 48), (byte)(day / 10 + 48), (byte)(day % 10 + 48), (byte)(hour / 10 + 48), (byte)(hour % 10 + 48), (byte)(minute / 10 + 48), (byte)(minute % 10 + 48), (byte)(second / 10 + 48), (byte)(second % 10 + 48), 90 };
  }

  private static Date parseTime(byte[] content)
  {
    // Two-digit years below 50 belong to the 21st century.
    int year = Character.digit((char)content[0], 10);
    year *= 10;
    year += Character.digit((char)content[1], 10);
    if (year < 50)
      year += 2000;
    else {
      year += 1900;
    }
    int month = Character.digit((char)content[2], 10);
    month = month * 10 + Character.digit((char)content[3], 10);

    int day = Character.digit((char)content[4], 10);
    day = day * 10 + Character.digit((char)content[5], 10);

    int hour = Character.digit((char)content[6], 10);
    hour = hour * 10 + Character.digit((char)content[7], 10);

    int minute = Character.digit((char)content[8], 10);
    minute = minute * 10 + Character.digit((char)content[9], 10);

    int second = 0;
    int zoneIndex = 10;

    // Lengths 17 (seconds plus a +hhmm or -hhmm offset) and 13 (seconds plus Z) carry seconds. Any
    // other length is read without seconds, with the zone at index 10.
    if (content.length == 17)
    {
      second = Character.digit((char)content[10], 10);
      second = second * 10 + Character.digit((char)content[11], 10);
      zoneIndex = 12;
    }
    else if (content.length == 13) {
      second = Character.digit((char)content[10], 10);
      second = second * 10 + Character.digit((char)content[11], 10);

      zoneIndex = 12;
    }

    // A field outside these ranges raises ASN1DecodeException with the content text as its
    // message.
    if ((month <= 0) || (month > 12) || (day <= 0) || (day > 31) || (hour >= 24) || (minute >= 60) || (second >= 60))
    {
      throw new ASN1DecodeException(new String(content));
    }
    int offsetMinutes;
    int offsetHours;
    // 43 is '+', 45 is '-' and 90 is 'Z'; any other byte at the zone position is rejected.
    switch (content[zoneIndex])
    {
    case 43:
    case 45:
      offsetHours = Character.digit((char)content[(zoneIndex + 1)], 10);
      offsetHours = offsetHours * 10 + Character.digit((char)content[(zoneIndex + 2)], 10);
      offsetMinutes = Character.digit((char)content[(zoneIndex + 3)], 10);
      offsetMinutes = offsetMinutes * 10 + Character.digit((char)content[(zoneIndex + 4)], 10);
      if ((offsetHours >= 24) || (offsetMinutes > 60)) {
        throw new ASN1DecodeException(new String(content));
      }
      if (content[zoneIndex] == 43) {
        // A '+' offset means local time is ahead of GMT, so the offset is subtracted; e.g.
        // 12:00+0130 becomes 10:30 GMT.
        offsetHours = -offsetHours;
        offsetMinutes = -offsetMinutes;
      }
      break;
    case 90:
      offsetHours = offsetMinutes = 0;
      break;
    default:
      throw new ASN1DecodeException(new String(content));
    }

    Calendar calendar = Calendar.getInstance(GMT_ZONE);
    calendar.set(year, month - 1, day, hour, minute, second);
    // Field 0 is ERA, and 1 means AD.
    calendar.set(0, 1);
    // Field 10 is HOUR and field 12 is MINUTE. add carries over into day, month and year, so an
    // offset can move the date.
    calendar.add(10, offsetHours);
    calendar.add(12, offsetMinutes);

    // Milliseconds are cleared because getInstance starts from the current time and set leaves
    // that field untouched.
    calendar.set(14, 0);
    return calendar.getTime();
  }

  @Override
  public final Tag getTag()
  {
    return TAG;
  }

  @Override
  public final Date getDate()
  {
    if (this.cachedDate == null) {
      byte[] content = getContent();
      this.cachedDate = parseTime(content);
    }
    return this.cachedDate;
  }
}
