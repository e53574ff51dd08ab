/*
 * Turns raw arguments into a name-to-value map, then looks names up with a leading dash added; the
 * two-argument getArgument throws a message naming the missing option.
 */
package ru.calnovan;

import java.util.HashMap;
import java.util.Map;

public class CommandLineArgs {

    public static Map<String, String> parseCommandLineArgs(String[] args) {
        Map<String, String> m = new HashMap<String, String>();
        for (String s : args) {
            // The split happens at the first '=' only, so -out=a=b gives key -out and value a=b.
            // An argument without '=' maps to an empty string, and a repeated key keeps its last
            // value.
            String as[] = s.split("=", 2);
            if (as.length > 1)
                m.put(as[0], as[1]);
            else
                m.put(s, "");
        }
        return m;
    }

    public static String getArgument(Map<String, String> m, String name, String def) {
        String search = "-" + name;
        // A bare flag yields an empty string here, not def.
        if (m.containsKey(search))
            return m.get(search);
        return def;
    }

    public static String getArgument(Map<String, String> m, String name) throws Exception {
        String v = getArgument(m, name, null);
        if (v == null)
            throw new Exception(String.format("Command line argument '-%s' must be set", name));
        return v;
    }

    public static boolean hasArgument(Map<String, String> m, String name) {
        String search = "-" + name;
        if (m.containsKey(search))
            return true;
        return false;
    }
}
