/*
 * Holds one library book: author, owner, borrower and borrow time, publication data, type, asset
 * and cabinet numbers, popularity and a requested flag, plus the id, name and registration date
 * reached through the inherited setters. Constructors build it from partial data, and two of them
 * look the owner up by id through MariaDB. toJson and the JSONObject constructor convert it to and
 * from hyphen-keyed JSON, where the borrower travels only as an id. sort orders a book array in
 * place by name using Turkish collation.
 */
package arc.haldun.database.objects;

import arc.haldun.database.database.MariaDB;
import arc.haldun.time.DateTime;
import org.json.JSONObject;

import java.sql.SQLException;
import java.text.Collator;
import java.util.Locale;

public class Book extends Object {
    private String author;
    private User owner;
    /**
     * Null means the book is not lent out, which is what isBorrowed tests.
     */
    private User borrowedBy;
    private DateTime borrowedAt;
    private String publisher;
    private String publicationYear;
    private int page;
    private Type type;
    private String assetNumber;
    private int cabinetNumber;
    private int popularity;
    private boolean requested;

    /**
     * The type column holds getStringValue(), which valueOf reads back upper-cased.
     */
    public enum Type {
        NOVEL, STORY, POETRY, OTHER;

        public String getStringValue() {
            return name().toLowerCase(Locale.ENGLISH);
        }
    }

    public Book() {

    }

    /**
     * A book as a row of the book table holds it; a borrowedBy of 0 is a book that nobody has.
     */
    public Book(int id, String name, String author, User contributor, String publisher, String publicationYear,
                int page, Type type, String assetNumber, DateTime registrationDate, int cabinetNumber,
                int popularity, int borrowedBy, DateTime borrowedAt, boolean isRequested) {
        setId(id);
        setName(name);
        setAuthor(author);
        setOwner(contributor);
        setPublisher(publisher);
        setPublicationYear(publicationYear);
        setPage(page);
        setType(type);
        setAssetNumber(assetNumber);
        setRegistrationDate(registrationDate);
        setCabinetNumber(cabinetNumber);
        setPopularity(popularity);
        // A borrower id of 0 leaves borrowedBy null, so isBorrowed is false. Any other id gives a
        // User that has only its id set.
        if (borrowedBy != 0) setBorrowedBy(new User(borrowedBy));
        setBorrowedAt(borrowedAt);
        // There is no setter for requested, so only this constructor, or the JSON one that calls
        // it, can make it true.
        this.requested = isRequested;
    }

    /**
     * The book of a JSON object that toJson() made.
     */
    public Book(JSONObject json) {
        // getInt fails when "id" is missing, but every other key falls back to a default. A
        // missing "borrowed-by" gives 0 and so no borrower. A missing "contributor" still yields
        // an owner, because User(null) returns an empty user. optEnum gives null for a missing or
        // unknown type name.
        this(json.getInt("id"), json.optString("name", null), json.optString("author", null),
                new User(json.optJSONObject("contributor")), json.optString("publisher", null),
                json.optString("publication-year", null), json.optInt("page"), json.optEnum(Type.class, "type"),
                json.optString("asset-number", null), new DateTime(json.optString("registration-date")),
                json.optInt("cabinet-number"), json.optInt("popularity"), json.optInt("borrowed-by"),
                new DateTime(json.optString("borrowed-at")), json.optBoolean("requested"));
    }

    public Book(String name, String author) {
        setName(name);
        setAuthor(author);
        // The owner is a user that carries only id 0.
        setOwner(new User(0));
        setRegistrationDate(new DateTime());
    }

    public Book(int id, String name, String author) {
        setId(id);
        setName(name);
        setAuthor(author);
        setOwner(new User(0));
        setRegistrationDate(new DateTime());
    }

    public Book(int id, String name, String author, String borrowedBy) {
        setId(id);
        setName(name);
        setAuthor(author);
        setOwner(new User(0));
        setRegistrationDate(new DateTime());
        // The literal text "null" means no borrower. Any other text becomes a borrower with that
        // name and an empty password.
        if (!borrowedBy.equals("null")) this.setBorrowedBy(new User(borrowedBy, ""));
    }

    public Book(String name, String author, User owner, DateTime regDate) {
        setName(name);
        setAuthor(author);
        setOwner(owner);
        setRegistrationDate(regDate);
    }

    public Book(int id, String name, String author, User owner) {
        setId(id);
        setName(name);
        setAuthor(author);
        setOwner(owner);
        setRegistrationDate(new DateTime());
    }

    /**
     * Each construction runs a MariaDB lookup for the owner, which is why this constructor can
     * throw SQLException.
     */
    public Book(int id, String name, String author, int owner, DateTime regDate) throws SQLException {
        setId(id);
        setName(name);
        setAuthor(author);
        setOwner(new MariaDB().getUser(owner));
        setRegistrationDate(regDate);
    }

