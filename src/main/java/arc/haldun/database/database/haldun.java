/*
 * Implements Database over the shared Connector.connection for a users table and a book table.
 * Lookups read every row of a table and match the id or uid in Java, returning null when nothing
 * matches. getBook resolves owner and borrower through getUser, and selectUser resolves each
 * user's borrowed books through getBook, so one selectUser call can issue many queries. Writes
 * bind values with PreparedStatement, while ids are concatenated into the SQL text. The fields
 * statement, resultSet and sql are shared and overwritten by several methods, so overlapping calls
 * on one instance replace each other's objects.
 */
package arc.haldun.database.database;

import arc.haldun.database.driver.Connector;
import arc.haldun.database.driver.Database;
import arc.haldun.database.objects.Book;
import arc.haldun.database.objects.DateTime;
import arc.haldun.database.objects.User;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;

public class haldun extends Database
{
    /**
     * Created once in the constructor but replaced by each getUser call; selectUser and getBook
     * use local statements instead.
     */
    private Statement statement;
    private ResultSet resultSet;
    /**
     * Holds the SQL text of whichever method ran last; each method sets it before use.
     */
    private String sql;

    public haldun() throws SQLException
    {
        super();
        // Connector.connection must already be open before construction, or this call fails.
        statement = Connector.connection.createStatement();
    }

    @Override
    public void addUser(User user) throws SQLException
    {
        // id, priority and borrowed_books are left out of the column list, so the table supplies
        // their values.
        sql = "INSERT INTO users (name,password,email,last_seen,reg_date,uid) VALUES(?,?,?,?,?,?)";
        // Prints the parameterized SQL text, without the bound values, to standard output.
        System.out.println(sql);
        PreparedStatement preparedStatement = Connector.connection.prepareStatement(sql);
        preparedStatement.setString(1, user.getName());
        preparedStatement.setString(2, user.getPassword());
        preparedStatement.setString(3, user.getEMail());
        preparedStatement.setString(4, user.getLastSeen().getDateTime());
        preparedStatement.setString(5, user.getRegDate().getDateTime());
        preparedStatement.setString(6, user.getUid());
        preparedStatement.executeUpdate();
        preparedStatement.close();
    }

    @Override
    public User[] selectUser() throws SQLException
    {
        ArrayList<User> users = new ArrayList<>();

        Statement statement = Connector.connection.createStatement();
        sql = "SELECT * FROM users";
        ResultSet resultSet = statement.executeQuery(sql);

        while (resultSet.next())
        {
            // The dates here are rebuilt from "date time" strings, while getUser and getBook pass
            // Date and Time objects to DateTime.
            User currentUser = new User(resultSet.getInt("id"), resultSet.getString("name"), resultSet.getString("password"), resultSet.getString("email"), resultSet.getString("priority"), new DateTime(resultSet.getDate("last_seen").toString() + " " + resultSet.getTime("last_seen").toString()), new DateTime(resultSet.getDate("reg_date").toString() + " " + resultSet.getTime("reg_date").toString()));
            int i;
            try
            {
                // Borrowed book ids are stored as a "-" separated list
                String borrowed_books = resultSet.getString("borrowed_books");
                // For example "3-12-7" gives ids 3, 12 and 7, each loaded by getBook below. An
                // empty string yields one empty entry, and parseInt then throws
                // NumberFormatException, which this catch does not handle.
                String[] stringArrayBorrowedBooks = borrowed_books.split("-");
                int[] integerArrayBorrowedBooks = new int[stringArrayBorrowedBooks.length];
                for (i = 0; i < integerArrayBorrowedBooks.length; i++)
                {
                    integerArrayBorrowedBooks[i] = Integer.parseInt(stringArrayBorrowedBooks[i]);
                }
                Book[] borrowedBooks = new Book[integerArrayBorrowedBooks.length];
                for (i = 0; i < borrowedBooks.length; i++)
                {
                    // getBook returns null for an id with no book row, so the array can hold
                    // nulls.
                    Book currentBook = getBook(integerArrayBorrowedBooks[i]);
                    borrowedBooks[i] = currentBook;
                }
                currentUser.setBorrowedBooks(borrowedBooks);
            }catch (NullPointerException e)
            {
                // A null borrowed_books column makes split throw NullPointerException, which lands
                // here and leaves the user's borrowed books unset; the message reports that this
                // user id has no borrowed books.
                System.out.println("Kullanıcı id:" + currentUser.getId() + " -> Ödünç alınan kitap yok");
            }
            users.add(currentUser);
        }

        // Closing a Statement also closes its current ResultSet under JDBC, so the following close
        // has nothing left to release.
        statement.close();
        resultSet.close();

        return users.toArray(new User[0]);
    }

