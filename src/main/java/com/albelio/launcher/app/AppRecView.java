/*
 * Renders one recommended app as a card: name, icon, star rating, review count, description, and
 * pin, add, video and image controls. inflate() builds it from the layout_app_rec layout,
 * onFinishInflate then finds the child views and attaches handlers, and bind() fills the views
 * from an AppRecInfo and stores the listener. The handlers read info and listener only when an
 * event fires, so each event reports the item from the latest bind, and bind has to run before the
 * controls are used.
 */
package com.albelio.launcher.app;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.albelio.launcher.R;
import com.albelio.launcher.ext.model.AppRecInfo;
import com.albelio.launcher.ext.widgets.EllipsizingTextView;
import com.squareup.picasso.Picasso;

import java.text.DecimalFormat;

import com.squareup.picasso.RequestCreator;
import com.squareup.picasso.Callback;

public class AppRecView extends RelativeLayout {
    private TextView nameView;
    private ImageView iconView;
    private RatingBar ratingBar;
    private TextView reviewCountView;
    private EllipsizingTextView descView;
    private TextView addButton;
    private TextView videoButton;
    private TextView imageButton;
    private CheckBox pinBox;
    /**
     * Set only by bind; every click and check handler forwards to this listener together with the
     * bound item.
     */
    AppRecListener listener;
    AppRecInfo info;

    public interface AppRecListener {
        void onAddClick(AppRecInfo info);
        void onPinChanged(AppRecInfo info, boolean isChecked);
        void onVideoClick(AppRecInfo info);
        void onImageClick(AppRecInfo info);
    }

    public AppRecView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public AppRecView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AppRecView(Context context) {
        super(context);
    }

    static AppRecView inflate(Context context) {
        // No parent is passed, so the root carries no parent layout params until the caller adds
        // it; the cast holds only while the layout's root element is this class.
        return (AppRecView) LayoutInflater.from(context).inflate(R.layout.layout_app_rec, null);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        nameView = (TextView) findViewById(R.id.app_name);
        iconView = (ImageView) findViewById(R.id.app_icon);
        ratingBar = (RatingBar) findViewById(R.id.app_rate_bar);
        reviewCountView = (TextView) findViewById(R.id.app_review_count);
        descView = (EllipsizingTextView) findViewById(R.id.app_desc);
        addButton = (TextView) findViewById(R.id.add_button);
        videoButton = (TextView) findViewById(R.id.video_button);
        imageButton = (TextView) findViewById(R.id.image_button);

        /**
         * Handlers
         */
        pinBox = (CheckBox) findViewById(R.id.pin);
        pinBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton v, boolean isChecked) {
                listener.onPinChanged(info, isChecked);

            }
        });
        addButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onAddClick(info);

            }
        });
        videoButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onVideoClick(info);

            }
        });
        imageButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onImageClick(info);
            }
        });

    }

    public final void bind(AppRecInfo info, AppRecListener listener) {
        this.info = info;
        this.listener = listener;

        nameView.setText(info.appLabel);
        // The video and image buttons are enabled only when there is a non-empty link or at least
        // one image URL; disabled ones become INVISIBLE rather than GONE, so they keep their space
        // and the card does not shift.
        videoButton.setEnabled(!TextUtils.isEmpty(info.videolink));
        videoButton.setVisibility(videoButton.isEnabled() ? VISIBLE : INVISIBLE);
        imageButton.setEnabled(info.imgUrls != null && info.imgUrls.length > 0);
        imageButton.setVisibility(imageButton.isEnabled() ? VISIBLE : INVISIBLE);

        // A score or review count of zero hides that view with GONE instead of showing an empty
        // bar or a 0.
        ratingBar.setVisibility(info.score == 0 ? GONE : VISIBLE);
        reviewCountView.setVisibility(info.reviewsNum == 0 ? GONE : VISIBLE);
        // The ,### pattern groups thousands, so 12345 reviews show as 12,345 in a locale that
        // groups with commas.
        String reviewCount = new DecimalFormat(",###").format(info.reviewsNum);
        reviewCountView.setText(reviewCount);
        ratingBar.setRating((float) info.score);
        String desc;
        // The literal text null counts as no description; the card then shows the developer and
        // the install count on two lines instead.
        if ("null".equals(info.description)) {
            desc = info.developer + "\n" + info.installs;
        } else {
            desc = info.description;
        }
        descView.setText(desc);

        // get image from icon link
        RequestCreator request = Picasso.with(getContext()).load(info.iconLink);
        request.placeholder(R.drawable.ic_place_holder);

        request.error(R.drawable.ic_place_holder).into
                (iconView, (new Callback() {
                    public void onSuccess() {
                    }

                    public void onError() {
                    }
                }));

        // Checking the box after info and listener are assigned means that, when the state
        // changes, the change handler fires and reports it for the newly bound item.
        pinBox.setChecked(this.info.isPinned);
    }

}
