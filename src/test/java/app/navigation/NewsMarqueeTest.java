package app.navigation;

import static org.junit.Assert.assertEquals;

import androidx.fragment.app.FragmentActivity;

import java.util.Timer;
import java.util.TimerTask;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

/**
 * The news marquee's polling timer ends with the activity that shows it.
 */
@RunWith(RobolectricTestRunner.class)
public class NewsMarqueeTest {

    @Test
    public void theTimerEndsWhenItsActivityIsDestroyed() {
        ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class).setup();
        NewsMarquee marquee = new NewsMarquee(controller.get());
        controller.pause().stop().destroy();
        Timer timer = ReflectionHelpers.getField(marquee, "timer");
        String state;
        try {
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                }
            }, 60000);
            state = "running";
        } catch (IllegalStateException cancelled) {
            state = "cancelled";
        }
        timer.cancel();
        assertEquals("cancelled", state);
    }
}
