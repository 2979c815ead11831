/*
 * Normalizes dialed phone numbers and checks their length against rules from a number-format
 * database, and keeps an in-memory table of countries. cleanNumber removes a plus sign or
 * international prefix, the home country code, non-digits, some country-specific prefixes and the
 * trunk code, and calls getPhoneLen for its doubled-code check. isLegalLength checks a full
 * number, country code included, against the rule getPhoneLen picks for it. Each rule lookup opens
 * and closes its own NumberFormatDB. The country table is an instance field that init_countries
 * must fill before any instance lookup, and two test methods log ok or bad for fixed sample
 * inputs.
 */
package com.lanbedex.utils;

import android.content.Context;
import android.util.Log;

import com.GG.CallIndia.Activities.SipClientApplication;
import com.GG.IntCalls.Utils.DB;

import java.util.ArrayList;
import java.util.List;

/**
 * The static methods work on number strings and the format database, while the instance methods
 * share the _countryCodes list and rely on init_countries having run first.
 */
public class PhoneUtil {

    /**
     * Returns true only when a rule was found and the number's total length, country code
     * included, lies within the rule's bounds, with both ends inclusive.
     */
    public static boolean isLegalLength(String e164Number, String countryCode, Context c) {

        // The length is measured on the very string used to pick the rule, so callers pass the
        // country code plus the national number, as testNumberFormat does.
        NumberFormatRule formatRule = getPhoneLen(e164Number, countryCode, c);
        // A null rule comes from a failed lookup, such as a non-digit character in the number or a
        // non-numeric country code, and counts as not legal.
        if (formatRule == null)
            return false;

        if (e164Number.length() < formatRule.getFromLen() || e164Number.length() > formatRule.getToLen())
            return false;

        return true;
    }

    /**
     * Finds the most specific length rule for a full number by trying longer and longer leading
     * digit groups, and falls back to a general rule when none match.
     */
    public static NumberFormatRule getPhoneLen(String e164Number, String countryCode, Context c) {
        NumberFormatRule result = null;
        // Each call opens its own database handle and closes it on both the normal and the
        // exception path.
        NumberFormatDB formatDB = new NumberFormatDB(c);

        try {
            formatDB.openDataBase();
            // The prefixes run from just the country code up to every digit but the last. For
            // 972545550123 with code 972 they are 972, 9725, and so on up to 97254555012. A number
            // no longer than its code skips the loop.
            for (int prefixDigits=countryCode.length(); prefixDigits < e164Number.length(); prefixDigits++) {
                // Long.parseLong throws on a plus sign, a space or any other non-digit, which ends
                // in the catch block below, so callers must pass digits only.
                NumberFormatRule tmpRule = formatDB.getFormatRule(Long.parseLong(e164Number.substring(0, prefixDigits)));
                // Later hits overwrite earlier ones, so the longest prefix that has a rule wins.
                if (tmpRule != null)
                    result = tmpRule;
            }

            // The fallback applies only when no prefix matched at all.
            if (result == null) {
                // no rules, make up default
                if (countryCode.startsWith("1") && !countryCode.equalsIgnoreCase("1"))
                    result = formatDB.getFormatRule(1);

                // The built rule takes the numeric country code, 10 and getMaxLength().
                // Integer.parseInt throws on a non-numeric code, which also leads to a null
                // result.
                if (result == null)
                    result = new NumberFormatRule("unused",Integer.parseInt(countryCode), 10, PhoneUtil.getMaxLength(), true, "");
            }

            formatDB.close();
        } catch (Exception e) {
            // Any failure, whether opening the database, parsing or looking up a rule, is logged
            // and turns into a null result, which isLegalLength reads as an illegal length.
            SipClientApplication.logTrace("Open format db err: " + e.getMessage());
            e.getMessage();
            formatDB.close();
            return null;
        }

        return result;
    }

