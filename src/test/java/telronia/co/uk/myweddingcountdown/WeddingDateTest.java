/*
 * Checks WeddingDate's countdown figures and share texts against weddings placed relative to the
 * current clock, so no expected value depends on when the tests run. noon() picks midday of a day
 * a given number of days from today, and wedding() builds a WeddingDate from one moment used as
 * both date and time and attaches the application context before any text getter is called. Days,
 * sleeps, months and kisses are checked for future, same-day and past weddings, and the titles are
 * checked for singular, plural, today and past wording.
 */
package telronia.co.uk.myweddingcountdown;

import static org.junit.Assert.assertEquals;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Countdown figures and share texts, for weddings placed relative to now.
 */
@RunWith(RobolectricTestRunner.class)
public class WeddingDateTest {
    /**
     * The L suffix makes the product a long.
     */
    private static final long HOUR = 60 * 60 * 1000L;

    /** Noon of the day the given number of days from today. */
    private static long noon(final int days) {
        final Calendar calendar = Calendar.getInstance();
        // add() carries into the month and year, so offsets that cross a month end still land on
        // the right day.
        calendar.add(Calendar.DAY_OF_MONTH, days);
        calendar.set(Calendar.HOUR_OF_DAY, 12);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    private static WeddingDate wedding(final long millis) {
        final WeddingDate wedding = new WeddingDate(millis, millis);
        wedding.setContext(RuntimeEnvironment.getApplication());
        return wedding;
    }

    @Test
    public void figuresCountDownToZeroOnTheDayAndBelowAfter() {
        final Calendar time = Calendar.getInstance();
        time.setTimeInMillis(noon(-300));
        time.set(Calendar.HOUR_OF_DAY, 16);
        time.set(Calendar.MINUTE, 45);
        // The time comes from a moment 300 days earlier, so the checks show that the result takes
        // the day from the first argument and only the hour and minute from the second.
        final Calendar combined = new WeddingDate(noon(40), time.getTimeInMillis()).getDate();
        assertEquals(16, combined.get(Calendar.HOUR_OF_DAY));
        assertEquals(45, combined.get(Calendar.MINUTE));
        // Resetting to 12:00 must give back noon(40) exactly; this works because both inputs have
        // zero seconds and milliseconds.
        combined.set(Calendar.HOUR_OF_DAY, 12);
        combined.set(Calendar.MINUTE, 0);
        assertEquals(noon(40), combined.getTimeInMillis());

        final WeddingDate future = wedding(noon(40));
        assertEquals(40, future.getNumberDays());
        assertEquals(40, future.getNumberSleeps());
        final Calendar inFiveMonths = Calendar.getInstance();
        inFiveMonths.add(Calendar.MONTH, 5);
        // A wedding five calendar months ahead is expected to count 4 months.
        assertEquals(4, wedding(inFiveMonths.getTimeInMillis()).getMonths());
        // A wedding 31.5 hours ahead is expected to give 10 kisses.
        assertEquals(10, wedding(System.currentTimeMillis() + 31 * HOUR + HOUR / 2)
                .getNumberKisses());

        // A wedding at the current moment counts as day 0 for both days and sleeps.
        final WeddingDate today = wedding(System.currentTimeMillis());
        assertEquals(0, today.getNumberDays());
        assertEquals(0, today.getNumberSleeps());

        final WeddingDate yesterday = wedding(noon(-1));
        // Past weddings give negative counts, one per day since the wedding.
        assertEquals(-1, yesterday.getNumberDays());
        assertEquals(-1, yesterday.getNumberSleeps());
        assertEquals(-30, wedding(noon(-30)).getNumberDays());
    }

    @Test
    public void shareTextsTakeTheRightWordAndTense() {
        // A count of 1 takes the singular word, 0 gives the wedding-day text, and negative counts
        // switch to "since".
        assertEquals("3 days to go until our wedding!", wedding(noon(3)).getDaysTitle());
        assertEquals("1 day to go until our wedding!", wedding(noon(1)).getDaysTitle());
        assertEquals("Today is our wedding day!", wedding(noon(0)).getDaysTitle());
        assertEquals("1 day since our wedding!", wedding(noon(-1)).getDaysTitle());
        assertEquals("3 days since our wedding!", wedding(noon(-3)).getDaysTitle());

        assertEquals("3 sleeps to go until our wedding!", wedding(noon(3)).getSleepsTitle());
        assertEquals("1 sleep since our wedding!", wedding(noon(-1)).getSleepsTitle());

        assertEquals("10 kisses to go until our wedding!",
                wedding(System.currentTimeMillis() + 31 * HOUR + HOUR / 2).getKissesTitle());
        assertEquals("Today is our wedding day!", wedding(noon(0)).getKissesTitle());

        final Calendar date = Calendar.getInstance();
        date.set(2030, Calendar.JUNE, 15, 14, 30);
        // The expected text spells out the weekday and month, so the date title depends on the
        // locale the test runs in.
        assertEquals("Our wedding is on Saturday, June 15, 2030",
                wedding(date.getTimeInMillis()).getDateTitle());
    }
}
