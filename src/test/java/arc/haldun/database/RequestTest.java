/*
 * Database tests of book requests and of the other things Manager covers: notifications, error
 * rows and the stored version code. The request tests build a user and a book, add a request, and
 * read it back by the largest request id. They then drive accept, reject, update and delete, and
 * check the state, operator, operation date and loan each one leaves. JSON tests check that a
 * request or a notification survives toJson and back.
 */
package arc.haldun.database;

import arc.haldun.database.objects.Notification;
import arc.haldun.database.objects.Request;
import arc.haldun.database.objects.User;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.jupiter.api.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

class RequestTest extends DatabaseTest {

    /**
     * Adds a pending request of a new user for a new book and gives it back as stored.
     */
    private Request addRequest(String name) throws Exception {
        // The owner requests its own book, so one user serves both roles.
        User owner = addUser(name);
        manager.addRequest(Request.createNewRequest(manager.getBook(addBook(name + "-kitap", owner)), owner));
        // The largest id is taken to be the request just added, which is then read in full through
        // MariaDB.
        return database.getRequest(Integer.parseInt(query("SELECT MAX(id) FROM BookRequests")));
    }

    @Test
    void addRequestStoresAPendingRow() throws Exception {
        User owner = addUser("junit-isteyen");
        int book = addBook("junit-istenen", owner);
        Request request = Request.createNewRequest(manager.getBook(book), owner);
        manager.addRequest(request);

        // A new request is stored as PENDING, with operator 0 and the creation date text that the
        // Request holds.
        assertEquals(owner.getId() + "|" + book + "|" + request.getCreationDate() + "|PENDING|0", query(
                "SELECT CONCAT_WS('|', owner_id, requested_book_id, creation_date, state, operator_id) FROM BookRequests"
                        + " WHERE owner_id=?", owner.getId()));

        // The overload taking ids adds a second row; the same owner and book are not merged into
        // one.
        manager.addRequest(Request.createNewRequest(book, owner.getId()));
        assertEquals("2", query("SELECT COUNT(*) FROM BookRequests WHERE owner_id=? AND requested_book_id=?",
                owner.getId(), book));
    }

    @Test
    void selectRequestGivesEveryRequestToTheListener() throws Exception {
        Request pending = addRequest("junit-liste");
        Request accepted = addRequest("junit-kabul");
        User operator = addUser("junit-görevli");
        manager.acceptRequest(accepted, operator);
        List<Request> seen = new ArrayList<>();

        // Every request handed to the listener appears in the returned array, in the same order; a
        // null listener still gets the list.
        Request[] requests = manager.selectRequest(seen::add);
        assertEquals(Arrays.asList(requests), seen);
        Request[] listed = manager.selectRequest(null);
        Request first = Arrays.stream(listed).filter(r -> r.getId() == pending.getId()).findFirst().orElseThrow();
        Request second = Arrays.stream(listed).filter(r -> r.getId() == accepted.getId()).findFirst().orElseThrow();
        // Only the pending request is compared whole; the accepted one has gained a state, an
        // operator and a date.
        assertEquals(pending.toJson().toString(), first.toJson().toString());
        assertEquals(Request.State.ACCEPTED, second.getState());
        assertEquals(operator.getId(), second.getOperator().getId());
    }

    @Test
    void getUpdateSearchAndDeleteOneRequest() throws Exception {
        Request request = addRequest("junit-tek");
        assertEquals("junit-tek", request.getOwner().getName());
        assertEquals(Request.State.PENDING, request.getState());
        // True while some request names this book, and false once its only request is deleted.
        assertTrue(database.searchRequestForBook(request.getRequestedBook()));

        request.setState(Request.State.REJECTED);
        // The owner is set as operator here; the test only needs some user in that role.
        request.setOperator(request.getOwner());
        manager.updateRequest(request);
        assertEquals(Request.State.REJECTED, database.getRequest(request.getId()).getState());

        manager.deleteRequest(request);
        // getRequest gives null for a deleted request, and nothing reaches the listener.
        assertNull(database.getRequest(request.getId()));
        assertFalse(database.searchRequestForBook(request.getRequestedBook()));
        assertTrue(errors.isEmpty());
    }