    // Remove international prefix, country code and non-digits
    // Find the region rule of the country, then from that rule get trunk code
    // some numbers in US start with 1, avoid adding 1 twice
    public static String cleanNumber(String toNum, String countryCode, Context c) {
        // The steps run in a fixed order: detect and strip the international form, strip the home
        // country code, drop non-digits, apply the country-specific rules, then strip the trunk
        // code. Later steps expect the output of earlier ones.
        boolean isInternational = false;
        String strippedInternational = toNum;
        // This list is filled only when the number lacks a leading plus sign.
        List<String> interPrefixList = new ArrayList<String>();

        NumberFormatDB formatDB = new NumberFormatDB(c);
        formatDB.openDataBase();
        boolean allowZero = false;
        NumberFormatRule formatRule;
        // Any code that starts with 1, such as 1907, shares the rule stored for 1.
        if (countryCode.startsWith("1"))
            formatRule = formatDB.getFormatRule(1);
        else
            formatRule = formatDB.getFormatRule(Integer.parseInt(countryCode));
        // The database is closed before the rest of the work, so formatRule is the only value kept
        // from this lookup.
        formatDB.close();

        // First check if international number
        if (toNum.startsWith("+")) {
            // With a leading plus sign, only that character is removed here. Any spaces or dashes
            // are removed later by removeNonDigits.
            strippedInternational = toNum.substring(1);
            isInternational = true;
        } else {
            // The rule's own international prefixes take priority. Without a rule or prefixes,
            // codes starting with 1 get 011 and all others get 00.
            if (formatRule!=null && formatRule.getIntlPrefixes().size() > 0)
                interPrefixList = formatRule.getIntlPrefixes();
            else {
                if (countryCode.startsWith("1"))
                    interPrefixList.add("011");
                else
                    interPrefixList.add("00");
            }

            // Prefixes are tried in list order and the first match wins, so 00447700900647 with
            // code 44 becomes 447700900647.
            for (int i = 0; i < interPrefixList.size() ; i++) {
                String interPrefix = interPrefixList.get(i);
                if (toNum.startsWith(interPrefix)) {
                    isInternational = true;
                    strippedInternational = toNum.substring(interPrefix.length());
                    break;
                }
            }
        }

        // International numbers start with country code, remove it
        String strippedCountryCode = strippedInternational;
        // The country code is removed only from numbers recognised as international. A domestic
        // 447700900647 keeps its 44 here.
        if (isInternational && strippedInternational.startsWith(countryCode))
            strippedCountryCode = strippedInternational.substring(countryCode.length());

        String fullStripped = strippedCountryCode;

        // Non-digits are removed only after prefix detection, because the plus sign had to be seen
        // first. For code 1 exactly, a leading 1 is then dropped, so 15305550151 and +15305550151
        // both become 5305550151.
        fullStripped = removeNonDigits(fullStripped);

        // Some numbers in US start with 1
        if (countryCode.equalsIgnoreCase("1") && fullStripped.startsWith("1"))
            fullStripped = fullStripped.substring(1, fullStripped.length());

        // Codes starting with 7 handle only their two listed prefix cases and skip the
        // doubled-code check. With code 7, the 11-digit 89161234567 loses its leading 8 and
        // becomes 9161234567. With code 77, a leading 87 is removed instead.
        if (countryCode.startsWith("7")) {
            //Russia
            if (countryCode.equalsIgnoreCase("7") && fullStripped.startsWith("8") && fullStripped.length() == 11)
                fullStripped = fullStripped.substring(1);
                //Kazakhstan
            else if (countryCode.equalsIgnoreCase("77") && fullStripped.startsWith("87") && fullStripped.length() == 11)
                fullStripped = fullStripped.substring(2);
        } else {
            // Country code still in front and number too long with it: remove the doubled country code
            String testNumber = countryCode + fullStripped;
            // The doubled code is removed only when the number with the code prepended is longer
            // than its rule allows and the stripped number itself starts with the code. With code
            // 966, 966505550279 gives the test number 966966505550279 (15 digits); under any
            // maximum below 15 it becomes 505550279. A failed rule lookup keeps the number.
            NumberFormatRule testRule = getPhoneLen(testNumber, countryCode, c);
            // This lookup opens the format database a second time. If its length check fails, the
            // number keeps its leading digits.
            if (testRule != null && testNumber.length() > testRule.getToLen() && fullStripped.startsWith(countryCode)) {
                fullStripped = fullStripped.substring(countryCode.length());
                SipClientApplication.logTrace("Dialer: correcting double prefix " + fullStripped);
            }
        }

        // Special handling for mexico cellular numbers, need to drop the 044 in the prefix
        DB db = new DB(c);
        // The stored number is read for every country but used only in the code-52 branch. An
        // empty default makes the startsWith tests false and fails the length test there.
        String phone = db.getString("SipyUser", "");
        db.close();

        // For code 52, a 13-digit number starting with 044 or 045 keeps its last ten digits behind
        // a 1, so 0445512345678 becomes 15512345678.
        if (countryCode.equals("52")) {
            if (fullStripped.length() == 13 && (fullStripped.startsWith("044") || fullStripped.startsWith("045"))) {
                fullStripped = "1" + fullStripped.substring(fullStripped.length() - 10);
            } else if (fullStripped.length() == 12 && fullStripped.startsWith("01")) {
                // A 12-digit number starting with 01 keeps only its last ten digits, so
                // 015512345678 becomes 5512345678.
                fullStripped = fullStripped.substring(fullStripped.length() - 10);
            } else
            if ((fullStripped.length() ==7 || fullStripped.length() == 8) &&

                    (phone.startsWith("5281") || phone.startsWith("5255") || phone.startsWith("5233"))) {
                // For a 7- or 8-digit number, a two-digit area code is taken from positions 2 to 3
                // of the stored number when it starts with 5281, 5255 or 5233; 528112345678 with
                // 1234567 gives 811234567. Otherwise the branch below takes three digits from
                // positions 2 to 4, when the stored number has them; without a stored number
                // the number is kept as typed.
                fullStripped =  phone.substring(2, 4) + fullStripped;
            }
            else if ((fullStripped.length() == 7 || fullStripped.length() == 8) && phone.length() >= 5) {
                // prepend an area code
                fullStripped = phone.substring(2, 5) + fullStripped;
            }
        }

        // remove trunk code
        String trunkCode = "0";
        // The trunk code starts as 0. A rule with an empty trunk code keeps that 0, a rule value
        // of n (in either case) means there is no trunk code, and any other rule value replaces
        // it.
        if (formatRule!=null) {
            if (!formatRule.getTrunkCode().equalsIgnoreCase(""))
                if (formatRule.getTrunkCode().equalsIgnoreCase("n"))
                    trunkCode = "";
                else
                    trunkCode = formatRule.getTrunkCode();
            allowZero = formatRule.getAllowZero();
        }
        // A rule that allows zero suppresses only the default 0 trunk code. A rule-given code
        // other than 0 is still stripped.
        if (allowZero && trunkCode.equalsIgnoreCase("0"))
            trunkCode = "";

        // Only one leading occurrence is removed, so 07700900647 with a 0 trunk code becomes
        // 7700900647, while 007700900647 would keep one 0.
        if (!trunkCode.equalsIgnoreCase("") && fullStripped.startsWith(trunkCode))
            fullStripped = fullStripped.substring(trunkCode.length());

        // The result is the national number without the country code, in the form isLegalLength
        // expects once the code is put back in front.
        return fullStripped;
    }

