// Stand-in for the outside config library's ValueResolver, which can't be had here: it resolves a
// key under a namespace from the plain settings file /<namespace>.properties on the class path.
package support.common.core.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

public class ValueResolver {
    private static final ValueResolver INSTANCE = new ValueResolver();

    public static ValueResolver getInstance() {
        return INSTANCE;
    }

    /** The key's value in the namespace's settings file, or null when the file or key is absent. */
    public String resolve(String namespace, String key) {
        try (InputStream in = ValueResolver.class.getResourceAsStream("/" + namespace + ".properties")) {
            if (in == null) {
                return null;
            }
            Properties properties = new Properties();
            properties.load(new InputStreamReader(in, StandardCharsets.UTF_8));
            return properties.getProperty(key);
        } catch (IOException e) {
            return null;
        }
    }
}
