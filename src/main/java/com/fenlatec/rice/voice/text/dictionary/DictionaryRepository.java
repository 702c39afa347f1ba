/*
 * Static helpers that store DictionaryItem match/replace pairs through DictionaryDatabase. Each
 * call opens its own database, does one operation and closes it, so no connection is held between
 * calls. Items are addressed by their id, which add fills in from the insert result.
 * insertDefaults seeds five punctuation and smiley entries, but only into an empty table.
 */
package com.fenlatec.rice.voice.text.dictionary;

import android.content.Context;

import com.fenlatec.rice.voice.text.adapters.DictionaryDatabase;
import com.fenlatec.rice.voice.text.models.DictionaryItem;

import java.util.List;

import tuogol.textbyvoice.R;

public class DictionaryRepository {

    public static void add(Context context, DictionaryItem item) {
        DictionaryDatabase dictionaryDatabase = new DictionaryDatabase(context);
        dictionaryDatabase.open();

        // add changes the item it is given: its id becomes the value insert returns, so later
        // update and delete calls on the same object target the new row.
        item.id = dictionaryDatabase.insert(item.match, item.replace);
        dictionaryDatabase.close();
    }

    public static List<DictionaryItem> getItems(Context context) {
        DictionaryDatabase dictionaryDatabase = new DictionaryDatabase(context);
        dictionaryDatabase.open();

        List<DictionaryItem> value = dictionaryDatabase.getAll();

        dictionaryDatabase.close();

        return value;
    }

    public static void delete(Context context, DictionaryItem item) {

        DictionaryDatabase dictionaryDatabase = new DictionaryDatabase(context);
        dictionaryDatabase.open();
        dictionaryDatabase.delete(item.id);
        dictionaryDatabase.close();
    }

    public static void update(Context context, DictionaryItem item) {

        DictionaryDatabase dictionaryDatabase = new DictionaryDatabase(context);
        dictionaryDatabase.open();
        dictionaryDatabase.update(item.id, item.match, item.replace);
        dictionaryDatabase.close();
    }

    public static void insertDefaults(Context context) {

        // The match texts come from string resources, so they follow the device language; the
        // replacements are fixed symbols.
        DictionaryItem questionMark = new DictionaryItem(context.getString(R.string.dictionary_default_question_mark), "?");
        DictionaryItem exclamation = new DictionaryItem(context.getString(R.string.dictionary_default_exclamation), "!");
        DictionaryItem comma = new DictionaryItem(context.getString(R.string.dictionary_default_comma), ",");
        DictionaryItem period = new DictionaryItem(context.getString(R.string.dictionary_default_period), ".");
        DictionaryItem smiley = new DictionaryItem(context.getString(R.string.dictionary_default_smiley), ":-)");

        DictionaryDatabase dictionaryDatabase = new DictionaryDatabase(context);
        dictionaryDatabase.open();

        long itemCount = dictionaryDatabase.count();

        // Seeding is skipped when any row exists. Defaults are therefore added at most once per
        // empty table, and a user who deleted some entries but kept others never gets the deleted
        // ones back.
        if (itemCount == 0) {
            dictionaryDatabase.insert(questionMark.match, questionMark.replace);
            dictionaryDatabase.insert(exclamation.match, exclamation.replace);
            dictionaryDatabase.insert(comma.match, comma.replace);
            dictionaryDatabase.insert(period.match, period.replace);
            dictionaryDatabase.insert(smiley.match, smiley.replace);
        }

        dictionaryDatabase.close();

    }
}