    @Test
    void acceptRequestLendsTheBookToTheOwner() throws Exception {
        Request request = addRequest("junit-kabul");
        User operator = addUser("junit-görevli");
        manager.acceptRequest(request, operator);

        Request stored = database.getRequest(request.getId());
        assertEquals(Request.State.ACCEPTED, stored.getState());
        assertEquals(operator.getId(), stored.getOperator().getId());
        // acceptRequest sets the operation date on the passed object, and the stored date matches
        // it as text.
        assertEquals(request.getOperationDate().toString(), stored.getOperationDate().toString());
        // Accepting lends the book: its borrower becomes the owner, and the owner now has a book.
        assertEquals(request.getOwner().getId(), stored.getRequestedBook().borrowedBy().getId());
        assertTrue(manager.getUser(request.getOwner().getId()).hasBook());
    }

    @Test
    void rejectRequestMovesNoBookAndOnlyPendingIsProcessed() throws Exception {
        Request request = addRequest("junit-ret");
        User operator = addUser("junit-görevli");
        manager.rejectRequest(request, operator);

        Request stored = database.getRequest(request.getId());
        assertEquals(Request.State.REJECTED, stored.getState());
        assertEquals(operator.getId(), stored.getOperator().getId());
        assertFalse(stored.getRequestedBook().isBorrowed());

        // Only pending requests are processed: accepting or rejecting a rejected one throws, and
        // the row stays REJECTED with no loan.
        assertThrows(RuntimeException.class, () -> manager.acceptRequest(stored, operator));
        assertThrows(RuntimeException.class, () -> manager.rejectRequest(stored, operator));
        assertEquals("REJECTED", query("SELECT state FROM BookRequests WHERE id=?", request.getId()));
        assertFalse(manager.getUser(request.getOwner().getId()).hasBook());
    }

    @Test
    void requestJsonRoundTrips() throws Exception {
        Request pending = addRequest("junit-json");
        Request back = new Request(new JSONObject(pending.toJson().toString()));
        JSONObject json = back.toJson();
        // The copy's JSON may carry an operator key that the pending original lacks, so the key is
        // dropped before comparing.
        json.remove("operator");
        assertEquals(pending.toJson().toString(), json.toString());
        assertEquals(pending.getRequestedBook().getOwner().getName(), back.getRequestedBook().getOwner().getName());

        manager.acceptRequest(pending, addUser("junit-görevli"));
        Request accepted = database.getRequest(pending.getId());
        back = new Request(new JSONObject(accepted.toJson().toString()));
        assertEquals(accepted.toJson().toString(), back.toJson().toString());
        // After acceptance, the operator and the operation date must survive the round trip as
        // well.
        assertEquals(accepted.getOperator().getUid(), back.getOperator().getUid());
        assertEquals(accepted.getOperationDate().toString(), back.getOperationDate().toString());
    }

    @Test
    void notificationsAreThoseForAllAndForTheUser() throws Exception {
        // Three notifications, for target 0, -5 and -6; user -5 must see the first two and not the
        // one for -6.
        sql("INSERT INTO notification (target,title,content) VALUES (0,'junit-herkes','Kütüphane açık'),"
                + " (-5,'junit-beş','Kitabını iade et'), (-6,'junit-altı','Başkası')");

        List<String> titles = Arrays.stream(manager.getNotification(-5)).map(Notification::getTitle).toList();
        assertTrue(titles.containsAll(List.of("junit-herkes", "junit-beş")));
        assertFalse(titles.contains("junit-altı"));

        Notification notification = new Notification(3, -5, "Başlık", "İçerik");
        assertEquals(notification.toJson().toString(), new Notification(notification.toJson()).toJson().toString());
        JSONObject missing = notification.toJson();
        missing.remove("content");
        // Notification JSON without content cannot be parsed and throws JSONException.
        assertThrows(JSONException.class, () -> new Notification(missing));
    }

    @Test
    void addErrorWritesARow() throws Exception {
        manager.addError("junit-NullPointerException", "Kitap açılamadı");

        assertEquals("Kitap açılamadı", query("SELECT user_msg FROM Errors WHERE msg='junit-NullPointerException'"));
    }

    @Test
    void versionCodeIsTheStoredOne() throws Exception {
        // -1 is expected while the updates table has no row, so this assumes it starts empty; the
        // finally block empties it again.
        assertEquals(-1, manager.getVersionCode());
        sql("INSERT INTO updates (VersionCode) VALUES (42)");
        try {
            assertEquals(42, manager.getVersionCode());
        } finally {
            sql("DELETE FROM updates");
        }
    }
}
