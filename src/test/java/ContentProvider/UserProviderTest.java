package ContentProvider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.database.Cursor;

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
        try (Cursor c = context.getContentResolver().query(Constant.CONTENT_URI, null, null, null, null)) {
            assertEquals(1, c.getCount());
        }
        Configure.session = null;
        Configure.nickname = null;
        ProviderUtils.selectionData(context);
        assertEquals("se2", Configure.session);
        assertEquals("Lily", Configure.nickname);
    }

    @Test
    public void afterDeleteNoSessionIsRestored() {
        ProviderUtils.insertData(context, "Lily", "se2");
        ProviderUtils.deleteData(context);
        ProviderUtils.selectionData(context);
        assertNull(Configure.session);
        assertEquals("vnd.android.cursor.dir/user", context.getContentResolver().getType(Constant.CONTENT_URI));
    }
}
