/*
 * Shared constants: locale, country and region codes, web addresses built from a root URL, and ids
 * for kinds of unit fields. It also holds SI prefix multipliers, permission codes and line-break
 * strings. The BigDecimal getters build a new decimal from a string literal on each call, so each
 * returned value is exact.
 */
package com.welrimex.ST_opamps.utils;

import java.math.BigDecimal;

public class Constants {
    public static final String LANG_FR = "fr_FR";
    public static final String LANG_EN = "en_EN";
    public static final String LOCALE_EN = "en";
    public static final String LOCALE_FR = "fr";
    public static final String LOCALE_JAP = "jp";
    public static final String LOCALE_IT = "it";

    public static final String COUNTRY_FR = "FR";
    public static final String COUNTRY_EN = "EN";
    public static final String COUNTRY_JAP = "JP";
    public static final String COUNTRY_CHINA = "ZH";
    public static final String COUNTRY_IT = "IT";

    public static final String REGION_EUROPE ="Europe & Middle East, Africa";
    public static final String REGION_AMERICA ="America";
    public static final String REGION_ASIA ="Asia";

    /**
     * The root comes from the st.root system property, falling back to the given address when the
     * property is unset. It is read once at class load, so SAMPLE_BUY keeps whatever root was in
     * effect then.
     */
    public static final String ROOT = System.getProperty("st.root", "https://www.st.com/");
    /**
     * Ends with an open query parameter, so callers append its value.
     */
    public static final String SAMPLE_BUY = ROOT + "bin/st/products/data.json?RPN_PRODUCT=";
    public static final String LOCALE_CHINESE = "zh";

    /**
     * Distinct ids, 1 through 6, one for each kind of unit a numeric field can hold.
     */
    public static final int RESISTANCE_FIELD = 1;
    public static final int VOLTAGE_FIELD = 2;
    public static final int HERTZ_FIELD = 3;
    public static final int FARAD_FIELD = 4;
    public static final int INTENSITY_FIELD = 5;
    public static final int TIME_FIELD = 6;

    // Suffixes
    public static final String PICO = "0.000000000001";
    public static final String NANO = "0.000000001";
    public static final String MICRO = "0.000001";
    public static final String MILLI = "0.001";

    // Permissions
    public static final int PERMISSION_ACCESS_NETWORK_STATE = 9000;
    /**
     * The two values are distinct, so results for each permission code can be told apart.
     */
    public static final int PERMISSION_WAKE_LOCK = 9001;

    // For html format
    public static final String CARRIAGE_RETURN_CLASSIC = "\n";
    /**
     * Replacing CARRIAGE_RETURN_CLASSIC with this string turns plain-text line breaks into HTML
     * breaks.
     */
    public static final String CARRIAGE_RETURN_HTML = "<br/>";

    public static final String PART_NUMBER = "PART_NUMBER";
    
    public static final String CPN_PART_NUMBER = "CPN_PART_NUMBER";

    public static final int SCHEMATICS_DELAY = 1000;

    /**
     * Building from the string keeps the value exact. For example, 4.7 multiplied by getNano()
     * gives exactly 0.0000000047, whereas new BigDecimal(1e-9) would not be exactly 10^-9.
     */
    public static BigDecimal getPico() { return new BigDecimal(PICO); }

    public static BigDecimal getNano() { return new BigDecimal(NANO); }

    public static BigDecimal getMicro() { return new BigDecimal(MICRO); }

    public static BigDecimal getMilli() { return new BigDecimal(MILLI); }

    /**
     * These are the inverses of the prefix multipliers (10^12, 10^9, 10^6 and 10^3). For example,
     * dividing by getThousandBigDecimal() equals multiplying by getMilli().
     */
    public static BigDecimal getThousandBillionBigDecimal() { return new BigDecimal("1000000000000");}

    public static BigDecimal getBillionBigDecimal() { return new BigDecimal("1000000000");}

    public static BigDecimal getMillionBigDecimal() { return new BigDecimal("1000000");}

    public static BigDecimal getThousandBigDecimal() { return new BigDecimal("1000");}
}
