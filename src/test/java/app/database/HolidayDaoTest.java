/*
 * Checks that replaceHolidays swaps the whole stored holiday set and that isHoliday matches a date
 * by its exact string.
 */
package app.database;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HolidayDaoTest {

    @Test
    public void replacesTheHolidaysAndAnswersIsHoliday() {
        DbTestReset.freshStart();
        HolidayDao dao = HolidayDao.getInstance();
        dao.replaceHolidays(Arrays.asList("2026-01-01", "2026-05-05"));
        assertTrue(dao.isHoliday("2026-05-05"));
        assertFalse(dao.isHoliday("2026-05-06"));

        dao.replaceHolidays(Collections.singletonList("2027-01-01"));
        // The second replace dropped the earlier list, so holidays do not pile up across calls.
        assertFalse(dao.isHoliday("2026-05-05"));
        // The companion accessor sees the replaced data just as getInstance does.
        assertTrue(HolidayDao.Companion.getInstance().isHoliday("2027-01-01"));
    }
}