    public static String removeLeadingZeros(String value) {
        // The pattern is anchored and greedy, so every leading zero goes at once: 00123 gives 123
        // and 000 gives an empty string.
        String reg = "^0+";
        return value.replaceFirst(reg, "");
    }

    public static String removeNonDigits(String value) {
        // In Java regular expressions \d matches only ASCII 0 to 9 by default, so other
        // characters, including non-ASCII digits, are removed. For example, +1 (530) 555-0151
        // gives 15305550151.
        String reg = "[^\\d]";
        return value.replaceAll(reg,"");
    }

    /**
     * Stays null until init_countries runs. Every instance lookup and add_country dereferences it,
     * so they throw a NullPointerException before then.
     */
    private ArrayList<CountryCode> _countryCodes;

    public ArrayList<CountryCode> getCountryCodes()
    {
        // Returns the field itself, so changes made through the returned list change the table the
        // lookups search.
        return _countryCodes;
    }

    /**
     * Runs a linear, case-sensitive scan and returns the first entry in table order. China appears
     * twice, so "China" returns the entry added first, with mcc 460.
     */
    public CountryCode getCountryByName(String countryName)
    {
        for (int i=0; i<_countryCodes.size(); i++)
        {
            CountryCode country = _countryCodes.get(i);
            if (country.getCountryName().contentEquals(countryName))
                return country;
        }
        return null;
    }

    /**
     * Matches on mcc alone and returns the first entry in table order. The mnc value matters only
     * for mcc 425.
     */
    public CountryCode getCountryByMCC(int mcc, int mnc)
    {
        for (int i=0; i<_countryCodes.size(); i++)
        {
            CountryCode country = _countryCodes.get(i);
            // Several entries share an mcc, such as 999 for Falkland Islands, Palestinian
            // Authority and Pitcairn Islands, so only the first of them is ever returned here.
            if (country.getMcc() == mcc) {
                // For mcc 425 with mnc 5 or 6, a Palestine entry with prefix 970 is built,
                // appended to the table and returned in place of the matched entry. Any other mnc
                // returns the first mcc-425 entry.
                if (mcc == 425 && (mnc == 5 || mnc == 6)) {
                    country = new CountryCode("Palestine", "PS", 970, 425, 1);
                    _countryCodes.add(country);
                }
                return country;
            }
        }
        return null;
    }

    /**
     * Compares the entry's prefix text exactly. Entries that share a prefix value resolve to the
     * one added first.
     */
    public CountryCode getCountryByPrefix(String prefix)
    {
        for (int i=0; i<_countryCodes.size(); i++)
        {
            CountryCode country = _countryCodes.get(i);
            if (country.getPrefix().contentEquals(prefix))
                return country;
        }
        return null;
    }

