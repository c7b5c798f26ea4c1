package arc.haldun.database.objects;

import arc.haldun.Cryptor;

public class User extends Object{
    public static String USER = "user", SUPERUSER = "superuser";

    public enum Priority {
        SUPERUSER, USER;
    }
    private String uid, password, eMail;
    private String priority;

    private DateTime lastSeen;

    private Book[] borrowedBooks;

    public User() {

    }

    public User(int id) {
        setId(id);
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
        setRegDate(regDate);
    }

    public User(String name, String password, DateTime lastSeen, DateTime regDate) {
        setName(name);
        setPassword(password);
        setLastSeen(lastSeen);
        setRegDate(regDate);
    }

    public User(int id, String name, String password, String priority, DateTime lastSeen, DateTime regDate) {
        setId(id);
        setName(name);
        setPassword(password);
        setPriority(priority);
        setLastSeen(lastSeen);
        setRegDate(regDate);
    }

    public User(int id, String name, String password, String eMail, String priority, DateTime lastSeen, DateTime regDate) {
        setId(id);
        setName(name);
        setPassword(password);
        setEMail(eMail);
        setPriority(priority);
        setLastSeen(lastSeen);
        setRegDate(regDate);
    }

    public User(String uid, String name, String password, String eMail, String priority, DateTime lastSeen, DateTime regDate) {
        setUid(uid);
        setName(name);
        setPassword(password);
        setEMail(eMail);
        setPriority(priority);
        setLastSeen(lastSeen);
        setRegDate(regDate);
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
        this.priority = priority;
    }

    public String getPriority() {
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
        return borrowedBooks.length;
    }

    public void encrypt() {
        String password = Cryptor.encryptString(getPassword());
        setPassword(password);
    }

    public String decrypt() {
        return Cryptor.decryptString(getPassword(), 7);
    }
}
