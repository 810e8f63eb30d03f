/*
 * Shows one period of a student's custom report on a pager page. newInstance stores the page
 * offset and the CustomReport in the arguments. onCreateView turns them into a date range with
 * period() and binds the views. Only when a student is selected does it start two independent
 * requests: one for the report text and images, one for the comments of the range's first day.
 * sendComment posts a new comment for that same day, and every callback touches views only while
 * unbinder is non-null, so a reply that arrives after onDestroyView is dropped.
 */
package app.bridarix.com.e4e.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.bridarix.com.e4e.config.AppConstants;
import app.bridarix.com.e4e.helper.App;
import app.bridarix.com.e4e.models.customReport.CustomReport;
import app.bridarix.com.e4e.models.medicalCare.ImageWithDescriptionQuestion;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.bridarix.ladybird.R;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import timber.log.Timber;

/**
 * One page of ChannelBookMainFragment: the selected student's report for one day or period, its
 * image questions, and the comments on it with a box to send one.
 */
public class ChannelBookPagerFragment extends Fragment {

    ListView lv;
    EditText commentText;
    ImageButton send;
    RelativeLayout bodyRL;
    TextView noComment;
    ProgressBar commentProgressBar;

    /**
     * Non-null exactly while the view exists: it is set in onCreateView, cleared in onDestroyView,
     * and checked by every network callback before it touches a view.
     */
    private Unbinder unbinder;
    private long reportId;
    /**
     * First and last day of this page as yyyy-MM-dd; the report request uses both, while the
     * comment requests use only the first.
     */
    private String[] period;
    /**
     * Backing list of commentsAdapter; addComment appends to it and then notifies the adapter.
     */
    private final List<String> comments = new ArrayList<>();
    private ArrayAdapter<String> commentsAdapter;