    /**
     * Appends to the end of the table, so an added entry loses to any earlier entry in the
     * first-match lookups.
     */
    public void add_country(String countryName, String iso, int prefix, int mcc, int show)
    {
        CountryCode country = new CountryCode(countryName, iso, prefix, mcc, show);
        _countryCodes.add(country);
    }

    /**
     * The upper length bound given to the fallback rule built in getPhoneLen.
     */
    public static int getMaxLength() {
        return 13;
    }

    /**
     * Returns false when the prefix begins with any of the 23 listed four-digit groups, and true
     * otherwise, including for an empty prefix. Because the test uses startsWith, longer strings
     * such as full numbers work too.
     */
    public static boolean checkLegalUSAPrefix(String prefix) {
        if (prefix.startsWith("1684")) return false;
        if (prefix.startsWith("1264")) return false;
        if (prefix.startsWith("1268")) return false;
        if (prefix.startsWith("1242")) return false;
        if (prefix.startsWith("1246")) return false;
        if (prefix.startsWith("1441")) return false;
        if (prefix.startsWith("1284")) return false;
        if (prefix.startsWith("1345")) return false;
        if (prefix.startsWith("1767")) return false;
        if (prefix.startsWith("1809")) return false;
        if (prefix.startsWith("1829")) return false;
        if (prefix.startsWith("1849")) return false;
        if (prefix.startsWith("1473")) return false;
        if (prefix.startsWith("1671")) return false;
        if (prefix.startsWith("1876")) return false;
        if (prefix.startsWith("1670")) return false;
        if (prefix.startsWith("1664")) return false;
        if (prefix.startsWith("1869")) return false;
        if (prefix.startsWith("1758")) return false;
        if (prefix.startsWith("1784")) return false;
        if (prefix.startsWith("1868")) return false;
        if (prefix.startsWith("1649")) return false;
        if (prefix.startsWith("1721")) return false;
        return true;
    }