    @Override
    public void updateUser(User user) throws SQLException
    {
        // Only name, password and priority change; the id selects the row and is concatenated into
        // the text as an int.
        sql = "UPDATE users SET name=?, password=?, priority=? WHERE id=" + user.getId();

        PreparedStatement preparedStatement = Connector.connection.prepareStatement(sql);
        preparedStatement.setString(1, user.getName());
        preparedStatement.setString(2, user.getPassword());
        preparedStatement.setString(3, user.getPriority());
        preparedStatement.executeUpdate();
        preparedStatement.close();
    }

    @Override
    public User getUser(int id) throws SQLException
    {
        int currentId;

        statement = Connector.connection.createStatement();
        sql = "SELECT * FROM users";
        // The whole users table is read and filtered in Java, and the first row with a matching id
        // wins.
        resultSet = statement.executeQuery(sql);
        while (resultSet.next())
        {
            currentId = resultSet.getInt("id");
            if (currentId == id)
            {
                // This constructor is not given the email column, unlike the ones in
                // getUser(String) and selectUser.
                User user = new User(currentId, resultSet.getString("name"), resultSet.getString("password"), resultSet.getString("priority"), new DateTime(resultSet.getDate("last_seen"), resultSet.getTime("last_seen")), new DateTime(resultSet.getDate("reg_date"), resultSet.getTime("reg_date")));
                // Returning from inside the loop, so the statement is closed here, which also
                // closes resultSet.
                statement.close();
                return user;
            }
        }
        statement.close();
        return null;
    }

    public User getUser(String uid) throws SQLException
    {
        String currentId;

        statement = Connector.connection.createStatement();
        sql = "SELECT * FROM users";
        resultSet = statement.executeQuery(sql);
        while (resultSet.next())
        {
            // A row whose uid is null makes equals throw NullPointerException; a null argument
            // simply never matches.
            currentId = resultSet.getString("uid");
            if (currentId.equals(uid))
            {
                User user = new User(resultSet.getInt("id"), resultSet.getString("name"), resultSet.getString("password"), resultSet.getString("email"), resultSet.getString("priority"), new DateTime(resultSet.getDate("last_seen"), resultSet.getTime("last_seen")), new DateTime(resultSet.getDate("reg_date"), resultSet.getTime("reg_date")));
                statement.close();
                return user;
            }
        }
        statement.close();
        return null;
    }

    @Override
    public void deleteUser(User user) throws SQLException
    {
        PreparedStatement preparedStatement;

        // Deletion goes by id alone, and the other fields of user play no part.
        sql = "DELETE FROM users WHERE id=" + user.getId();
        preparedStatement = Connector.connection.prepareStatement(sql);
        preparedStatement.executeUpdate();
        preparedStatement.close();
    }

    @Override
    public Book getBook(int id) throws SQLException
    {
        int currentId;

        Statement statement = Connector.connection.createStatement();
        sql = "SELECT * FROM book";
        ResultSet resultSet = statement.executeQuery(sql);

        while (resultSet.next())
        {
            currentId = resultSet.getInt("id");
            if (currentId == id)
            {
                Book book = new Book();
                book.setId(currentId);
                book.setName(resultSet.getString("bookname"));
                book.setAuthor(resultSet.getString("author"));
                // For a SQL NULL owner or borrowed_by column, getInt returns 0, so getUser(0)
                // decides the result, which is null unless a user row has id 0.
                book.setOwner(getUser(resultSet.getInt("owner")));
                book.setRegDate(new DateTime(resultSet.getDate("reg_date"), resultSet.getTime("reg_date")));
                book.setBorrowedBy(getUser(resultSet.getInt("borrowed_by")));
                book.setBorrowedAt(new DateTime(resultSet.getDate("borrowed_at"), resultSet.getTime("borrowed_at")));
                statement.close();

                return book;
            }
        }
        statement.close();
        return null;
    }

