/*
 * Builds the feedback form from its layout, pads the root and stretches the text box. The send
 * button passes the typed text to a mail app as a SENDTO intent.
 */
package com.albelio.launcher.widget.feedback;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.albelio.launcher.R;
import com.albelio.libraries.base.BaseActivity;

import unnamed.AndroidUtils;

/**
 * Feedback screen: the user writes a message and sends it by e-mail to the support address.
 */
public class FeedbackActivity extends BaseActivity implements View.OnClickListener {
    private EditText feedbackText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        // 16 dp converted to pixels for this screen's density.
        int padding = AndroidUtils.dipToPx(this, 16);
        findViewById(R.id.feedback_root).setPadding(padding, padding, padding, padding);
        feedbackText = (EditText) findViewById(R.id.feedback_text);
        // The text box takes a third of the screen height.
        feedbackText.setMinHeight(AndroidUtils.getDisplayMetrics(this).heightPixels / 3);
        findViewById(R.id.feedback_send).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // A mailto: SENDTO intent reaches only mail apps. The subject is fixed, and the body is
        // the text as typed, which may be empty.
        Intent i = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:support@vistaline.example"));
        i.putExtra(Intent.EXTRA_SUBJECT, "Vistaline Feedback");
        i.putExtra(Intent.EXTRA_TEXT, feedbackText.getText().toString());
        // The chooser, with an empty title, lets the user pick the mail app each time.
        startActivity(Intent.createChooser(i, ""));
    }
}