    public Book(int id, String name, String author, User owner, DateTime regDate) {
        setId(id);
        setName(name);
        setAuthor(author);
        setOwner(owner);
        setRegistrationDate(regDate);
    }

    public Book(int id, String name, String author, int owner, DateTime regDate, User borrowedBy, DateTime borrowedAt) throws SQLException {
        setId(id);
        setName(name);
        setAuthor(author);
        setOwner(new MariaDB().getUser(owner));
        setRegistrationDate(regDate);
        setBorrowedBy(borrowedBy);
        setBorrowedAt(borrowedAt);
    }

    public Book(int id, String name, String author, User owner, DateTime regDate, User borrowedBy, DateTime borrowedAt) {
        setId(id);
        setName(name);
        setAuthor(author);
        setOwner(owner);
        setRegistrationDate(regDate);
        setBorrowedBy(borrowedBy);
        setBorrowedAt(borrowedAt);
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public void setOwner(User owner) {
        this.owner = owner;
    }

    public User getOwner() {
        return owner;
    }

    public User borrowedBy() {
        return borrowedBy;
    }

    public void setBorrowedBy(User borrowedBy) {
        this.borrowedBy = borrowedBy;
    }

    public DateTime borrowedAt() {
        return borrowedAt;
    }

    public void setBorrowedAt(DateTime borrowedAt) {
        this.borrowedAt = borrowedAt;
    }

    public String getPublisher() {
        return publisher;
    }

    public void setPublisher(String publisher) {
        this.publisher = publisher;
    }

    public String getPublicationYear() {
        return publicationYear;
    }

    public void setPublicationYear(String publicationYear) {
        this.publicationYear = publicationYear;
    }

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public Type getType() {
        return type;
    }

    public void setType(Type type) {
        this.type = type;
    }

    public String getAssetNumber() {
        return assetNumber;
    }

    public void setAssetNumber(String assetNumber) {
        this.assetNumber = assetNumber;
    }

    public int getCabinetNumber() {
        return cabinetNumber;
    }

    public void setCabinetNumber(int cabinetNumber) {
        this.cabinetNumber = cabinetNumber;
    }

    public int getPopularity() {
        return popularity;
    }

    public void setPopularity(int popularity) {
        this.popularity = popularity;
    }

    public boolean isBorrowed() {
        return borrowedBy != null;
    }

    public boolean isRequested() {
        return requested;
    }

    public JSONObject toJson() {
        final JSONObject json = new JSONObject();
        json.put("id", getId());
        json.put("name", getName());
        json.put("author", author);
        // The owner is nested as its full User JSON, which is what the JSON constructor reads
        // back.
        json.put("contributor", owner == null ? null : owner.toJson());
        json.put("publisher", publisher);
        json.put("publication-year", publicationYear);
        json.put("page", page);
        json.put("type", type);
        json.put("asset-number", assetNumber);
        json.put("registration-date", getRegistrationDate() == null ? null : getRegistrationDate().toString());
        json.put("cabinet-number", cabinetNumber);
        json.put("popularity", popularity);
        // The borrower is written as an id, with 0 meaning none, matching the 0 check in the full
        // constructor.
        json.put("borrowed-by", isBorrowed() ? borrowedBy.getId() : 0);
        json.put("borrowed-at", borrowedAt == null ? null : borrowedAt.toString());
        json.put("requested", requested);
        return json;
    }

    /**
     * Shell sort by name. The gap starts at half the length and is divided by 2.2 and rounded. For
     * 10 books the gaps are 5, 2 and 1. Only a gap of 1 can round down to 0, so the last pass is
     * always a plain insertion sort. Books with equal names may change order. Empty and
     * single-element arrays give a gap of 0 and are left untouched.
     */
    public static void sort(Book[] books) {
        int i, j, increment;
        Book temp;

        increment = books.length / 2;
        while (increment > 0) {
            for (i = increment; i < books.length; i++) {
                j = i;
                temp = books[i];
                // Each step swaps the held book one gap to the left, so it ends in the slot where
                // the comparison stops.
                while ((j >= increment) && (compare(books[j - increment].getName(), temp.getName()) > 0)) {
                    books[j] = books[j - increment];
                    books[j - increment] = temp;
                    j = j - increment;
                }
            }
            increment = (increment == 2 ? 1 : (int) Math.round(increment / 2.2));
        }
    }

    private static int compare(String str1, String str2) {
        // A Turkish collator orders letters such as ç, ğ, ı, ö, ş and ü by Turkish alphabet rules
        // rather than by character code. A new instance is fetched for every comparison.
        Collator collator = Collator.getInstance(new Locale("tr", "TR"));
        return collator.compare(str1, str2);
    }
}
