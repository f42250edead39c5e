/*
 * Shows the about screen and turns taps on its four rows into navigation: two rows open web pages
 * with a VIEW intent, one starts an email draft through a chooser, and the privacy row opens the
 * page inside the app's WebActivity. onCreate registers the activity itself as the click listener
 * of all four rows, and onClick routes each tap by the tapped view's id.
 */
package com.albelio.launcher.app;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.albelio.launcher.R;
import com.albelio.libraries.base.BaseActivity;

import unnamed.AppLoader;

/*********************************************

 App About.
 *
 *********************************************/

public class AboutActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = AboutActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        actionBar.setIcon(R.drawable.action_back);
        findViewById(R.id.website).setOnClickListener(this);
        findViewById(R.id.facebook).setOnClickListener(this);
        findViewById(R.id.email).setOnClickListener(this);
        findViewById(R.id.privacy).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // A view id outside the four cases falls through the switch and nothing happens.
        switch (v.getId()) {
            case R.id.website: {
                AppLoader.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.vistaline.example")));
                break;
            }
            case R.id.facebook: {
                AppLoader.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.vistaline.example/social")));
                break;
            }
            case R.id.email: {
                // SENDTO with a mailto URI limits the handlers to apps that take that scheme; the
                // subject travels as an extra, and the chooser is given an empty title.
                Intent i = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:support@vistaline.example"));
                i.putExtra(Intent.EXTRA_SUBJECT, "Vistaline Feedback");
                AppLoader.startActivity(Intent.createChooser(i, ""));
                break;
            }
            case R.id.privacy: {
                // The privacy page stays inside the app: title and URL go under the string keys
                // KEY_TITLE and KEY_URL, which WebActivity has to read under the same names.
                Intent intent = new Intent(this, WebActivity.class);
                intent.putExtra("KEY_TITLE", getString(R.string.menu_privacy_policy));
                intent.putExtra("KEY_URL", "http://www.vistaline.example/privacy.html");
                startActivity(intent);
                break;
            }
        }
    }

}
