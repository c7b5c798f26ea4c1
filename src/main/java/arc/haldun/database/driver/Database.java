/*
 * Declares the user and book storage operations that a concrete database class must supply. It
 * also has a static login check, which reads every user through the haldun class and stores the
 * matching one in CurrentUser.user.
 */
package arc.haldun.database.driver;

import arc.haldun.database.database.haldun;
import arc.haldun.database.objects.Book;
import arc.haldun.database.objects.CurrentUser;
import arc.haldun.database.objects.User;

import java.sql.SQLException;

public abstract class Database {

    public abstract void addUser(User user) throws SQLException;

    public abstract User[] selectUser() throws SQLException;

    public abstract void updateUser(User user) throws SQLException;

    public abstract User getUser(int id) throws SQLException;

    public abstract void deleteUser(User user) throws SQLException;

    public abstract Book getBook(int id) throws SQLException;

    public abstract void addBook(Book book) throws SQLException;

    public abstract Book[] selectBook() throws SQLException;

    public abstract void deleteBook(Book book) throws SQLException;

    /**
     * Compares name and password against each stored user with exact equals. The loop does not
     * stop at a match, so with duplicates the last match becomes the current user. With no match
     * it returns false and leaves CurrentUser.user unchanged.
     */
    public static boolean Login(User user) throws SQLException {
        boolean isLoggedIn = false;
        User currentUser;
        User[] users;

        haldun database = new haldun();
        users = database.selectUser();

        for (User u : users) {
            if (user.getName().equals(u.getName()) && user.getPassword().equals(u.getPassword())) {
                currentUser = u;
                CurrentUser.user = currentUser;
                isLoggedIn = true;
            }
        }
        return isLoggedIn;
    }
}
