/*
 * Holds one captured notification: its text, push and open counters, timestamps, icons, intents
 * and optional remote views, filled either from a database cursor row by fromCursor or from a
 * Parcel. extractTitleAndContent turns a list of raw strings into title and content, sending one
 * package to parseGmail and every other package to parseDefault. Equality uses package plus
 * notification_id, except that packages in mUnmanneredPkgs match by package alone, and hashCode
 * drops the id under the same condition. compareTo puts items with remoteViews first, then new
 * ones, then the most recently pushed.
 */
package com.albelio.launcher.ext.model;

import android.app.PendingIntent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RemoteViews;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

/**
 * Model of notification info
 */
public class NotificationInfo extends BaseModel implements Parcelable,
        Comparable<NotificationInfo> {

    public static String TAG = "NotificationInfo";
    // CREATOR that generates instances of this Parcelable class from a Parcel.
    public static final Parcelable.Creator<NotificationInfo> CREATOR = new Parcelable.Creator<NotificationInfo>() {
        /**
         * {@inheritDoc}
         *
         * @see Parcelable.Creator#createFromParcel(Parcel source)
         */
        @Override
        public final NotificationInfo createFromParcel(Parcel source) {
            // Delegates to the Parcel constructor, which must read fields in exactly the order
            // writeToParcel wrote them.
            return new NotificationInfo(source);
        }

        /**
         * {@inheritDoc}
         *
         * @see Parcelable.Creator#newArray(int size)
         */
        @Override
        public final NotificationInfo[] newArray(int size) {
            return new NotificationInfo[size];
        }
    };

    /**
     * Packages whose notifications count as one: checkPkgOnly looks them up, so equals ignores
     * notification_id and hashCode leaves it out.
     */
    private static ArrayList<String> mUnmanneredPkgs = new ArrayList<String>() {
        {
            add("com.skype.rover");
        }
    };

    /**
     * The category of the notification.
     */
    public String category;

    /**
     * The app package name
     */
    public String pkg_name;
    /**
     * Push times
     */
    public int total_times;
    /**
     * Notification id
     */
    public int notification_id;
    /**
     * Title of the notification
     */
    public String title;
    /**
     * The app name
     */
    public String app_name;
    /**
     * Content of the notification
     */
    public String content;
    /**
     * User open times
     */
    public int open_times;
    /**
     * Last time user open this notification
     */
    public long last_open_time;
    /**
     * Last time push this notification
     */
    public long last_push_time;
    /**
     * Last time this notification was viewed
     */
    public long last_view_time;
    /**
     * The priority of this notification
     */
    public int priority;

    /**
     * The small icon id.
     */
    public int icon;

    /**
     * The large icon bitmap.
     */
    public Bitmap largeIcon;

    /**
     * Bind with this notification
     */
    public PendingIntent contentIntent;
    /**
     * Travels through the parcel as a Parcelable right after contentIntent and is not stored by
     * fromCursor.
     */
    public PendingIntent deleteIntent;

    /**
     * Flags of the notification
     */
    public boolean isClearable;
    /**
     * Stored as the integer 1 or 0, both in the is_ongoing column and in the parcel.
     */
    public boolean isOnGoing;
    /**
     * Whether this notification is new
     */
    public boolean isNew = true;
    /**
     * Record your open app times.
     */
    public int open_app_times;
    /**
     * Record the first time pushing this notification
     */
    public long first_push_time;

    /**
     * Declared as a plain Parcelable but read back with the RemoteViews class loader; a non-null
     * value makes compareTo sort the item ahead of items without one.
     */
    public Parcelable remoteViews;

    /**
     * Written and read last in the parcel; fromCursor never sets it.
     */
    public String tag;

    /**
     * Constructor
     */
    public NotificationInfo() {}

    /**
     * Reads the row the cursor is on, by column name, so each named column must exist, since
     * getColumnIndex returns -1 for a missing one. priority, icon, largeIcon, the intents,
     * remoteViews and tag have no column here and keep their defaults, and isNew stays true.
     */
    public static NotificationInfo fromCursor(Cursor cursor) {

        NotificationInfo notificationInfo = new NotificationInfo();
        notificationInfo.notification_id = cursor.getInt(cursor
                .getColumnIndex("notification_id"));
        notificationInfo.app_name = cursor.getString(cursor
                .getColumnIndex("app_name"));
        notificationInfo.pkg_name = cursor.getString(cursor
                .getColumnIndex("pkg_name"));
        notificationInfo.title = cursor
                .getString(cursor.getColumnIndex("title"));
        notificationInfo.content = cursor.getString(cursor
                .getColumnIndex("content"));
        notificationInfo.total_times = cursor.getInt(cursor
                .getColumnIndex("total_times"));
        notificationInfo.category = cursor.getString(cursor
                .getColumnIndex("category"));
        notificationInfo.open_times = cursor.getInt(cursor
                .getColumnIndex("open_times"));
        notificationInfo.last_open_time = cursor.getLong(cursor
                .getColumnIndex("last_open_time"));
        notificationInfo.last_push_time = cursor.getLong(cursor
                .getColumnIndex("last_push_time"));
        notificationInfo.last_view_time = cursor.getLong(cursor
                .getColumnIndex("last_view_time"));
        // Only the stored value 1 counts as true.
        notificationInfo.isClearable = cursor.getInt(cursor
                .getColumnIndex("is_clearable")) == 1;
        notificationInfo.isOnGoing = cursor.getInt(cursor
                .getColumnIndex("is_ongoing")) == 1;
        notificationInfo.open_app_times = cursor.getInt(cursor
                .getColumnIndex("open_app_times"));
        notificationInfo.first_push_time = cursor
                .getLong(cursor
                        .getColumnIndex("first_push_time"));
        return notificationInfo;
    }

    /**
     * {@inheritDoc}
     *
     * @see Object#toString()
     */
    @Override
    public String toString() {
        // Lists only the text and counter fields; icons, intents, flags, view state and the later
        // timestamps are left out.
        return "NotificationInfo{" +
                "category='" + category + '\'' +
                ", pkg_name='" + pkg_name + '\'' +
                ", total_times=" + total_times +
                ", notification_id=" + notification_id +
                ", title='" + title + '\'' +
                ", app_name='" + app_name + '\'' +
                ", content='" + content + '\'' +
                ", open_times=" + open_times +
                ", last_open_time=" + last_open_time +
                ", last_push_time=" + last_push_time +
                '}';
    }

    /**
     * {@inheritDoc}
     *
     * @see Parcelable#describeContents()
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * {@inheritDoc}
     *
     * @see Parcelable#writeToParcel(Parcel dest, int flags)
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The field order here is the parcel format: the Parcel constructor reads the same
        // sequence, so adding or moving a field needs the same change in both places.
        dest.writeString(category);
        dest.writeString(pkg_name);
        dest.writeInt(total_times);
        dest.writeInt(notification_id);
        dest.writeString(title);
        dest.writeString(app_name);
        dest.writeString(content);
        dest.writeInt(open_times);
        dest.writeLong(last_open_time);
        dest.writeLong(last_push_time);
        dest.writeInt(priority);
        dest.writeInt(icon);
        // A 1 or 0 marker comes before the bitmap so the reader knows whether Bitmap.CREATOR has
        // data to consume.
        if (largeIcon != null) {
            dest.writeInt(1);
            largeIcon.writeToParcel(dest, 0);
        } else {
            dest.writeInt(0);
        }
        // writeParcelable records the class name and accepts null, which readParcelable hands back
        // as null.
        dest.writeParcelable(contentIntent, flags);
        dest.writeParcelable(deleteIntent, flags);
        dest.writeInt(isClearable ? 1 : 0);
        dest.writeInt(isOnGoing ? 1 : 0);
        dest.writeInt(isNew ? 1 : 0);
        dest.writeInt(open_app_times);
        dest.writeLong(first_push_time);
        dest.writeParcelable(remoteViews, flags);
        dest.writeString(tag);
    }

    /**
     * Constructor
     */
    public NotificationInfo(Parcel in) {
        // Mirrors writeToParcel field for field; one mismatch shifts every later read.
        category = in.readString();
        pkg_name = in.readString();
        total_times = in.readInt();
        notification_id = in.readInt();
        title = in.readString();
        app_name = in.readString();
        content = in.readString();
        open_times = in.readInt();
        last_open_time = in.readLong();
        last_push_time = in.readLong();
        priority = in.readInt();
        icon = in.readInt();
        // A nonzero marker means bitmap data follows; otherwise largeIcon stays null.
        if (in.readInt() != 0) {
            largeIcon = Bitmap.CREATOR.createFromParcel(in);
        }
        contentIntent = in.readParcelable(PendingIntent.class.getClassLoader());
        deleteIntent = in.readParcelable(PendingIntent.class.getClassLoader());
        // Booleans travel as ints, and only 1 reads back as true.
        isClearable = in.readInt() == 1;
        isOnGoing = in.readInt() == 1;
        isNew = in.readInt() == 1;
        open_app_times = in.readInt();
        first_push_time = in.readLong();
        remoteViews = in.readParcelable(RemoteViews.class.getClassLoader());
        tag = in.readString();
    }

    /**
     * Extract title and content from the given strings, skipping empty,
     * numeric, counter-like and ".com" entries and duplicates.
     */
    public void extractTitleAndContent(ArrayList<String> strings) {

        // LinkedHashSet drops duplicates but keeps first-seen order, so the earliest kept string
        // still becomes the title.
        LinkedHashSet<String> hashSet = new LinkedHashSet<String>();

        for (String str : strings) {
            // isInteger runs first and returns false for null, because Integer.parseInt throws
            // NumberFormatException on it, so a null entry is rejected here without a crash. For
            // example, "5", "Alice", "Hi", "Alice", "99+" and "site.com" reduce to "Alice" and
            // "Hi".
            if (!isInteger(str) && !TextUtils.isEmpty(str) && !"99+".equals(str)
                    && !"999+".equals(str) && !str.endsWith(".com")) {
                hashSet.add(str);
            }
        }

        // Reassigns the parameter only; the caller's list is left unchanged.
        strings = new ArrayList<String>(hashSet);

        int stringCount = strings.size();
        // With nothing left, the app name becomes the title; "Alice" and "Hi" give the title Alice
        // before the content is chosen.
        title = (stringCount == 0) ? app_name : strings.get(0);

        // A single surviving string serves as both title and content.
        if (stringCount == 1) {
            content = strings.get(0);
            return;
        }

        // One package gets its own layout rule; every other package, and a null or empty one,
        // falls through to parseDefault.
        if (!TextUtils.isEmpty(pkg_name) && pkg_name.equals("com.google.android.gm")) {
            parseGmail(strings);
            return;
        }

        // Default parsing
        parseDefault(strings);
    }

    /**
     * True only for strings Integer.parseInt accepts, such as "42" or "-7"; "3000000000" overflows
     * int and gives false, as does null.
     */
    public static boolean isInteger(String str) {
        try {
            Integer.parseInt(str);
            return true;
        } catch (NumberFormatException nfe) {
            return false;
        }
    }

    /**
     * With four or more strings, a first entry ending in "messages" or containing "new" marks a
     * summary, and the third entry is split into title and content. Otherwise the first two
     * entries become title and content, and lists of three or fewer go to parseDefault.
     */
    private void parseGmail(List<String> strings) {
        if (strings.size() > 3) {
            if (strings.get(0).endsWith("messages") || strings.get(0).contains("new")) {
                String str = strings.get(2);
                // Splits at the first run of exactly three whitespace characters into at most two
                // parts: "Bob   Lunch?" gives title Bob and content Lunch?. Text without such a
                // run becomes the title, with empty content.
                String[] strs = str.split("\\s{3}", 2);
                if (strs.length == 2) {
                    title = strs[0];
                    content = strs[1];
                } else {
                    title = str;
                    content = "";
                }

            } else {
                title = strings.get(0);
                content = strings.get(1);
            }
        } else {
            parseDefault(strings);
        }
    }

    /**
     * Sets only content and leaves title as already chosen: an empty list gives "", one entry
     * gives that entry, and more give the second; "Alice", "Hi", "x" yields Hi.
     */
    private void parseDefault(List<String> strings) {
        int len = strings.size();
        if (strings.isEmpty()) {
            content = "";
        } else if (len == 1) {
            content = strings.get(0);
        } else {
            content = strings.get(1);
        }
    }

    /**
     * True when this object's own package is in mUnmanneredPkgs; equals checks it on this side
     * only.
     */
    private boolean checkPkgOnly() {
        return pkg_name != null && mUnmanneredPkgs.contains(pkg_name);
    }

    /**
     * {@inheritDoc}
     *
     * @see Object#equals(Object o)
     */
    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (!(o instanceof NotificationInfo))
            return false;

        NotificationInfo that = (NotificationInfo) o;

        // For a listed package the id check is skipped, so any two notifications from that package
        // are equal.
        if (notification_id != that.notification_id && !checkPkgOnly())
            return false;
        // Compares packages with null handled: two null packages count as equal.
        return !(pkg_name != null ? !pkg_name.equals(that.pkg_name) : that.pkg_name != null);

    }

    /**
     * {@inheritDoc}
     *
     * @see Object#hashCode()
     */
    @Override
    public int hashCode() {
        // Starts from the package hash, or 0 for null; the id is mixed in with factor 31 only for
        // unlisted packages, matching the id-free equality in equals.
        int result = pkg_name != null ? pkg_name.hashCode() : 0;
        // Single instance for unmannered pkg notifications
        result = !checkPkgOnly() ? 31 * result + notification_id : result;
        return result;
    }

    /**
     * Hours from first to last push. The long divisions by 1000 and 60 truncate to whole minutes
     * before the final floating divide, so 5,400,000 ms gives 90 minutes, or 1.5 hours. A span
     * under one minute gives 0, and that is returned as 1.
     */
    public float getHours() {
        float hours = (float) ((last_push_time - first_push_time) / 1000 / 60 / 60.);
        if (hours == 0) {
            return 1f;
        }
        return hours;
    }

    /**
     * Check whether the view tree contains a visible ProgressBar.
     *
     * @param view the root view
     * @return true if a visible ProgressBar is found
     */
    public static boolean filterByViewType(View view) {

        // Walks the tree depth first. A root that is not a ViewGroup returns false, because only
        // children are inspected. Visibility is checked on the ProgressBar itself, not on its
        // parents. Once a match is found, the || skips further recursion while the loop runs on.
        boolean containProgressView = false;

        if (view instanceof ViewGroup) {
            ViewGroup rootView = (ViewGroup) view;
            int childCount = rootView.getChildCount();
            for (int i = 0; i < childCount; i++) {
                View v = rootView.getChildAt(i);

                if (v instanceof ProgressBar && v.getVisibility() == View.VISIBLE) {
                    containProgressView = true;
                } else if (v instanceof ViewGroup) {
                    containProgressView = containProgressView || filterByViewType(v);
                } else if (v instanceof ImageView) {
                    ImageView imageView = (ImageView) v;
                    imageView.getDrawable();
                }
            }
        }
        return containProgressView;
    }

    /**
     * Notifications with {@code remoteViews} come first, then new ones,
     * then the most recently pushed ones.
     *
     * @param another the other notification info
     * @return the comparing value
     */
    @Override
    public int compareTo(NotificationInfo another) {
        int result;

        // Compares on three keys in turn: having remoteViews, isNew, then last_push_time
        // descending. For two new items pushed at 200 and 100, the one at 200 gets -1 and sorts
        // first.
        if (remoteViews != null && another.remoteViews == null) {
            return -1;
        }
        if (remoteViews == null && another.remoteViews != null) {
            return 1;
        }

        if (isNew == another.isNew) {
            result = 0;
        } else if (isNew) {
            result = -1;
        } else {
            result = 1;
        }
        if (result != 0) {
            return result;
        }

        // Equal push times return 0, so the sort keeps their order.
        if (last_push_time > another.last_push_time) {
            return -1;
        } else {
            return last_push_time < another.last_push_time ? 1 : 0;
        }
    }
}
