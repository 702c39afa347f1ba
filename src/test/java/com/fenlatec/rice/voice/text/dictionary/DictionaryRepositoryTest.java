/*
 * Checks that insertDefaults seeds five entries only when the dictionary table has no rows,
 * whether it started empty or was emptied later.
 */
package com.fenlatec.rice.voice.text.dictionary;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.fenlatec.rice.voice.text.models.DictionaryItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DictionaryRepositoryTest {

    @Test
    public void defaultsAreSeededOnlyIntoAnEmptyTable() {
        Context app = RuntimeEnvironment.getApplication();
        DictionaryRepository.insertDefaults(app);
        // The second call finds the table already seeded and adds nothing, so the count stays at
        // five.
        DictionaryRepository.insertDefaults(app);
        assertEquals(5, DictionaryRepository.getItems(app).size());

        for (DictionaryItem item : DictionaryRepository.getItems(app)) {
            DictionaryRepository.delete(app, item);
        }
        DictionaryRepository.add(app, new DictionaryItem("ampersand", "&"));
        // A single user entry is enough to block seeding.
        DictionaryRepository.insertDefaults(app);
        assertEquals(1, DictionaryRepository.getItems(app).size());

        DictionaryRepository.delete(app, DictionaryRepository.getItems(app).get(0));
        // Once the table is empty again, all five defaults come back.
        DictionaryRepository.insertDefaults(app);
        assertEquals(5, DictionaryRepository.getItems(app).size());
    }
}
