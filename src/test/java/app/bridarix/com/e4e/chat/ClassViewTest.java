package app.bridarix.com.e4e.chat;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;

import app.bridarix.com.e4e.ClassViewActivity;
import app.bridarix.com.e4e.TestServer;
import app.bridarix.com.e4e.config.AppConstants;
import app.bridarix.com.e4e.fragments.ClassViewFragment;
import app.bridarix.com.e4e.helper.App;
import app.bridarix.com.e4e.models.ClassView;
import app.bridarix.com.e4e.models.auth2.Token;
import app.bridarix.com.e4e.models.user.StudentsList;

import com.bridarix.ladybird.R;
import com.google.gson.Gson;

import java.io.IOException;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The cameras of the student's class, and one opened on its stream URL. */
@RunWith(RobolectricTestRunner.class)
public class ClassViewTest {
    private TestServer server;
    private String token;

    @Before
    public void start() throws IOException {
        server = new TestServer();
        Token refresh = App.getAuthService().getRefreshToken("omar@e4e.example", "omar1234").execute().body();
        token = "bearer " + App.getAuthService().getAccessToken(refresh.getRefreshToken().getValue()).execute().body().getValue();
        AppConstants.selectedStudent = new Gson().fromJson(App.getAuthService().getUserData("0", "omar@e4e.example", "omar1234", token).execute().body(), StudentsList.class);
    }

    @After
    public void stop() {
        server.server.stop();
    }

    private ClassViewFragment open() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        ClassViewFragment fragment = new ClassViewFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return fragment;
    }

    @Test
    public void camerasListedAndOneOpensItsStream() {
        AppConstants.accessToken = token;
        ClassViewFragment fragment = open();
        TestServer.await(() -> fragment.getListAdapter() != null);
        assertEquals(2, fragment.getListAdapter().getCount());
        assertEquals("Class 3A", ((ClassView) fragment.getListAdapter().getItem(0)).getName());
        assertEquals(View.GONE, fragment.getView().findViewById(R.id.progressBar).getVisibility());

        ListView list = fragment.getListView();
        View row = fragment.getListAdapter().getView(1, null, list);
        row.performClick();
        Intent intent = shadowOf(fragment.getActivity()).getNextStartedActivity();
        assertEquals("rtsp://viewer:play@10.0.0.22:554/ch2", intent.getStringExtra("URL"));

        ClassViewActivity camera = Robolectric.buildActivity(ClassViewActivity.class, intent).setup().get();
        VideoView video = camera.findViewById(R.id.videoview);
        assertEquals("rtsp://viewer:play@10.0.0.22:554/ch2", shadowOf(video).getVideoURIString());
        assertEquals(true, AppConstants.isCameraOpen);
    }

    @Test
    public void failedLoadOffersRetry() {
        AppConstants.accessToken = "bearer expired";
        ClassViewFragment fragment = open();
        View retry = fragment.getView().findViewById(R.id.btnRetryloading);
        TestServer.await(() -> retry.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, fragment.getView().findViewById(R.id.tvErrorLoading).getVisibility());

        AppConstants.accessToken = token;
        retry.performClick();
        TestServer.await(() -> fragment.getListAdapter() != null);
        assertEquals(2, fragment.getListAdapter().getCount());
    }
}
