/*
 * Checks which posted notifications NLService.isSuppressed filters out, using NotificationInfo
 * objects that carry only a package name, the clearable and ongoing flags, and optionally a
 * content intent. The five cases pin the expected rule: a clearable post that opens something is
 * shown; one that opens nothing, comes from a system package, or is ongoing is suppressed, except
 * an ongoing post from the music package.
 */
package com.albelio.launcher.notifications;

import android.app.PendingIntent;
import android.content.Intent;

import com.albelio.launcher.ext.model.NotificationInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class NLServiceRulesTest {
    /**
     * Builds a minimal NotificationInfo; when opens is false contentIntent stays unset, which is
     * how a notification that opens nothing is represented here.
     */
    private static NotificationInfo info(String pkg, boolean opens, boolean clearable, boolean ongoing) {
        NotificationInfo info = new NotificationInfo();
        info.pkg_name = pkg;
        info.isClearable = clearable;
        info.isOnGoing = ongoing;
        if (opens) {
            // A mutability flag is required when creating a PendingIntent on recent API levels, so
            // FLAG_IMMUTABLE is passed even though the intent is empty.
            info.contentIntent = PendingIntent.getActivity(RuntimeEnvironment.getApplication(), 0, new Intent(), PendingIntent.FLAG_IMMUTABLE);
        }
        return info;
    }

    @Test
    public void ignoresThoseThatOpenNothingSystemOnesAndOngoingOnesButMusic() {
        assertFalse(NLService.isSuppressed(info("com.example.chat", true, true, false)));
        assertTrue(NLService.isSuppressed(info("com.example.chat", false, true, false)));
        // Same flags as the first case, so only the system package name turns the result to
        // suppressed.
        assertTrue(NLService.isSuppressed(info("com.android.settings", true, true, false)));
        assertTrue(NLService.isSuppressed(info("com.example.chat", true, false, true)));
        // Same flags as the ongoing case above; only the music package changes the result.
        assertFalse(NLService.isSuppressed(info("com.spotify.music", true, false, true)));
    }
}
