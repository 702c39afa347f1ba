/*
 * Exercises DictionaryDatabase directly: rows are inserted, updated and deleted by the id insert
 * returns, and getAll lists the rows left in the order they were inserted.
 */
package com.fenlatec.rice.voice.text.adapters;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.fenlatec.rice.voice.text.models.DictionaryItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DictionaryDatabaseTest {

    @Test
    public void rowsAreReadBackInOrderAndChangedOnlyByTheirId() {
        Context app = RuntimeEnvironment.getApplication();
        // An unopened database counts as empty.
        assertEquals(0, new DictionaryDatabase(app).count());

        // open returns the database itself, so the opened instance is kept for every later call
        // and closed at the end.
        DictionaryDatabase db = new DictionaryDatabase(app).open();
        long first = db.insert("question mark", "?");
        long second = db.insert("comma", ",");
        long third = db.insert("period", ".");
        db.update(first, "query", "??");
        db.delete(second);
        // An id past every inserted row deletes nothing, so count stays at two rather than the
        // call failing.
        db.delete(third + 100);

        List<DictionaryItem> items = db.getAll();
        assertEquals(2, db.count());
        // The first row keeps its place and id after update, so update rewrites match and replace
        // in place.
        assertEquals(first, items.get(0).id);
        assertEquals("query", items.get(0).match);
        assertEquals("??", items.get(0).replace);
        assertEquals(third, items.get(1).id);
        assertEquals("period", items.get(1).match);
        assertEquals(".", items.get(1).replace);
        db.close();
    }
}
