/*
 * Robolectric tests for the start screen, the main tabs, the two lists, the mod description and
 * saving marks. Each test begins with App.pay true and the ModsProvider singleton cleared by
 * reflection, so mods and marks load afresh from resources and preferences. The helpers drive the
 * real UI: lists are found by the ViewPager's fragment tags, and taps go through performItemClick.
 * The main looper is idled before the description is looked up, because fragment commits run
 * later.
 */
package valsanix.jljl.d5i;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.material.tabs.TabLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import valsanix.jljl.d5i.controller.ModsProvider;

/** The start screen, the main screen, its two lists, the mod description and saving. */
@RunWith(RobolectricTestRunner.class)
public class ModsTest {
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    /**
     * Also called in the middle of a test: clearing the static instance makes the next getInstance
     * read preferences again, as a new process would.
     */
    @Before
    public void freshProcess() throws Exception {
        App.pay = true;
        Field instance = ModsProvider.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    private void startMain() {
        // setup runs create, start and resume, so the tabs, pages and listeners all exist when it
        // returns.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
    }

    private ListView list(int page) {
        // FragmentPagerAdapter tags its pages with this pattern of pager id and position.
        return (ListView) activity.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.viewPager + ":" + page).getView();
    }

    private List<String> names(int page) {
        ListView list = list(page);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            names.add(list.getItemAtPosition(i).toString());
        }
        return names;
    }

    private Fragment description() {
        // commit only schedules the transaction. Idling the main looper runs it, along with any
        // back-stack listeners.
        shadowOf(Looper.getMainLooper()).idle();
        return activity.getSupportFragmentManager().findFragmentByTag("ModDescriptionFragment");
    }

    private Fragment open(int page, int position) {
        // A null view with position and id 0 is enough, because ModsFragment's listener reads only
        // the position.
        list(page).performItemClick(null, position, 0);
        return description();
    }

    private TabLayout.Tab tab(int position) {
        return activity.<TabLayout>findViewById(R.id.tabLayout).getTabAt(position);
    }

    private TextView title(int position) {
        return tab(position).getCustomView().findViewById(R.id.title);
    }

    @Test
    public void startScreenFillsThenOpensMainScreen() {
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        int time = start.getResources().getInteger(R.integer.start_screen_time_ms);
        // At half the time, the bar should be near 50. The threshold of 40 leaves room for tick
        // timing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(time / 2));
        assertTrue(start.<ProgressBar>findViewById(R.id.progressBar).getProgress() >= 40);
        assertNull(shadowOf(start).getNextStartedActivity());
        // A further full length is past the end, so onFinish has run and MainActivity has been
        // started.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(time));
        assertEquals(MainActivity.class.getName(), shadowOf(start).getNextStartedActivity().getComponent().getClassName());
        assertTrue(start.isFinishing());
    }

    @Test
    public void selectedTabTitleCarriesGradient() {
        startMain();
        assertEquals("Mods", title(0).getText().toString());
        assertEquals("Favorites", title(1).getText().toString());
        // After onCreate's manual call, only the selected first tab has a shader.
        assertNotNull(title(0).getPaint().getShader());
        assertNull(title(1).getPaint().getShader());
        tab(1).select();
        assertNull(title(0).getPaint().getShader());
        assertNotNull(title(1).getPaint().getShader());
    }

    @Test
    public void modsListOpensDescriptionOnlyWhenPaid() {
        startMain();
        // The order follows the mod_names resource.
        assertEquals(List.of("Furniture Mod", "Cars Mod", "Dragons Mod", "Weapons Mod"), names(0));
        // Paid by default from freshProcess, so the description opens.
        assertNotNull(open(0, 2));
        // Pops the description, so the unpaid tap starts from the bare list.
        activity.onBackPressed();
        App.pay = false;
        // Unpaid: no description appears, and the paywall activity is started instead.
        assertNull(open(0, 1));
        assertEquals(InAppPaywallActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void descriptionShowsModAndClosesOnBackOrTab() {
        startMain();
        Fragment description = open(0, 2);
        assertEquals("Dragons Mod", ((TextView) description.getView().findViewById(R.id.name)).getText().toString());
        assertEquals("Tameable dragons that fly and breathe fire.",
                ((TextView) description.getView().findViewById(R.id.description)).getText().toString());
        activity.onBackPressed();
        assertNull(description());
        open(0, 2);
        // Reselecting the current tab closes it through onTabReselected. Switching tabs, as below,
        // closes it through onTabSelected.
        tab(0).select();
        assertNull(description());
        open(0, 2);
        tab(1).select();
        assertNull(description());
    }

    @Test
    public void favoritesFollowTheMarks() {
        startMain();
        assertEquals(List.of(), names(1));
        ((CheckBox) open(0, 1).getView().findViewById(R.id.favorite)).performClick();
        // Selecting the tab closes the description, and the back-stack pop refreshes both lists.
        tab(1).select();
        assertEquals(List.of("Cars Mod"), names(1));
        // Favourites position 0 maps to full-list index 1, so the same Mod opens already checked.
        CheckBox mark = open(1, 0).getView().findViewById(R.id.favorite);
        assertTrue(mark.isChecked());
        mark.performClick();
        // Unchecking and then closing refreshes the favourites list to empty.
        activity.onBackPressed();
        assertNull(description());
        assertEquals(List.of(), names(1));
    }

    @Test
    public void marksSurviveANewStart() throws Exception {
        startMain();
        ((CheckBox) open(0, 3).getView().findViewById(R.id.favorite)).performClick();
        // Stopping the activity runs MainActivity.onStop, which saves the marks.
        controller.pause().stop();
        // Forgets the in-memory singleton, so the marks shown next must come from preferences.
        freshProcess();
        startMain();
        assertEquals(List.of("Weapons Mod"), names(1));
    }
}
