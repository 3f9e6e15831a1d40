/*
 * Host part (not the app): the channel code (platform) that another build's flavor would give, set where each
 * generation of the app reads it, after the application has started.
 */
package host;

import java.lang.reflect.Field;

public class Platform {
    public static void set(String platform) throws Exception {
        // A null or empty code leaves each generation's own value untouched.
        if (platform == null || platform.isEmpty()) return;
        // Writes the public static field platform in each class present; a missing class or field
        // is skipped, so builds with either generation work.
        for (String cls : new String[] {"cn.lanbedor.ibst.common.Constants", "cn.lanbedor.utils.Configure"}) {
            try {
                Field f = Class.forName(cls).getField("platform");
                f.set(null, platform);
            } catch (ClassNotFoundException | NoSuchFieldException absent) {
                // that generation is not in the build
            }
        }
        try {
            // Then initConfige is called with the code when that class exists; any other
            // reflective failure propagates to the caller.
            Class.forName("cn.lanbedor.ibst.common.Platconst").getMethod("initConfige", String.class).invoke(null, platform);
        } catch (ClassNotFoundException absent) {
            // not in the build
        }
    }
}
