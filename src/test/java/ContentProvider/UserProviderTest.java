/*
 * Checks that storing two logins leaves only the second, and that reading the provider back fills
 * Configure.session and nickname from it.
 */
package ContentProvider;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import cn.lanbedor.utils.Configure;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** O28: the user provider cn.lanbedor.myprovider keeps the one signed-in user (ProviderUtils). */
@RunWith(RobolectricTestRunner.class)
public class UserProviderTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void aNewLoginReplacesTheStoredUserAndIsRestored() {
        ProviderUtils.insertData(context, "first", "se1");
        ProviderUtils.insertData(context, "Lily", "se2");
        // Clearing the static fields first proves that the values come from the read, not from the
        // earlier inserts.
        Configure.session = null;
        Configure.nickname = null;
        ProviderUtils.selectionData(context);
        assertEquals("se2", Configure.session);
        assertEquals("Lily", Configure.nickname);
    }
}
