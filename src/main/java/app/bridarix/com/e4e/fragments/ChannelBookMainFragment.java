/*
 * Shows a student's channel book as a horizontal pager of report periods that counts back from
 * today, with a date picker for jumping to a period. onCreate reads the CustomReport argument,
 * picks a ReportType from its period, starts an asynchronous request for the dates to highlight,
 * and sets today, startDate and the static todayPosition. onCreateView binds the pager and builds
 * ReportPagerAdapter, whose page count and page offsets come from todayPosition. Page changes move
 * currentDate, which seeds the picker, and a picked date moves the pager. A local broadcast
 * received while registered offers to jump back to today's page, and onDestroyView cancels pending
 * date requests.
 */
package app.bridarix.com.e4e.fragments;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import app.bridarix.com.e4e.SplashActivity;
import app.bridarix.com.e4e.config.AppConstants;
import app.bridarix.com.e4e.helper.App;
import app.bridarix.com.e4e.models.customReport.CustomReport;
import app.bridarix.com.e4e.models.user.StudentsList;
import app.bridarix.com.e4e.utils.DateFormatter;
import app.bridarix.com.e4e.utils.DialogUtils;
import app.bridarix.com.e4e.utils.LocaleUtils;
import app.bridarix.com.e4e.utils.SnackbarUtils;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bridarix.ladybird.R;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.TimeZone;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import timber.log.Timber;

public class ChannelBookMainFragment extends Fragment implements DatePickerDialog.OnDateSetListener {
    /**
     * Index of today's page, which is also the number of periods from startDate to today; the last
     * page is today and lower indices go back in time. It is static so the static adapter can read
     * it, which means every onCreate overwrites it for all instances; 999 holds only until the
     * first onCreate.
     */
    public static int todayPosition = 999;

    @BindView(R.id.pager)
    ViewPager mViewPager;

    /**
     * Set in onCreate from the report's period and read by the page listener, onDateSet and the
     * todayPosition choice; being static, it keeps the previous fragment's value when a period
     * matches no case.
     */
    private static ReportType reportType;
    public CustomReport customReport;
    /**
     * Midnight of the current day, set in onCreate; it is the latest date the picker allows and
     * the date that page todayPosition stands for.
     */
    private Calendar today;
    /**
     * Earliest date the picker allows: the student's creation date, or the last day of the
     * previous year when no creation date is known.
     */
    private Calendar startDate;
    /**
     * Date of the page currently shown, kept in step by onPageSelected and used as the picker's
     * opening date.
     */
    private Calendar currentDate;
    ReportPagerAdapter pagerAdapter;
    private BroadcastReceiver dailyReportReceiver;
    /**
     * Dates from whichever loader ran, held in the device time zone; each response appends to this
     * list and the array below is rebuilt from the whole list.
     */
    private List<Calendar> finalizedDateList = new ArrayList<>();
    /**
     * Null until a non-empty response arrives; passed to the picker to highlight days.
     */
    Calendar[] finalizedDates;

    /**
     * Pending requests, kept so onDestroyView can cancel them.
     */
    private Call<List<Long>> finalizedDatesCall;
    private Call<List<Long>> spareCall;
    private Call<List<Long>> customReportDatesCall;

    /**
     * Stores the report under the key that onCreate reads back.
     */
    public static Fragment newInstance(CustomReport item) {
        Fragment frag = new ChannelBookMainFragment();
        Bundle args = new Bundle();
        args.putParcelable("CustomReportID", item);
        frag.setArguments(args);
        return frag;
    }

