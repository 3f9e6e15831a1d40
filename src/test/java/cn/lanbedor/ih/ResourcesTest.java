/*
 * Checks that ids in the committed R class resolve in the packaged resources: the app_name string
 * maps back to its entry name, the package name matches, and czVolumnShow, which decodes its
 * bitmaps by R.drawable ids, can be built.
 */
package cn.lanbedor.ih;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import cn.lanbedor.utils.czVolumnShow;
import cn.lanbedor.utils.tools;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The packaged resources answer to the ids of the committed R.java. */
@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {
    @Test
    public void committedIdsResolveInThePackagedResources() {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals("app_name", context.getResources().getResourceEntryName(R.string.app_name));
        assertEquals("cn.lanbedor.ih", context.getPackageName());
        // the volume bar decodes its bitmaps by the committed R.drawable ids
        tools.g_nDensity = 1;
        // With g_nDensity set to 1 before construction, the volume bar's width comes out at 150.
        assertEquals(150, new czVolumnShow(context).mWidth);
    }
}
