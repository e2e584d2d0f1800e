/*
 * Checks NoteListUtils on note lists built with DriveSyncTest.note. haveSameTimestamps compares
 * two lists as sets of notes matched by the first argument, ignoring order and content. mergeNotes
 * combines a server list with a local list.
 */
package notes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import static sk.beltaro.noteswidgetreminder.syncing.DriveSyncTest.note;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import sk.beltaro.noteswidgetreminder.model.NotesItem;

@RunWith(RobolectricTestRunner.class)
public class NoteListUtilsTest {

    private static ArrayList<NotesItem> list(NotesItem... items) {
        return new ArrayList<>(Arrays.asList(items));
    }

    @Test
    public void sameTimestampsIgnoreOrderAndContentButNotModificationOrSize() {
        // The same pairs in another order and with other contents still match. A changed second
        // argument, or an extra note, does not.
        assertTrue(NoteListUtils.haveSameTimestamps(list(note(1, 5, "a"), note(2, 6, "b")), list(note(2, 6, "x"), note(1, 5, "y"))));
        assertFalse(NoteListUtils.haveSameTimestamps(list(note(1, 5, "a"), note(2, 6, "b")), list(note(1, 5, "a"), note(2, 7, "b"))));
        assertFalse(NoteListUtils.haveSameTimestamps(list(note(1, 5, "a")), list(note(1, 5, "a"), note(2, 6, "b"))));
    }

    @Test
    public void newerSideWinsLocalAlertSurvivesUnknownServerNotesAreAppended() {
        NotesItem olderLocal = note(1, 10, "old");
        olderLocal.addAlert(777);
        NotesItem newerLocal = note(2, 30, "mine");
        NotesItem sameLocal = note(3, 40, "kept");
        // The first list is the server side and the second the local side, as shown by which notes
        // win below.
        ArrayList<NotesItem> merged = NoteListUtils.mergeNotes(
                list(note(1, 20, "newer"), note(2, 25, "stale"), note(3, 40, "tie"), note(4, 1, "theirs")),
                list(olderLocal, newerLocal, sameLocal));

        assertEquals(4, merged.size());
        // Note 1: the server's 20 beats the local 10, so the server content is taken, yet the
        // local alert 777 is carried over.
        assertEquals("newer", merged.get(0).getContent());
        assertTrue(merged.get(0).hasAlert());
        assertEquals(777, merged.get(0).getAlertTime());
        // Note 2: the local 30 beats the server's 25, and the local object itself is kept. Note 3
        // ties at 40, and the local note wins there too.
        assertSame(newerLocal, merged.get(1));
        assertSame(sameLocal, merged.get(2));
        assertEquals("theirs", merged.get(3).getContent());
    }
}
