package com.jalveza.android.ui;

import android.content.Context;
import android.content.Intent;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

import com.jalveza.android.VectorApplication;
import com.jalveza.android.ui.onboarding_experience.ConnectWatchActivity;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Base of the app's screens. It applies the Calligraphy default font, closes the screen on
 * home/up and hands every activity result to the AppInstallManager.
 */
public class BaseActivity extends AppCompatActivity {

    @Override
    protected void attachBaseContext(Context newBase) {
        // Without the wrapper the font set up in VectorApplication is never applied.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    /**
     * Opens the connect screen in its initial (not paired) state and closes this one.
     */
    public void triggerDisplayOfPairingScreen() {
        Intent intent = new Intent(this, ConnectWatchActivity.class);
        intent.putExtra(ConnectWatchActivity.EXTRA_IS_PAIRED, 0);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home/up behaves like back, so screens with their own back handling keep it.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The install manager starts app settings and app/stream logins on the current activity
        // (request codes 101-103), so their results arrive here. It ignores any other code.
        VectorApplication.getAppInstallManager().onActivityResult(requestCode, resultCode, data);
    }
}
