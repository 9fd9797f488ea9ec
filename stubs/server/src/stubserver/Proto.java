/* Server replacement (stubs/server): a stand-in for the app's service, not part of the app. */
package stubserver;

import java.util.ArrayList;
import java.util.List;

/**
 * Server replacement (stand-in for the service, not part of the app): the protocol's separators and
 * the protocol text the app compares replies with. The values match the app's AppUtils constants and
 * string resources.
 */
final class Proto {

    /** AppUtils.char14: field separator. */
    static final String C14 = String.valueOf((char) 14);
    /** AppUtils.char15: record separator. */
    static final String C15 = String.valueOf((char) 15);
    /** AppUtils.char12: leg separator of the multi-leg booking (6MR). */
    static final String C12 = String.valueOf((char) 12);
    /** AppUtils.rc_null: "no value" placeholder. */
    static final String RC_NULL = "rc_null";
    /** AppUtils.NemtColSep: field separator of the tenant (NEMT) replies. */
    static final String NEMT_COL = "^";
    /** AppUtils.nemtChar14 / nemtChar15: field and record separators of getclientregioninfo. */
    static final String NEMT_C14 = "^";
    static final String NEMT_C15 = "~";

    /** String resources compared with replies: ok, nok, fail, no_data_found, txt_Public, txt_Private. */
    static final String OK = "OK";
    static final String NOK = "NOK";
    static final String FAIL = "FAIL";
    static final String NO_DATA_FOUND = "NO_DATA_FOUND";
    static final String PUBLIC = "Public";
    static final String PRIVATE = "Private";

    private Proto() {
    }

    /** Splits on a literal separator, keeping empty trailing fields. */
    static String[] split(String s, String sep) {
        List<String> out = new ArrayList<>();
        if (s == null) {
            out.add("");
            return out.toArray(new String[0]);
        }
        int from = 0;
        int i;
        while ((i = s.indexOf(sep, from)) >= 0) {
            out.add(s.substring(from, i));
            from = i + sep.length();
        }
        out.add(s.substring(from));
        return out.toArray(new String[0]);
    }

    static String[] fields(String s) {
        return split(s, C14);
    }

    /** Field i of a request, "" when absent or rc_null. */
    static String f(String[] a, int i) {
        if (a == null || i >= a.length || a[i] == null) {
            return "";
        }
        String v = a[i].trim();
        return isNull(v) ? "" : v;
    }

    static boolean isNull(String v) {
        return v == null || v.isEmpty() || v.equalsIgnoreCase(RC_NULL) || v.equals("...") || v.equalsIgnoreCase("null");
    }

    /** Value or rc_null when empty. */
    static String orNull(String v) {
        return v == null || v.isEmpty() ? RC_NULL : v;
    }

    static String join(String sep, Object... parts) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < parts.length; i++) {
            if (i > 0) {
                sb.append(sep);
            }
            sb.append(parts[i] == null ? "" : parts[i]);
        }
        return sb.toString();
    }

    static String join14(Object... parts) {
        return join(C14, parts);
    }

    static String joinList(String sep, List<String> parts) {
        return join(sep, parts.toArray());
    }
}
