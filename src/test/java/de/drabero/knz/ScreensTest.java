/*
 * Checks the screens' navigation under Robolectric without starting a server. Each test sets up
 * one activity, clicks a view by id, and reads the intent Robolectric recorded instead of
 * launching it. The helpers compare target class names, the contents of mail choosers, and the
 * shared title and up behaviour of the information and version screens.
 */
package de.drabero.knz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.example.lukasz.knz.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    /**
     * The info screen reads the login flag from this same singleton when its profile button is
     * clicked.
     */
    private final Globals g = Globals.getInstance();

    private Intent click(Activity activity, int id) {
        // performClick runs the listener synchronously. getNextStartedActivity takes the recorded
        // intent off the queue, so each click sees only its own, and gives null if nothing was
        // started.
        activity.findViewById(id).performClick();
        return shadowOf(activity).getNextStartedActivity();
    }

    private void assertOpens(Class<?> screen, Intent intent) {
        // Only the target class name is compared; extras and flags are not checked.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
    }

    private void assertMailChooser(Intent chooser, String to, String subject) {
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the actual mail intent in EXTRA_INTENT.
        Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, email.getAction());
        assertEquals("mailto", email.getScheme());
        assertEquals(to, email.getData().getSchemeSpecificPart());
        assertEquals(subject, email.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    private void assertTitleAndUpCloses(AppCompatActivity activity) {
        assertEquals("Informationen", activity.getSupportActionBar().getTitle());
        // The bit must be set, which means the up arrow is shown.
        assertTrue((activity.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
        // Simulates tapping the up arrow; both info screens are expected to finish in response.
        shadowOf(activity).clickMenuItem(android.R.id.home);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void overviewButtonOpensInfoScreen() {
        assertOpens(InformationActivity.class, click(Robolectric.setupActivity(UebersichtActivity.class), R.id.buttonInformationen));
    }

    @Test
    public void infoScreenHasTitleAndUpClosesIt() {
        assertTitleAndUpCloses(Robolectric.setupActivity(InformationActivity.class));
    }

    @Test
    public void profilOpensLoginWhenLoggedOutAndProfileWhenLoggedIn() {
        InformationActivity activity = Robolectric.setupActivity(InformationActivity.class);
        // The flag is set before each click, and one activity serves both, which shows the choice
        // is made at click time, not at creation.
        g.setIsLoggedIn(false);
        assertOpens(ProfilLoginActivity.class, click(activity, R.id.buttonProfil));
        g.setIsLoggedIn(true);
        assertOpens(ProfilActivity.class, click(activity, R.id.buttonProfil));
    }

    @Test
    public void linksViewTheirAddresses() {
        InformationActivity activity = Robolectric.setupActivity(InformationActivity.class);
        int[] buttons = {R.id.buttonBewerten, R.id.buttonDatenschutz, R.id.buttonImpressum, R.id.buttonInternetseite};
        // The addresses line up with the buttons index by index.
        String[] addresses = {"https://play.google.com/store/apps/details?id=com.example.app",
                "https://www.musterverein.example/datenschutz/", "https://www.musterverein.example/impressum/",
                "https://www.musterverein.example"};
        for (int i = 0; i < buttons.length; i++) {
            Intent view = click(activity, buttons[i]);
            assertEquals(Intent.ACTION_VIEW, view.getAction());
            // The match must be exact, trailing slash included.
            assertEquals(addresses[i], view.getDataString());
        }
    }

    @Test
    public void teilenSendsShareText() {
        Intent send = click(Robolectric.setupActivity(InformationActivity.class), R.id.buttonTeilen);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertEquals("Schau dir die neue Musterverein App an: https://play.google.com/store/apps/details?id=com.example.app",
                send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void fehlerMeldenOpensMailChooserWithReportSubject() {
        // The subject ends with the app's versionName, 1.0.15.
        assertMailChooser(click(Robolectric.setupActivity(InformationActivity.class), R.id.buttonFehlerMelden),
                "appsupport@musterverein.example", "Musterverein App Fehler-Report Android # 1.0.15");
    }

    @Test
    public void versionOpensVersionScreen() {
        assertOpens(InformationenVersionActivity.class, click(Robolectric.setupActivity(InformationActivity.class), R.id.buttonVersion));
    }

    @Test
    public void versionScreenShowsVersionWithTitleAndUp() {
        InformationenVersionActivity activity = Robolectric.setupActivity(InformationenVersionActivity.class);
        // Expects "Version " followed by the versionName.
        assertEquals("Version 1.0.15", ((TextView) activity.findViewById(R.id.textVersion)).getText().toString());
        assertTitleAndUpCloses(activity);
    }

    @Test
    public void kontaktOpensMailChooser() {
        assertMailChooser(click(Robolectric.setupActivity(InformationenVersionActivity.class), R.id.buttonKontakt),
                "info@appstudio.example", "Kontaktanfrage");
    }
}
