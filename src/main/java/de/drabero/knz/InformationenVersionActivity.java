/*
 * Shows a version screen: a fixed version label set in onCreate and one contact button that opens
 * a mail app through a chooser. Any action-bar item closes the screen.
 */
package de.drabero.knz;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.example.lukasz.knz.R;

public class InformationenVersionActivity extends AppCompatActivity implements View.OnClickListener {

    private Globals g = Globals.getInstance();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_informationen_version);
        getSupportActionBar().setTitle("Informationen");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        registerButtonClickCallback();

        TextView textVersion = findViewById(R.id.textVersion);
        // A literal, not read from the package info, so it must match the version in the
        // error-report subject in InformationActivity.
        textVersion.setText("Version 1.0.15");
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

    private void registerButtonClickCallback() {
        Button buttonKontakt = findViewById(R.id.buttonKontakt);
        buttonKontakt.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Same mailto pattern as the error report: ACTION_SENDTO limits targets to mail apps,
            // with a fixed subject and an empty body prefilled.
            case R.id.buttonKontakt:
                Intent email = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto","info@appstudio.example", null));
                email.putExtra(Intent.EXTRA_SUBJECT, "Kontaktanfrage");
                email.putExtra(Intent.EXTRA_TEXT, "");
                startActivity(Intent.createChooser(email, ""));
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Closes the screen for any menu item, including the up arrow enabled in onCreate.
        finish();
        return true;
    }
}