    @Override
    public void addBook(Book book) throws SQLException
    {
        sql = "INSERT INTO book (bookname,author,owner,reg_date) VALUES(?,?,?,?)";
        PreparedStatement preparedStatement = Connector.connection.prepareStatement(sql);
        preparedStatement.setString(1, book.getName());
        preparedStatement.setString(2, book.getAuthor());
        // getOwner() must be non-null, since only the owner's id is stored; borrowed_by and
        // borrowed_at are not inserted.
        preparedStatement.setInt(3, book.getOwner().getId());
        preparedStatement.setString(4, book.getRegDate().getDateTime());
        preparedStatement.executeUpdate();
        preparedStatement.close();
    }

    @Override
    public Book[] selectBook() throws SQLException
    {
        ArrayList<Book> books = new ArrayList<>();

        Statement statement = Connector.connection.createStatement();
        sql = "SELECT * FROM book";
        ResultSet resultSet = statement.executeQuery(sql);

        while (resultSet.next())
        {
            int id = resultSet.getInt("id");
            String bookname = resultSet.getString("bookname");
            String author = resultSet.getString("author");
            // Unlike getBook, the owner is kept as a bare id here, while the borrower is still
            // loaded through getUser, costing one users scan per book.
            int ownerId = resultSet.getInt("owner");
            DateTime reg_date = new DateTime(resultSet.getDate("reg_date"), resultSet.getTime("reg_date"));
            User borrower = getUser(resultSet.getInt("borrowed_by"));
            DateTime borrowDate = new DateTime(resultSet.getDate("borrowed_at"), resultSet.getTime("borrowed_at"));

            Book currentBook = new Book(id, bookname, author, ownerId, reg_date, borrower, borrowDate);
            books.add(currentBook);
        }

        statement.close();
        resultSet.close();

        return books.toArray(new Book[0]);
    }

    @Override
    public void deleteBook(Book book) throws SQLException
    {
        sql = "DELETE FROM book WHERE id=" + book.getId();
        PreparedStatement preparedStatement = Connector.connection.prepareStatement(sql);
        preparedStatement.executeUpdate();
        preparedStatement.close();
    }

    /**
     * Groups static helpers that each change one column of the users row chosen by id, binding the
     * new value as a parameter.
     */
    public static class update
    {
        public static class user
        {
            public user(User user)
            {
            }

            public void name(String name)
            {

            }

            public static void password(int id, String password) throws SQLException
            {
                String sql = "UPDATE users SET password=? WHERE id=" + id;
                PreparedStatement preparedStatement = Connector.connection.prepareStatement(sql);
                preparedStatement.setString(1, password);
                preparedStatement.executeUpdate();
                preparedStatement.close();
            }

            public static void email(int id, String email) throws SQLException
            {
                String sql = "UPDATE users SET email=? WHERE id=" + id;
                PreparedStatement preparedStatement = Connector.connection.prepareStatement(sql);
                preparedStatement.setString(1, email);
                preparedStatement.executeUpdate();
                preparedStatement.close();
            }

            public static void client_id(int id, int clientId) throws SQLException
            {
                // The clientId argument is stored in the client_version column.
                String sql = "UPDATE users SET client_version=? WHERE id=" + id;
                PreparedStatement preparedStatement = Connector.connection.prepareStatement(sql);
                preparedStatement.setInt(1, clientId);
                preparedStatement.executeUpdate();
                preparedStatement.close();
            }

            public void priority(String priority)
            {

            }

            public static void lastSeen(int id, DateTime lastSeen) throws SQLException
            {
                String sql = "UPDATE users SET last_seen=? WHERE id=" + id;
                PreparedStatement preparedStatement = Connector.connection.prepareStatement(sql);
                // The time is bound as the string DateTime.getDateTime() returns.
                preparedStatement.setString(1, lastSeen.getDateTime());
                preparedStatement.executeUpdate();
                preparedStatement.close();
            }

            public static void uid(int id, String uid) throws SQLException
            {
                String sql = "UPDATE users SET uid=? WHERE id=" + id;
                PreparedStatement preparedStatement = Connector.connection.prepareStatement(sql);
                preparedStatement.setString(1, uid);
                preparedStatement.executeUpdate();
                preparedStatement.close();
            }
        }
    }
}
