/*
 * Robolectric unit tests of shared helpers. They check that the Gson adapter factory picks a
 * notification's concrete type, that the student list and selection are saved to and reloaded from
 * app preferences, and that locale switching works. The preference test depends on call order:
 * preferences are assigned to the AppConstants static before saving, and the in-memory list is
 * replaced by an empty one before loading, so the assertion can only pass from stored data.
 */
package app.bridarix.com.e4e;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import app.bridarix.com.e4e.config.AppConstants;
import app.bridarix.com.e4e.helper.ReceiverTypeAdapterFactory;
import app.bridarix.com.e4e.interfaces.NotificationItem;
import app.bridarix.com.e4e.models.notification.Notifications;
import app.bridarix.com.e4e.models.permission.Permission;
import app.bridarix.com.e4e.models.user.StudentsList;
import app.bridarix.com.e4e.utils.AppUtils;
import app.bridarix.com.e4e.utils.LocaleUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CoreTest {

    @Test
    public void notificationJsonBecomesPermissionOnlyWithAReceiverStatus() {
        // NotificationItem is the declared type and the two bodies differ only in their receiver
        // object. The test expects permissionNoteReceiver to yield a Permission and
        // notificationsReceiver to yield a Notifications; with any other choice the casts below
        // throw ClassCastException.
        Gson gson = new GsonBuilder().registerTypeAdapterFactory(new ReceiverTypeAdapterFactory()).create();
        NotificationItem note = gson.fromJson("{\"id\":5,\"title\":\"Trip\",\"permissionNoteReceiver\":{\"statusByParent\":\"2\"}}", NotificationItem.class);
        NotificationItem news = gson.fromJson("{\"id\":6,\"title\":\"News\",\"notificationsReceiver\":{\"seenByParent\":true}}", NotificationItem.class);
        assertEquals("2", ((Permission) note).getPermissionNoteReceiver().getStatusByParent());
        assertEquals("News", ((Notifications) news).getTitle());
    }

    /**
     * Builds a student with plain Gson from an id and a name only, so every other field keeps its
     * default.
     */
    private static StudentsList student(int id, String name) {
        return new Gson().fromJson("{\"id\":" + id + ",\"name\":\"" + name + "\"}", StudentsList.class);
    }

    @Test
    public void studentsAndSelectionSurviveInPreferences() {
        Context context = RuntimeEnvironment.getApplication();
        AppConstants.preferences = AppUtils.getAppPreferences(context);
        AppUtils.saveStudentsList(Arrays.asList(student(11, "Omar"), student(12, "Lina")));
        AppConstants.studentsList = new ArrayList<>();
        AppUtils.loadStudentsList(context);
        assertEquals("Lina", AppConstants.studentsList.get(1).getName());

        AppUtils.selectStudent(12, context);
        assertEquals("Lina", AppConstants.selectedStudent.getName());
        // Id 99 is not in the saved list, so the selection is expected to stay on student 12
        // instead of being cleared or changed.
        AppUtils.selectStudent(99, context);
        assertEquals(12, AppConstants.selectedStudent.getId().intValue());
    }

    @Test
    public void languageSwitchChangesTheResourcesLocale() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        LocaleUtils.setArabicLocale(activity);
        assertEquals("ar", activity.getResources().getConfiguration().getLocales().get(0).getLanguage());
        LocaleUtils.setEnglishLocale(activity);
        assertEquals("en", activity.getResources().getConfiguration().getLocales().get(0).getLanguage());
        // convertText is expected to turn Western digits into Arabic-Indic digits and keep the
        // hyphen unchanged.
        assertEquals("١٢-٠٣", LocaleUtils.convertText("12-03"));
    }
}