    /**
     * The offset counts periods from today, where 0 is the current period and negative values go
     * back, and onCreateView reads it back together with the report.
     */
    public static ChannelBookPagerFragment newInstance(int offset, CustomReport customReport) {
        ChannelBookPagerFragment fragment = new ChannelBookPagerFragment();
        Bundle args = new Bundle();
        args.putInt("offset", offset);
        args.putParcelable("CustomReport", customReport);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * First and last day (yyyy-MM-dd) of the page offset periods back from today, matching the
     * page titles: one day, the seven days ending offset weeks from today, or a calendar month
     * for periods of 30 days and more.
     */
    static String[] period(int offset, long period) {
        // Both calendars start at now; only their date fields matter, because only the date is
        // formatted.
        Calendar from = Calendar.getInstance(), to = Calendar.getInstance();
        // Week: offset 0 gives today minus 6 through today, and offset -1 gives today minus 13
        // through today minus 7.
        if (period == 7) {
            from.add(Calendar.DAY_OF_MONTH, offset * 7 - 6);
            to.add(Calendar.DAY_OF_MONTH, offset * 7);
        } else if (period >= 30) {
            // The month is moved first and the day set to 1 after, which keeps the range inside
            // one month. From day 31 with offset -1, add clamps to the previous month's last day,
            // day 1 then gives its first day, and getActualMaximum ends the range on its last day
            // (28 or 29 for February).
            from.add(Calendar.MONTH, offset);
            from.set(Calendar.DAY_OF_MONTH, 1);
            to.setTime(from.getTime());
            to.set(Calendar.DAY_OF_MONTH, to.getActualMaximum(Calendar.DAY_OF_MONTH));
        } else {
            // Any other period is a single day, offset days from today, so from and to are equal.
            from.add(Calendar.DAY_OF_MONTH, offset);
            to.setTime(from.getTime());
        }
        // Locale.US keeps ASCII digits in the request parameters whatever the device language.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        return new String[]{format.format(from.getTime()), format.format(to.getTime())};
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_channel_book_pager, container, false);
        unbinder = ButterKnife.bind(this, view);
        CustomReport customReport = getArguments().getParcelable("CustomReport");
        reportId = customReport.getId();
        // Computed once per created view, so the page keeps the range it started with even if the
        // day changes while it is open.
        period = period(getArguments().getInt("offset"), customReport.getPeriod());
        commentsAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, comments);
        lv.setAdapter(commentsAdapter);
        send.setOnClickListener(v -> sendComment());
        // Without a selected student nothing is requested and the page stays blank.
        if (AppConstants.selectedStudent != null) {
            loadReport(view);
            loadComments();
        }
        return view;
    }

    private void loadReport(View view) {
        TextView reportText = view.findViewById(R.id.report_text);
        App.getApiService().getReport(AppConstants.selectedStudent.getId(), reportId, period[0], period[1], AppConstants.accessToken).enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                // The view was destroyed while the request was in flight.
                if (unbinder == null) return;
                if (!response.isSuccessful()) {
                    reportText.setText(R.string.no_report);
                    return;
                }
                StringBuilder text = new StringBuilder();
                // Each item becomes a line "title: value"; trim drops the last newline, so two
                // items give exactly two lines.
                for (JsonElement item : response.body().getAsJsonArray("items")) {
                    JsonObject entry = item.getAsJsonObject();
                    text.append(entry.get("title").getAsString()).append(": ").append(entry.get("value").getAsString()).append('\n');
                }
                reportText.setText(text.toString().trim());
                // A missing "images" key makes Gson return null, which leaves the pager hidden
                // just as an empty list does.
                List<ImageWithDescriptionQuestion> images = new Gson().fromJson(response.body().get("images"),
                        new TypeToken<List<ImageWithDescriptionQuestion>>() {}.getType());
                if (images != null && !images.isEmpty()) {
                    ViewPager pager = view.findViewById(R.id.report_images);
                    pager.setVisibility(View.VISIBLE);
                    // The child fragment manager ties the image pages to this page's lifecycle
                    // rather than the activity's.
                    pager.setAdapter(new FragmentStatePagerAdapter(getChildFragmentManager()) {
                        @Override
                        public int getCount() {
                            return images.size();
                        }

                        @Override
                        public Fragment getItem(int position) {
                            return new ImageDescriptionFragment(getActivity(), images, position);
                        }
                    });
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                Timber.e(t);
                // On a network failure the text shows a connection message in place of the report.
                if (unbinder != null) reportText.setText(R.string.cannot_connect);
            }
        });
    }

    private void loadComments() {
        commentProgressBar.setVisibility(View.VISIBLE);
        // Comments are keyed by the period's first day only.
        App.getApiService().getReportComments(AppConstants.selectedStudent.getId(), reportId, period[0], AppConstants.accessToken).enqueue(new Callback<List<JsonObject>>() {
            @Override
            public void onResponse(Call<List<JsonObject>> call, Response<List<JsonObject>> response) {
                if (unbinder == null) return;
                commentProgressBar.setVisibility(View.GONE);
                if (response.isSuccessful()) {
                    // Each returned comment is appended; on an error response the list stays as it
                    // was and only the empty hint is updated.
                    for (JsonObject comment : response.body()) addComment(comment);
                }
                noComment.setVisibility(comments.isEmpty() ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onFailure(Call<List<JsonObject>> call, Throwable t) {
                Timber.e(t);
                // On a network failure the no-comment hint keeps its previous visibility.
                if (unbinder != null) commentProgressBar.setVisibility(View.GONE);
            }
        });
    }

    private void addComment(JsonObject comment) {
        // Each entry renders as "name (dateTime)", with the body on a second line.
        comments.add(comment.get("name").getAsString() + " (" + comment.get("dateTime").getAsString() + ")\n" + comment.get("body").getAsString());
        commentsAdapter.notifyDataSetChanged();
    }

    /**
     * An empty comment is not sent. The sent comment is added to the list when the server has
     * stored it.
     */
    private void sendComment() {
        String body = commentText.getText().toString().trim();
        if (body.isEmpty() || AppConstants.selectedStudent == null) return;
        // The button stays disabled until a reply arrives, so a second tap cannot post the same
        // text twice; both callbacks re-enable it.
        send.setEnabled(false);
        App.getApiService().sendReportComment(AppConstants.selectedStudent.getId(), reportId, period[0], body, AppConstants.accessToken).enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                if (unbinder == null) return;
                send.setEnabled(true);
                if (response.isSuccessful()) {
                    // The box is cleared only on success, so a failed comment can be resent as it
                    // is.
                    commentText.setText("");
                    // The comment the server returns is shown, with the name and time it assigned,
                    // rather than the typed text.
                    addComment(response.body());
                    noComment.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                Timber.e(t);
                if (unbinder != null) send.setEnabled(true);
            }
        });
    }

    @Override
    public void onDestroyView() {
        // Cleared before super, so callbacks still pending see null and leave the views alone.
        unbinder.unbind();
        unbinder = null;
        super.onDestroyView();
    }
}
