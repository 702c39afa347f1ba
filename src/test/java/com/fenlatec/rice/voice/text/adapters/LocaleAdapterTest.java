/*
 * Checks how LocaleAdapter picks a list position: the locale's own index, the default locale's
 * index when the argument is null, and zero when a given locale is absent.
 */
package com.fenlatec.rice.voice.text.adapters;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class LocaleAdapterTest {

    @Test
    public void positionIsTheLocalesElseTheDefaultLocalesElseTheFirst() {
        // The default is fixed to US so the null case has a known answer: US sits at index 1 of
        // the list.
        Locale.setDefault(Locale.US);
        LocaleAdapter adapter = new LocaleAdapter(RuntimeEnvironment.getApplication(),
                new ArrayList<>(Arrays.asList(Locale.GERMANY, Locale.US, Locale.FRANCE)));

        assertEquals(2, adapter.getLocalePosition(Locale.FRANCE));
        assertEquals(1, adapter.getLocalePosition(null));
        // A locale missing from the list gets position 0, not the default's position; only null
        // falls back to the default.
        assertEquals(0, adapter.getLocalePosition(Locale.JAPAN));
        // Language alone does not match a language with a country.
        assertEquals(0, adapter.getLocalePosition(Locale.FRENCH));
    }
}
