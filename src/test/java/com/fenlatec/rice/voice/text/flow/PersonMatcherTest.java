/*
 * Runs PersonMatcher.findMatches over small lists of people. The match helper copies the spoken
 * answers into an ArrayList and passes the application context from TestHost. Each test checks the
 * exact list and order returned.
 */
package com.fenlatec.rice.voice.text.flow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.fenlatec.rice.voice.text.TestHost;
import com.fenlatec.rice.voice.text.models.Person;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * How a spoken answer finds contacts: whole names, then single words, then phone digits with
 * number words, and one person per phone number.
 */
@RunWith(RobolectricTestRunner.class)
public class PersonMatcherTest {
    /**
     * JOHN and JANE share a surname and the 801 555 prefix; only BOB's number ends in 1224, which
     * the number-word test spells partly in words.
     */
    private static final Person JOHN = new Person(1, "John Smith", "8015550147", "(801) 555-0147", "Mobile");
    private static final Person JANE = new Person(2, "Jane Smith", "8015550199", "801-555-0199", "Mobile");
    private static final Person BOB = new Person(3, "Bob Jones", "8015551224", "801 555 1224", "Home");
    private static final List<Person> PEOPLE = Arrays.asList(JOHN, JANE, BOB);

    private static List<Person> match(List<Person> people, String... responses) {
        return PersonMatcher.INSTANCE.findMatches(TestHost.app(), new ArrayList<>(Arrays.asList(responses)), people);
    }

    @Test
    public void namesMatchWholeThenByTheFirstTwoWords() {
        assertEquals(Arrays.asList(JANE), match(PEOPLE, "jane smith"));
        // A single surname returns everyone with that name, in list order.
        assertEquals(Arrays.asList(JOHN, JANE), match(PEOPLE, "Smith"));
        // Each of the two words is matched on its own, so bob finds BOB and smith finds both
        // Smiths.
        assertEquals(Arrays.asList(JOHN, JANE, BOB), match(PEOPLE, "bob smith"));
        // Only the first two words are tried, so bob as the third word finds no one.
        assertTrue(match(PEOPLE, "hey there bob").isEmpty());
        assertTrue(match(PEOPLE, "Zelda").isEmpty());
        Person nameless = new Person(6, "", "8015550111", "801 555 0111", "Mobile");
        // A person with an empty name matches nothing, so an unknown answer still gives an empty
        // list.
        assertTrue(match(Arrays.asList(JOHN, nameless), "Zelda").isEmpty());
        // Number words inside a name stay letters.
        Person chris = new Person(5, "Christopher Stone", "8015550183", "801 555 0183", "Mobile");
        assertEquals(Arrays.asList(chris), match(Arrays.asList(JOHN, JANE, BOB, chris), "Christopher"));
        // The comparison ignores case: john is found inside John Smith.
        assertTrue(PersonMatcher.INSTANCE.containsEither("john", "John Smith"));
        assertFalse(PersonMatcher.INSTANCE.containsEither("John", "Jane"));
    }

    @Test
    public void numbersMatchByDigitsWithNumberWordsTurnedIntoDigits() {
        // two four becomes 24, so the digits join into 8015551224, which is BOB's number.
        assertEquals(Arrays.asList(BOB), match(PEOPLE, "801 555 12 two four"));
        // for is read as 4, giving 8015550147.
        assertEquals(Arrays.asList(JOHN), match(PEOPLE, "801 555 01 for 7"));
        // Part of a number is enough; 0147 occurs only in JOHN's number.
        assertEquals(Arrays.asList(JOHN), match(PEOPLE, "0147"));
        // Digits that appear in no stored number give an empty list.
        assertTrue(match(PEOPLE, "801 555 9999").isEmpty());
    }

    @Test
    public void eachPhoneNumberIsMatchedOnce() {
        // Three answers that each reach JOHN still return him only once.
        assertEquals(Arrays.asList(JOHN), match(PEOPLE, "John", "john smith", "8015550147"));
        Person johnAtWork = new Person(4, "Johnny Smith", "8015550147", "801 555 0147", "Work");
        // johnAtWork shares JOHN's number, so only the first person listed with it is kept.
        assertEquals(Arrays.asList(JOHN), match(Arrays.asList(JOHN, johnAtWork), "smith"));
    }
}
