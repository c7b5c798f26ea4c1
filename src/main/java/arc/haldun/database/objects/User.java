/*
 * Holds one account: name, password, uid, email, priority, client version, last-seen and
 * registration dates, a single borrowed book id, suspension, history text, online state and an
 * optional array of borrowed books. Id, name and registration date come from the superclass
 * setters. Constructors fill different subsets of these fields, parsing any string priority into
 * the Priority enum. toJson and the JSONObject constructor map the fields to hyphen-keyed JSON,
 * and encrypt and decrypt pass the password through Cryptor.
 */
package arc.haldun.database.objects;

import arc.haldun.Cryptor;
import arc.haldun.time.DateTime;
import org.json.JSONObject;

import java.util.Locale;

public class User extends Object{
    /**
     * These are the lower-case forms of the Priority constant names, which setPriority(String)
     * accepts.
     */
    public static String USER = "user", SUPERUSER = "superuser";

    public enum Priority {
        SUPERUSER, USER;
    }

    /**
     * What updateUser writes to users.state. A user is ONLINE until it is set otherwise, so the
     * user that login() reads and stores again has a state.
     */
    public enum State {
        OFFLINE(0), ONLINE(1);

        private final int value;

        State(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }
    private String uid, password, eMail;
    private Priority priority;
    private String clientVersion;
    /**
     * A single book id, where 0 means none, as hasBook tests. It is tracked apart from the
     * borrowedBooks array, which getBorrowedBookCount counts.
     */
    private int borrowedBook;
    private boolean suspended;
    private String history;
    private State state = State.ONLINE;

    private DateTime lastSeen;

    private Book[] borrowedBooks;

    public User() {

    }

    public User(int id) {
        setId(id);
    }

    /**
     * The user of a JSON object that toJson() made; null gives an empty user.
     */
    public User(JSONObject json) {
        if (json == null) return;
        setId(json.optInt("id"));
        setName(json.optString("name", null));
        setPassword(json.optString("password", null));
        setEMail(json.optString("email", null));
        setClientVersion(json.optString("client-version", null));
        // A missing or unknown priority name leaves priority null.
        setPriority(json.optEnum(Priority.class, "priority"));
        setLastSeen(new DateTime(json.optString("last-seen")));
        setRegistrationDate(new DateTime(json.optString("registration-date")));
        setUid(json.optString("uid", null));
        setBorrowedBook(json.optInt("borrowed-book"));
        setSuspended(json.optBoolean("suspended"));
        setHistory(json.optString("history", null));
        // Passing the current state as the default keeps ONLINE when the key is missing or not a
        // State name.
        setState(json.optEnum(State.class, "state", state));
    }

    /**
     * What getUser(int) gives when no row has the id: user 0, with no name, dates or book.
     */
    public static User nullUserTemplate() {
        User user = new User(0);
        user.setPriority(Priority.USER);
        user.setLastSeen(new DateTime(null));
        user.setRegistrationDate(new DateTime(null));
        return user;
    }

    public User(String name, String password) {
        setName(name);
        setPassword(password);
    }

    public User(int id, String name, String password, String priority) {
        setId(id);
        setName(name);
        setPassword(password);
        setPriority(priority);
    }

    public User(String name, String password, String priority, DateTime lastSeen, DateTime regDate) {
        setName(name);
        setPassword(password);
        setPriority(priority);
        setLastSeen(lastSeen);
        setRegistrationDate(regDate);
    }

    public User(String name, String password, DateTime lastSeen, DateTime regDate) {
        setName(name);
        setPassword(password);
        setLastSeen(lastSeen);
        setRegistrationDate(regDate);
    }

    public User(int id, String name, String password, String priority, DateTime lastSeen, DateTime regDate) {
        setId(id);
        setName(name);
        setPassword(password);
        setPriority(priority);
        setLastSeen(lastSeen);
        setRegistrationDate(regDate);
    }

    public User(int id, String name, String password, String eMail, String priority, DateTime lastSeen, DateTime regDate) {
        setId(id);
        setName(name);
        setPassword(password);
        setEMail(eMail);
        setPriority(priority);
        setLastSeen(lastSeen);
        setRegistrationDate(regDate);
    }

    public User(String uid, String name, String password, String eMail, String priority, DateTime lastSeen, DateTime regDate) {
        setUid(uid);
        setName(name);
        setPassword(password);
        setEMail(eMail);
        setPriority(priority);
        setLastSeen(lastSeen);
        setRegistrationDate(regDate);
    }

    public String getEMail() {
        return eMail;
    }

    public void setEMail(String eMail) {
        this.eMail = eMail;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setPriority(String priority) {
        // Upper-cases with the English locale, so "superuser" becomes SUPERUSER whatever the
        // default locale is. A null string throws NullPointerException, and an unknown name throws
        // IllegalArgumentException from valueOf.
        setPriority(Priority.valueOf(priority.toUpperCase(Locale.ENGLISH)));
    }

    public void setPriority(Priority priority) {
        this.priority = priority;
    }

    public Priority getPriority() {
        return priority;
    }

    public void setLastSeen(DateTime lastSeen) {
        this.lastSeen = lastSeen;
    }

    public DateTime getLastSeen() {
        return lastSeen;
    }

    public Book[] getBorrowedBooks() {
        return borrowedBooks;
    }

    public void setBorrowedBooks(Book[] borrowedBooks) {
        this.borrowedBooks = borrowedBooks;
    }

    public int getBorrowedBookCount() {
        // A null array counts as 0 books.
        return borrowedBooks == null ? 0 : borrowedBooks.length;
    }

    public String getClientVersion() {
        return clientVersion;
    }

    public void setClientVersion(String clientVersion) {
        this.clientVersion = clientVersion;
    }

    public int getBorrowedBook() {
        return borrowedBook;
    }

    public void setBorrowedBook(int borrowedBook) {
        this.borrowedBook = borrowedBook;
    }

    public boolean hasBook() {
        return borrowedBook != 0;
    }

    public boolean isSuspended() {
        return suspended;
    }

    public void setSuspended(boolean suspended) {
        this.suspended = suspended;
    }

    public String getHistory() {
        return history;
    }

    public void setHistory(String history) {
        this.history = history;
    }

    public State getState() {
        return state;
    }

    public void setState(State state) {
        this.state = state;
    }

    public JSONObject toJson() {
        final JSONObject json = new JSONObject();
        json.put("id", getId());
        json.put("name", getName());
        json.put("password", password);
        json.put("email", eMail);
        json.put("client-version", clientVersion);
        // Priority and state are stored as enum values, which the JSON constructor reads back by
        // name through optEnum.
        json.put("priority", priority);
        json.put("last-seen", lastSeen == null ? null : lastSeen.toString());
        json.put("registration-date", getRegistrationDate() == null ? null : getRegistrationDate().toString());
        json.put("uid", uid);
        json.put("borrowed-book", borrowedBook);
        json.put("suspended", suspended);
        json.put("history", history);
        json.put("state", state);
        return json;
    }

    /**
     * Replaces the stored password with Cryptor's result. Each call encrypts the current value
     * again, so calling it twice encrypts twice.
     */
    public void encrypt() {
        setPassword(Cryptor.encryptString(getPassword()));
    }

    /**
     * Returns the decrypted text using Cryptor.DEFAULT_KEY, without changing the stored password.
     */
    public String decrypt() {
        return Cryptor.decryptString(getPassword(), Cryptor.DEFAULT_KEY);
    }
}
