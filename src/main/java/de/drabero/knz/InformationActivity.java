/*
 * Shows an information menu whose buttons all go to one click handler. Each handled button either
 * opens another screen of the app or passes an implicit intent to an outside app: a browser, the
 * share sheet or a mail client. The profile button reads the login flag from the Globals object,
 * such as the flag LoadingActivity sets at start. Any action-bar item closes the screen.
 */
package de.drabero.knz;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import com.example.lukasz.knz.R;

public class InformationActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Object from Globals.getInstance(); here only its login flag is read, in the profile case of
     * onClick.
     */
    private Globals g = Globals.getInstance();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_information);
        getSupportActionBar().setTitle("Informationen");
        // The up arrow has no case of its own; onOptionsItemSelected finishes the activity for
        // every item, this one included.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        registerButtonClickCallback();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStart() {
        super.onStart();
        super.onResume();
    }

    /**
     * All buttons share this activity as listener, so onClick tells them apart by view id. Each id
     * must exist in activity_information, or findViewById returns null and the setOnClickListener
     * call below throws.
     */
    private void registerButtonClickCallback() {
        Button buttonProfil = findViewById(R.id.buttonProfil);
        Button buttonHilfe = findViewById(R.id.buttonHilfe);
        Button buttonBewerten = findViewById(R.id.buttonBewerten);
        Button buttonTeilen = findViewById(R.id.buttonTeilen);
        Button buttonFehlerMelden = findViewById(R.id.buttonFehlerMelden);
        Button buttonDatenschutz = findViewById(R.id.buttonDatenschutz);
        Button buttonImpressum = findViewById(R.id.buttonImpressum);
        Button buttonVersion = findViewById(R.id.buttonVersion);
        Button buttonInternetseite = findViewById(R.id.buttonInternetseite);

        buttonProfil.setOnClickListener(this);
        buttonHilfe.setOnClickListener(this);
        buttonBewerten.setOnClickListener(this);
        buttonTeilen.setOnClickListener(this);
        buttonFehlerMelden.setOnClickListener(this);
        buttonDatenschutz.setOnClickListener(this);
        buttonImpressum.setOnClickListener(this);
        buttonVersion.setOnClickListener(this);
        buttonInternetseite.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // A button id with no case of its own falls to default and does nothing.
        switch (v.getId()) {
            case R.id.buttonProfil:
                // The flag is checked at click time, so a login made elsewhere changes the target
                // on the next tap without recreating this screen.
                if(g.getIsLoggedIn()) {
                    startActivity(new Intent(InformationActivity.this, ProfilActivity.class));
                } else {
                    startActivity(new Intent(InformationActivity.this, ProfilLoginActivity.class));
                }
                break;
            case R.id.buttonBewerten:
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.example.app")));
                break;
            case R.id.buttonTeilen:

                // An implicit ACTION_SEND of type text/plain lets the system offer every app that
                // accepts plain text; the message carries the store link.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "Schau dir die neue Musterverein App an: https://play.google.com/store/apps/details?id=com.example.app");
                sendIntent.setType("text/plain");
                startActivity(sendIntent);
                break;
            case R.id.buttonFehlerMelden:
                // ACTION_SENDTO with a mailto URI limits the targets to mail apps. The subject
                // repeats the version text that InformationenVersionActivity shows, so the two
                // literals have to change together.
                Intent email = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto","appsupport@musterverein.example", null));
                email.putExtra(Intent.EXTRA_SUBJECT, "Musterverein App Fehler-Report Android # 1.0.15");
                email.putExtra(Intent.EXTRA_TEXT, "");
                startActivity(Intent.createChooser(email, ""));
                break;
            case R.id.buttonDatenschutz:
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.musterverein.example/datenschutz/")));
                break;
            case R.id.buttonImpressum:
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.musterverein.example/impressum/")));
                break;
            case R.id.buttonVersion:
                startActivity(new Intent(InformationActivity.this, InformationenVersionActivity.class));
                break;
            case R.id.buttonInternetseite:
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.musterverein.example")));
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returning true marks the event as handled.
        finish();
        return true;
    }
}
