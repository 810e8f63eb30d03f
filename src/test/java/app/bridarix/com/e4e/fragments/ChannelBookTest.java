/*
 * Tests the report screen for daily, weekly, monthly and n-month reports. A
 * ChannelBookMainFragment holds a ViewPager of ChannelBookPagerFragment pages, one per period from
 * the student's creation date up to todayPosition, the last page. Each page carries an offset
 * equal to its position minus todayPosition, so it is zero or negative. Setup pins the default
 * zone to UTC, logs in, picks student 11 and builds a host activity. Each test then opens a
 * report, moves with onDateSet or setCurrentItem, and reads the page at the current position.
 * Comments, image gallery and download, finalized-date highlights and detach/attach are covered
 * too.
 */
package app.bridarix.com.e4e.fragments;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import app.bridarix.com.e4e.FullScreenGalleryPagerActivity;
import app.bridarix.com.e4e.TestServer;
import app.bridarix.com.e4e.config.AppConstants;
import app.bridarix.com.e4e.helper.App;
import app.bridarix.com.e4e.models.customReport.CustomReport;
import app.bridarix.com.e4e.models.user.StudentsList;
import app.bridarix.com.e4e.utils.DateFormatter;

import com.bridarix.ladybird.R;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.squareup.picasso.PicassoProvider;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import java.io.File;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.Calendar;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

import static org.robolectric.Shadows.shadowOf;

/** Daily and custom reports against the stand-in server, as the mother Mona. */
@RunWith(RobolectricTestRunner.class)
public class ChannelBookTest {
    private TestServer server;
    private AppCompatActivity activity;
    /**
     * The zone in force before the tests is kept so stop can restore it, because start changes the
     * default for the whole JVM.
     */
    private final TimeZone zone = TimeZone.getDefault();

    @Before
    public void start() throws Exception {
        // The expected values are computed with ZoneOffset.UTC, so a UTC default keeps dates taken
        // from the default zone on the same day near midnight.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        server = new TestServer();
        String refresh = App.getAuthService().getRefreshToken("mona@e4e.example", "mona1234").execute().body().getRefreshToken().getValue();
        AppConstants.accessToken = "bearer " + App.getAuthService().getAccessToken(refresh).execute().body().getValue();
        // Student 11 is the default; a test that needs another student calls student again before
        // opening a report.
        student(11);
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // Robolectric does not start the manifest's providers; Picasso.get() needs this one.
        Robolectric.setupContentProvider(PicassoProvider.class);
    }

    @After
    public void stop() {
        // Without restoring the zone, UTC would leak into later test classes run in the same JVM.
        server.server.stop();
        TimeZone.setDefault(zone);
    }

    /**
     * Only an id and a creation date are set; the creation date, in day-month-year form, is the
     * first day the pager can reach.
     */
    private static void student(int id) {
        AppConstants.selectedStudent = new Gson().fromJson("{\"id\":" + id + ",\"creationDate\":\"01-09-2023\"}", StudentsList.class);
    }

    /**
     * Only id and period are set. Period 7 gives weekly pages, 30 monthly and 90 n-month; the
     * daily report uses the pair passed in the tests as it is.
     */
    private static CustomReport report(long id, long period) {
        CustomReport report = new CustomReport();
        report.setId(id);
        report.setPeriod(period);
        return report;
    }

    private ChannelBookMainFragment open(CustomReport report) {
        // newInstance returns a plain Fragment, hence the cast. Because of commitNow, mViewPager
        // and todayPosition are set when this returns.
        ChannelBookMainFragment fragment = (ChannelBookMainFragment) ChannelBookMainFragment.newInstance(report);
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return fragment;
    }

