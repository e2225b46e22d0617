/*
 * Shows a BatteryFragment as the whole content of the settings screen.
 */
package garsalor.sien.com.garsalor.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import garsalor.sien.com.garsalor.fragments.BatteryFragment;

/**
 * The settings screen: the battery options.
 */
public class SettingsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment is added only on a fresh start; on recreation the restored fragment is
        // already there, and adding it again would stack a second one.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, new BatteryFragment())
                    .commit();
        }
    }
}
