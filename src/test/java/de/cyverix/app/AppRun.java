/*
 * Drives MainActivity and, when system properties ask for it, LoginActivity and further screens
 * under Robolectric, then writes the visible view tree to standard output. settle() runs between
 * steps so that background work and the messages it posts finish. waitAndPrint pairs settle() with
 * a dump of the activity's decor view through the recursive print.
 */
package de.cyverix.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;

import de.cyverix.app.map.widget.AthleteDetailFragment;
import de.cyverix.app.tracking.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/**
 * Starts the app as a user does, from its launcher activity under Robolectric, and prints what
 * the start screen holds. As a user would, -Dapp.login=RECORDLOCATOR:LASTNAME logs in on the login
 * screen and -Dapp.favorites=ID,ID adds favourites on the favourites screen; -Dapp.module=NAME
 * then taps that module's button and prints the screen it opens. Not a test: the README's start
 * command runs it against the stand-ins.
 */
@RunWith(RobolectricTestRunner.class)
public class AppRun {

    /**
     * Skips any view that is not VISIBLE, together with its subtree. Text views with text print
     * one line, with line breaks shown as " / ". Adapter views print one row per adapter item
     * through getItemAtPosition's toString, including rows not on screen, instead of recursing.
     * Other groups recurse with two more spaces of indent.
     */
    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + view.getClass().getSimpleName() + ": " + ((TextView) view).getText().toString().replace("\n", " / "));
        }
        if (view instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) view;
            for (int i = 0; i < list.getCount(); i++) {
                System.out.println(indent + "row: " + list.getItemAtPosition(i));
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }

    /**
     * Forty rounds of a 100 ms real sleep plus 100 ms of main-looper time, about four seconds of
     * each. The sleeps let other threads finish, and idling runs what they posted back.
     */
    private static void settle() throws InterruptedException {
        for (int i = 0; i < 40; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    private static void waitAndPrint(Activity activity, String title) throws InterruptedException {
        settle();
        System.out.println("=== " + title + " (" + activity.getClass().getSimpleName() + ")");
        print(activity.getWindow().getDecorView(), "");
    }

    @Test
    public void run() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitAndPrint(main, "start screen");
        // For example "R1:Meier" gives "R1" and "Meier". A value without a colon makes
        // split(":")[1] throw ArrayIndexOutOfBoundsException.
        String login = System.getProperty("app.login", "");
        if (!login.isEmpty()) {
            LoginActivity loginScreen = Robolectric.buildActivity(LoginActivity.class).setup().get();
            loginScreen.binding.recordLocatorInput.setText(login.split(":")[0]);
            loginScreen.binding.lastnameInput.setText(login.split(":")[1]);
            loginScreen.binding.loginButton.performClick();
            settle();
            // LoginActivity finishes only when a locator came back, so isFinishing tells success
            // from the error dialog.
            System.out.println("=== login " + (loginScreen.isFinishing() ? "done" : "failed"));
        }
        // An unset property splits to one empty string, which the isEmpty check skips; "P1,,P2"
        // adds only P1 and P2. Each favourite reopens the favourites screen and expects its first
        // child to be the text field and its second the add button.
        for (String favorite : System.getProperty("app.favorites", "").split(",")) {
            if (!favorite.isEmpty()) {
                main.navigateTo("favorites");
                shadowOf(Looper.getMainLooper()).idle();
                ViewGroup screen = (ViewGroup) main.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer).getView();
                ((TextView) screen.getChildAt(0)).setText(favorite);
                screen.getChildAt(1).performClick();
            }
        }
        String module = System.getProperty("app.module", "");
        if (module.isEmpty()) {
            return;
        }
        main.navigateTo(module);
        // A module that starts an activity has it built from the recorded intent; one that only
        // swaps a fragment leaves started null, so main is printed again.
        Intent started = shadowOf(main).getNextStartedActivity();
        Activity shown = started == null ? main
                : Robolectric.buildActivity(Class.forName(started.getComponent().getClassName()).asSubclass(Activity.class), started)
                .setup().get();
        waitAndPrint(shown, "module " + module);
        Fragment screen = main.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
        // Only a fragment shown inside main is checked; the markers and polylines lists are read
        // straight from the map object.
        if (started == null && screen instanceof AthleteDetailFragment) {
            GoogleMap map = ((AthleteDetailFragment) screen).googleMapsFragment.getMap();
            for (Marker marker : map.markers) {
                System.out.println("map marker: " + marker.getTitle() + " at " + marker.getPosition() + (marker.isVisible() ? "" : " (hidden)"));
            }
            for (Polyline polyline : map.polylines) {
                System.out.println("map line: " + polyline.getPoints().size() + " points" + (polyline.isVisible() ? "" : " (hidden)"));
            }
        }
    }
}
