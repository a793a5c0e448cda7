package de.drabero.knz;

import androidx.appcompat.app.AppCompatActivity;

// Opened from the info screen; its content is outside this code.
public class ProfilLoginActivity extends AppCompatActivity {
}
