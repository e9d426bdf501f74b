/*
 * Turns phone numbers into a comparison key and decides whether two numbers are equal by that key.
 * formatNumber removes separators with PhoneNumberUtils and then passes the result to filterAC.
 * filterAC drops the first "+" country code it finds by scanning AC_LIST in order. matchNumber
 * formats both inputs the same way and compares the results exactly. The code table is the only
 * shared state and is only read here, so the methods can be called in any order.
 */
package com.telnotra.util.phonenumber;

import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;

import com.telnotra.util.LogHelper;

/**
 * Format the phone number to ensure the uniqueness of number
 * 
 */
public class FormatPhoneNumberUtils {
    /**
     * filterAC reads these constants only as values through AC_LIST. It compares the decimal text
     * of each value after a "+", so a matching code of N digits strips the "+" plus those N
     * digits. The names play no part in matching.
     */
    private final static int AC_Afghanistan = 93;
    private final static int AC_Albania = 355;
    private final static int AC_Algeria = 213;
    private final static int AC_American_Samoa = 684;
    private final static int AC_Andorra = 376;
    private final static int AC_Angola = 244;
    private final static int AC_Anguilla = 1264;
    private final static int AC_Antarctica = 672;
    private final static int AC_Antigua_and_Barbuda = 1268;
    private final static int AC_Argentina = 54;
    private final static int AC_Armenia = 374;
    private final static int AC_Aruba = 297;
    private final static int AC_Australia = 61;
    private final static int AC_Austria = 43;
    private final static int AC_Azerbaijan = 994;
    private final static int AC_Bahrain = 973;
    private final static int AC_Bangladesh = 880;
    private final static int AC_Barbados = 1246;
    private final static int AC_Belarus = 375;
    private final static int AC_Belgium = 32;
    private final static int AC_Belize = 501;
    private final static int AC_Benin = 229;
    private final static int AC_Bermuda = 1441;
    private final static int AC_Bhutan = 975;
    private final static int AC_Bolivia = 591;
    private final static int AC_Bosnia_and_Herzegovina = 387;
    private final static int AC_Botswana = 267;
    private final static int AC_Brazil = 55;
    private final static int AC_British_Virgin_Islands = 1284;
    private final static int AC_Brunei_Darussalam = 673;
    private final static int AC_Bulgaria = 359;
    private final static int AC_Burkina_Faso = 226;
    private final static int AC_Burma = 95;
    private final static int AC_Burundi = 257;
    private final static int AC_Cambodia = 855;
    private final static int AC_Cameroon = 237;
    private final static int AC_Canada = 1;
    private final static int AC_Cape_Verde = 238;
    private final static int AC_Cayman_Islands = 1345;
    private final static int AC_Central_African_Republic = 236;
    private final static int AC_Chad = 235;
    private final static int AC_Chile = 56;
    private final static int AC_China = 86;
    private final static int AC_Christmas_Island = 61;
    private final static int AC_Cocos_Keeling_Islands = 61;
    private final static int AC_Colombia = 57;
    private final static int AC_Comoros = 269;
    private final static int AC_Congo_Democratic_Republic_of_the = 243;
    private final static int AC_Congo_Republic_of_the = 242;
    private final static int AC_Cook_Islands = 682;
    private final static int AC_Costa_Rica = 506;
    private final static int AC_Cote_d_Ivoire = 225;
    private final static int AC_Croatia = 385;
    private final static int AC_Cuba = 53;
    private final static int AC_Cyprus = 357;
    private final static int AC_Czech_Republic = 420;
    private final static int AC_Denmark = 45;
    private final static int AC_Djibouti = 253;
    private final static int AC_Dominica = 1767;
    private final static int AC_Dominican_Republic = 1809;
    private final static int AC_Ecuador = 593;
    private final static int AC_Egypt = 20;
    private final static int AC_El_Salvador = 503;
    private final static int AC_Equatorial_Guinea = 240;
    private final static int AC_Eritrea = 291;
    private final static int AC_Estonia = 372;
    private final static int AC_Ethiopia = 251;
    private final static int AC_Falkland_Islands = 500;
    private final static int AC_Faroe_Islands = 298;
    private final static int AC_Fiji = 679;
    private final static int AC_Finland = 358;
    private final static int AC_France = 33;
    private final static int AC_French_Guiana = 594;
    private final static int AC_French_Polynesia = 689;
    private final static int AC_Gabon = 241;
    private final static int AC_Georgia = 995;
    private final static int AC_Germany = 49;
    private final static int AC_Ghana = 233;
    private final static int AC_Gibraltar = 350;
    private final static int AC_Greece = 30;
    private final static int AC_Greenland = 299;
    private final static int AC_Grenada = 1473;
    private final static int AC_Guadeloupe = 590;
    private final static int AC_Guam = 1671;
    private final static int AC_Guatemala = 502;
    private final static int AC_Guernsey = 1481;
    private final static int AC_Guinea = 224;
    private final static int AC_Guinea_Bissau = 245;
    private final static int AC_Guyana = 592;
    private final static int AC_Haiti = 509;
    private final static int AC_Holy_See_Vatican_City = 379;
    private final static int AC_Honduras = 504;
    private final static int AC_Hong_Kong = 852;
    private final static int AC_Hungary = 36;
    private final static int AC_Iceland = 354;
    private final static int AC_India = 91;
    private final static int AC_Indonesia = 62;
    private final static int AC_Iran = 98;
    private final static int AC_Iraq = 964;
    private final static int AC_Ireland = 353;
    private final static int AC_Israel = 972;
    private final static int AC_Italy = 39;
    private final static int AC_Jamaica = 1876;
    private final static int AC_Japan = 81;
    private final static int AC_Jordan = 962;
    private final static int AC_Kazakhstan = 7;
    private final static int AC_Kenya = 254;
    private final static int AC_Kiribati = 686;
    private final static int AC_Korea_North = 850;
    private final static int AC_Korea_South = 82;
    private final static int AC_Kuwait = 965;
    private final static int AC_Kyrgyzstan = 996;
    private final static int AC_Laos = 856;
    private final static int AC_Latvia = 371;
    private final static int AC_Lebanon = 961;
    private final static int AC_Lesotho = 266;
    private final static int AC_Liberia = 231;
    private final static int AC_Libya = 218;
    private final static int AC_Liechtenstein = 423;
    private final static int AC_Lithuania = 370;
    private final static int AC_Luxembourg = 352;
    private final static int AC_Macao = 853;
    private final static int AC_Macedonia = 389;
    private final static int AC_Madagascar = 261;
    private final static int AC_Malawi = 265;
    private final static int AC_Malaysia = 60;
    private final static int AC_Maldives = 960;
    private final static int AC_Mali = 223;
    private final static int AC_Malta = 356;
    private final static int AC_Marshall_Islands = 692;
    private final static int AC_Martinique = 596;
    private final static int AC_Mauritania = 222;
    private final static int AC_Mauritius = 230;
    private final static int AC_Mayotte = 269;
    private final static int AC_Mexico = 52;
    private final static int AC_Micronesia = 691;
    private final static int AC_Moldova = 373;
    private final static int AC_Monaco = 377;
    private final static int AC_Mongolia = 976;
    private final static int AC_Montserrat = 1664;
    private final static int AC_Morocco = 212;
    private final static int AC_Mozambique = 258;
    private final static int AC_Namibia = 264;
    private final static int AC_Nauru = 674;
    private final static int AC_Nepal = 977;
    private final static int AC_Netherlands = 31;
    private final static int AC_Netherlands_Antilles = 599;
    private final static int AC_New_Caledonia = 687;
    private final static int AC_New_Zealand = 64;
    private final static int AC_Nicaragua = 505;
    private final static int AC_Niger = 227;
    private final static int AC_Nigeria = 234;
    private final static int AC_Niue = 683;
    private final static int AC_Norfolk_Island = 6723;
    private final static int AC_Northern_Mariana_Islands = 1;
    private final static int AC_Norway = 47;
    private final static int AC_Oman = 968;
    private final static int AC_Pakistan = 92;
    private final static int AC_Palau = 680;
    private final static int AC_Panama = 507;
    private final static int AC_Papua_New_Guinea = 675;
    private final static int AC_Paraguay = 595;
    private final static int AC_Peru = 51;
    private final static int AC_Philippines = 63;
    private final static int AC_Poland = 48;
    private final static int AC_Portugal = 351;
    private final static int AC_Puerto_Rico = 1809;
    private final static int AC_Qatar = 974;
    private final static int AC_Reunion = 262;
    private final static int AC_Romania = 40;
    private final static int AC_Russia = 7;
    private final static int AC_Rwanda = 250;
    private final static int AC_Saint_Helena = 290;
    private final static int AC_Saint_Kitts_and_Nevis = 1869;
    private final static int AC_Saint_Lucia = 1758;
    private final static int AC_Saint_Pierre_and_Miquelon = 508;
    private final static int AC_Saint_Vincent_and_the_Grenadines = 1784;
    private final static int AC_Samoa = 685;
    private final static int AC_San_Marino = 378;
    private final static int AC_Sao_Tome_and_Principe = 239;
    private final static int AC_Saudi_Arabia = 966;
    private final static int AC_Senegal = 221;
    private final static int AC_Serbia_and_Montenegro = 381;
    private final static int AC_Seychelles = 248;
    private final static int AC_Sierra_Leone = 232;
    private final static int AC_Singapore = 65;
    private final static int AC_Slovakia = 421;
    private final static int AC_Slovenia = 386;
    private final static int AC_Solomon_Islands = 677;
    private final static int AC_Somalia = 252;
    private final static int AC_South_Africa = 27;
    private final static int AC_Spain = 34;
    private final static int AC_Sri_Lanka = 94;
    private final static int AC_Sudan = 249;
    private final static int AC_Suriname = 597;
    private final static int AC_Svalbard = 47;
    private final static int AC_Swaziland = 268;
    private final static int AC_Sweden = 46;
    private final static int AC_Switzerland = 41;
    private final static int AC_Syria = 963;
    private final static int AC_Taiwan = 886;
    private final static int AC_Tajikistan = 992;
    private final static int AC_Tanzania = 255;
    private final static int AC_Thailand = 66;
    private final static int AC_The_Bahamas = 1242;
    private final static int AC_The_Gambia = 220;
    private final static int AC_Togo = 228;
    private final static int AC_Tokelau = 690;
    private final static int AC_Tonga = 676;
    private final static int AC_Trinidad_and_Tobago = 1868;
    private final static int AC_Tunisia = 216;
    private final static int AC_Turkey = 90;
    private final static int AC_Turkmenistan = 993;
    private final static int AC_Turks_and_Caicos_Islands = 1649;
    private final static int AC_Tuvalu = 688;
    private final static int AC_Uganda = 256;
    private final static int AC_Ukraine = 380;
    private final static int AC_United_Arab_Emirates = 971;
    private final static int AC_United_Kingdom = 44;
    private final static int AC_United_States = 1;
    private final static int AC_Uruguay = 598;
    private final static int AC_Uzbekistan = 998;
    private final static int AC_Vanuatu = 678;
    private final static int AC_Venezuela = 58;
    private final static int AC_Vietnam = 84;
    private final static int AC_Virgin_Islands = 1340;
    private final static int AC_Wallis_and_Futuna = 681;
    private final static int AC_Yemen = 967;
    private final static int AC_Zambia = 260;
    private final static int AC_Zimbabwe = 263;