    private static ChannelBookPagerFragment page(ChannelBookMainFragment main) {
        // For example, current item 5 with todayPosition 8 gives offset -3, the argument that the
        // visible page was created with.
        int offset = main.mViewPager.getCurrentItem() - ChannelBookMainFragment.todayPosition;
        ChannelBookPagerFragment[] page = {null};
        // The ViewPager keeps neighbouring pages alive, so several pager fragments exist at once.
        // Matching the offset picks the one on screen, and requiring a view skips one whose view
        // is not yet created. The one-element array lets the lambda hand its result out.
        TestServer.await(() -> {
            for (Fragment f : main.getChildFragmentManager().getFragments())
                if (f instanceof ChannelBookPagerFragment && f.getArguments().getInt("offset") == offset && f.getView() != null)
                    page[0] = (ChannelBookPagerFragment) f;
            return page[0] != null;
        });
        return page[0];
    }

    private static String reportText(ChannelBookMainFragment main) {
        View view = page(main).getView();
        // Report text arrives asynchronously, so an empty TextView means still loading rather than
        // no report.
        TestServer.await(() -> ((TextView) view.findViewById(R.id.report_text)).length() > 0);
        return ((TextView) view.findViewById(R.id.report_text)).getText().toString();
    }

    private static int daysAgo(String date) {
        // This is the epoch-day difference to an ISO yyyy-MM-dd date; today as epoch day 20000 and
        // the date as 19990 give 10.
        return (int) (LocalDate.now(ZoneOffset.UTC).toEpochDay() - LocalDate.parse(date).toEpochDay());
    }

    @Test
    public void dailyReportOpensOnLatestFinalizedDateAndPagesByDay() {
        JsonObject today = JsonParser.parseString("{\"studentId\":11,\"items\":[{\"title\":\"Breakfast\",\"value\":\"Ate it all today\"}]}").getAsJsonObject();
        // An epoch day times 86400000 is that day's midnight UTC in milliseconds. This adds today
        // as a finalized date, giving three in all.
        today.addProperty("date", LocalDate.now(ZoneOffset.UTC).toEpochDay() * 86400000L);
        server.server.store().getAsJsonArray("dailyReports").add(today);

        ChannelBookMainFragment main = open(report(-1000, -111));
        // Daily reports have one page per day, so todayPosition equals the days since the creation
        // date.
        assertEquals(daysAgo("2023-09-01"), ChannelBookMainFragment.todayPosition);
        assertEquals(ChannelBookMainFragment.todayPosition, main.mViewPager.getCurrentItem());
        assertEquals(DateFormatter.getDayTitle(0), main.pagerAdapter.getPageTitle(main.mViewPager.getCurrentItem()));
        assertEquals("Breakfast: Ate it all today", reportText(main));
        TestServer.await(() -> main.finalizedDates != null);
        assertEquals(3, main.finalizedDates.length);
        // The picker highlights each finalized day, today's included.
        main.onOptionsItemSelected(new RoboMenuItem(R.id.pickDate));
        // Selecting the menu item only queues the dialog fragment's show transaction; idling the
        // main looper runs it, so findFragmentByTag can find the picker.
        shadowOf(Looper.getMainLooper()).idle();
        DatePickerDialog picker = (DatePickerDialog) activity.getSupportFragmentManager().findFragmentByTag("Datepickerdialog");
        LocalDate now = LocalDate.now(ZoneOffset.UTC);
        // The picker takes zero-based months, as Calendar does, hence getMonthValue() minus 1.
        assertTrue(picker.isHighlighted(2024, Calendar.MAY, 13) && picker.isHighlighted(now.getYear(), now.getMonthValue() - 1, now.getDayOfMonth()));
        assertFalse(picker.isHighlighted(2024, Calendar.MAY, 14));

        main.onDateSet(null, 2024, Calendar.MAY, 13);
        // Picking a date moves back from todayPosition by that date's age in days.
        assertEquals(ChannelBookMainFragment.todayPosition - daysAgo("2024-05-13"), main.mViewPager.getCurrentItem());
        assertEquals("Breakfast: Ate half\nMood: Tired", reportText(main));
        // One page back is one day earlier; two days back there is no report, so the page shows
        // the no_report string.
        main.mViewPager.setCurrentItem(main.mViewPager.getCurrentItem() - 1);
        assertEquals("Breakfast: Ate all of it\nMood: Happy\nHomework: Maths page 12", reportText(main));
        main.mViewPager.setCurrentItem(main.mViewPager.getCurrentItem() - 1);
        assertEquals(activity.getString(R.string.no_report), reportText(main));
    }

