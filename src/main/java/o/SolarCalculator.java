package o;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

/**
 * Calculates solar position.
 */
final class SolarCalculator {

    /**
     *
     * @param localMillis
     *            amount of milliseconds elapsed since midnight on January 1,
     *            1970 UTC
     * @param latitude
     *            degrees, positive if north
     * @param longitude
     *            degrees, positive if east
     * @return SunPosition (azimuth and zenith angle in degrees) for Sun at given location and time
     */
    public static SunPosition calcSunPosition(long localMillis, double latitude,
            double longitude) {
        // The input is read as an instant in UTC whatever the device time zone is. utcHour is
        // fractional: 14:30:30 gives 14 + (30 + 30/60) / 60 = 14.5083.
        Calendar utc = new GregorianCalendar(TimeZone.getTimeZone("GMT"));
        utc.setTimeInMillis(localMillis);
        double utcHour = utc.get(Calendar.HOUR_OF_DAY)
                + (utc.get(Calendar.MINUTE) + utc.get(Calendar.SECOND) / 60d) / 60d;

        // Julian day number in integer arithmetic, converted to days elapsed since J2000.0
        long monthTerm = (utc.get(Calendar.MONTH) + 1 - 14) / 12;
        // monthTerm is -1 for January and February and 0 otherwise, because integer division
        // truncates toward zero. So those two months count as the end of the previous year. The
        // long terms must stay integer until the -0.5, which moves the noon-based day number to
        // midnight. Subtracting 2451545 counts from J2000.0, so 2000-01-01 12:00 UTC gives days =
        // 0.
        double days = (utc.get(Calendar.YEAR) + 4800 + monthTerm) * 1461L / 4L
                + (utc.get(Calendar.MONTH) + 1 - 2 - monthTerm * 12L) * 367L / 12L
                - (utc.get(Calendar.YEAR) + 4900 + monthTerm) / 100L * 3L / 4L
                + utc.get(Calendar.DAY_OF_MONTH) - 32075L
                - 0.5 + utcHour / 24d - 2451545d;

        double AQ = 2.1429d - 0.0010394594d * days;
        double AD = 0.0172019699d * days + 6.24006d;
        double OP = 0.017202791698d * days + 4.895063d + java.lang.Math.sin(AD) * 0.03341607d
                + java.lang.Math.sin(AD * 2d) * 0.00034894d - 0.0001134d
                - java.lang.Math.sin(AQ) * 2.03e-05d;
        // obliquity of the ecliptic
        double AE = 0.4090928d - 6.214e-09d * days + java.lang.Math.cos(AQ) * 3.96e-05d;

        double a = java.lang.Math.sin(OP);
        double RA = java.lang.Math.atan2(java.lang.Math.cos(AE) * a, java.lang.Math.cos(OP));
        // Right ascension is kept in [0, 2π).
        if (RA < 0d) RA += 2d * java.lang.Math.PI;
        double D = java.lang.Math.asin(java.lang.Math.sin(AE) * a);
        // / RA = Right Ascension
        // / D = Declination

        // hour angle from sidereal time and longitude
        double H = ((days * 0.0657098283d + 6.6974243242d + utcHour) * 15d + longitude)
                * (java.lang.Math.PI / 180d) - RA;

        double LAT = latitude * (java.lang.Math.PI / 180d);

        double COSLAT = java.lang.Math.cos(LAT);
        double SINLAT = java.lang.Math.sin(LAT);
        double COSH = java.lang.Math.cos(H);

        // zenith angle
        double Z = java.lang.Math.acos(COSLAT * COSH * java.lang.Math.cos(D)
                + java.lang.Math.sin(D) * SINLAT);

        double A = java.lang.Math.atan2(-java.lang.Math.sin(H),
                java.lang.Math.tan(D) * COSLAT - SINLAT * COSH);
        // Azimuth is kept in [0, 2π) before conversion to degrees.
        if (A < 0d) A += 2d * java.lang.Math.PI;

        A = A / (java.lang.Math.PI / 180d);

        // parallax correction of zenith angle
        double E = (Z + java.lang.Math.sin(Z) * 4.2587565907513806e-05d) / (java.lang.Math.PI / 180d);

        // Both values are in degrees: azimuth first, then the zenith angle rather than elevation.
        return new SunPosition(A, E);
    }

}