    private static String TAG = FormatPhoneNumberUtils.class.getSimpleName();

    /**
     * The array order is the matching order used by filterAC: the first entry whose "+" text
     * prefixes the number wins, whatever the code length. A short code listed before a longer one
     * with the same leading digits takes precedence: "+18765550100" hits AC_Canada (1) before
     * AC_Jamaica (1876) and becomes "8765550100", while "+12645550100" hits AC_Anguilla (1264),
     * listed ahead of AC_Canada, and becomes "5550100". Reordering or inserting entries therefore
     * changes results for numbers already stored. Repeated values (1, 7, 47, 61, 269, 1809) have
     * no effect, since only the value is compared and an earlier equal entry always matches first.
     */
    private static int AC_LIST[] = { AC_Afghanistan, AC_Albania,
            AC_Algeria, AC_American_Samoa, AC_Andorra,
            AC_Angola, AC_Anguilla, AC_Antarctica,
            AC_Antigua_and_Barbuda, AC_Argentina,
            AC_Armenia, AC_Aruba, AC_Australia,
            AC_Austria, AC_Azerbaijan, AC_Bahrain,
            AC_Bangladesh, AC_Barbados, AC_Belarus,
            AC_Belgium, AC_Belize, AC_Benin,
            AC_Bermuda, AC_Bhutan, AC_Bolivia,
            AC_Bosnia_and_Herzegovina,
            AC_Botswana, AC_Brazil,
            AC_British_Virgin_Islands,
            AC_Brunei_Darussalam, AC_Bulgaria,
            AC_Burkina_Faso, AC_Burma,
            AC_Burundi, AC_Cambodia,
            AC_Cameroon, AC_Canada,
            AC_Cape_Verde, AC_Cayman_Islands,
            AC_Central_African_Republic, AC_Chad,
            AC_Chile, AC_China,
            AC_Christmas_Island,
            AC_Cocos_Keeling_Islands,
            AC_Colombia, AC_Comoros,
            AC_Congo_Democratic_Republic_of_the,
            AC_Congo_Republic_of_the,
            AC_Cook_Islands, AC_Costa_Rica,
            AC_Cote_d_Ivoire, AC_Croatia,
            AC_Cuba, AC_Cyprus,
            AC_Czech_Republic, AC_Denmark,
            AC_Djibouti, AC_Dominica,
            AC_Dominican_Republic, AC_Ecuador,
            AC_Egypt, AC_El_Salvador,
            AC_Equatorial_Guinea, AC_Eritrea,
            AC_Estonia, AC_Ethiopia,
            AC_Falkland_Islands, AC_Faroe_Islands,
            AC_Fiji, AC_Finland,
            AC_France, AC_French_Guiana,
            AC_French_Polynesia, AC_Gabon,
            AC_Georgia, AC_Germany,
            AC_Ghana, AC_Gibraltar,
            AC_Greece, AC_Greenland,
            AC_Grenada, AC_Guadeloupe,
            AC_Guam, AC_Guatemala,
            AC_Guernsey, AC_Guinea,
            AC_Guinea_Bissau, AC_Guyana,
            AC_Haiti, AC_Holy_See_Vatican_City,
            AC_Honduras, AC_Hong_Kong,
            AC_Hungary, AC_Iceland,
            AC_India, AC_Indonesia,
            AC_Iran, AC_Iraq,
            AC_Ireland, AC_Israel,
            AC_Italy, AC_Jamaica,
            AC_Japan, AC_Jordan,
            AC_Kazakhstan, AC_Kenya,
            AC_Kiribati, AC_Korea_North,
            AC_Korea_South, AC_Kuwait,
            AC_Kyrgyzstan, AC_Laos,
            AC_Latvia, AC_Lebanon,
            AC_Lesotho, AC_Liberia,
            AC_Libya, AC_Liechtenstein,
            AC_Lithuania, AC_Luxembourg,
            AC_Macao, AC_Macedonia,
            AC_Madagascar, AC_Malawi,
            AC_Malaysia, AC_Maldives,
            AC_Mali, AC_Malta,
            AC_Marshall_Islands, AC_Martinique,
            AC_Mauritania, AC_Mauritius,
            AC_Mayotte, AC_Mexico,
            AC_Micronesia, AC_Moldova,
            AC_Monaco, AC_Mongolia,
            AC_Montserrat, AC_Morocco,
            AC_Mozambique, AC_Namibia,
            AC_Nauru, AC_Nepal,
            AC_Netherlands, AC_Netherlands_Antilles,
            AC_New_Caledonia, AC_New_Zealand,
            AC_Nicaragua, AC_Niger,
            AC_Nigeria, AC_Niue,
            AC_Norfolk_Island, AC_Northern_Mariana_Islands,
            AC_Norway, AC_Oman,
            AC_Pakistan, AC_Palau,
            AC_Panama, AC_Papua_New_Guinea,
            AC_Paraguay, AC_Peru,
            AC_Philippines, AC_Poland,
            AC_Portugal, AC_Puerto_Rico,
            AC_Qatar, AC_Reunion,
            AC_Romania, AC_Russia,
            AC_Rwanda, AC_Saint_Helena,
            AC_Saint_Kitts_and_Nevis,
            AC_Saint_Lucia,
            AC_Saint_Pierre_and_Miquelon,
            AC_Saint_Vincent_and_the_Grenadines,
            AC_Samoa, AC_San_Marino,
            AC_Sao_Tome_and_Principe,
            AC_Saudi_Arabia, AC_Senegal,
            AC_Serbia_and_Montenegro,
            AC_Seychelles, AC_Sierra_Leone,
            AC_Singapore, AC_Slovakia,
            AC_Slovenia, AC_Solomon_Islands,
            AC_Somalia, AC_South_Africa,
            AC_Spain, AC_Sri_Lanka,
            AC_Sudan, AC_Suriname,
            AC_Svalbard, AC_Swaziland,
            AC_Sweden, AC_Switzerland,
            AC_Syria, AC_Taiwan,
            AC_Tajikistan, AC_Tanzania,
            AC_Thailand, AC_The_Bahamas,
            AC_The_Gambia, AC_Togo,
            AC_Tokelau, AC_Tonga,
            AC_Trinidad_and_Tobago, AC_Tunisia,
            AC_Turkey, AC_Turkmenistan,
            AC_Turks_and_Caicos_Islands,
            AC_Tuvalu, AC_Uganda,
            AC_Ukraine, AC_United_Arab_Emirates,
            AC_United_Kingdom, AC_United_States,
            AC_Uruguay, AC_Uzbekistan,
            AC_Vanuatu, AC_Venezuela,
            AC_Vietnam, AC_Virgin_Islands,
            AC_Wallis_and_Futuna, AC_Yemen,
            AC_Zambia, AC_Zimbabwe, };

