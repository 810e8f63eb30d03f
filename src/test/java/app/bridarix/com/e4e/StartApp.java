/*
 * Drives a full app start in Robolectric against TestServer and records what the main screen
 * shows. storeSession logs in through App's auth service and writes the same preferences and
 * AppConstants fields the app reads at start. launch then runs SplashActivity until it starts its
 * next activity, and builds that activity from the captured Intent. texts walks a view tree to
 * collect visible text, and the start test writes that text and a rendered PNG under target/start.
 * Other test classes reuse these static helpers, so storeSession must run before launch when a
 * logged-in start is wanted.
 */
package app.bridarix.com.e4e;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.bridarix.com.e4e.config.AppConstants;
import app.bridarix.com.e4e.helper.App;
import app.bridarix.com.e4e.models.auth2.Token;
import app.bridarix.com.e4e.models.user.StudentsList;
import app.bridarix.com.e4e.models.user.UserParent;
import app.bridarix.com.e4e.utils.AppUtils;

import com.google.firebase.provider.FirebaseInitProvider;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.squareup.picasso.PicassoProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app's start (README): the stand-in server, a stored parent login, SplashActivity and its
 * startup chain, then the main screen; what it shows goes to target/start/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    /** Stores a login the way LoginActivity does, with the answers of the server. */
    public static void storeSession(String username, String password) throws IOException {
        // Three blocking calls run in a fixed order on the test thread: the refresh token from the
        // credentials, then an access token from that refresh token's value, then the user data
        // fetched with the access token.
        Token refresh = App.getAuthService().getRefreshToken(username, password).execute().body();
        String token = "bearer " + App.getAuthService().getAccessToken(refresh.getRefreshToken().getValue()).execute().body().getValue();
        JsonObject user = App.getAuthService().getUserData("0", username, password, token).execute().body();
        // The preferences object is assigned before the writes below, because those edits go
        // through AppConstants.preferences.
        AppConstants.preferences = AppUtils.getAppPreferences(App.getAppContext());
        AppConstants.accessToken = token;
        // commit writes synchronously rather than in the background as apply does, so
        // SplashActivity, which is built right after, reads these keys.
        AppConstants.preferences.edit().putString("username", username).putString("password", password).putString("OAUTH", token).commit();
        // A parent's user data carries a studentsList field. Without it the account is a student:
        // the student gets parentId -1 and a one-entry list built from the same JSON.
        if (user.has("studentsList")) {
            UserParent parent = new Gson().fromJson(user, UserParent.class);
            AppConstants.preferences.edit().putInt("parentId", parent.getId()).putBoolean("UserParentType", true).putInt("UserParentID", parent.getId()).putString("UserParentName", parent.getName()).commit();
            AppConstants.studentsList = parent.getStudentsList();
        } else {
            AppConstants.preferences.edit().putInt("parentId", -1).commit();
            AppConstants.studentsList = new ArrayList<>();
            AppConstants.studentsList.add(new Gson().fromJson(user, StudentsList.class));
        }
        AppUtils.saveStudentsList(AppConstants.studentsList);
        // The last entry becomes the current student; for a parent with two children that is index
        // 1. An empty parent list makes this get(-1) throw.
        AppUtils.saveCurrentStudent(AppConstants.studentsList.get(AppConstants.studentsList.size() - 1));
    }

    /** The health policy download asks for storage: granted, so no permission dialog stands in the way. */
    public static void grantStorage() {
        // Granting the permission through the application's shadow makes the permission checks in
        // activities started later in the test pass.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** Runs SplashActivity through its chain and opens what it starts (the main screen). */
    public static <T extends Activity> T launch(Class<T> expected) {
        // Robolectric starts no content providers: Picasso gets its context from this one, and
        // Firebase's sets up the default FirebaseApp from the manifest and resources.
        Robolectric.setupContentProvider(PicassoProvider.class);
        Robolectric.setupContentProvider(FirebaseInitProvider.class);
        grantStorage();
        // setup drives the activity through create, start, resume and visible. The chain's server
        // answers arrive later, so the started Intent has to be waited for.
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Peeking leaves the Intent queued, so it can still be consumed on the next line.
        TestServer.await(() -> shadowOf(splash).peekNextStartedActivity() != null);
        Intent next = shadowOf(splash).getNextStartedActivity();
        // The test fails when the chain starts any class other than the expected one.
        assertEquals(expected.getName(), next.getComponent().getClassName());
        // The captured Intent is passed to buildActivity, so the new activity sees the extras the
        // splash put in it.
        return Robolectric.buildActivity(expected, next).setup().get();
    }

    /** The texts of the shown views, one a line. */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        // A view that is not VISIBLE returns before its children are visited, so text inside a
        // hidden or gone container is never collected.
        if (view.getVisibility() != View.VISIBLE) return texts;
        // Empty TextViews add nothing. Texts come out in depth-first, parent-before-child order.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
        return texts;
    }

    @Test
    public void start() throws IOException {
        TestServer server = new TestServer();
        try {
            storeSession("mona@e4e.example", "mona1234");
            AppCompatActivity main = launch(MainActivity.class);
            // The main screen places its first fragment into frame_container only after its
            // startup work, so the capture waits for that fragment.
            TestServer.await(() -> main.getSupportFragmentManager().findFragmentById(com.bridarix.ladybird.R.id.frame_container) != null);
            View window = main.getWindow().getDecorView();
            File out = new File("target/start");
            out.mkdirs();
            // The activity class name heads the dump, so the file shows which screen was reached
            // before listing its texts.
            String shown = main.getClass().getName() + "\n" + String.join("\n", texts(window)) + "\n";
            Files.write(new File(out, "screen.txt").toPath(), shown.getBytes(StandardCharsets.UTF_8));
            // setup has already laid out the decor view, so its width and height size the bitmap.
            // The NATIVE graphics mode on the class makes draw render real pixels.
            Bitmap png = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
            window.draw(new Canvas(png));
            try (FileOutputStream file = new FileOutputStream(new File(out, "screen.png"))) {
                // PNG is lossless, so the quality value of 100 has no effect on the output.
                png.compress(Bitmap.CompressFormat.PNG, 100, file);
            }
            System.out.println("The start: target/start/screen.txt and screen.png\n" + shown);
        } finally {
            // The server is stopped in finally, so a failed step does not leave it running for the
            // next test.
            server.server.stop();
        }
    }
}
