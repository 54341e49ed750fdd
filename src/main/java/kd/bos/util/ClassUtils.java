/*
 * Loads classes by name, but first refuses any name that matches a blocked wildcard pattern.
 * forName calls checkClassName, which tests each pattern with isMatch; a match throws a
 * RuntimeException before Class.forName is reached.
 */
package kd.bos.util;

public class ClassUtils {
    /**
     * In these patterns '*' matches any run of characters and '?' matches one character, so an
     * entry with no wildcard must equal the whole name.
     */
    private static final String UNSUPPORTED_CLASS_PACKAGE = "kd.bos.*,java.lang.System,java.lang.System$*";
    public static final char ASTERISK_CHAR = '*';
    public static Class<?> forName(String className) throws ClassNotFoundException {
        checkClassName(className);
        return Class.forName(className);
    }

    /**
     * Rejects a name matching any comma-separated pattern in UNSUPPORTED_CLASS_PACKAGE. For
     * example, "kd.bos.util.Foo" matches "kd.bos.*", and "java.lang.System" and its nested classes
     * such as "java.lang.System$Logger" are refused too.
     */
    private static void checkClassName(String className){
        String[] ucpArr = UNSUPPORTED_CLASS_PACKAGE.split(",");
        for (String ucp : ucpArr) {
            if (isMatch(className, ucp)) {
                throw new RuntimeException("Unsupported Class.forName class! className=" + className);
            }
        }
    }

    /**
     * The match is greedy with one backtrack point: start holds the last '*' seen and match holds
     * the input position it was tried at. On a mismatch, the star takes one more character and
     * matching resumes just after the star.
     */
    private static boolean isMatch(String s, String p) {
        if (StringUtils.isEmpty(s) || StringUtils.isEmpty(p)) return false;
        int sn = s.length();
        int pn = p.length();
        int i = 0, j = 0;
        int start = -1;
        int match = 0;

        while (i < sn) {
            if (j < pn && (s.charAt(i) == p.charAt(j) || p.charAt(j) == '?')) {
                i++;
                j++;
            } else if (j < pn && p.charAt(j) == ASTERISK_CHAR) {
                start = j;
                match = i;
                j++;
            } else if (start == -1) {
                return false;
            } else {
                j = start + 1;
                match++;
                i = match;
            }
        }

        while (j < pn && p.charAt(j) == ASTERISK_CHAR) j++;
        return j == pn;
    }
}