    /**
     * Strips the first matching "+" country code from the number.
     *
     * @param number
     *            the phone number to be converted.
     * @return the number without its country code.
     */
    private static String filterAC(String number) {
        // The result defaults to the input, so every early exit returns it unchanged, including
        // null and the empty string.
        String filterNumber = number;
        // Text without a "+" never enters the loop, so a national number such as "07700900123" is
        // returned as is. A "+" that isn't the first character passes this check but can't match
        // any entry below; "123+4" comes back unchanged.
        if (TextUtils.isEmpty(number) || !number.contains("+")) {
            return filterNumber;
        }

        // Each pass builds the "+" text for one entry and tests it as a prefix, so a number with
        // no known code costs one concatenation and one check per table entry.
        for (int i = 0; i < AC_LIST.length; i++) {
            int current = AC_LIST[i];
            // This is a prefix test on the whole string. "+447700900123" is reached by
            // AC_United_Kingdom (44), because no earlier entry's text prefixes it. A bare "+44"
            // also matches.
            if (number.startsWith("+" + current)) {
                // replace removes every occurrence of the "+code" text, not just the leading one:
                // "+44123+44" becomes "123", and a bare "+44" becomes an empty string. For
                // "+8613800000000", AC_China (86) is the first entry that prefixes it, so the
                // result is "13800000000".
                filterNumber = number.replace("+" + current, "");
                return filterNumber;
            }
        }

        // Reached when a number starts with "+" but no entry prefixes it, as with "+0123". The "+"
        // is kept, so this result never equals the same digits written without it.
        return filterNumber;
    }