    @Test
    public void pickedDateOutsideTheStudentsRangeIsIgnored() {
        ChannelBookMainFragment main = open(report(-1000, -111));
        int current = main.mViewPager.getCurrentItem();
        // A date before the creation date and a date next year are both out of range, and neither
        // moves the pager.
        main.onDateSet(null, 2023, Calendar.AUGUST, 31);
        main.onDateSet(null, LocalDate.now(ZoneOffset.UTC).getYear() + 1, Calendar.JANUARY, 1);
        assertEquals(current, main.mViewPager.getCurrentItem());
    }

    @Test
    public void weeklyReportPagesByWeek() {
        ChannelBookMainFragment main = open(report(1, 7));
        // Weekly pages count whole weeks with integer division, e.g. 100 days gives position 14.
        assertEquals(daysAgo("2023-09-01") / 7, ChannelBookMainFragment.todayPosition);
        assertEquals(DateFormatter.getWeekTitle(0), main.pagerAdapter.getPageTitle(ChannelBookMainFragment.todayPosition));
        main.onDateSet(null, 2024, Calendar.MAY, 11);
        assertEquals("Reading: Read aloud to the class\nMaths: Times tables 2-5", reportText(main));
        main.mViewPager.setCurrentItem(main.mViewPager.getCurrentItem() - 1);
        assertEquals("Reading: Finished two stories", reportText(main));
        TestServer.await(() -> main.finalizedDates != null);
        // finalizedDates is filled asynchronously, hence the wait; this weekly report has two.
        assertEquals(2, main.finalizedDates.length);
    }

    @Test
    public void monthlyAndNMonthReportsCountTheirPeriods() {
        ChannelBookMainFragment main = open(report(2, 30));
        assertEquals(daysAgo("2023-09-01") / 30, ChannelBookMainFragment.todayPosition);
        LocalDate now = LocalDate.now(ZoneOffset.UTC);
        // The picked month is found by calendar months back from now, e.g. one year later in month
        // 6 gives 12 + 6 - 4 = 14. todayPosition, by contrast, comes from days divided by 30.
        int monthsBack = (now.getYear() - 2024) * 12 + now.getMonthValue() - 4;
        main.onDateSet(null, 2024, Calendar.APRIL, 15);
        assertEquals(ChannelBookMainFragment.todayPosition - monthsBack, main.mViewPager.getCurrentItem());
        assertEquals("Behaviour: Excellent\nAttendance: 20 of 21 days", reportText(main));
        // period turns a month offset into the first and last ISO date of that month.
        assertArrayEquals(new String[]{"2024-04-01", "2024-04-30"}, ChannelBookPagerFragment.period(-monthsBack, 30));

        open(report(3, 90));
        // n-month reports count 90-day blocks for todayPosition.
        assertEquals(daysAgo("2023-09-01") / 90, ChannelBookMainFragment.todayPosition);
    }

    @Test
    public void noFinalizedDatesLeavesThePickerPlain() {
        student(12);
        // Student 12 has no finalized dates, so finalizedDates stays null and the page shows
        // no_report.
        ChannelBookMainFragment main = open(report(2, 30));
        TestServer.await(() -> true);
        assertNull(main.finalizedDates);
        assertEquals(activity.getString(R.string.no_report), reportText(main));
    }