    /**
     * Replaces the table with a fresh list each time, which discards any entries appended since,
     * including those added by getCountryByMCC. Table order decides which entry the first-match
     * lookups return for a shared name, mcc or prefix.
     */
    public void init_countries()
    {
        _countryCodes = new ArrayList<CountryCode>();

        add_country("Afghanistan", "AF", 93, 412, 1);
        add_country("Albania", "AL", 355, 276, 1);
        add_country("Algeria", "DZ", 213, 603, 1);
        add_country("American Samoa", "AS", 1684, 544, 1);
        add_country("Andorra", "AD", 376, 213, 1);
        add_country("Angola", "AO", 244, 631, 1);
        add_country("Anguilla", "AI", 1264, 365, 1);
        add_country("Antigua and Barbuda", "AG", 1268, 344, 1);
        add_country("Argentina", "AR", 54, 722, 1);
        add_country("Armenia", "AM", 374, 283, 1);
        add_country("Aruba", "AW", 297, 363, 1);
        add_country("Australia", "AU", 61, 505, 1);
        add_country("Austria", "AT", 43, 232, 1);
        add_country("Azerbaijan", "AZ", 994, 400, 1);
        add_country("Bahamas", "BS", 1242, 364, 1);
        add_country("Bahrain", "BH", 973, 426, 1);
        add_country("Bangladesh", "BD", 880, 470, 1);
        add_country("Barbados", "BB", 1246, 342, 1);
        add_country("Belarus", "BY", 375, 257, 1);
        add_country("Belgium", "BE", 32, 206, 1);
        add_country("Belize", "BZ", 501, 702, 1);
        add_country("Benin", "BJ", 229, 616, 1);
        add_country("Bermuda", "BM", 1441, 350, 1);
        add_country("Bhutan", "bt", 975, 402, 1);
        add_country("Bolivia", "BO", 591, 736, 1);
        add_country("Bosnia and Herzegovina", "BA", 387, 218, 1);
        add_country("Botswana", "BW", 267, 652, 1);
        add_country("Brazil", "BR", 55, 724, 1);
        add_country("British Virgin Islands", "VG", 1284, 348, 1);
        add_country("Brunei", "bn", 673, 528, 1);
        add_country("Bulgaria", "BG", 359, 284, 1);
        add_country("Burkina Faso", "BF", 226, 613, 1);
        add_country("Burma (Myanmar)", "mm", 95, 414, 1);
        add_country("Burundi", "BI", 257, 642, 1);
        add_country("Cambodia", "KH", 855, 456, 1);
        add_country("Cameroon", "CM", 237, 624, 1);
        add_country("Canada", "CA", 1, 302, 1);
        add_country("Cape Verde", "CV", 238, 625, 1);
        add_country("Cayman Islands", "KY", 1345, 346, 1);
        add_country("Central African Republic", "cf", 236, 623, 1);
        add_country("Chad", "TD", 235, 622, 1);
        add_country("Chile", "CL", 56, 730, 1);
        add_country("China", "CN", 86, 460, 1);
        add_country("China", "CN", 86, 461, 0);
        add_country("Colombia", "CO", 57, 732, 1);
        add_country("Comoros", "KM", 269, 654, 1);
        add_country("Cook Islands", "CK", 682, 548, 1);
        add_country("Costa Rica", "CR", 506, 712, 1);
        add_country("Croatia", "HR", 385, 219, 1);
        add_country("Cuba", "CU", 53, 368, 1);
        add_country("Cyprus", "CY", 357, 280, 1);
        add_country("Czech Republic", "CZ", 420, 230, 1);
        add_country("Democratic Republic of the Congo", "cd", 243, 630, 1);
        add_country("Denmark", "DK", 45, 238, 1);
        add_country("Djibouti", "DJ", 253, 638, 1);
        add_country("Dominica", "DM", 1767, 366, 1);
        add_country("Dominican Republic", "DO", 1809, 370, 1);
        add_country("Ecuador", "EC", 593, 740, 1);
        add_country("Egypt", "EG", 20, 602, 1);
        add_country("El Salvador", "SV", 503, 706, 1);
        add_country("Equatorial Guinea", "GQ", 240, 627, 1);
        add_country("Eritrea", "er", 291, 657, 1);
        add_country("Estonia", "EE", 372, 248, 1);
        add_country("Ethiopia", "ET", 251, 636, 1);
        add_country("Falkland Islands", "fk", 500, 999, 1);
        add_country("Faroe Islands", "FO", 298, 288, 1);
        add_country("Fiji", "FJ", 679, 542, 1);
        add_country("Finland", "FI", 358, 244, 1);
        add_country("France", "FR", 33, 208, 1);
        add_country("French Polynesia", "PF", 689, 547, 1);
        add_country("Gabon", "ga", 241, 628, 1);
        add_country("Gambia", "GM", 220, 607, 1);
        add_country("Georgia", "GE", 995, 282, 1);
        add_country("Germany", "DE", 49, 262, 1);
        add_country("Ghana", "GH", 233, 620, 1);
        add_country("Gibraltar", "GI", 350, 266, 1);
        add_country("Greece", "GR", 30, 202, 1);
        add_country("Greenland", "GL", 299, 290, 1);
        add_country("Grenada", "GD", 1473, 352, 1);
        add_country("Guatemala", "GT", 502, 704, 1);
        add_country("Guinea", "gn", 224, 611, 1);
        add_country("Guinea-Bissau", "gw", 245, 632, 1);
        add_country("Guyana", "GY", 592, 738, 1);
        add_country("Haiti", "HT", 509, 372, 1);
        add_country("Holy See (Vatican City)", "VA", 39, 225, 1);
        add_country("Honduras", "HN", 504, 708, 1);
        add_country("Hong Kong", "HK", 852, 454, 1);
        add_country("Hungary", "HU", 36, 216, 1);
        // Names are matched case-sensitively, so this entry is returned only for the exact name
        // INDIA and not for India.
        add_country("INDIA", "IN", 91, 406, 0);
        add_country("Iceland", "IS", 354, 274, 1);
        add_country("India", "IN", 91, 404, 1);
        add_country("India", "IN", 91, 405, 0);
        add_country("Indonesia", "ID", 62, 510, 1);
        add_country("Iran", "IR", 98, 432, 1);
        add_country("Iraq", "IQ", 964, 418, 1);
        add_country("Ireland", "IE", 353, 272, 1);
        add_country("Israel", "IL", 972, 425, 1);
        add_country("Italy", "IT", 39, 222, 1);
        add_country("Ivory Coast", "CI", 225, 612, 1);
        add_country("Jamaica", "JM", 1876, 338, 1);
        add_country("Japan", "JP", 81, 440, 1);
        add_country("Japan", "JP", 81, 441, 0);
        add_country("Jordan", "JO", 962, 416, 1);
        add_country("Kazakhstan", "KZ", 7, 401, 1);
        add_country("Kenya", "KE", 254, 639, 1);
        add_country("Kiribati", "ki", 686, 545, 1);
        add_country("Kuwait", "KW", 965, 419, 1);
        add_country("Kyrgyzstan", "KG", 996, 437, 1);
        add_country("Laos", "LA", 856, 457, 1);
        add_country("Latvia", "LV", 371, 247, 1);
        add_country("Lebanon", "LB", 961, 415, 1);
        add_country("Lesotho", "LS", 266, 651, 1);
        add_country("Liberia", "LR", 231, 618, 1);
        add_country("Libya", "ly", 218, 606, 1);
        add_country("Liechtenstein", "LI", 423, 295, 1);
        add_country("Lithuania", "LT", 370, 246, 1);
        add_country("Luxembourg", "LU", 352, 270, 1);
        add_country("Macau", "MO", 853, 455, 1);
        add_country("Macedonia", "MK", 389, 294, 1);
        add_country("Madagascar", "MG", 261, 646, 1);
        add_country("Malawi", "MW", 265, 650, 1);
        add_country("Malaysia", "MY", 60, 502, 1);
        add_country("Maldives", "MV", 960, 472, 1);
        add_country("Mali", "ML", 223, 610, 1);
        add_country("Malta", "MT", 356, 278, 1);
        add_country("Marshall Islands", "MH", 692, 551, 1);
        add_country("Mauritania", "MR", 222, 609, 1);
        add_country("Mauritius", "MU", 230, 617, 1);
        add_country("Mexico", "MX", 52, 334, 1);
        add_country("Micronesia", "fm", 691, 550, 1);
        add_country("Moldova", "MD", 373, 259, 1);
        add_country("Monaco", "MC", 377, 212, 1);
        add_country("Mongolia", "MN", 976, 428, 1);
        add_country("Montenegro", "ME", 382, 297, 1);
        add_country("Morocco", "MA", 212, 604, 1);
        add_country("Mozambique", "MZ", 258, 643, 1);
        add_country("Namibia", "NA", 264, 649, 1);
        add_country("Nauru", "nr", 674, 536, 1);
        add_country("Nepal", "NP", 977, 429, 1);
        add_country("Netherlands", "NL", 31, 204, 1);
        add_country("Netherlands Antilles", "AN", 599, 362, 1);
        add_country("New Zealand", "NZ", 64, 530, 1);
        add_country("Nicaragua", "NI", 505, 710, 1);
        add_country("Niger", "NE", 227, 614, 1);
        add_country("Nigeria", "NG", 234, 621, 1);
        add_country("Niue", "nu", 683, 555, 1);
        add_country("North Korea", "kp", 850, 467, 1);
        add_country("Norway", "NO", 47, 242, 1);
        add_country("Oman", "OM", 968, 422, 1);
        add_country("Pakistan", "PK", 92, 410, 1);
        add_country("Palau", "pw", 680, 552, 1);
        add_country("Palestinian Authority", "PS", 970, 999, 1);
        add_country("Panama", "PA", 507, 714, 1);
        add_country("Papua New Guinea", "PG", 675, 537, 1);
        add_country("Paraguay", "PY", 595, 744, 1);
        add_country("Peru", "PE", 51, 716, 1);
        add_country("Philippines", "PH", 63, 515, 1);
        add_country("Pitcairn Islands", "pn", 870, 999, 1);
        add_country("Poland", "PL", 48, 260, 1);
        add_country("Portugal", "PT", 351, 268, 1);
        add_country("Puerto Rico", "PR", 1, 330, 1);
        add_country("Qatar", "QA", 974, 427, 1);
        add_country("Republic of the Congo", "cg", 242, 629, 1);
        add_country("Romania", "RO", 40, 226, 1);
        add_country("Russia", "RU", 7, 250, 1);
        add_country("Rwanda", "RW", 250, 635, 1);
        add_country("Saint Kitts and Nevis", "KN", 1869, 356, 1);
        add_country("Saint Lucia", "LC", 1758, 358, 1);
        add_country("Saint Pierre and Miquelon", "pm", 508, 308, 1);
        add_country("Saint Vincent and the Grenadines", "vc", 1784, 360, 1);
        add_country("Samoa", "WS", 685, 549, 1);
        add_country("San Marino", "sm", 378, 292, 1);
        add_country("Sao Tome and Principe", "st", 239, 626, 1);
        add_country("Saudi Arabia", "SA", 966, 420, 1);
        add_country("Senegal", "SN", 221, 608, 1);
        add_country("Serbia", "RS", 381, 220, 1);
        add_country("Seychelles", "SC", 248, 633, 1);
        add_country("Sierra Leone", "SL", 232, 619, 1);
        add_country("Singapore", "SG", 65, 525, 1);
        add_country("Slovakia", "SK", 421, 231, 1);
        add_country("Slovenia", "SI", 386, 293, 1);
        add_country("Solomon Islands", "sb", 677, 540, 1);
        add_country("Somalia", "so", 252, 637, 1);
        add_country("South Africa", "ZA", 27, 655, 1);
        add_country("South Korea", "kr", 82, 450, 1);
        add_country("Spain", "ES", 34, 214, 1);
        add_country("Sri Lanka", "LK", 94, 413, 1);
        add_country("Sudan", "SD", 249, 634, 1);
        add_country("Suriname", "SR", 597, 746, 1);
        add_country("Swaziland", "SZ", 268, 653, 1);
        add_country("Sweden", "SE", 46, 240, 1);
        add_country("Switzerland", "CH", 41, 228, 1);
        add_country("Syria", "SY", 963, 417, 1);
        add_country("Taiwan", "TW", 886, 466, 1);
        add_country("Tajikistan", "TJ", 992, 436, 1);
        add_country("Tanzania", "TZ", 255, 640, 1);
        add_country("Thailand", "TH", 66, 520, 1);
        add_country("Timor-Leste", "tl", 670, 514, 1);
        add_country("Togo", "TG", 228, 615, 1);
        add_country("Tonga", "to", 676, 539, 1);
        add_country("Trinidad and Tobago", "TT", 1868, 374, 1);
        add_country("Tunisia", "TN", 216, 605, 1);
        add_country("Turkey", "TR", 90, 286, 1);
        add_country("Turkmenistan", "TM", 993, 438, 1);
        add_country("Turks and Caicos Islands", "tc", 1649, 376, 1);
        add_country("Tuvalu", "tv", 688, 553, 1);
        add_country("US Virgin Islands", "VI", 1340, 332, 1);
        add_country("Uganda", "UG", 256, 641, 1);
        add_country("Ukraine", "UA", 380, 255, 1);
        add_country("United Arab Emirates", "AE", 971, 424, 1);
        add_country("United Arab Emirates", "AE", 971, 430, 0);
        add_country("United Arab Emirates", "AE", 971, 431, 0);
        add_country("United Kingdom", "GB", 44, 234, 1);
        add_country("United Kingdom", "GB", 44, 235, 0);
        add_country("United States", "US", 1, 310, 1);
        add_country("United States", "US", 1, 311, 0);
        add_country("United States", "US", 1, 316, 0);
        add_country("United States", "US", 1, 312, 0);
        add_country("United States", "US", 1, 313, 0);
        add_country("United States", "US", 1, 314, 0);
        add_country("Uruguay", "UY", 598, 748, 1);
        add_country("Uzbekistan", "UZ", 998, 434, 1);
        add_country("Vanuatu", "VU", 678, 541, 1);
        add_country("Venezuela", "VE", 58, 734, 1);
        add_country("Vietnam", "vn", 84, 452, 1);
        add_country("Wallis and Futuna", "WF", 681, 543, 1);
        add_country("Yemen", "YE", 967, 421, 1);
        add_country("Zambia", "ZM", 260, 645, 1);
        add_country("Zimbabwe", "ZW", 263, 648, 1);
    }

