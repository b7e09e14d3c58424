/*
 * Exercises DataSupport persistence under Robolectric through a small Note model. The tests cover
 * saving, counting, finding, ordering, updating and deleting rows, and checking that field values
 * survive a write and a read. Before each test, setUp hands LitePalApplication the Robolectric
 * application. Each test then relies on starting from an empty table, because the counts it
 * asserts begin at zero.
 */
package com.pg.db.crud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.pg.db.LitePalApplication;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class DataSupportTest {

    /**
     * Holds a field in a superclass so valuesRoundTrip can check that an inherited field (author)
     * is written and read back like Note's own fields.
     */
    static class Base extends DataSupport {
        String author;
    }

    static class Note extends Base {
        /**
         * Never assigned by the tests themselves, yet read after save() to look rows up, so the
         * tests expect save to fill it in.
         */
        private long id;
        private String title;
        private long time;
        private boolean done;
        /**
         * transient, and valuesRoundTrip expects it to come back null, so it must not be stored.
         */
        private transient String scratch;
        private List<String> tags;

        private Note() {
        }

        Note(String title, long time) {
            this.title = title;
            this.time = time;
        }
    }

    @Before
    public void setUp() {
        // Runs before each test so every DataSupport call below has the Robolectric application
        // behind it.
        LitePalApplication.initialize(RuntimeEnvironment.getApplication());
    }

    @Test
    public void savedRowsAreFoundCountedAndOrdered() {
        Note a = new Note("a", 200);
        Note b = new Note("b", 300);
        Note c = new Note("c", 100);
        assertTrue(a.save());
        assertTrue(b.save());
        assertTrue(c.save());
        assertTrue(a.isSaved());

        assertEquals(3, DataSupport.count(Note.class));
        // Plain findAll is expected in insertion order (a, b, c), unlike the ordered query below.
        assertEquals(Arrays.asList("a", "b", "c"), titles(DataSupport.findAll(Note.class)));
        assertEquals(Arrays.asList("a", "c"), titles(DataSupport.findAll(Note.class, a.id, c.id)));
        Note found = DataSupport.find(Note.class, b.id);
        assertEquals("b", found.title);
        assertEquals(b.id, found.id);
        assertTrue(found.isSaved());
        // No row with id 99 is expected among the three saved, so find is expected to answer null
        // rather than throw.
        assertNull(DataSupport.find(Note.class, 99));
        // Descending by time: b (300), a (200), c (100).
        assertEquals(Arrays.asList("b", "a", "c"), titles(DataSupport.order("time desc").find(Note.class)));
    }

    @Test
    public void secondSaveUpdatesAndDeleteRemoves() {
        Note note = new Note("draft", 1);
        note.save();
        long id = note.id;
        note.title = "final";
        // A second save of a saved object is expected to update its row: the id stays and the
        // count stays 1.
        assertTrue(note.save());
        assertEquals(id, note.id);
        assertEquals(1, DataSupport.count(Note.class));
        assertEquals("final", DataSupport.find(Note.class, id).title);

        assertEquals(1, note.delete());
        assertFalse(note.isSaved());
        assertEquals(0, DataSupport.count(Note.class));

        DataSupport.saveAll(Arrays.asList(new Note("x", 1), new Note("y", 2), new Note("z", 3)));
        // x matches the title condition, z matches time > 2 (3), and y (time 2) matches neither,
        // so two rows go and y remains.
        assertEquals(2, DataSupport.deleteAll(Note.class, "title = ? or time > ?", "x", "2"));
        assertEquals(Arrays.asList("y"), titles(DataSupport.findAll(Note.class)));
        // With no condition every remaining row is removed, here only y.
        assertEquals(1, DataSupport.deleteAll(Note.class));
        assertEquals(0, DataSupport.count(Note.class));
    }

    @Test
    public void valuesRoundTrip() {
        // Non-ASCII text and a single quote in the title, plus a time beyond the int range, check
        // that values are stored without mangling or truncation.
        Note note = new Note("标题 'quoted'", 1500000000123L);
        note.done = true;
        note.author = "me";
        note.scratch = "not stored";
        note.save();

        Note back = DataSupport.find(Note.class, note.id);
        assertEquals("标题 'quoted'", back.title);
        assertEquals(1500000000123L, back.time);
        assertTrue(back.done);
        assertEquals("me", back.author);
        assertNull(back.scratch);

        note.done = false;
        // Setting false and null after true and a non-null title checks that an update writes
        // these values instead of keeping the old ones.
        note.title = null;
        note.save();
        back = DataSupport.find(Note.class, note.id);
        assertFalse(back.done);
        assertNull(back.title);
    }

    /**
     * Keeps the list's order, so the assertions above check order as well as content.
     */
    private static List<String> titles(List<Note> notes) {
        String[] titles = new String[notes.size()];
        for (int i = 0; i < titles.length; i++) {
            titles[i] = notes.get(i).title;
        }
        return Arrays.asList(titles);
    }
}