    @Test
    public void commentIsSentAndShows() {
        ChannelBookMainFragment main = open(report(-1000, -111));
        main.onDateSet(null, 2024, Calendar.MAY, 12);
        ChannelBookPagerFragment page = page(main);
        // The picked day already has one comment on the server.
        TestServer.await(() -> page.lv.getCount() == 1);
        assertTrue(page.lv.getItemAtPosition(0).toString().endsWith("Omar helped a friend today."));

        // Sending with an empty field stores nothing, so the store still holds only the existing
        // comment.
        page.send.performClick();
        TestServer.await(() -> true);
        JsonArray stored = server.server.store().getAsJsonArray("comments");
        assertEquals(1, stored.size());

        // A comment with text is appended to the list under the sender's name and stored with its
        // body and the page's date in ISO form.
        page.commentText.setText("Thank you!");
        page.send.performClick();
        TestServer.await(() -> page.lv.getCount() == 2);
        assertTrue(page.lv.getItemAtPosition(1).toString().startsWith("Mona Adel"));
        assertEquals("Thank you!", stored.get(1).getAsJsonObject().get("body").getAsString());
        assertEquals("2024-05-12", stored.get(1).getAsJsonObject().get("date").getAsString());

        // A new page for the same offset, replacing the main fragment, loads the comments from the
        // server again. Seeing both proves the new comment was stored, not only added to the list.
        ChannelBookPagerFragment again = ChannelBookPagerFragment.newInstance(-daysAgo("2024-05-12"), report(-1000, -111));
        activity.getSupportFragmentManager().beginTransaction().replace(android.R.id.content, again).commitNow();
        TestServer.await(() -> again.lv.getCount() == 2);
        assertTrue(again.lv.getItemAtPosition(1).toString().endsWith("Thank you!"));
    }

    @Test
    public void imageQuestionOpensTheGallery() {
        ChannelBookMainFragment main = open(report(-1000, -111));
        main.onDateSet(null, 2024, Calendar.MAY, 13);
        View view = page(main).getView();
        ViewPager images = view.findViewById(R.id.report_images);
        TestServer.await(() -> images.findViewById(R.id.ivCard) != null);
        // Another page, then this day again: the page comes back with its images.
        main.mViewPager.setCurrentItem(0, false);
        main.onDateSet(null, 2024, Calendar.MAY, 13);
        ViewPager again = page(main).getView().findViewById(R.id.report_images);
        TestServer.await(() -> again.findViewById(R.id.ivCard) != null);
        // Clicking the first image starts the gallery at position 0 with the day's image list as a
        // serializable extra.
        again.findViewById(R.id.ivCard).performClick();
        Intent gallery = shadowOf(activity).getNextStartedActivity();
        assertEquals(FullScreenGalleryPagerActivity.class.getName(), gallery.getComponent().getClassName());
        assertEquals(0, gallery.getIntExtra("POSITION", -1));
        assertTrue(gallery.getSerializableExtra("IMAGES").toString().contains("campus.png"));
    }

    @Test
    public void imageQuestionDownloads() {
        // The permission is granted, and the download directory points into the app's cache, so
        // the file is written where the test can read it.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        AppConstants.downloadDirectory = activity.getCacheDir() + "/E4E/";
        ChannelBookMainFragment main = open(report(-1000, -111));
        main.onDateSet(null, 2024, Calendar.MAY, 13);
        ViewPager images = page(main).getView().findViewById(R.id.report_images);
        TestServer.await(() -> images.findViewById(R.id.button_attachment_download) != null);
        images.findViewById(R.id.button_attachment_download).performClick();
        File file = new File(AppConstants.downloadDirectory + "campus.png");
        // The download counts as done when its size matches the source file under the stubs
        // folder, a path relative to the working directory.
        TestServer.await(() -> file.length() == new File("stubs/server/data/files/images/campus.png").length());
    }

    @Test
    public void aReportLeftAndReturnedToKeepsItsReportAndLeavesNoPagesBehind() {
        ChannelBookMainFragment main = open(report(1, 7));
        main.onDateSet(null, 2024, Calendar.MAY, 11);
        String shown = reportText(main);
        // After detach, the activity's fragment manager lists no fragments, so neither the main
        // fragment nor any page is left behind.
        activity.getSupportFragmentManager().beginTransaction().detach(main).commitNow();
        assertTrue(activity.getSupportFragmentManager().getFragments().isEmpty());
        activity.getSupportFragmentManager().beginTransaction().attach(main).commitNow();
        // After re-attaching, the same date shows the same week title and the same report text as
        // before.
        main.onDateSet(null, 2024, Calendar.MAY, 11);
        assertEquals(DateFormatter.getWeekTitle(0), main.pagerAdapter.getPageTitle(ChannelBookMainFragment.todayPosition));
        assertEquals(shown, reportText(main));
    }
}
