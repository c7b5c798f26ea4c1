/*
 * Database tests of book storage and lending through Manager and MariaDB. Each test adds
 * junit-prefixed users and books with the DatabaseTest helpers and drives one call. It then checks
 * the rows with raw SQL or reads them back. Listener errors collect in errors, which some tests
 * require to stay empty. The sort test needs no database, but the inherited setup still connects.
 */
package arc.haldun.database;

import arc.haldun.database.exception.OperationFailedException;
import arc.haldun.database.objects.Book;
import arc.haldun.database.objects.CurrentUser;
import arc.haldun.database.objects.Request;
import arc.haldun.database.objects.User;
import arc.haldun.time.DateTime;
import org.junit.jupiter.api.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

class BookTest extends DatabaseTest {

    @Test
    void addBookStoresEveryField() throws Exception {
        User contributor = addUser("junit-bağışçı");
        Book book = newBook("junit-Çalıkuşu", contributor);
        // A fixed date, so the stored reg_date can be compared as text in the DATETIME column
        // form.
        book.setRegistrationDate(new DateTime("2025-09-01 08:30:00"));
        manager.addBook(book);

        // CONCAT_WS joins with '|' and skips NULL columns, so a null field would shift the
        // expected text instead of leaving an empty slot.
        assertEquals("junit-Çalıkuşu|Reşat Nuri|" + contributor.getId() + "|İnkılap|1922|320|novel|D-junit-Çalıkuşu|"
                        + "2025-09-01 08:30:00|4",
                query("SELECT CONCAT_WS('|', name, author, contributor, publisher, publication_year, page, type,"
                        + " asset_number, reg_date, cabinet_number) FROM book WHERE name='junit-Çalıkuşu'"));
    }

    @Test
    void selectBookSortsCountsAndMarksRequests() throws Exception {
        User user = addUser("junit-okur");
        // The books are added in reverse name order, so sorting by name puts the later id first;
        // hence the expected list is (second, first).
        int first = addBook("junit-b", user);
        int second = addBook("junit-a", user);
        manager.addRequest(Request.createNewRequest(manager.getBook(first), user));
        List<Integer> indexes = new ArrayList<>();
        database.setOnBookProcessListener((book, index) -> indexes.add(index));

        // Filtered to junit names because the table may hold other books; those books still reach
        // the listener and count in indexes.
        Book[] byName = Arrays.stream(manager.selectBook(Sorting.NAME))
                .filter(book -> book.getName().startsWith("junit")).toArray(Book[]::new);
        assertEquals(List.of(second, first), Arrays.stream(byName).map(Book::getId).toList());
        assertTrue(byName[1].isRequested());
        assertFalse(byName[0].isRequested());
        assertEquals("Reşat Nuri", byName[0].getAuthor());
        assertEquals(user.getId(), byName[0].getOwner().getId());
        // The last index reported is one less than the number of calls, which fits numbering from
        // zero.
        assertEquals(indexes.size() - 1, indexes.get(indexes.size() - 1));

        // The second argument limits the result: 1 gives one book, while -2 gives an empty array
        // and sends the one error that errors ends up holding.
        assertEquals(1, manager.selectBook(Sorting.NAME, 1).length);
        assertEquals(0, manager.selectBook(Sorting.NAME, -2).length);
        assertEquals(1, errors.size());
    }

    @Test
    void getBookGivesTheStoredBookOrThrows() throws Exception {
        User user = addUser("junit-alan");
        int id = addBook("junit-Sinekli Bakkal", user);
        // Taken before lending, so borrowedAt can be compared as text; the fixed-width date form
        // sorts the same way as time.
        String before = DateTime.now().toString();
        manager.giveBook(id, user.getId());

        Book book = manager.getBook(id);
        assertEquals("junit-Sinekli Bakkal", book.getName());
        assertEquals(user.getName(), book.getOwner().getName());
        assertEquals(user.getId(), book.borrowedBy().getId());
        assertTrue(book.borrowedAt().toString().compareTo(before) >= 0);
        assertThrows(OperationFailedException.class, () -> manager.getBook(Integer.MAX_VALUE));
    }

    @Test
    void updateBookStoresTheFields() throws Exception {
        User user = addUser("junit-editör");
        Book book = manager.getBook(addBook("junit-eski", user));
        book.setName("junit-yeni");
        book.setPage(99);
        book.setType(Book.Type.POETRY);
        book.setPopularity(5);
        manager.updateBook(book);

        Book stored = manager.getBook(book.getId());
        assertEquals("junit-yeni|99|POETRY|5", String.join("|", stored.getName(), "" + stored.getPage(),
                stored.getType().name(), "" + stored.getPopularity()));
    }