    /**
     * Each sample holds the input number, the country code and the expected legality as the text
     * true or false. The input goes to isLegalLength unchanged, so it runs through the same digit
     * parsing as any caller's input.
     */
    public static void testLegalLength(Context c, boolean onlyBad) {
        String[][] testVectors = {
                {"972545550123","972","true"},
                {"97254555012","972","true"},
                {"9725455501239","972","false"},

                {"16615550183","1","true"},
                {"1661555018","1","false"},
                {"166155501834","1","false"},

                {"19075550136","1907","true"},
                {"1907555013","1907","false"},
                {"190755501368","1907","false"},

                {"447700900535","44","true"},
                {"4477009005","44","false"},
                {"4477009005358","44","false"},

                {"918155501202","91","true"},
                {"91815550120","91","false"},
                {"91815550120224","91","false"},

                {"15305550151","1","true"},
                {"5305550151","1","true"},
                {"+15305550151","1","true"},
                {"01115305550151","1","true"},
                {"53055501511","1","false"},
                {"153055501511","1","false"},
                {"530555015","1","false"},
                {"17434139","1","false"},
                {"1530555015","1","false"},

                {"447700900647","44","true"},
                {"7700900647","44","true"},
                {"+447700900647","44","true"},
                {"00447700900647","44","true"},
                {"07700900647","44","true"},
                {"4407700900647","44","true"},
                {"077009006471","44","false"},
                {"77009006471","44","false"},
                {"4477009006471","44","false"},
                {"0770090064","44","false"},
                {"770090064","44","false"},
                {"44770090064","44","false"},
                {"1234567","44","false"},
                {"077009006","44","false"},
                {"77009006","44","false"},
                {"4477009006","44","false"},

                {"966505550279","966","true"},
                {"505550279","966","true"},
                {"0505550279","966","true"},
                {"+966505550279","966","true"},
                {"00966505550279","966","true"},
                {"009660505550279","966","true"},
                {"9660505550279","966","true"},
                {"05055502791","966","false"},
                {"5055502791","966","false"},
                {"9665055502791","966","false"},
                {"050555027","966","false"},
                {"50555027","966","false"},
                {"96650555027","966","false"},
                {"96612345678","966","true"},
                {"12345678","966","true"},
                {"012345678","966","true"},
                {"+96612345678","966","true"},
                {"0096612345678","966","true"},
                {"00966012345678","966","true"},
                {"966012345678","966","true"},
                {"01234567811","966","false"},
                {"123456711","966","false"},
                {"9661234567811","966","false"},
                {"1234567","966","false"},
                {"01234567","966","false"},
                {"9661234567","966","false"},

                // Test generic countries
                {"12345678","84","true"},
                {"012345678","84","true"},
                {"+96612345678","84","true"},
                {"0096612345678","84","true"},
                {"00966012345678","84","true"},
                {"966012345678","84","true"},
                {"01234567811","84","true"},
                {"123456711","84","true"},
                {"9661234567811","84","true"},
                {"1234567","84","true"},
                {"01234567","84","true"},
                {"9661234567","84","true"},
                {"","84","true"},
                {"Vietnam","84","true"},
                {"","84","true"},

                {"84123456789","84","false"},
                {"1234567","84","false"},
                {"01234567","84","false"},
                {"84123456789011","84","false"},
                {"123456789011","84","false"},
                {"0123456789011","84","false"},
                {"8412345678901","84","true"},
                {"12345678901","84","true"},
                {"012345678901","84","true"},
                {"8412345678","84","true"},
                {"+841234567","84","false"},
                {"00841234567","84","false"},
                {"+84123456789011","84","false"},
                {"0084123456789011","84","false"},

                {"201115550868","20","true"},
                {"1115550868","20","true"},
                {"01115550868","20","true"},

                {"39391234567","39","true"},
                {"391234567","39","true"},
                {"+39391234567","39","true"},
                {"0039391234567","39","true"},
                {"0391234567","39","true"},
        };

        // Prints every result under the testLegalLength log tag, or only the mismatches when
        // onlyBad is set, because the condition reduces to not onlyBad or not good.
        for (int i=0; i<testVectors.length; i++) {
            String[] vector = testVectors[i];
            boolean result = PhoneUtil.isLegalLength(vector[0], vector[1], c);
            // Boolean.valueOf reads any text other than true, ignoring case, as false.
            boolean good = Boolean.valueOf(vector[2]) == result;
            String resultStr = (good ? "ok" : "bad");
            if ((onlyBad && !good) || !onlyBad) {
                Log.d("testLegalLength", resultStr + " " + vector[0]);
            }
        }
    }

