/*
 * Runs the main screen: a drawer activity that swaps fragments among four content frames (main,
 * results, football, basketball) when the user taps one of three layout buttons or a drawer item.
 * At start it warns if there is no active network, clears an expired VIP flag from the default
 * preferences, adds DefaultFragment to the main frame and starts OneSignal push handling. Every
 * frame switch calls checkView first so that only one frame stays visible. It then replaces the
 * fragment in the target frame and sets the button backgrounds so that at most one shows its
 * active drawable.
 */
package com.calsatra.iddaatahmin;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.google.android.material.navigation.NavigationView;
import com.onesignal.OneSignal;
import com.calsatra.iddaatahmin.fragment.BranchFragment;
import com.calsatra.iddaatahmin.fragment.DefaultFragment;
import com.calsatra.iddaatahmin.fragment.ResultsFragment;

public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {

    SharedPreferences preferences;
    SharedPreferences.Editor editor;
    /**
     * Tab-like buttons whose backgrounds mark the current content frame; every switch resets all
     * three backgrounds.
     */
    RelativeLayout btnResults, btnFutbol, btnBasketbol;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Opens a private preference file by name and keeps its editor in a field; the apply()
        // call below commits no changes.
        preferences = getSharedPreferences("bdc6a9d55a26ee383a9b5e7bf8e42c83", Context.MODE_PRIVATE);
        editor = preferences.edit();
        editor.apply();

        // The dialog does not block: onCreate keeps building the screen behind it. Because the
        // dialog is not cancelable, the retry button is the only way to dismiss it.
        if (!isNetworkConnected()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(getString(R.string.no_internet_title));
            builder.setMessage(getString(R.string.no_internet_text));
            builder.setCancelable(false);
            builder.setPositiveButton(getString(R.string.try_again), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Retry relaunches the app through its launcher intent; CLEAR_TOP asks the
                    // system to close activities above an existing instance instead of stacking a
                    // new one.
                    Intent mStartActivity = getBaseContext().getPackageManager()
                            .getLaunchIntentForPackage(getBaseContext().getPackageName());
                    if (mStartActivity != null) {
                        mStartActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    }
                    startActivity(mStartActivity);
                }
            });

            builder.create().show();
        }
        final SharedPreferences manager = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        // A stored value of zero (the default) means no expiry was saved, so non-VIP users skip
        // the check. Example: an expiry of 5000 ms with a current time of 6000 ms gives 5000 <=
        // 6000, so both keys are removed, a toast is shown and the activity restarts itself.
        if (manager.getLong("vip_expired", 0) != 0) {
            if (manager.getLong("vip_expired", -1) <= System.currentTimeMillis()) {
                manager.edit().remove("is_vip").apply();
                manager.edit().remove("vip_expired").apply();
                Toast.makeText(this, getString(R.string.vip_expired), Toast.LENGTH_SHORT).show();
                // finish() does not return early, so the rest of onCreate still runs on this
                // instance before it is torn down.
                startActivity(new Intent(this, MainActivity.class));
                finish();
            }
        }

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        btnResults = findViewById(R.id.resultsLayout);
        btnFutbol = findViewById(R.id.footballLayout);
        btnBasketbol = findViewById(R.id.basketballLayout);

        // Football button: hide whichever frame is showing, load BranchFragment with argument "1"
        // into its own frame, show that frame and mark only this button active.
        btnFutbol.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkView();
                Fragment f = BranchFragment.newInstance("1");
                FragmentManager fragmentManager = getSupportFragmentManager();
                // commitAllowingStateLoss lets the switch go through even after instance state has
                // been saved, at the cost of losing the transaction if the activity is restored.
                fragmentManager.beginTransaction()
                        .replace(R.id.frameFutbol, f)
                        .commitAllowingStateLoss();
                findViewById(R.id.frameFutbol)
                        .setVisibility(View.VISIBLE);
                btnFutbol.setBackground(getResources().getDrawable(R.drawable.img_football_active));
                btnBasketbol.setBackground(getResources().getDrawable(R.drawable.img_basketball));
                btnResults.setBackground(getResources().getDrawable(R.drawable.img_cupons));
            }
        });

        // Same flow as the football button, with argument "3" and the basketball frame.
        btnBasketbol.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkView();
                Fragment f = BranchFragment.newInstance("3");
                FragmentManager fragmentManager = getSupportFragmentManager();
                fragmentManager.beginTransaction()
                        .replace(R.id.frameBasketbol, f)
                        .commitAllowingStateLoss();
                findViewById(R.id.frameBasketbol)
                        .setVisibility(View.VISIBLE);
                btnFutbol.setBackground(getResources().getDrawable(R.drawable.img_football));
                btnBasketbol.setBackground(getResources().getDrawable(R.drawable.img_basketball_active));
                btnResults.setBackground(getResources().getDrawable(R.drawable.img_cupons));
            }
        });

        // Same flow again, loading ResultsFragment into the results frame.
        btnResults.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkView();
                Fragment f = ResultsFragment.newInstance("open");
                FragmentManager fragmentManager = getSupportFragmentManager();
                fragmentManager.beginTransaction()
                        .replace(R.id.frameResults, f)
                        .commitAllowingStateLoss();
                findViewById(R.id.frameResults)
                        .setVisibility(View.VISIBLE);
                btnFutbol.setBackground(getResources().getDrawable(R.drawable.img_football));
                btnBasketbol.setBackground(getResources().getDrawable(R.drawable.img_basketball));
                btnResults.setBackground(getResources().getDrawable(R.drawable.img_cupons_active));
            }
        });

        // No frame visibility is set here, so which frame starts visible comes from the layout;
        // checkView tests the main frame first.
        Fragment f = DefaultFragment.newInstance("open");
        FragmentManager fragmentManager = getSupportFragmentManager();

        fragmentManager.beginTransaction()
                .add(R.id.frameMain, f)
                .commitAllowingStateLoss();

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        // The toggle links the toolbar and the drawer; syncState makes the toolbar icon match the
        // drawer's current open or closed state.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.app_name, R.string.app_name
        );
        drawer.setDrawerListener(toggle);
        toggle.syncState();

        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        // OneSignal shows pushes as system notifications even while the app is in the foreground.
        // It unsubscribes the device when the user turns notifications off.
        OneSignal.startInit(this)
                .inFocusDisplaying(OneSignal.OSInFocusDisplayOption.Notification)
                .unsubscribeWhenNotificationsAreDisabled(true)
                .init();
    }

    // Clears and hides the first visible content frame.
    public void checkView() {

        FrameLayout frameMain = findViewById(R.id.frameMain);
        FrameLayout frameResults = findViewById(R.id.frameResults);
        FrameLayout frameFutbol = findViewById(R.id.frameFutbol);
        FrameLayout frameBasketbol = findViewById(R.id.frameBasketbol);

        // Frames are tested in the order main, results, football, basketball, and only the first
        // visible one is cleared. The code therefore relies on at most one frame being visible,
        // and each switch keeps that true by showing exactly one frame afterwards. If no frame is
        // visible, nothing happens.
        if (frameMain.getVisibility() == View.VISIBLE) {
            frameMain.removeAllViews();
            frameMain.setVisibility(View.GONE);
        } else if (frameResults.getVisibility() == View.VISIBLE) {
            frameResults.removeAllViews();
            frameResults.setVisibility(View.GONE);
        } else if (frameFutbol.getVisibility() == View.VISIBLE) {
            frameFutbol.removeAllViews();
            frameFutbol.setVisibility(View.GONE);
        } else if (frameBasketbol.getVisibility() == View.VISIBLE) {
            frameBasketbol.removeAllViews();
            frameBasketbol.setVisibility(View.GONE);
        }
    }

    /**
     * Reports only whether an active network exists, not whether it actually reaches the internet;
     * a null active network counts as offline.
     */
    private boolean isNetworkConnected() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        return connectivityManager.getActiveNetworkInfo() != null;
    }

    /**
     * Back first closes an open drawer. Only when the drawer is already closed does the default
     * back handling run.
     */
    @Override
    public void onBackPressed() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();

        // Estimates item: mirrors the button flow for the main frame but resets all three buttons
        // to their inactive backgrounds, since the main frame has no button of its own.
        if (id == R.id.nav_estimates) {
            checkView();
            Fragment f = DefaultFragment.newInstance("open");
            FragmentManager fragmentManager = getSupportFragmentManager();
            fragmentManager.beginTransaction()
                    .replace(R.id.frameMain, f)
                    .commitAllowingStateLoss();
            findViewById(R.id.frameMain)
                    .setVisibility(View.VISIBLE);
            btnFutbol.setBackground(getResources().getDrawable(R.drawable.img_football));
            btnBasketbol.setBackground(getResources().getDrawable(R.drawable.img_basketball));
            btnResults.setBackground(getResources().getDrawable(R.drawable.img_cupons));
        } else if (id == R.id.nav_ended) {
            checkView();
            Fragment f = ResultsFragment.newInstance("open");
            FragmentManager fragmentManager = getSupportFragmentManager();
            fragmentManager.beginTransaction()
                    .replace(R.id.frameResults, f)
                    .commitAllowingStateLoss();
            findViewById(R.id.frameResults)
                    .setVisibility(View.VISIBLE);
            btnFutbol.setBackground(getResources().getDrawable(R.drawable.img_football));
            btnBasketbol.setBackground(getResources().getDrawable(R.drawable.img_basketball));
            btnResults.setBackground(getResources().getDrawable(R.drawable.img_cupons_active));
        }  else if (id == R.id.nav_vip) {
            // VIP status lives in the default preferences under is_vip, the same key onCreate
            // clears on expiry. Non-VIP users are sent to VIPActivity and this activity finishes.
            SharedPreferences defaultPrefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
            if (defaultPrefs.getBoolean("is_vip", false)) {
                Toast.makeText(this, getString(R.string.vip_exist), Toast.LENGTH_SHORT).show();
            } else {
                startActivity(new Intent(this, VIPActivity.class));
                finish();
            }
        } else if (id == R.id.nav_about) {
            startActivity(new Intent(this, AboutActivity.class));
        } else if (id == R.id.nav_rate) {
            // Builds the store listing address from this app's package name and opens it with
            // whatever app handles the view intent.
            String url = "https://play.google.com/store/apps/details?id=" + this.getPackageName();
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse(url));
            startActivity(i);
        } else if (id == R.id.nav_share) {
            // Sends a fixed share text ending with the store address, with no chooser, so the
            // system picks a target or asks the user.
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_SEND);
            String contentSHARE = "En iyi iddaatahmin bu uygulamadan alıyorum: https://play.google.com/store/apps/details?id=" + getPackageName();
            intent.putExtra(Intent.EXTRA_TEXT, contentSHARE);
            intent.setType("text/plain");
            startActivity(intent);
        } else if (id == R.id.nav_contact) {
            Intent i = new Intent(Intent.ACTION_SENDTO);
            // The later setData call clears this type, so that mail apps match the mailto: data.
            i.setType("text/html");
            i.putExtra(Intent.EXTRA_EMAIL, new String[]{"contact@mail.example"});
            i.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name) + " " + getString(R.string.comminicate));
            i.setData(Uri.parse("mailto:"));
            startActivity(Intent.createChooser(i, "E-posta Gönder"));
        }

        // Every item, including those that start another activity, closes the drawer; returning
        // true marks the item as selected.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    /**
     * The lifecycle overrides below only call through to the superclass.
     */
    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

}
