package arc.haldun.database.objects;

import arc.haldun.database.database.haldun;

import java.sql.SQLException;
import java.text.Collator;
import java.util.Locale;

public class Book extends Object {
    private String author;
    private User owner;
    private User borrowedBy;
    private DateTime borrowedAt;

    public Book() {

    }

    public Book(String name, String author) {
        setName(name);
        setAuthor(author);
        setOwner(new User(0));
        setRegDate(new DateTime());
    }

    public Book(int id, String name, String author) {
        setId(id);
        setName(name);
        setAuthor(author);
        setOwner(new User(0));
        setRegDate(new DateTime());
    }

    public Book(int id, String name, String author, String borrowedBy) {
        setId(id);
        setName(name);
        setAuthor(author);
        setOwner(new User(0));
        setRegDate(new DateTime());
        if (!borrowedBy.equals("null")) this.setBorrowedBy(new User(borrowedBy, ""));
    }

    public Book(String name, String author, User owner, DateTime regDate) {
        setName(name);
        setAuthor(author);
        setOwner(owner);
        setRegDate(regDate);
    }

    public Book(int id, String name, String author, User owner) {
        setId(id);
        setName(name);
        setAuthor(author);
        setOwner(owner);
        setRegDate(new DateTime());
    }

    public Book(int id, String name, String author, int owner, DateTime regDate) throws SQLException {
        setId(id);
        setName(name);
        setAuthor(author);
        setOwner(new haldun().getUser(owner));
        setRegDate(regDate);
    }

    public Book(int id, String name, String author, User owner, DateTime regDate) {
        setId(id);
        setName(name);
        setAuthor(author);
        setOwner(owner);
        setRegDate(regDate);
    }

    public Book(int id, String name, String author, int owner, DateTime regDate, User borrowedBy, DateTime borrowedAt) throws SQLException {
        setId(id);
        setName(name);
        setAuthor(author);
        setOwner(new haldun().getUser(owner));
        setRegDate(regDate);
        setBorrowedBy(borrowedBy);
        setBorrowedAt(borrowedAt);
    }

    public Book(int id, String name, String author, User owner, DateTime regDate, User borrowedBy, DateTime borrowedAt) {
        setId(id);
        setName(name);
        setAuthor(author);
        setOwner(owner);
        setRegDate(regDate);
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

    public static void sort(Book[] books) {
        int i, j, increment;
        Book temp;

        increment = books.length / 2;
        while (increment > 0) {
            for (i = increment; i < books.length; i++) {
                j = i;
                temp = books[i];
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
        Collator collator = Collator.getInstance(new Locale("tr", "TR"));
        return collator.compare(str1, str2);
    }
}
