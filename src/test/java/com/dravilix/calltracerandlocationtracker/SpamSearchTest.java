/*
 * Types numbers into the spam check screen and reads which of two panels appears. The spam helper
 * also checks that the number shown is exactly what was typed, and that exactly one panel is
 * visible. The cases cover a listed number typed with and without its prefix, a near miss, and a
 * number longer than every listed line.
 */
package com.dravilix.calltracerandlocationtracker;

import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.dravilix.calltracerandlocationtracker.LookupScreens.*;
import static com.dravilix.calltracerandlocationtracker.Screens.open;
import static org.junit.Assert.*;

/** Job 11: the typed number against assets/spamnumbers.txt. */
@RunWith(RobolectricTestRunner.class)
public class SpamSearchTest {

    private static boolean spam(SpamSearchScreen screen, String typed) {
        ((EditText) screen.findViewById(R.id.edittext)).setText(typed);
        screen.findViewById(R.id.btn_search).performClick();
        // The number is shown as typed, with no country prefix added, unlike the number search.
        assertEquals(typed, text(screen, R.id.textView_number));
        boolean spam = screen.findViewById(R.id.ll_spam_number).isShown();
        // Exactly one of the spam and safe panels may be visible.
        assertNotEquals(spam, screen.findViewById(R.id.ll_safe_number).isShown());
        return spam;
    }

    @Test
    public void listedNumbersAreSpamOthersSafe() {
        SpamSearchScreen screen = open(clickHome(R.string.home_spam_check), SpamSearchScreen.class);
        assertTrue(screen.findViewById(R.id.edittext).isShown());
        assertFalse(screen.findViewById(R.id.linearlayout_search_result).isShown());
        assertTrue(spam(screen, "+12125550187"));   // a line equal to it
        assertTrue(spam(screen, "2125550187"));     // a line ending with it
        assertFalse(spam(screen, "2125550188"));
        assertFalse(spam(screen, "+121255501870")); // longer than every line
    }
}
