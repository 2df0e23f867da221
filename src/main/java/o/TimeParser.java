/*
 * Holds shared SimpleDateFormat patterns used to write and read timestamps. parseTime reads a
 * stamp by trying a fixed list of these patterns in turn and returns epoch milliseconds, with 0
 * meaning failure. The file also rounds angles into 0..360 at a chosen number of decimals, formats
 * UTC times, extracts a regex group, and passes angle normalization through to AngleUtils.
 */
package o;

import static java.lang.Math.pow;
import static java.lang.Math.round;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;
import app.Logger4;

public class TimeParser
{
	public static final SimpleDateFormat ISO_SECONDS_Z = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.getDefault());
	public static final SimpleDateFormat ISO_MILLIS_Z;
	public static final SimpleDateFormat ISO_SECONDS;
	public static final SimpleDateFormat ISO_TENTHS;
	public static final SimpleDateFormat ISO_TENTHS_ZONE;
	public static final SimpleDateFormat ISO_DATE_T;
	public static final SimpleDateFormat DATE_ONLY;
	public static final SimpleDateFormat ISO_MILLIS_ZONE;
	public static final SimpleDateFormat FILE_DATE_TIME;
	public static final SimpleDateFormat COMPACT_DATE_TIME;
	public static final SimpleDateFormat TIME_ONLY;
	public static final SimpleDateFormat LOCAL_DATE_TIME;
	private static final SimpleDateFormat[] ALL_FORMATS;

	static
	{
		// A quoted 'Z' is literal text and carries no zone, so these formats are pinned to UTC.
		// ISO_MILLIS_ZONE and ISO_TENTHS_ZONE instead read a numeric offset through the unquoted
		// Z, and the remaining formats use the default time zone.
		ISO_SECONDS_Z.setTimeZone(TimeZone.getTimeZone("UTC"));
		ISO_MILLIS_Z = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.getDefault());
		ISO_MILLIS_Z.setTimeZone(TimeZone.getTimeZone("UTC"));
		ISO_SECONDS = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
		ISO_TENTHS = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.S", Locale.getDefault());
		ISO_TENTHS_ZONE = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SZ", Locale.getDefault());
		ISO_DATE_T = new SimpleDateFormat("yyyy-MM-dd'T'", Locale.getDefault());
		DATE_ONLY = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
		ISO_MILLIS_ZONE = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.getDefault());
		FILE_DATE_TIME = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss", Locale.getDefault());
		COMPACT_DATE_TIME = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault());
		TIME_ONLY = new SimpleDateFormat("HH:mm:ss.SSS", Locale.getDefault());
		// Pinned to UTC so that a millisecond count such as 61500 formats as 00:01:01.500 with no
		// zone offset added.
		TIME_ONLY.setTimeZone(TimeZone.getTimeZone("UTC"));
		LOCAL_DATE_TIME = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		// Order matters: parseTime stops at the first format yielding a nonzero time, and parse
		// accepts a matching prefix while ignoring trailing text, so the longer forms come first.
		// TIME_ONLY and LOCAL_DATE_TIME are never tried.
		ALL_FORMATS = new SimpleDateFormat[]
		{
				ISO_SECONDS_Z, ISO_MILLIS_Z, ISO_MILLIS_ZONE, ISO_TENTHS_ZONE, ISO_TENTHS, ISO_SECONDS,
				ISO_DATE_T, FILE_DATE_TIME, DATE_ONLY, COMPACT_DATE_TIME
		};
	}

	public static double roundAngle(double value, boolean round, boolean useFormatterPrecision)
	{
		// A precision of -1 turns off the decimal rounding; otherwise the digit count comes from
		// the display formatter's angle settings.
		return roundAngle(value, round, useFormatterPrecision ?
				DisplayFormatter.INSTANCE.angleFormatter().getDigits() : -1);
	}

	public static double roundAngle(double value, boolean round, int precision)
	{
		// Rounding to a whole number happens first, through float, so any later digit rounding
		// works on an integer value.
		if (round)
			value = Math.round((float) value);
		if (precision >= 0)
			value = roundToDigits(value, precision);
		return value;
	}

	public static double roundToDigits(double value, int digits)
	{
		// The value is scaled to an integer count of 10^-digits steps. For example, with digits 1,
		// 359.96 becomes round(3599.6) = 3600, which wraps to 0 and returns 0.0. With the same
		// digits, -1.2 becomes -12, which wraps to 3588 and returns 358.8.
		int base = (int) pow(10, digits);
		value = round(value * base);
		if (digits == 0)
		{
			// With digits 0 the value is already whole, so 359.6 rounds to 360, falls at or above
			// 359.5, and wraps to 0.
			if (value < -0.5)
				value += 360;
			if (value >= 359.5)
				value -= 360;
		}
		else
		{
			if (value < 0)
				value += 360.0 * base;
			if (value >= 360.0 * base)
				value -= base * 360.0F;
		}
		return value / base;
	}

	public static String formatUtc(long time)
	{
		try
		{ return TimeParser.ISO_SECONDS_Z.format(new Date(time)); }
		catch (Exception exc)
		{ return ""; }
	}

	public static long parseTime(String stamp)
	{
		// A stamp that StringUtils.isNotEmpty rejects returns 0 without trying any format.
		if (!StringUtils.isNotEmpty(stamp))
			return 0;
		for (SimpleDateFormat format: ALL_FORMATS)
		{
			long result = parseWith(format, stamp);
			// Because 0 also means failure, a stamp that parses to the epoch itself counts as
			// unparsed and falls through to the next format.
			if (result != 0)
				return result;
		}
		return 0;
	}

	public static long parseWith(SimpleDateFormat format, String stamp)
	{
		// A parse failure, or any other exception, is turned into 0.
		try
		{ return format.parse(stamp).getTime(); }
		catch (Exception exc)
		{ return 0; }
	}

	public static String regexGroup(String pattern, String data, int groupNr)
	{
		try
		{
			// The match ignores case, including Unicode case, and DOTALL lets the pattern span
			// line breaks.
			Matcher matcher = Pattern.compile(pattern,
					Pattern.CASE_INSENSITIVE | Pattern.DOTALL | Pattern.UNICODE_CASE).matcher(data);
			// Only the first match anywhere in data is used; group returns null when that group
			// did not take part in the match.
			if (matcher.find())
				return matcher.group(groupNr);
		}
		catch (PatternSyntaxException exc)
		{ Logger4.e(exc, "regexGetString(" + pattern + ", " + data + ", " + groupNr + ")"); }
		// Reached both when nothing matches and when the pattern fails to compile.
		return "";
	}

	/**
	 * The angle in degrees (converted from radians if radians), in 0..360 if positive, else in
	 * -180..180 (see AngleUtils.normalize).
	 */
	public static double normalize(double angle, boolean radians, boolean positive) {
		return AngleUtils.normalize(angle, radians, positive);
	}
}
