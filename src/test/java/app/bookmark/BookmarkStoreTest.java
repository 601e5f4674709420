/*
 * Exercises the BookmarkStore singleton on the Robolectric application: adding, refusing a
 * duplicate address, updating by id, looking up by address and deleting.
 */
package app.bookmark;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.robolectric.RuntimeEnvironment;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The bookmarks of the web print screen, stored through WebBookmarksProvider. */
@RunWith(RobolectricTestRunner.class)
public class BookmarkStoreTest {

    @Test
    public void addRenameAndDeleteBookmark() {
        BookmarkStore store = BookmarkStore.getInstance(RuntimeEnvironment.getApplication());
        assertFalse(store.hasBookmarks());

        store.addBookmark("http://127.0.0.1:8000/page.html", "Page", null);
        // The same address with a new name still leaves one bookmark, so duplicates are matched by
        // address, not by name.
        store.addBookmark("http://127.0.0.1:8000/page.html", "Page again", null);
        List<Bookmark> bookmarks = store.getBookmarks();
        assertEquals(1, bookmarks.size());

        // The update goes by id and changes both the address and the name, which the next two
        // assertions check.
        store.updateBookmark(bookmarks.get(0).getId(), "http://127.0.0.1:8000/other.html", "Other");
        assertTrue(store.hasBookmark("http://127.0.0.1:8000/other.html"));
        assertEquals("Other", store.getBookmarks().get(0).getName());

        // Delete goes by address; the store ends empty because the duplicate was never stored.
        store.deleteBookmark("http://127.0.0.1:8000/other.html");
        assertFalse(store.hasBookmarks());
    }

    @Test
    public void addressWithUnderscoreIsItsOwnBookmark() {
        BookmarkStore store = BookmarkStore.getInstance(RuntimeEnvironment.getApplication());
        // Lookup must treat the underscore literally: an address that differs only at that
        // character does not match, and adding it gives a second bookmark.
        store.addBookmark("http://127.0.0.1:8000/aXb.html", "X", null);
        assertFalse(store.hasBookmark("http://127.0.0.1:8000/a_b.html"));

        store.addBookmark("http://127.0.0.1:8000/a_b.html", "U", null);
        assertEquals(2, store.getBookmarks().size());
    }
}
