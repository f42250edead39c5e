/*
 * Large clock view. After inflation it finds the timeDisplay TextView, gives it the thin typeface
 * and builds the pattern. Each attach to a window renders the current time once. The public
 * updateTime formats 12-hour time in the default locale and drops a leading zero; later refreshes
 * depend on calls to it.
 */
package com.albelio.launcher.lockscreen.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.albelio.launcher.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import unnamed.ThinTypefaceHolder;

/**
 * 大时间显示控件
 */
public class DigitalClock extends RelativeLayout {
    /**
     * Rebuilt on every updateTime call; it holds a pattern with any unquoted am/pm marker removed.
     */
    private String timeFormat;
    private TextView timeView;
    public DigitalClock(Context context) {
        this(context, null);
    }
    public DigitalClock(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        timeView = (TextView) findViewById(R.id.timeDisplay);
        timeView.setTypeface(ThinTypefaceHolder.getThinTypeface());
        buildTimeFormat();
    }
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        updateTime();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

    }
    public final void updateTime() {
        Calendar localCalendar = Calendar.getInstance();
        buildTimeFormat();
        // Example: at 14:07, "hh:mm" gives "02:07", which the check below shortens to "2:07".
        CharSequence timeText = new SimpleDateFormat(timeFormat,
                Locale.getDefault()).format(localCalendar.getTime());
        // If the first character is 0, strip it
        if (timeText.charAt(0) == '0') {
            timeText = timeText.subSequence(1, timeText.length());
        }
        // timeView is only set in onFinishInflate, so an earlier call computes the text but shows
        // nothing.
        if (timeView != null) {
            timeView.setText(timeText);
            timeView.invalidate();
            timeView.refreshDrawableState();
        }
    }
    //hh:mm a时间格式，所以要获取hh:mm
    //这里不需要秒，直接取到分钟即可
    private void buildTimeFormat() {
        String newTimeFormat = "hh:mm";
        // find the first unquoted 'a'
        int i = -1;
        boolean quoted = false;
        // A quote toggles quoted mode, so an 'a' inside quotes is kept. For "hh:mm" no 'a' is
        // found, i stays -1 and the pattern passes through unchanged.
        for (int pos = 0; pos < newTimeFormat.length(); pos++) {
            char c = newTimeFormat.charAt(pos);
            if (c == '\'') {
                quoted = !quoted;
            }
            if (!quoted && c == 'a') {
                i = pos;
                break;
            }
        }
        if (i == 0) {
            //a时间格式在第一个位置
            newTimeFormat = newTimeFormat.substring(1);
        } else if (i > 0) {
            // This drops the 'a' and the character before it. For "hh:mm a", i is 6, and "hh:mm"
            // plus "" gives "hh:mm".
            newTimeFormat = newTimeFormat.substring(0, i - 1) + newTimeFormat.substring(i + 1);
        }
        timeFormat = newTimeFormat.trim();
    }
}
