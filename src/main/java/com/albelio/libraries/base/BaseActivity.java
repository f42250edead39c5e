/*
 * Base for screens that show a translucent status bar tinted with the app's blue action bar
 * colour, a title in 20 dip text, and an action bar Up button that behaves like Back. onCreate
 * applies the bar styling first, then the title, then the Up and home flags. Both the title step
 * and onCreate use getActionBar directly, so the activity's theme must supply an action bar.
 */
package com.albelio.libraries.base;

import android.app.ActionBar;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowManager;
import com.readystatesoftware.systembartint.SystemBarTintManager;

import unnamed.AppResourceIds;

public abstract class BaseActivity extends FragmentActivity {
    public ActionBar actionBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        applyTranslucentStatusBar();
        setActionBarTitle();
        actionBar = getActionBar();
        //put back stack button
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setHomeButtonEnabled(true);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            //action bar click
            case android.R.id.home:
                // The Up button returns through the back stack rather than opening a parent
                // screen.
                this.onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void setActionBarTitle() {
        CharSequence title = getTitle();
        final SpannableString styledTitle = new SpannableString(title);
        // Passing true to AbsoluteSizeSpan makes 20 a size in density-independent pixels, and the
        // span covers the whole title.
        styledTitle.setSpan(new AbsoluteSizeSpan(20, true), 0, styledTitle.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        setTitle(styledTitle);
        getActionBar().setHomeButtonEnabled(true);
        getActionBar().setDisplayHomeAsUpEnabled(true);
    }

    private void applyTranslucentStatusBar() {
        // FLAG_TRANSLUCENT_STATUS exists only from KitKat onward, so older versions keep the
        // normal status bar and get no inset handling.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window win = getWindow();
            WindowManager.LayoutParams winParams = win.getAttributes();
            final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
            // OR-ing in the flag keeps the window's other flags.
            winParams.flags |= bits;
            win.setAttributes(winParams);
            SystemBarTintManager tintHelper = new SystemBarTintManager(this);
            // The tint view is shown and coloured only when the status bar is available.
            tintHelper.setStatusBarTintEnabled(true);
            // The tint uses a colour resource id, so the colour itself comes from the app's
            // resources.
            tintHelper.setStatusBarTintResource(AppResourceIds.Colors.actionbar_bg_blue);
            // The window now lies under the status bar: the content keeps below it and the action bar.
            findViewById(android.R.id.content).setOnApplyWindowInsetsListener(new View.OnApplyWindowInsetsListener() {
                @Override
                public WindowInsets onApplyWindowInsets(View v, WindowInsets insets) {
                    // Padding the content by the system window insets on every side keeps it clear
                    // of the bars.
                    v.setPadding(insets.getSystemWindowInsetLeft(), insets.getSystemWindowInsetTop(), insets.getSystemWindowInsetRight(), insets.getSystemWindowInsetBottom());
                    // Consuming the insets stops them reaching child views, which would otherwise
                    // pad a second time.
                    return insets.consumeSystemWindowInsets();
                }
            });
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
