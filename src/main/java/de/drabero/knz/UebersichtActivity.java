/*
 * Inflates the overview layout, sets its action bar title, then registers this activity as the
 * information button's listener, so onClick chooses what to start by view id.
 */
package de.drabero.knz;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import com.example.lukasz.knz.R;

/**
 * Overview, opened by LoadingActivity. Its button opens the info screen.
 */
public class UebersichtActivity extends AppCompatActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_uebersicht);
        // This assumes the theme provides an action bar; with a NoActionBar theme
        // getSupportActionBar returns null and this call throws.
        getSupportActionBar().setTitle("Übersicht");
        // Must follow setContentView, because findViewById only finds views once the layout has
        // been inflated.
        registerButtonClickCallback();
    }

    private void registerButtonClickCallback() {
        Button buttonInformationen = findViewById(R.id.buttonInformationen);
        buttonInformationen.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Clicks from any other id fall to default and do nothing.
        switch (v.getId()) {
            case R.id.buttonInformationen:
                startActivity(new Intent(UebersichtActivity.this, InformationActivity.class));
                break;
            default:
                break;
        }
    }
}
