/*
 * Thin facade over the IDatabase given at construction: most methods forward one call unchanged,
 * and a few add logic on top. login by name and password builds a throwaway User for the database
 * to check, and setUserState changes a user's state before storing the whole user. acceptRequest
 * and rejectRequest move a PENDING request to a final state, record who decided it and when, and
 * store it. Manager holds no state besides the database, so any required order of calls comes from
 * the database implementation.
 */
package arc.haldun.database.database;

import arc.haldun.database.Sorting;
import arc.haldun.database.driver.IDatabase;
import arc.haldun.database.exception.OperationFailedException;
import arc.haldun.database.listener.OnRequestProcessListener;
import arc.haldun.database.objects.Book;
import arc.haldun.database.objects.Notification;
import arc.haldun.database.objects.Request;
import arc.haldun.database.objects.User;
import arc.haldun.time.DateTime;

public class Manager {
    /**
     * Set once in the constructor, so every call on this Manager goes to the same backend.
     */
    private final IDatabase database;

    public Manager(IDatabase database) {
        this.database = database;
    }

    public void addUser(User user) {
        database.addUser(user);
    }

    public User[] selectUser() {
        return database.selectUser();
    }

    public void updateUser(User user) {
        database.updateUser(user);
    }

    public User getUser(int id) throws OperationFailedException {
        return database.getUser(id);
    }

    public User getUser(String uid) {
        return database.getUser(uid);
    }

    public void deleteUser(User user) {
        database.deleteUser(user);
    }

    /**
     * The caller's User object is changed in place first, and then the whole user is written
     * through updateUser.
     */
    public void setUserState(User user, User.State state) {
        user.setState(state);
        updateUser(user);
    }

    public void addBook(Book book) {
        database.addBook(book);
    }

    public Book[] selectBook(Sorting sorting) {
        return database.selectBook(sorting);
    }

    public Book[] selectBook(Sorting sorting, int count) {
        return database.selectBook(sorting, count);
    }

    public Book getBook(int id) throws OperationFailedException {
        return database.getBook(id);
    }

    public void updateBook(Book book) {
        database.updateBook(book);
    }

    public Book[] getContribution(User user) {
        return database.getContribution(user);
    }

    public boolean login(User user) {
        return database.login(user);
    }

    public boolean login(String userName, String password) {
        // Only name and password are set, and every other field keeps User's default, so whether
        // the login succeeds is decided entirely by the database's login(User).
        final User user = new User();
        user.setName(userName);
        user.setPassword(password);
        return login(user);
    }

    public void updateClientVersion(User user, String clientVersion) {
        database.updateClientVersion(user, clientVersion);
    }

    public Notification[] getNotification(int userId) {
        return database.getNotification(userId);
    }

    public void addBookLog(Book book, User user, DateTime dateTime) {
        database.addBookLog(book, user, dateTime);
    }

    public void addRequest(Request request) {
        database.addRequest(request);
    }

    public Request[] selectRequest(OnRequestProcessListener requestProcessListener) {
        return database.selectRequest(requestProcessListener);
    }

    public void updateRequest(Request request) {
        database.updateRequest(request);
    }

    public void deleteRequest(Request request) {
        database.deleteRequest(request);
    }

    public void giveBook(Book book, User user) throws OperationFailedException {
        database.giveBook(book, user);
    }

    public void giveBook(int bookId, int userId) throws OperationFailedException {
        database.giveBook(bookId, userId);
    }

    public void takeBook(User user) throws OperationFailedException {
        database.takeBook(user);
    }

    public void takeBook(int bookId, int userId) {
        database.takeBook(bookId, userId);
    }

    public void addError(String errorMessage, String userMessage) {
        database.addError(errorMessage, userMessage);
    }

    public int getVersionCode() {
        return database.getVersionCode();
    }

    public void stopCurrentOperation() {
        database.stopCurrentOperation();
    }

    public void addBookLog(int bookId, int userId, String dateTime) {
        database.addBookLog(bookId, userId, dateTime);
    }

    public void acceptRequest(Request r, User operator) throws OperationFailedException {
        // Only PENDING requests can be decided. An ACCEPTED or REJECTED request, or one whose
        // state is null, fails with a RuntimeException whose message includes the current state,
        // and the request is left unchanged.
        if (r.getState() != Request.State.PENDING) {
            try {
                throw new Exception("Request zaten işlenmiş: state = " + r.getState());
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }

        User owner = r.getOwner();
        Book requestedBook = r.getRequestedBook();
        // An OperationFailedException from the transfer propagates out of acceptRequest before any
        // field of the request is touched.
        database.giveBook(requestedBook, owner);

        // The fields are set and the request is stored only after the book transfer returns without
        // an exception, so a request whose book could not be lent stays PENDING.
        r.setState(Request.State.ACCEPTED);
        r.setOperator(operator);
        // The decision time is taken from the clock here, not supplied by the caller.
        r.setOperationDate(DateTime.now());
        database.updateRequest(r);
    }

    public void rejectRequest(Request r, User operator) {
        if (r.getState() != Request.State.PENDING) {
            try {
                throw new Exception("Request zaten işlenmiş: state = " + r.getState());
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }

        // Rejecting moves no book, so only the request record is changed. The in-memory request is
        // changed before updateRequest, so it already shows REJECTED if that call throws.
        r.setState(Request.State.REJECTED);
        r.setOperator(operator);
        r.setOperationDate(DateTime.now());

        database.updateRequest(r);
    }
}
