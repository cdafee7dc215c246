/*
 * Checks the date strings Common.Helpers builds from server timestamps in the yyyy-MM-dd HH:mm:ss
 * form and the chooser it builds for navigation. 1 Dec 2026 is a Tuesday, so the long form starts
 * with TUESDAY. The long form appends " - " and the end time only when an end is given and can be
 * parsed.
 */
package com.zenderen.FairyBeauty.shared;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CommonHelpersTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void englishDates() {
        assertEquals("1 Dec 2026", Common.Helpers.getShortDateString(context, "2026-12-01 09:00:00"));
        assertEquals("TUESDAY, 1 DEC 2026 9:00AM - 5:30PM",
                Common.Helpers.getLongDateString(context, "2026-12-01 09:00:00", "2026-12-01 17:30:00"));
        assertEquals("TUESDAY, 1 DEC 2026 9:00AM", Common.Helpers.getLongDateString(context, "2026-12-01 09:00:00", null));
    }

    @Test
    public void chineseCodesShareOnePattern() {
        Common.AppPreferences prefs = new Common.AppPreferences(context);
        // zh_CN and zh_TW must give the same date text, while the weekday and times stay in the
        // English upper-case form.
        for (String code : new String[]{"zh_CN", "zh_TW"}) {
            prefs.saveLanguageCode(code);
            assertEquals("2026年12月1日", Common.Helpers.getShortDateString(context, "2026-12-01 09:00:00"));
            assertEquals("TUESDAY, 2026年12月1日 9:00AM",
                    Common.Helpers.getLongDateString(context, "2026-12-01 09:00:00", null));
        }
    }

    @Test
    public void badInputGivesWhatWasBuilt() {
        assertEquals("", Common.Helpers.getShortDateString(context, "yesterday"));
        // A start without a time can't be parsed, so the long form is empty, yet a bad end keeps
        // the text already built from the start.
        assertEquals("", Common.Helpers.getLongDateString(context, "2026-12-01", null));
        assertEquals("TUESDAY, 1 DEC 2026 9:00AM",
                Common.Helpers.getLongDateString(context, "2026-12-01 09:00:00", "later"));
    }

    @Test
    public void navigationWithNoMapAppStillGivesChooser() {
        Intent geo = new Intent(Intent.ACTION_VIEW, Uri.parse("geo:0,0"));
        // Even with no map app installed, a chooser that wraps the given geo intent is expected
        // back.
        Intent chooser = Common.Helpers.getChooserNavigateIntent(context, geo, null, true);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("geo:0,0", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getDataString());
    }
}
