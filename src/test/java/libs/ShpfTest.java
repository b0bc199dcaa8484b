/*
 * Checks that Shpf keeps values in the app's default shared preferences and stores string lists
 * that allow duplicates.
 */
package libs;

import static org.junit.Assert.assertEquals;

import android.preference.PreferenceManager;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ShpfTest {
    @Test
    public void valuesAreKeptInDefaultPreferences() {
        // An absent key returns the supplied default.
        assertEquals(5, Shpf.getInt("level", 5));
        Shpf.putInt("level", 3);
        Shpf.putString(Shpf.PLAYER_ID, "p1");
        assertEquals(3, Shpf.getInt("level", 0));
        // Shpf.PLAYER_ID is the key "PlayerID" in the default preferences.
        assertEquals("p1", PreferenceManager.getDefaultSharedPreferences(AppApplication.getInstance()).getString("PlayerID", null));
    }

    @Test
    public void listsKeepDuplicatesAndRemoveTheFirstEqualOne() {
        assertEquals(List.of(), Shpf.getStringList(Shpf.PENDING_ORDER_ID));
        Shpf.putStringList(Shpf.PENDING_ORDER_ID, "a");
        Shpf.putStringList(Shpf.PENDING_ORDER_ID, "b");
        // Appending "a" twice keeps both copies; removal then drops only the first, leaving b, a.
        Shpf.putStringList(Shpf.PENDING_ORDER_ID, "a");
        Shpf.removeStringFromList(Shpf.PENDING_ORDER_ID, "a");
        assertEquals(List.of("b", "a"), Shpf.getStringList(Shpf.PENDING_ORDER_ID));
    }
}
