/*
 * Queries IndexProvider through the ContentResolver with the search text as the only selection
 * argument, and joins the returned name column into a semicolon-terminated string. Each assertion
 * therefore checks both which rows match and their order. SearchFixture stores the apps and
 * contacts before every test.
 */
package com.albelio.launcher.search;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.database.Cursor;

import com.albelio.launcher.ext.dao.IndexProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class IndexProviderTest {
    Context context;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        SearchFixture.install(context);
    }

    String names(String query) {
        // The text travels as selectionArgs[0]; projection, selection and sort order stay null.
        Cursor cursor = context.getContentResolver().query(IndexProvider.indexUri, null, null, new String[]{query}, null);
        StringBuilder names = new StringBuilder();
        while (cursor.moveToNext()) {
            names.append(cursor.getString(cursor.getColumnIndex("name"))).append(';');
        }
        cursor.close();
        return names.toString();
    }

    @Test
    public void appsAndContactsAreFoundByNamePrefixPinyinAndKeyword() {
        assertEquals("微信;", names("weix"));
        assertEquals("微信;", names("微信"));
        assertEquals("张小明;", names("xiaoming"));
        // A digit string finds a contact by its number: both fixture numbers start 015550, and
        // only 0155509876 continues with 9.
        assertEquals("Anna Berg;", names("0155509"));
        assertEquals("Google Maps;", names("google maps"));
        // the match nearer the start of the terms ranks first
        assertEquals("Maps Lite;Google Maps;", names("map"));
        assertEquals("Google Maps;", names("navigation"));
    }

    @Test
    public void punctuationInTheSearchTextIsNoQuerySyntax() {
        // A trailing double quote is taken as plain text, so the result equals that of a bare maps
        // query.
        assertEquals("Maps Lite;Google Maps;", names("maps\""));
        // A leading minus is taken literally too, so no tag matches and the query still returns a
        // cursor.
        Cursor tags = context.getContentResolver().query(IndexProvider.tagUri, null, null, new String[]{"-maps"}, null);
        assertEquals(0, tags.getCount());
        tags.close();
    }
}
