/*
 * Starts MainActivity under Robolectric and checks that its container shows a MenuFragment. The
 * menu's first child must hold one button per module in a fixed order, and the sixth button must
 * open the favourites screen.
 */
package de.cyverix.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.Fragment;

import de.cyverix.app.common.MenuFragment;
import de.cyverix.app.favorites.FavoritesFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /**
     * Casts every child to Button, so any other child fails the test with a ClassCastException.
     */
    static List<String> buttonTexts(ViewGroup group) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < group.getChildCount(); i++) {
            texts.add(((Button) group.getChildAt(i)).getText().toString());
        }
        return texts;
    }

    @Test
    public void launcherShowsStartModuleWithEveryModule() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Idling the main looper runs the pending fragment transactions before the container is
        // read.
        shadowOf(Looper.getMainLooper()).idle();

        Fragment start = activity.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
        assertTrue(start instanceof MenuFragment);
        ViewGroup menu = (ViewGroup) ((ViewGroup) start.getView()).getChildAt(0);
        assertEquals(List.of("Map", "Leaderboard", "News", "Login", "Live video", "Favorites", "About"), buttonTexts(menu));

        // Index 5 is the sixth button, "Favorites" in the list above.
        menu.getChildAt(5).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer) instanceof FavoritesFragment);
    }
}