    /**
     * format number.
     *
     * @param number
     *            the phone number to be formatted.
     * @return formatted number.
     */
    public static String formatNumber(String number) {
        // Separators are stripped first so that spaces, dashes or parentheses can't sit between
        // the "+" and the code. "+86 138-0000-0000" becomes "+8613800000000" before filterAC sees
        // it, and then "13800000000".
        String formattedNum = filterAC(PhoneNumberUtils.stripSeparators(number));
        // Logs every key at debug level; matchNumber triggers this twice per call.
        LogHelper.d(TAG, "formattedNum=" + formattedNum);
        return formattedNum;
    }

    /**
     * whether the two number is the same.
     *
     * @param number1
     *            the number to be compared.
     * @param number2
     *            the number to be compared.
     * @return whether the two number is the same.
     */
    public static boolean matchNumber(String number1, String number2) {
        // Null or empty input on either side is rejected before any formatting, so two empty
        // numbers count as different.
        if (TextUtils.isEmpty(number1) || TextUtils.isEmpty(number2)) {
            LogHelper.d(TAG, "[matchNumber]number is null");
            return false;
        }
        // Both sides go through the same stripping and code removal, so "+86 138-0000-0000" and
        // "13800000000" both become "13800000000" and match. A leading national 0 is not removed:
        // "07700900123" stays as is, while "+447700900123" becomes "7700900123", so those two do
        // not match.
        String formattedNum1 = formatNumber(number1);
        String formattedNum2 = formatNumber(number2);
        // Exact string equality on the formatted keys, with no suffix or partial-digit comparison.
        // The result is true only when every remaining character is the same.
        return formattedNum1.equals(formattedNum2) ? true : false;
    }
}