    /**
     * Tests cleanNumber and isLegalLength together: the cleaned output is compared with the
     * expected text, and the country code plus the cleaned output is checked against the expected
     * legality.
     */
    public static void testNumberFormat(Context c, boolean onlyBad) {

        // The columns are input number, country code, expected cleaned number, an unread column,
        // and the expected legality flag.
        String[][] testVectors = {
                { "9965550253", "965", "9965550253", "", "false" },
        };

        for (int i=0; i<testVectors.length; i++) {
            String[] vector = testVectors[i];

            String toNum = vector[0];
            String countryCode = vector[1];
            String expectedCleanedNumber = vector[2];
            String lengthOk = vector[4];
            String cleanedNumber = PhoneUtil.cleanNumber(toNum, countryCode, c);
            // The comparison ignores case, which makes no difference to all-digit output.
            boolean good = expectedCleanedNumber.equalsIgnoreCase(cleanedNumber);
            String resultStr = (good ? "ok" : "bad");

            // The country code is put back in front because isLegalLength measures full numbers,
            // matching how getPhoneLen picks rules by leading digits.
            boolean legalLength = PhoneUtil.isLegalLength(countryCode + cleanedNumber, countryCode, c);
            boolean legalLengthGood = Boolean.valueOf(lengthOk) == legalLength;
            String legalLengthGoodStr = (legalLengthGood ? "ok" : "bad");

            // A line is logged when either check fails, or for every sample when onlyBad is false.
            // It shows both verdicts, the input, the output and the expected values.
            if ((onlyBad && (!good || !legalLengthGood)) || !onlyBad)
                Log.d("testNumberFormat", resultStr + "-" + legalLengthGoodStr + " +" + countryCode + " " + toNum + "=>" + cleanedNumber + " expected: " + expectedCleanedNumber + " " + lengthOk);
        }
    }
}