    /**
     * Needs mViewPager bound and todayPosition computed, so it runs from onCreateView after
     * ButterKnife.bind; the pager opens on the last page, today.
     */
    private void setupPager() {
        // Uses the child fragment manager, so the page fragments belong to this fragment and go
        // away with it.
        pagerAdapter = new ReportPagerAdapter(getChildFragmentManager(), getActivity(), customReport);
        mViewPager.setAdapter(pagerAdapter);
        mViewPager.setCurrentItem(todayPosition);

        // The onPageSelected callback receives the selected page index; the other two callbacks do
        // nothing.
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // The page index counts back from today by the pages' period: with todayPosition
                // 40, position 37 sets currentDate to 3 days, weeks or months before today.
                currentDate.setTimeInMillis(today.getTimeInMillis());
                currentDate.add(reportType == ReportType.DAILY_REPORT ? Calendar.DAY_OF_MONTH : reportType == ReportType.WEEKLY_REPORT ? Calendar.WEEK_OF_YEAR : Calendar.MONTH, position - todayPosition);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * Loads the highlighted dates for the default daily report and does nothing when no student is
     * selected. The request is asynchronous, so the picker may open before finalizedDates is set
     * and then shows no highlights.
     */
    private void loadFinalizedDates() {
        StudentsList selectedStudent = AppConstants.selectedStudent;
        if (selectedStudent != null) {
            final int selectedStudentId = selectedStudent.getId();
            finalizedDatesCall = App.getApiService().getAllFinalizedDatesForStudents(Integer
                    .toString(selectedStudentId), AppConstants.accessToken);

            finalizedDatesCall.enqueue(new Callback<List<Long>>() {
                @Override
                public void onResponse(Call<List<Long>> call, Response<List<Long>> response) {
                    // These two checks only log whether the answer came from the HTTP cache or
                    // from the network.
                    if (response.raw().cacheResponse() != null) {
                        Timber.d("RESPONSE FROM CACHE: getAllFinalizedDatesForStudents");
                    }
                    if (response.raw().networkResponse() != null) {
                        Timber.d("RESPONSE FROM SERVER: getAllFinalizedDatesForStudents");
                    }

                    if (response.isSuccessful()) {
                        List<Long> dates = response.body();
                        // A successful but null or empty body is logged as an error, and
                        // finalizedDates keeps its previous value.
                        if (dates != null && dates.size() > 0) {

                            for (Long finalizedDate : dates) {
                                // Each epoch-millisecond value names its UTC day; the calendar
                                // holds that day in this time zone, the one the picker matches in.
                                Calendar calendar = Calendar.getInstance();
                                // Example: a value at 00:00 UTC in a UTC+2 zone has an offset of
                                // 7,200,000 ms; subtracting it gives 22:00 UTC of the previous
                                // day, which is 00:00 local on the same calendar date.
                                calendar.setTimeInMillis(finalizedDate - TimeZone.getDefault().getOffset(finalizedDate));

                                finalizedDateList.add(calendar);
                            }
                            // Rebuilt from the full list each time, so it also holds dates added
                            // by earlier responses.
                            finalizedDates = finalizedDateList.toArray(new Calendar[finalizedDateList
                                    .size()]);

                        } else {
                            Timber.e("ERROR: getAllFinalizedDatesForStudents, error mssg: " +
                                    (response.errorBody() == null
                                            ? ""
                                            : response.errorBody().toString()));
                        }

                    } else {
                        Timber.e("ERROR: getAllFinalizedDatesForStudents, error mssg: " +
                                (response.errorBody() == null
                                        ? ""
                                        : response.errorBody().toString()));
                    }
                }

                @Override
                public void onFailure(Call<List<Long>> call, Throwable t) {
                    Timber.e("ERROR: getAllFinalizedDatesForStudents, error mssg: " +
                            (t == null ? "" : t.getMessage()));
                }
            });
        }
    }

    /**
     * Does the same job as loadFinalizedDates for a custom report id. Without a selected student
     * it does not skip the request quietly: it restarts the app at SplashActivity and finishes the
     * activities of this affinity.
     */
    private void loadCustomReportDates(long id) {

        StudentsList selectedStudent = AppConstants.selectedStudent;
        if (selectedStudent == null) {
            startActivity(new Intent(getActivity(), SplashActivity.class));
            getActivity().finishAffinity();
            return;
        }

        customReportDatesCall = App.getApiService().getCustomReportDates(selectedStudent.getId(), id, AppConstants.accessToken);
        customReportDatesCall.enqueue(new Callback<List<Long>>() {
            @Override
            public void onResponse(Call<List<Long>> call, Response<List<Long>> response) {
                // Unsuccessful responses are dropped without logging; only transport failures
                // reach the log in onFailure.
                if (response.isSuccessful()) {
                    List<Long> dates = response.body();
                    if (dates != null && dates.size() > 0) {
                        for (Long finalizedDate : dates) {
                            Calendar calendar = Calendar.getInstance();
                            // Same shift as in loadFinalizedDates, turning each UTC day into the
                            // same date at local midnight.
                            calendar.setTimeInMillis(finalizedDate - TimeZone.getDefault().getOffset(finalizedDate));
                            finalizedDateList.add(calendar);
                        }
                        finalizedDates = finalizedDateList.toArray(new Calendar[finalizedDateList.size()]);
                    }
                }
            }

            @Override
            public void onFailure(Call<List<Long>> call, Throwable t) {
                Timber.e(t);
            }
        });
    }

    /**
     * Accepts only dates from startDate through today and ignores others. The page counts back
     * from today by the pages' period: a date 3 days before today selects page todayPosition - 3
     * of a daily report, the page of its week or calendar month in a weekly or monthly one.
     */
    @Override
    public void onDateSet(DatePickerDialog dialog, int year, int monthOfYear, int dayOfMonth) {
        Calendar selectedDate = new GregorianCalendar();
        selectedDate.set(year, monthOfYear, dayOfMonth, 0, 0, 0);

        if (DateFormatter.isSameOrAfter(today, selectedDate) && DateFormatter.isSameOrAfter(selectedDate, startDate)) {
            // Counts the days between the picked date and today, both set to midnight; the daily
            // report uses this count as is.
            int periodsBack = DateFormatter.daysBetween(selectedDate.getTime(), today.getTime());
            // The weekly report rounds down to whole weeks: 10 days back gives 1 page back.
            // Monthly and X_MONTH count calendar months from the year and month fields: today in
            // month index 2 and a pick in month index 10 of the year before gives 12 + 2 - 10 = 4.
            if (reportType == ReportType.WEEKLY_REPORT) periodsBack = periodsBack / 7;
            else if (reportType != ReportType.DAILY_REPORT) periodsBack = (today.get(Calendar.YEAR) - year) * 12 + today.get(Calendar.MONTH) - monthOfYear;
            // The target index is never above todayPosition because the date is not after today;
            // the scroll is animated, and onPageSelected then updates currentDate.
            mViewPager.setCurrentItem(todayPosition - periodsBack, true);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call the fragment's menu with the pickDate item would not be created.
        setHasOptionsMenu(true);

        // With no arguments or no report, reportType keeps its earlier value and no date request
        // starts.
        if (getArguments() != null) {
            CustomReport item = getArguments().getParcelable("CustomReportID");
            if (item != null) {
                customReport = item;

                // An id of -1000 stands for the default daily report
                if (item.getId() != -1000) {
                    // The period is unboxed for each comparison, so it must not be null. At most
                    // one test matches; a period matching none, such as 14, leaves reportType
                    // unchanged.
                    Long period = item.getPeriod();
                    if (period == 7)
                        reportType = ReportType.WEEKLY_REPORT;
                    if (period == 30)
                        reportType = ReportType.MONTHLY_REPORT;
                    if (period > 30)
                        reportType = ReportType.X_MONTH;
                    if (period == 1)
                        reportType = ReportType.DAILY_REPORT;
                    loadCustomReportDates(customReport.getId());
                } else {
                    reportType = ReportType.DAILY_REPORT;
                    loadFinalizedDates();
                }
            }
        }

        // Set to 00:00:00 of the current day, so comparisons and day counts against startDate and
        // picked dates work in whole days.
        today = Calendar.getInstance();
        today.set(today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar
                .DAY_OF_MONTH), 0, 0, 0);

        // Starts on today's date, matching the page that setupPager selects first.
        currentDate = Calendar.getInstance();
        currentDate.set(currentDate.get(Calendar.YEAR), currentDate.get(Calendar.MONTH),
                currentDate.get(Calendar.DAY_OF_MONTH), 0, 0, 0);

        startDate = Calendar.getInstance();

        if (AppConstants.selectedStudent != null && AppConstants.selectedStudent.getCreationDate
                () != null) {
            // The creation date is split on dashes and read as day, month counted from 1, then
            // year; a string with fewer than three parts or with non-numeric parts throws here.
            String[] selectedStudentCreationDate = AppConstants.selectedStudent
                    .getCreationDate().split("-");
            startDate.set(Integer.parseInt(selectedStudentCreationDate[2]),
                    Integer.parseInt(selectedStudentCreationDate[1]) - 1, Integer
                            .parseInt(selectedStudentCreationDate[0]), 0, 0, 0);
        } else {
            // A lenient Calendar takes day 0 of January as the last day of the previous year.
            startDate.set(today.get(Calendar.YEAR), 0, 0, 0, 0, 0);
        }
        // Both counts are computed, and reportType decides which one is used; periodsBetween reads
        // the report's period, so customReport must already be set here.
        int xMonthCount = DateFormatter.periodsBetween(startDate.getTime(), today.getTime(),
                customReport.getPeriod());
        int dailyReportCount = DateFormatter.daysBetween(startDate.getTime(), today.getTime());

        // Example: a student created 40 days ago, on the daily report, gives todayPosition 40,
        // which means 41 pages with today at index 40.
        todayPosition = reportType == ReportType.DAILY_REPORT ? dailyReportCount : xMonthCount;
        // Clamped to at least 1 so the pager always has two pages and page todayPosition exists,
        // even when startDate is today or later.
        if (todayPosition <= 0) {
            todayPosition = 1;
        }

        // Registered in onStart for the action com.bridarix.app.DailyReport.
        dailyReportReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The dialog is shown each time the broadcast arrives while the receiver is
                // registered; confirming it reattaches the adapter and moves to the last page.
                DialogUtils.createDialog(getActivity(), "Daily report", "Today's report is " +
                        "ready, do you want  to display it?", new DialogInterface
                        .OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Setting the adapter again makes the pager drop and rebuild its page
                        // fragments, so today's page reloads.
                        mViewPager.setAdapter(pagerAdapter);
                        // ViewPager clamps 1000 to its last index, so with at most 1001 pages this
                        // lands on today's page, todayPosition.
                        mViewPager.setCurrentItem(1000);
                    }
                }).show();
            }
        };
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // The menu resource supplies the pickDate item that onOptionsItemSelected handles.
        inflater.inflate(R.menu.channel_book_menu, menu);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_channel_book_main, container, false);
        // Binds mViewPager before setupPager uses it.
        ButterKnife.bind(this, view);

        setupPager();

        return view;
    }

    /**
     * isChannelBookVisible is a static flag: onResume sets it true, while onPause and onDestroy set it
     * false.
     */
    @Override
    public void onDestroy() {
        AppConstants.isChannelBookVisible = false;
        if (customReport != null) {
            customReport = null;
        }
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        // Cancelling keeps callbacks from filling the date list after the view is gone; Retrofit
        // reports a cancelled call to onFailure, which only logs in both shown callbacks.
        if (spareCall != null) {
            spareCall.cancel();
            spareCall = null;
        }
        if (customReportDatesCall != null) {
            customReportDatesCall.cancel();
            customReportDatesCall = null;
        }
        if (finalizedDatesCall != null) {
            finalizedDatesCall.cancel();
            finalizedDatesCall = null;
        }
        SnackbarUtils.dismiss();
        super.onDestroyView();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        super.onOptionsItemSelected(item);
        // The picker opens on the shown page's date and is limited to startDate through today.
        // Loaded dates are highlighted if a response has arrived, and this fragment receives the
        // choice in onDateSet.
        if (item.getItemId() == R.id.pickDate) {
            DatePickerDialog datePickerDialog = DatePickerDialog.newInstance(this, currentDate.get(Calendar.YEAR), currentDate.get(Calendar.MONTH), currentDate.get(Calendar.DAY_OF_MONTH));

            datePickerDialog.setMinDate(startDate);
            datePickerDialog.setMaxDate(today);

            if (finalizedDates != null)
                datePickerDialog.setHighlightedDays(finalizedDates);

            // Shown through the activity's support fragment manager, not this fragment's manager.
            datePickerDialog.show(getActivity().getSupportFragmentManager(), "Datepickerdialog");

            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with the registration in onStart; after this, daily report broadcasts no longer
        // show the dialog.
        LocalBroadcastManager.getInstance(getActivity())
                .unregisterReceiver(dailyReportReceiver);
        AppConstants.isChannelBookVisible = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        AppConstants.isChannelBookVisible = true;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registered through LocalBroadcastManager, so only in-process broadcasts with this action
        // reach the receiver.
        LocalBroadcastManager.getInstance(getActivity())
                .registerReceiver(dailyReportReceiver,
                        new IntentFilter("com.bridarix.app.DailyReport"));
    }

   /**
    * Static, so it reads the outer static todayPosition at call time; a later onCreate in any
    * instance changes this adapter's count and offsets too.
    */
   public static class ReportPagerAdapter extends FragmentStatePagerAdapter {
       Activity activity;
       CustomReport customReport;

       ReportPagerAdapter(FragmentManager fm, Activity activity, CustomReport customReport) {
           super(fm);
           this.activity = activity;
           this.customReport = customReport;
       }

       @Override
       public int getCount() {
           // Covers pages 0 through todayPosition; for example, todayPosition 40 gives 41 pages.
           return todayPosition + 1;
       }

       @Override
       public Fragment getItem(int position) {
           // Each page gets its offset from today, which is zero or negative: page 37 with
           // todayPosition 40 gets -3.
           return ChannelBookPagerFragment.newInstance(position - todayPosition, customReport);
       }

       @Override
       public CharSequence getPageTitle(int position) {
           String title = "Report";

           // A null report keeps the default title "Report".
           if (customReport != null) {
               position = position - todayPosition;

               // Checked in order: -111 and 1 give day titles, 7 gives week titles, 30 or more
               // gives month titles, and any other period keeps the default title. From here on,
               // position is the offset from today.
               if (customReport.getPeriod() == -111) {
                   title = DateFormatter.getDayTitle(position);
                   // Day titles pass through LocaleUtils conversion when the device locale is
                   // Arabic while App.selectedLanguage is one of the two names for English.
                   if (LocaleUtils.getLanguage(activity).equals("ar")
                           &&
                           (App.selectedLanguage.equals("الإنجليزية") || App.selectedLanguage
                                   .equals("English"))) {
                       title = LocaleUtils.formatText(LocaleUtils.convertText(title));
                   }
                   return title;
               } else if (customReport.getPeriod() == 7) {
                   return DateFormatter.getWeekTitle(position);
               } else if (customReport.getPeriod() >= 30) {
                   return DateFormatter.getMonthTitle(position);
               } else if (customReport.getPeriod() == 1) {
                   title = DateFormatter.getDayTitle(position);
                   // Same conversion as for period -111.
                   if (LocaleUtils.getLanguage(activity).equals("ar") &&
                           (App.selectedLanguage
                                   .equals("الإنجليزية")
                                   || App.selectedLanguage
                                   .equals("English"))) {
                       title = LocaleUtils.formatText(LocaleUtils.convertText(title));
                   }
                   return title;
               }
           }
           return title;
       }

       // Saved page state is ignored; pages are rebuilt from the adapter
       @Override
       public void restoreState(Parcelable state, ClassLoader loader) {
       }
   }

    /**
     * DAILY_REPORT makes todayPosition use the day count, while the other three use the period
     * count. The pages and the picker step by day, by week for WEEKLY_REPORT, else by month.
     */
    private enum ReportType {
        DAILY_REPORT,
        WEEKLY_REPORT,
        MONTHLY_REPORT,
        /**
         * Used for any period above 30; the pages and the picker still step by one calendar month.
         */
        X_MONTH
    }
}
