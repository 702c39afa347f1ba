package com.fenlatec.rice.voice.text.flow

import android.content.Context
import android.text.TextUtils
import com.fenlatec.rice.voice.text.models.Person
import com.tuogol.kotlinutils.Logger
import org.apache.commons.lang3.StringUtils
import tuogol.textbyvoice.R

/**
 * Stateless, so findMatches can be called from anywhere without setup.
 */
object PersonMatcher {

    /**
     * Method that finds all possible matches
     */
    fun findMatches(context: Context, responses: ArrayList<String>, personList: List<Person>): ArrayList<Person> {
        /** Possible matches list */
        val possibleMatches = ArrayList<Person>(5)

        Logger.logDebug("Searching with comparison")

        // Matches from every response go into one shared list, so duplicates across responses are
        // possible and are removed at the end.
        for (matchedText in responses) {

            /** Number words turned into digits, then only the digits kept, to see if a number was spoken */
            val formatted = AppUtils.keepDigits(PersonMatcher.replaceNumberWords(context, matchedText))

            // The phone branch compares against the digits-only text, while the name branch uses
            // the raw response.
            if (StringUtils.isNotEmpty(formatted)) {
                // Looks like we have a phone number that we are dealing with

                for (person in personList) {

                    // Check if the person has a phone number
                    if (!TextUtils.isEmpty(person.phone)
                            && (PersonMatcher.containsEither(person.phone, formatted)
                                    || PersonMatcher.containsEither(formatted, person.phone))) {
                        /** Match to phone number */
                        possibleMatches.add(person)
                    }
                }
            } else {
                // Probably not an actual number

                // Look through the full names first
                if (!personList.isEmpty()) {
                    // The full-name pass runs for every response, whatever earlier responses
                    // matched.
                    for (person in personList) {
                        if (!TextUtils.isEmpty(person.name)) {
                            if (PersonMatcher.containsEither(person.name, matchedText)) {
                                possibleMatches.add(person)
                            }
                        }
                    }

                    // Look through individual names
                    if (!TextUtils.isEmpty(matchedText) && possibleMatches.size == 0) {

                        // Only the first two words are tried, so "john smith jr" checks just
                        // "john" and "smith".
                        val name = matchedText.split(" ".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()

                        if (name.isNotEmpty()) {
                            for (person in personList) {
                                // As in the full-name pass, a person with no name is skipped: an
                                // empty name lies inside any word.
                                if (TextUtils.isEmpty(person.name)) continue
                                // The else-if adds a person at most once per response, even if
                                // both words match.
                                if (PersonMatcher.containsEither(person.name, name[0])) {
                                    possibleMatches.add(person)
                                } else if (name.size > 1 && PersonMatcher.containsEither(person.name, name[1])) {
                                        possibleMatches.add(person)
                                }
                            }
                        }
                    }
                }
            }
        }

        // Duplicates come from one person matching through several responses or passes.
        return removeDuplicates(possibleMatches)
    }

    /**
     * Method that removes duplicates by looking for the same phone number
     */
    private fun removeDuplicates(possibleMatch: ArrayList<Person>): ArrayList<Person> {
        val set = HashSet<String>()        // To check for duplicates
        val newPersonList = ArrayList<Person>()

        // set.add is false for a phone already seen, so the first match per phone is kept and
        // order is preserved. Different people sharing a phone, including all with an empty phone,
        // collapse into one.
        possibleMatch.filterTo(newPersonList) { set.add(it.phone) }
        
        return ArrayList(newPersonList)
    }

    /**
     * Method that replaces number words with numbers
     */
    private fun replaceNumberWords(context: Context, text: String): String {
        var newText = text

        // These strings are used as regexes between word boundaries, so they replace whole words
        // only, any metacharacters in them take effect, and matching is case-sensitive.
        val to = context.getString(R.string.num_words_to)
        val two = context.getString(R.string.num_words_two)
        val too = context.getString(R.string.num_words_too)

        val four = context.getString(R.string.num_words_four)
        val fore = context.getString(R.string.num_words_fore)
        val forr = context.getString(R.string.num_words_for)

        // The replacements run in this order; being whole words, an earlier word inside a later one
        // leaves the later word as it is.
        if (PersonMatcher.containsEither(newText, to)) {
            newText = newText.replace("\\b$to\\b".toRegex(), "2")
        }

        if (PersonMatcher.containsEither(newText, too)) {
            newText = newText.replace("\\b$too\\b".toRegex(), "2")
        }

        if (PersonMatcher.containsEither(newText, two)) {
            newText = newText.replace("\\b$two\\b".toRegex(), "2")
        }

        if (PersonMatcher.containsEither(newText, forr)) {
            newText = newText.replace("\\b$forr\\b".toRegex(), "4")
        }

        if (PersonMatcher.containsEither(newText, four)) {
            newText = newText.replace("\\b$four\\b".toRegex(), "4")
        }

        if (PersonMatcher.containsEither(newText, fore)) {
            newText = newText.replace("\\b$fore\\b".toRegex(), "4")
        }

        return newText
    }

    /**
     * Method that checks if either of two strings contains the other
     */
    fun containsEither(str: String, matchStr: String): Boolean {
        // Symmetric: swapping the arguments gives the same result.
        return StringUtils.containsIgnoreCase(str, matchStr) || StringUtils.containsIgnoreCase(matchStr, str)
    }
}
