/*
 * Pins down how CommonUtil, DateUtil and RecognizerUtil behave, how ExpressDao replaces rows and
 * pages queries, and how an edge swipe closes screens.
 */
package com.lanrinex.express;

import com.lanrinex.express.db.ExpressDao;
import com.lanrinex.express.model.entity.Express;
import com.lanrinex.express.utils.CommonUtil;
import com.lanrinex.express.utils.DateUtil;
import com.lanrinex.express.utils.RecognizerUtil;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.lanrinex.express.ui.activity.MainActivity;
import com.lanrinex.express.ui.activity.RegisterActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The rules in the utilities and the DAO base that the jobs rest on. */
public class RulesTest extends AppTestCase {

    @Test
    public void optIntGivesZeroForTextThatIsNotANumber() {
        assertEquals(12, CommonUtil.optInt("12"));
        // The trailing text makes the parse fail, so the result is 0 rather than the leading 12.
        assertEquals(0, CommonUtil.optInt("12元"));
        assertEquals(0, CommonUtil.optInt(null));
    }

    @Test
    public void ymd2longIsTheStartOfTheUtcDayInSeconds() {
        // NotifyActivity and HttpParams share this grid: whole days of 86400 s from the epoch.
        assertEquals(1709251200L, DateUtil.YMD2long(2024, 2, 1));
        // Month indexes start at 0, so 2 is the third month and 1 is the second. Day 29 of the
        // second month exists in this leap year and lies exactly one day before.
        assertEquals(86400L, DateUtil.YMD2long(2024, 2, 1) - DateUtil.YMD2long(2024, 1, 29));
    }

    @Test
    public void dictationResultJoinsTheFirstCandidateOfEachWord() {
        // The first word has two candidates, and only the first of them is kept.
        assertEquals("北京朝阳", RecognizerUtil.parseIatResult(
                "{\"sn\":1,\"ls\":false,\"ws\":[{\"cw\":[{\"w\":\"北京\"},{\"w\":\"背景\"}]},{\"cw\":[{\"w\":\"朝阳\"}]}]}"));
        // An empty ws array yields an empty string without any error.
        assertEquals("", RecognizerUtil.parseIatResult("{\"sn\":2,\"ls\":true,\"ws\":[]}"));
    }

    @Test
    public void replaceOverwritesByIdAndQueryPagesInOrder() throws Exception {
        ExpressDao dao = new ExpressDao();
        assertNull(dao.queryByCode("A3"));
        for (int i = 1; i <= 3; i++) {
            dao.replace(Express.create(new JSONObject().put("id", "" + i).put("code", "A" + i)
                    .put("mobile", "13800000000").put("add_time", "2024-03-0" + i + " 08:00:00")));
        }
        // Reusing id 2 with a new code and mobile replaces that row, so the count stays 3 and code
        // A2 is gone.
        dao.replace(Express.create(new JSONObject().put("id", "2").put("code", "B2").put("mobile", "13900000000")
                .put("add_time", "2024-03-02 08:00:00")));
        assertEquals(3, dao.queryList().size());
        assertEquals("13900000000", dao.queryByCode("B2").getMobile());
        assertNull(dao.queryByCode("A2"));
        // Sorted newest first by add_time, the rows run id 3, 2, 1, so the one-row slice after the
        // first is the id 2 row, which is now B2.
        List<Express> page = dao.queryList("add_time", false, 1, 1);
        assertEquals(1, page.size());
        assertEquals("B2", page.get(0).getCode());
    }

    @Test
    public void swipeFromLeftEdgeClosesScreensButNotHome() throws Exception {
        registerAndLogin();
        Activity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        // A 300 px swipe from the left edge closes a normal screen and a 60 px swipe does not,
        // while the home screen stays open even after the long swipe.
        swipe(register, 300);
        assertTrue(register.isFinishing());
        Activity shortSwipe = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        swipe(shortSwipe, 60);
        assertFalse(shortSwipe.isFinishing());
        Activity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        swipe(home, 300);
        assertFalse(home.isFinishing());
    }

    private static void swipe(Activity activity, float toX) {
        long now = SystemClock.uptimeMillis();
        // The gesture starts 5 px from the left edge, passes the midpoint and ends at toX within
        // 100 ms, with only a small vertical drift.
        activity.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 200, 0));
        activity.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, toX / 2, 205, 0));
        activity.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, toX, 210, 0));
    }
}
