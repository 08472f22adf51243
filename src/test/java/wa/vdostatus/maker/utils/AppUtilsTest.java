package wa.vdostatus.maker.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppUtilsTest {

    @Test
    public void rangeBarsCountInMinutesAndComeBackToTheSameMilliseconds() {
        assertEquals(1.5, AppUtils.msToRangeValue(90000), 0.0);
        assertEquals(90000, AppUtils.rangeValueToMs(1.5));
        // A song of 4:05 sets the bar's end; reading the end back gives the song's length, not
        // a millisecond less.
        assertEquals(245000, AppUtils.rangeValueToMs(AppUtils.msToRangeValue(245000)));
    }
}
