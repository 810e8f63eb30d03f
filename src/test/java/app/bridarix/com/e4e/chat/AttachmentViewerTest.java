package app.bridarix.com.e4e.chat;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.os.ParcelFileDescriptor;
import android.view.ViewGroup;

import app.bridarix.com.e4e.PDFViewer;
import app.bridarix.com.e4e.StartApp;
import app.bridarix.com.e4e.TestServer;
import app.bridarix.com.e4e.VideoPlayer;
import app.bridarix.com.e4e.config.AppConstants;
import app.bridarix.com.e4e.helper.App;
import app.bridarix.com.e4e.models.auth2.Token;

import com.bridarix.ladybird.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ClassName;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDialog;

/** A PDF attachment opened in PDFViewer, a video attachment in VideoPlayer. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AttachmentViewerTest.ShadowPdfProcessor.class)
public class AttachmentViewerTest {
    /** Robolectric has no pdfium: the platform PdfRenderer gets the page count from the file it is given. */
    @Implements(className = "android.graphics.pdf.PdfProcessor", isInAndroidSdk = false)
    public static class ShadowPdfProcessor {
        private int pages;

        @Implementation
        protected void create(ParcelFileDescriptor input, @ClassName("android.graphics.pdf.LoadParams") Object params) throws IOException {
            Matcher page = Pattern.compile("/Type\\s*/Page\\b").matcher(new String(new FileInputStream(input.getFileDescriptor()).readAllBytes(), StandardCharsets.ISO_8859_1));
            while (page.find()) pages++;
        }

        @Implementation
        protected int getNumPages() { return pages; }

        @Implementation
        protected int getPageWidth(int page) { return 612; }

        @Implementation
        protected int getPageHeight(int page) { return 792; }

        @Implementation
        protected void retainPage(int page) {}

        @Implementation
        protected void releasePage(int page) {}

        @Implementation
        protected void ensurePdfDestroyed() {}

        @Implementation
        protected void renderPage(int page, Bitmap bitmap, Rect clip, Matrix transform, @ClassName("android.graphics.pdf.RenderParams") Object params, boolean print) {}
    }

    private TestServer server;
    private String media;

    @Before
    public void start() throws Exception {
        server = new TestServer();
        Token refresh = App.getAuthService().getRefreshToken("omar@e4e.example", "omar1234").execute().body();
        AppConstants.accessToken = "bearer " + App.getAuthService().getAccessToken(refresh.getRefreshToken().getValue()).execute().body().getValue();
        StartApp.grantStorage();
        media = AppConstants.serverUrl + "files/notes%2F31*report.pdf?alt=media";
    }

    @After
    public void stop() {
        server.server.stop();
    }

    @Test
    public void pdfIsDownloadedAndShown() throws IOException {
        // The extras AttachmentClickListener gives a chat PDF (API 23 and later).
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PDFViewer.class)
                .putExtra("CHAT", true).putExtra("NAME", "31*report.pdf").putExtra("NAME_TO_BE_SAVED", "31_report.pdf")
                .putExtra("REAL_NAME", "31*report.pdf").putExtra("AttachmentUrl", media);
        PDFViewer viewer = Robolectric.buildActivity(PDFViewer.class, intent).setup().get();
        ViewGroup pages = (ViewGroup) ((ViewGroup) viewer.findViewById(R.id.pdfView)).getChildAt(0);
        TestServer.await(() -> pages.getChildCount() > 0);
        File saved = new File(AppConstants.downloadDirectory + "/31_report.pdf");
        assertArrayEquals(Files.readAllBytes(Paths.get("stubs/server/data/files/notes/report.pdf")), Files.readAllBytes(saved.toPath()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(StartApp.texts(viewer.getWindow().getDecorView()).contains("Failed to load PDF"));
    }

    @Test
    public void videoViewGetsTheUrl() {
        String url = AppConstants.serverUrl + "files/chat%2F5*clip.mp4?alt=media";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoPlayer.class)
                .putExtra("AttachmentUrl", url).putExtra("NAME", "5*clip.mp4").putExtra("NAME_TO_BE_SAVED", "5_clip.mp4");
        VideoPlayer player = Robolectric.buildActivity(VideoPlayer.class, intent).setup().get();
        ViewGroup video = player.findViewById(R.id.video_view);
        assertEquals(url, shadowOf((android.widget.VideoView) video.getChildAt(0)).getVideoURIString());
    }
}