    @Test
    void deleteBookRemovesTheRow() throws Exception {
        int id = addBook("junit-silinecek", addUser("junit-sahip"));
        database.deleteBook(manager.getBook(id));

        assertNull(query("SELECT id FROM book WHERE id=?", id));
        assertTrue(errors.isEmpty());
    }

    @Test
    void contributionsAreTheUsersBooksOnly() throws Exception {
        User user = addUser("junit-yazar");
        int mine = addBook("junit-benim", user);
        addBook("junit-başkası", addUser("junit-diğer"));

        // getContribution returns only this user's book; selectContribution filters the full
        // sorted list by the static CurrentUser.user set just below.
        assertEquals(List.of(mine), Arrays.stream(manager.getContribution(user)).map(Book::getId).toList());
        CurrentUser.user = user;
        Book[] selected = CurrentUser.selectContribution(manager.selectBook(Sorting.NAME));
        assertEquals(List.of(mine), Arrays.stream(selected).map(Book::getId).toList());
    }

    @Test
    void sortFollowsTurkishOrder() {
        // The names start with C, Ç, O, Ö, S, Ş and Z; the check is that each dotted or cedilla
        // letter sorts right after its base letter.
        Book[] books = {new Book("Şeker", ""), new Book("Çalıkuşu", ""), new Book("Sis", ""),
                new Book("Cem", ""), new Book("Ödev", ""), new Book("Zil", ""), new Book("Oya", "")};
        Book.sort(books);

        assertEquals(List.of("Cem", "Çalıkuşu", "Oya", "Ödev", "Sis", "Şeker", "Zil"),
                Arrays.stream(books).map(Book::getName).toList());
    }

    @Test
    void giveBookLendsOnceToAUserWithoutABook() throws Exception {
        User reader = addUser("junit-öğrenci");
        int id = addBook("junit-Yaprak Dökümü", reader);
        int other = addBook("junit-Dudaktan Kalbe", reader);

        // One row gives the book's borrower and the user's borrowed_book, user id then book id,
        // and it matches only while borrowed_at is set.
        manager.giveBook(manager.getBook(id), reader);
        assertEquals(reader.getId() + "|" + id, query("SELECT CONCAT_WS('|', borrowed_by, "
                + "(SELECT borrowed_book FROM users WHERE id=?)) FROM book WHERE id=? AND borrowed_at IS NOT NULL",
                reader.getId(), id));

        // A user who already holds a book cannot take another, and a lent book cannot go to a
        // second user.
        assertThrows(OperationFailedException.class, () -> manager.giveBook(other, reader.getId()));
        User second = addUser("junit-ikinci");
        assertThrows(OperationFailedException.class, () -> manager.giveBook(id, second.getId()));
        assertEquals("0|0", query("SELECT CONCAT_WS('|', borrowed_by, (SELECT borrowed_book FROM users WHERE id=?))"
                + " FROM book WHERE id=?", second.getId(), other));
    }

    @Test
    void takeBookClearsBothSides() throws Exception {
        User reader = addUser("junit-iade");
        int id = addBook("junit-Aşk-ı Memnu", reader);
        manager.giveBook(id, reader.getId());

        // The user is read again so it holds the stored loan; returning must clear the book's
        // borrower, the user's book and borrowed_at.
        manager.takeBook(manager.getUser(reader.getId()));
        assertFalse(manager.getBook(id).isBorrowed());
        assertFalse(manager.getUser(reader.getId()).hasBook());
        assertNull(query("SELECT borrowed_at FROM book WHERE id=?", id));

        manager.giveBook(id, reader.getId());
        // The overload taking a book id and a user id also returns the book; another return by the
        // user, who now has no book, throws.
        manager.takeBook(id, reader.getId());
        assertFalse(manager.getBook(id).isBorrowed());
        assertThrows(OperationFailedException.class, () -> manager.takeBook(manager.getUser(reader.getId())));
    }

    @Test
    void addBookLogWritesARow() throws Exception {
        User user = addUser("junit-bakan");
        Book book = manager.getBook(addBook("junit-Kiralık Konak", user));

        // One log goes in through objects and one through ids and a date string; GROUP_CONCAT
        // ordered by time must list both.
        manager.addBookLog(book, user, new DateTime("2026-03-04 05:06:07"));
        manager.addBookLog(book.getId(), user.getId(), "2026-03-05 05:06:07");
        assertEquals("2026-03-04 05:06:07,2026-03-05 05:06:07", query(
                "SELECT GROUP_CONCAT(time ORDER BY time) FROM ViewedBookLogs WHERE book=? AND user=?", book.getId(), user.getId()));
    }
}
