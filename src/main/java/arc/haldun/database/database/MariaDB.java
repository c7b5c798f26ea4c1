/*
 * Implements the IDatabase operations over JDBC for users, books, book requests, notifications,
 * view logs, error reports and the client version code. Most methods take a fresh connection from
 * Connector for each call, so nested lookups such as selectBook calling getUser and
 * searchRequestForBook per row open extra connections while the outer one is still open. Most
 * failures go to exceptionListener rather than to the caller, and the method then returns an empty
 * or partial array, null, -1 or a template user; a few methods instead throw
 * OperationFailedException, RuntimeException or SQLException. The volatile flags isPaused and
 * isStopped are shared by all row-reading loops, so pause(), resume() and stopCurrentOperation()
 * can be called from another thread to hold or end whichever loop is running. giveBook and
 * takeBook change a user row and a book row in one transaction, and they use 0 in borrowed_book
 * and borrowed_by to mean nothing is borrowed.
 */
package arc.haldun.database.database;

import arc.haldun.database.Sorting;
import arc.haldun.database.driver.Connector;
import arc.haldun.database.driver.IDatabase;
import arc.haldun.database.exception.NoDataFoundException;
import arc.haldun.database.exception.OperationFailedException;
import arc.haldun.database.listener.OnBookProcessListener;
import arc.haldun.database.listener.OnRequestProcessListener;
import arc.haldun.database.listener.OnUserProcessListener;
import arc.haldun.database.objects.Book;
import arc.haldun.database.objects.CurrentUser;
import arc.haldun.database.objects.Notification;
import arc.haldun.database.objects.Request;
import arc.haldun.database.objects.User;
import arc.haldun.time.DateTime;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Each instance keeps its own listeners and pause and stop flags, so pausing or stopping one
 * instance does not affect loops running in another instance.
 */
public class MariaDB implements IDatabase
{
    /**
     * Receives the exceptions that most methods catch. Once a method reports an error here, it
     * does not rethrow it. The constructor defaults it to printing the stack trace. Passing null
     * to the setter makes the next reported error throw NullPointerException from inside the catch
     * block.
     */
    private IExceptionListener exceptionListener;
    /**
     * Only selectBook calls this listener, once per book row, with the book and its zero-based
     * index in the current result.
     */
    private OnBookProcessListener onBookProcessListener;
    /**
     * Only selectUser calls this listener, once per user row, after the user has been added to the
     * result list.
     */
    private OnUserProcessListener onUserProcessListener;
    
    /**
     * Declared volatile so that a value written by another thread is seen on the next loop pass.
     * While it is true, each select loop keeps re-checking without moving the cursor, and it only
     * continues after resume() or stopCurrentOperation().
     */
    private volatile boolean isPaused;
    /**
     * Set by stopCurrentOperation() and cleared by the loop that acts on it. Every select loop
     * also sets it to false before reading rows, so a stop requested before a loop starts is
     * discarded and does not end that loop.
     */
    private volatile boolean isStopped;
    
    /**
     * Installing no-op listeners here keeps the three listener fields non-null, so callers only
     * need to set the listeners they care about.
     */
    public MariaDB()
    {
        exceptionListener = Throwable::printStackTrace;
        onBookProcessListener = (book, index) -> {};
        onUserProcessListener = (user) -> {};
    }

    /**
     * The setters return this so that calls can be chained, for example new
     * MariaDB().setExceptionListener(l).setOnBookProcessListener(b).
     */
    public MariaDB setExceptionListener(IExceptionListener exceptionListener)
    {
        this.exceptionListener = exceptionListener;
        return this;
    }

    public MariaDB setOnBookProcessListener(OnBookProcessListener onBookProcessListener)
    {
        this.onBookProcessListener = onBookProcessListener;
        return this;
    }

    public MariaDB setOnUserProcessListener(OnUserProcessListener onUserProcessListener)
    {
        this.onUserProcessListener = onUserProcessListener;
        return this;
    }

    /**
     * The flag only affects the loops that check it: selectUser, selectBook, getContribution,
     * getNotification and selectRequest. The single-row lookups and login ignore it.
     */
    public void pause()
    {
        System.out.println("Tüm 'select' fonksiyonları durduruluyor.");
        isPaused = true;
    }

    /**
     * Clearing the flag lets a held loop fetch its next row on the following pass. Rows that were
     * already read are kept.
     */
    public void resume()
    {
        isPaused = false;
    }

    /**
     * The connection is closed by try-with-resources. Any SQLException goes to the listener, so
     * the caller cannot tell whether the row was inserted.
     */
    @Override
    public void addUser(User user)
    {
        try(Connection connection = Connector.getConnection())
        {
            // Nine columns are written. The id, suspended, history and state columns are not part
            // of this insert.
            String sql = "INSERT INTO users (name,password,email,client_version,priority,last_seen,reg_date,uid,borrowed_book)" +
                         " VALUES(?,?,?,?,?,?,?,?,?)";
            PreparedStatement preparedStatement = connection.prepareStatement(sql);

            preparedStatement.setString(1,user.getName());
            preparedStatement.setString(2,user.getPassword());
            preparedStatement.setString(3,user.getEMail());
            preparedStatement.setString(4,user.getClientVersion());
            // Priority is stored in lower case and turned back into upper case when read.
            // Locale.ENGLISH keeps the case mapping the same under every default locale; under a
            // Turkish locale, for example, "i" would otherwise become dotted capital İ and
            // Priority.valueOf would fail.
            preparedStatement.setString(5,user.getPriority().toString().toLowerCase(Locale.ENGLISH));
            preparedStatement.setString(6, user.getLastSeen().toString());
            preparedStatement.setString(7, user.getRegistrationDate().toString());
            preparedStatement.setString(8,user.getUid());
            preparedStatement.setInt(9,user.getBorrowedBook());


            preparedStatement.executeUpdate();
            preparedStatement.close();
        }
        catch(SQLException e)
        {
            exceptionListener.onException(e);
        }
        catch(NullPointerException e)
        {
            // A null getter result, such as a missing priority or last-seen date, surfaces here.
            // The listener receives a new exception with the text "Invalid user" and no cause
            // attached, so the original stack trace is not passed on.
            exceptionListener.onException(new NullPointerException("Invalid user"));
        }
    }
    /**
     * Reads the whole users table in result-set order. If the read is stopped or an SQLException
     * occurs partway, the users collected so far are still returned.
     */
    @Override
    public User[] selectUser()
    {
        ArrayList<User> users = new ArrayList<>();

        try(Connection connection = Connector.getConnection())
        {
            String sql = "SELECT * FROM users";
            log("selectUser()", sql);

            Statement statement = connection.createStatement();
            ResultSet resultSet = statement.executeQuery(sql);
            
            // The flag is reset before the first row so that a leftover stop request from an
            // earlier call cannot end this read.
            isStopped = false;
            // The stop check comes before the pause check, so stopCurrentOperation() also ends a
            // loop that is currently paused.
            while(true)
            {
                if(isStopped)
                {
                    isStopped = false;
                    break;
                }
                // The cursor is not advanced while paused, so no rows are skipped or lost. The
                // loop keeps spinning on this check.
                if(isPaused) continue;
                // A false result from next() is the normal end of the data, after the last row.
                if(!resultSet.next()) break;
                User user = new User();

                user.setId(resultSet.getInt("id"));
                user.setName(resultSet.getString("name"));
                user.setPassword(resultSet.getString("password"));
                user.setEMail(resultSet.getString("email"));
                user.setClientVersion(resultSet.getString("client_version"));
                // The stored lowercase value is upper-cased with Locale.ENGLISH to match the enum
                // constant name, for the same reason as in addUser. A value that matches no
                // constant throws IllegalArgumentException, which the SQLException handler does
                // not catch.
                user.setPriority(User.Priority.valueOf(resultSet.getString("priority").toUpperCase(Locale.ENGLISH)));
                // java.sql.Date.toString gives yyyy-mm-dd and java.sql.Time.toString gives
                // hh:mm:ss, so DateTime receives "yyyy-mm-dd hh:mm:ss". If last_seen is SQL NULL,
                // getDate returns null, and toString then throws NullPointerException out of this
                // method.
                user.setLastSeen(new DateTime(resultSet.getDate("last_seen").toString() + " " + resultSet.getTime("last_seen").toString()));
                user.setRegistrationDate(new DateTime(resultSet.getDate("reg_date").toString() + " " + resultSet.getTime("reg_date").toString()));
                user.setUid(resultSet.getString("uid"));
                user.setBorrowedBook(resultSet.getInt("borrowed_book"));
                user.setSuspended(resultSet.getBoolean("suspended"));
                user.setHistory(resultSet.getString("history"));
                users.add(user);
                // The listener runs on the reading thread, so the listener itself can call pause()
                // or stopCurrentOperation() between rows.
                onUserProcessListener.onUserProcess(user);

            }


            resultSet.close();
        }
        catch(SQLException e)
        {
            exceptionListener.onException(e);
        }

        // Passing an empty array lets toArray allocate a correctly sized User[]. An empty table
        // gives a zero-length array, not null.
        return users.toArray(new User[0]);
    }
    /**
     * Returns null when no row matches or when an SQLException was reported. This differs from
     * getUser(int), which returns a template user in those cases.
     */
    @Override
    public User getUser(String uid)
    {
        try(Connection connection = Connector.getConnection())
        {
            String sql = "SELECT * FROM users WHERE uid=?";
            PreparedStatement statement = connection.prepareStatement(sql);
            statement.setString(1, uid);
            ResultSet resultSet = statement.executeQuery();

            while(resultSet.next())
            {
                String currentUid = resultSet.getString("uid");

                // The database already filtered by uid. This Java equals check keeps only an
                // exact, case-sensitive match, even if the database comparison matched more
                // loosely.
                if(uid.equals(currentUid))
                {
                    User user = new User();

                    user.setId(resultSet.getInt("id"));
                    user.setName(resultSet.getString("name"));
                    user.setPassword(resultSet.getString("password"));
                    user.setEMail(resultSet.getString("email"));
                    user.setClientVersion(resultSet.getString("client_version"));
                    user.setPriority(User.Priority.valueOf(resultSet.getString("priority").toUpperCase(Locale.ENGLISH)));
                    user.setLastSeen(new DateTime(resultSet.getDate("last_seen").toString() + " " + resultSet.getTime("last_seen").toString()));
                    user.setRegistrationDate(new DateTime(resultSet.getDate("reg_date").toString() + " " + resultSet.getTime("reg_date").toString()));
                    user.setUid(resultSet.getString("uid"));
                    user.setBorrowedBook(resultSet.getInt("borrowed_book"));
                    user.setSuspended(resultSet.getBoolean("suspended"));
                    user.setHistory(resultSet.getString("history"));
                    // Returning from inside the try block still closes the connection through
                    // try-with-resources.
                    return user;
                }
            }

            resultSet.close();
        }
        catch(SQLException e)
        {
            exceptionListener.onException(e);
        }

        return null;
    }

    /**
     * Returns User.nullUserTemplate() instead of null when no row matches or an SQLException was
     * reported, so callers such as selectBook and giveBook can call methods on the result without
     * a null check.
     */
    @Override
    public User getUser(int id)
    {
        try(Connection connection = Connector.getConnection())
        {
            // The int is inlined as a quoted literal. For example, id 7 gives SELECT * FROM users
            // WHERE id='7'.
            String sql = "SELECT * FROM users WHERE id='" +id+ "'";
            Statement statement = connection.createStatement();
            ResultSet resultSet = statement.executeQuery(sql);

            while(resultSet.next())
            {
                int currentId = resultSet.getInt("id");

                if(id == currentId)
                {
                    User user = new User();

                    user.setId(resultSet.getInt("id"));
                    user.setName(resultSet.getString("name"));
                    user.setPassword(resultSet.getString("password"));
                    user.setEMail(resultSet.getString("email"));
                    user.setClientVersion(resultSet.getString("client_version"));
                    user.setPriority(User.Priority.valueOf(resultSet.getString("priority").toUpperCase(Locale.ENGLISH)));
                    user.setLastSeen(new DateTime(resultSet.getDate("last_seen").toString() + " " + resultSet.getTime("last_seen").toString()));
                    user.setRegistrationDate(new DateTime(resultSet.getDate("reg_date").toString() + " " + resultSet.getTime("reg_date").toString()));
                    user.setUid(resultSet.getString("uid"));
                    user.setBorrowedBook(resultSet.getInt("borrowed_book"));
                    user.setSuspended(resultSet.getBoolean("suspended"));
                    user.setHistory(resultSet.getString("history"));
                    // These explicit closes are followed by the try-with-resources close. Calling
                    // close again on an already closed JDBC Connection has no effect.
                    resultSet.close();
                    statement.close();
                    connection.close();
                    return user;
                }
            }
        }
        catch(SQLException e)
        {
            exceptionListener.onException(e);
        }

        return User.nullUserTemplate();
    }
    /**
     * Writes every column listed in getUpdateUserSql. reg_date, uid, suspended and history are not
     * written, so the values held in the User object for those fields are not saved by this
     * method.
     */
    @Override
    public void updateUser(User user)
    {
        try(Connection connection = Connector.getConnection())
        {
            String sql = getUpdateUserSql(user);

            PreparedStatement preparedStatement = connection.prepareStatement(sql);

            preparedStatement.setString(1, user.getName());
            preparedStatement.setString(2, user.getPassword());
            preparedStatement.setString(3, user.getEMail());
            preparedStatement.setString(4, user.getClientVersion());
            preparedStatement.setString(5, user.getPriority().toString().toLowerCase(Locale.ENGLISH));
            preparedStatement.setString(6, user.getLastSeen().toString());
            preparedStatement.setInt(7, user.getBorrowedBook());
            // setObject lets the driver choose the SQL type from the runtime class of the state
            // value.
            preparedStatement.setObject(8, user.getState().getValue());

            preparedStatement.executeUpdate();

            preparedStatement.close();
        }
        catch(SQLException e)
        {
            exceptionListener.onException(e);
        }
    }

    /**
     * The id is appended to the statement text, so only eight placeholders remain. Their order
     * must match the setter calls in updateUser. For example, a user with id 12 ends in "state=?
     * WHERE id=12".
     */
    private static String getUpdateUserSql(User user)
    {
        return "UPDATE users SET name=?, password=?, email=?, client_version=?, " +
                     "priority=?, last_seen=?, borrowed_book=?, state=? WHERE id=" + user.getId();
    }

    /**
     * Deletes by id only, so the other fields of the passed user are not checked against the
     * stored row.
     */
    @Override
    public void deleteUser(User user)
    {

        try(Connection connection = Connector.getConnection())
        {
            String sql = "DELETE FROM users WHERE id="+user.getId();
            PreparedStatement preparedStatement = connection.prepareStatement(sql);

            log("deleteUser()", sql);

            int result = preparedStatement.executeUpdate();

            preparedStatement.close();

            // A delete that affects zero rows is reported to the listener as NoDataFoundException.
            // It is not thrown to the caller.
            if(result == 0)
                throw new NoDataFoundException("Data was not found (id = "+user.getId()+")");
        }
        catch(SQLException|NoDataFoundException e)
        {
            exceptionListener.onException(e);
        }
    }
    /**
     * The insert leaves out popularity, borrowed_by and borrowed_at.
     */
    @Override
    public void addBook(Book book)
    {

        try(Connection connection = Connector.getConnection())
        {
            String sql = "INSERT INTO book (name,author,contributor,publisher,publication_year,page,type,asset_number,reg_date,cabinet_number)" +
                         " VALUES(?,?,?,?,?,?,?,?,?,?)";
            PreparedStatement preparedStatement = connection.prepareStatement(sql);

            preparedStatement.setString(1, book.getName());
            preparedStatement.setString(2, book.getAuthor());
            // The contributor column stores the owner's numeric id. The read methods turn it back
            // into a User through getUser(int).
            preparedStatement.setInt(3, book.getOwner().getId());
            preparedStatement.setString(4, book.getPublisher());
            preparedStatement.setString(5, book.getPublicationYear());
            preparedStatement.setInt(6, book.getPage());
            // The stored type is getStringValue(). The read methods upper-case it with
            // Locale.ENGLISH and look it up with Book.Type.valueOf, so the two forms must match
            // apart from case.
            preparedStatement.setString(7, book.getType().getStringValue());
            preparedStatement.setString(8, book.getAssetNumber());
            preparedStatement.setString(9, book.getRegistrationDate().toString());
            preparedStatement.setInt(10, book.getCabinetNumber());

            log("addBook()", sql);


            int result = preparedStatement.executeUpdate();

            // Throwing here skips preparedStatement.close(), but try-with-resources still closes
            // the connection.
            if(result == 0)
                throw new OperationFailedException("Operation failed\n\t" + sql);

            preparedStatement.close();
        }
        catch(SQLException|OperationFailedException e)
        {
            exceptionListener.onException(e);
        }
    }
    /**
     * A count of -1 means no row limit, because the counter in selectBook starts at 0 and only
     * goes up, so it can never equal -1.
     */
    @Override
    public Book[] selectBook(Sorting sorting)
    {
        return selectBook(sorting, -1);
    }

    /**
     * The count limits how many books are read. For example, with count 3 the loop breaks once the
     * counter reaches 3 after the third book. Count 0 also reads every row, because the counter is
     * already 1 at its first comparison.
     */
    @Override
    public Book[] selectBook(Sorting sorting, int count)
    {
        // Values below -1 are reported to the listener and produce an empty array without touching
        // the database.
        if(count < -1)
        {
            exceptionListener.onException(new RuntimeException("count değişkeni -1'den küçük olamaz"));
            return new Book[0];
        }
        
        ArrayList<Book> books = new ArrayList<>();

        try
        {
            // The sort clause is concatenated into the statement because JDBC placeholders bind
            // values only, not column names or ORDER BY expressions.
            String sql = "SELECT * FROM book ORDER BY " + sorting.getStringValue();
            log("selectBook()", sql);
            
            Connection connection = Connector.getConnection();
            Statement statement = connection.createStatement();
            ResultSet resultSet = statement.executeQuery(sql);

            
            // This counter is both the index passed to onBookProcessListener and the number of
            // books read so far, which is compared against count.
            int sayac = 0;
            // The flag is reset for the same reason as in selectUser.
            isStopped = false;
            while(true)
            {
                if(isStopped)
                {
                    isStopped = false;
                    break;
                }
                if(isPaused) continue;
                if(!resultSet.next()) break;
                
                int id = resultSet.getInt("id");
                String name = resultSet.getString("name"); 
                String author = resultSet.getString("author");
                // Each row triggers a separate users query on its own connection. A missing
                // contributor produces the template user, not null.
                User contributor = getUser(resultSet.getInt("contributor"));
                String publisher = resultSet.getString("publisher");
                String publicationYear = resultSet.getString("publication_year");
                int page = resultSet.getInt("page");
                Book.Type type = Book.Type.valueOf(resultSet.getString("type").toUpperCase(Locale.ENGLISH));
                String assetNumber = resultSet.getString("asset_number");
                DateTime registrationDate = new DateTime(resultSet.getDate("reg_date").toString() +" " + resultSet.getTime("reg_date").toString());
                int cabinetNumber = resultSet.getInt("cabinet_number");
                int popularity = resultSet.getInt("popularity");
                int borrowedBy = resultSet.getInt("borrowed_by");
                // Unlike reg_date, borrowed_at is read as a raw string. takeBook sets this column
                // to NULL, so the string passed to DateTime can be null.
                DateTime borrowedAt = new DateTime(resultSet.getString("borrowed_at"));

                // Each row costs one more query here. Together with the contributor lookup, a
                // table of n books runs 2n extra queries.
                boolean isRequested = searchRequestForBook(id);

                Book book = new Book(
                        id,
                        name,
                        author,
                        contributor,
                        publisher,
                        publicationYear,
                        page,
                        type,
                        assetNumber,
                        registrationDate,
                        cabinetNumber,
                        popularity,
                        borrowedBy,
                        borrowedAt,
                        isRequested
                );
                books.add(book);
                // The listener is called after the book is added, so a stop it requests takes
                // effect before the next row is read.
                onBookProcessListener.onBookProcess(book, sayac);
                
                // The counter is incremented after the listener call, so the index the listener
                // saw starts at 0.
                sayac++;
                if(sayac == count)
                    break;
            }

            resultSet.close();
            statement.close();
            connection.close();
        }
        catch(SQLException e)
        {
            exceptionListener.onException(e);
        }

        // If the read is stopped, hits the count, or fails partway, the books collected so far are
        // returned in ORDER BY sequence.
        return books.toArray(new Book[0]);
    }
    /**
     * A missing id is thrown to the caller as OperationFailedException. An SQLException is
     * reported to the listener instead, and null is returned.
     */
    @Override
    public Book getBook(int id) throws OperationFailedException
    {

        try(Connection connection = Connector.getConnection())
        {
            // The %s conversion formats the int in decimal. For example, id 5 gives SELECT * FROM
            // book WHERE id=5.
            String sql = String.format("SELECT * FROM book WHERE id=%s", id);
            Statement statement = connection.createStatement();
            ResultSet resultSet = statement.executeQuery(sql);

            // Throwing inside the try-with-resources block still closes the connection, and this
            // exception is not caught by the SQLException handler.
            if(!resultSet.next())
            {
                throw new OperationFailedException("Kitap bulunamadı.");
            }

            String name = resultSet.getString("name");
            String author = resultSet.getString("author");
            // This lookup opens its own connection while the current one is still open.
            User contributor = getUser(resultSet.getInt("contributor"));
            String publisher = resultSet.getString("publisher");
            String publicationYear = resultSet.getString("publication_year");
            int page = resultSet.getInt("page");
            Book.Type type = Book.Type.valueOf(resultSet.getString("type").toUpperCase(Locale.ENGLISH));
            String assetNumber = resultSet.getString("asset_number");
            DateTime registrationDate = new DateTime(resultSet.getDate("reg_date").toString() +" " + resultSet.getTime("reg_date").toString());
            int cabinetNumber = resultSet.getInt("cabinet_number");
            int popularity = resultSet.getInt("popularity");
            int borrowedBy = resultSet.getInt("borrowed_by");
            DateTime borrowedAt = new DateTime(resultSet.getString("borrowed_at"));

            boolean isRequested = searchRequestForBook(id);
            
            resultSet.close();
            statement.close();
            connection.close();
            
            return new Book(
                    id,
                    name,
                    author,
                    contributor,
                    publisher,
                    publicationYear,
                    page,
                    type,
                    assetNumber,
                    registrationDate,
                    cabinetNumber,
                    popularity,
                    borrowedBy,
                    borrowedAt,
                    isRequested
            );
        }
        catch(SQLException e)
        {
            exceptionListener.onException(e);
        }

        // This line is reached only after the SQLException handler has run.
        return null;
    }
    /**
     * borrowed_by and borrowed_at are not written here. Only giveBook and takeBook change them, so
     * updating other book fields cannot end a loan.
     */
    @Override
    public void updateBook(Book book)
    {
        String sql = "UPDATE book SET name=?, author=?, contributor=?, publisher=?, publication_year=?, page=?, " +
                     "type=?, asset_number=?, reg_date=?, " +
                     "cabinet_number=?, popularity=? WHERE id=" + book.getId();
        // This line runs before the try block, so a null owner throws NullPointerException to the
        // caller instead of going to the listener.
        int contributorId = book.getOwner().getId();

        try(Connection connection = Connector.getConnection())
        {
            PreparedStatement preparedStatement = connection.prepareStatement(sql);
            preparedStatement.setString(1, book.getName());
            preparedStatement.setString(2, book.getAuthor());
            preparedStatement.setInt(3, contributorId);
            preparedStatement.setString(4, book.getPublisher());
            preparedStatement.setString(5, book.getPublicationYear());
            preparedStatement.setInt(6, book.getPage());
            preparedStatement.setString(7, String.valueOf(book.getType()));
            preparedStatement.setString(8, book.getAssetNumber());
            preparedStatement.setString(9, book.getRegistrationDate().toString());
            preparedStatement.setInt(10, book.getCabinetNumber());
            // Popularity is written here, but addBook never sets it.
            preparedStatement.setInt(11, book.getPopularity());
            int result = preparedStatement.executeUpdate();
            preparedStatement.close();
            
            // A zero row count means no book has the given id.
            if(result == 0)
                throw new OperationFailedException("Kitap güncellenemedi!");
        }
        catch(Exception e)
        {
            // This handler catches every exception type, including runtime errors and the zero-row
            // OperationFailedException, so nothing from the try block reaches the caller.
            exceptionListener.onException(e);
        }
    }
    /**
     * The row count is not checked, so deleting an id that does not exist is silent.
     */
    @Override
    public void deleteBook(Book book)
    {
        try(Connection connection = Connector.getConnection())
        {
            String sql = "DELETE FROM book WHERE id=" + book.getId();
            PreparedStatement preparedStatement = connection.prepareStatement(sql);

            log("deleteBook()", sql);

            // The result of executeUpdate is discarded.
            preparedStatement.executeUpdate();
            preparedStatement.close();
        }
        catch(SQLException e)
        {
            exceptionListener.onException(e);
        }
    }
    /**
     * Finds the books whose contributor column equals the user's id. Each matching id is then
     * loaded in full through getBook, so every result row costs another book query plus that
     * query's user and request lookups. onBookProcessListener is not called here.
     */
    @Override
    public Book[] getContribution(User user)
    {
        ArrayList<Book> books = new ArrayList<>();

        try
        {
            String sql = "SELECT * FROM book WHERE contributor=?";

            Connection connection = Connector.getConnection();

            PreparedStatement preparedStatement = connection.prepareStatement(sql);
            preparedStatement.setInt(1, user.getId());

            ResultSet resultSet = preparedStatement.executeQuery();
            
            isStopped = false;
            while(true)
            {
                if(isStopped)
                {
                    isStopped = false;
                    break;
                }
                if(isPaused) continue;
                if(!resultSet.next()) break;

                int id = resultSet.getInt("id");
                // If the book disappears between the two queries, getBook throws
                // OperationFailedException. That ends the loop, goes to the listener, and the
                // books found so far are returned.
                Book book = getBook(id);
                books.add(book);
            }
            

            resultSet.close();
            preparedStatement.close();
            connection.close();
        }
        catch(SQLException|OperationFailedException e)
        {
            // Both handlers skip the explicit closes in the try block.
            exceptionListener.onException(e);
        }

        // Returns a zero-length array when the user has contributed no books.
        return books.toArray(new Book[0]);
    }

    /**
     * Returns true only if some row with the given name has an exactly equal password. On success
     * the passed User is filled in place from that row, rather than a new object being returned.
     */
    @Override
    public boolean login(User user)
    {
        boolean result = false;

        try
        {
            // Matching is by name only. Several rows can share a name, and the loop tries each one
            // until a password matches.
            String sql = "SELECT * FROM users WHERE name=?";
            Connection connection = Connector.getConnection();
            PreparedStatement statement = connection.prepareStatement(sql);
            statement.setString(1, user.getName());

            ResultSet resultSet = statement.executeQuery();

            while(resultSet.next())
            {
                String password = resultSet.getString("password");

                // String.equals makes the comparison exact and case-sensitive. A null password on
                // the passed user throws NullPointerException as soon as any row matches the name.
                if (!user.getPassword().equals(password))
                {
                    result = false;
                }
                else
                {
                    // The passed object is overwritten with the stored values. Its state field is
                    // not read from the row, so it keeps whatever value the caller gave it.
                    user.setId(resultSet.getInt("id"));
                    user.setName(resultSet.getString("name"));
                    user.setPassword(resultSet.getString("password"));
                    user.setEMail(resultSet.getString("email"));
                    user.setClientVersion(resultSet.getString("client_version"));
                    user.setPriority(User.Priority.valueOf(resultSet.getString("priority").toUpperCase(Locale.ENGLISH)));
                    user.setRegistrationDate(new DateTime(resultSet.getDate("reg_date").toString() + " " + resultSet.getTime("reg_date").toString()));
                    user.setUid(resultSet.getString("uid"));
                    user.setBorrowedBook(resultSet.getInt("borrowed_book"));
                    user.setSuspended(resultSet.getBoolean("suspended"));
                    user.setHistory(resultSet.getString("history"));
                    // last_seen is set to the current time instead of being read from the row, so
                    // the login time is what gets saved next.
                    user.setLastSeen(DateTime.now());
                    // This write goes through updateUser on a separate connection while this
                    // query's connection is still open. It also saves the object's current state
                    // field.
                    updateUser(user);
                    // The logged-in user is published through the static CurrentUser.user field,
                    // where the rest of the program can read it.
                    CurrentUser.user = user;
                    result = true;
                    break;
                }
            }

            resultSet.close();
            statement.close();
            connection.close();
            
            return result;
        }
        catch(SQLException e)
        {
            exceptionListener.onException(e);
            result = false;
        }

        return result;
    }

    /**
     * Changes only client_version, unlike updateUser, which rewrites eight columns.
     */
    @Override
    public void updateClientVersion(User user, String clientVersion)
    {
        try(Connection connection = Connector.getConnection())
        {
            String sql = "UPDATE users SET client_version=? WHERE id="+user.getId();
            PreparedStatement preparedStatement = connection.prepareStatement(sql);

            preparedStatement.setString(1, clientVersion);

            preparedStatement.executeUpdate();
            preparedStatement.close();
        }
        catch(SQLException e)
        {
            exceptionListener.onException(e);
        }
    }

    /**
     * Returns notifications addressed to everyone together with those addressed to this user, in
     * whatever order the database returns them.
     */
    @Override
    public Notification[] getNotification(int userId)
    {
        ArrayList<Notification> notifications = new ArrayList<>();

        try
        {
            // A target of 0 marks a broadcast. For example, userId 4 gives "target = 0 OR target =
            // 4".
            String sql = "SELECT * FROM notification WHERE target = 0 OR target = "+userId;
            Connection connection = Connector.getConnection();
            Statement statement = connection.createStatement();

            ResultSet resultSet = statement.executeQuery(sql);

            isStopped = false;
            while(true)
            {
                if(isStopped)
                {
                    isStopped = false;
                    break;
                }
                if(isPaused) continue;
                if(!resultSet.next()) break;

                int id = resultSet.getInt("id");
                int target = resultSet.getInt("target");
                String title = resultSet.getString("title");
                String content = resultSet.getString("content");

                Notification notification = new Notification(id, target, title, content);
                notifications.add(notification);
            }

            resultSet.close();
            statement.close();
            connection.close();
        }
        catch(SQLException e)
        {
            exceptionListener.onException(e);
        }

        return notifications.toArray(new Notification[0]);
    }

    /**
     * Reduces the objects to their ids and the DateTime's string form, then delegates to the
     * overload below.
     */
    @Override
    public void addBookLog(Book book, User user, DateTime dateTime)
    {
        addBookLog(book.getId(), user.getId(), dateTime.toString());
    }
    /**
     * Unlike most methods here, a failure is not passed to the listener. It is wrapped in
     * RuntimeException and thrown to the caller.
     */
    @Override
    public void addBookLog(int bookId, int userId, String dateTime)
    {
        try
        {
            String query = "INSERT INTO ViewedBookLogs (book,user,time) VALUES (?,?,?)";
            Connection connection = Connector.getConnection();
            PreparedStatement preparedStatement = connection.prepareStatement(query);

            preparedStatement.setInt(1, bookId);
            preparedStatement.setInt(2, userId);
            preparedStatement.setString(3, dateTime);

            preparedStatement.execute();
            preparedStatement.close();
            connection.close();
        }
        catch(SQLException e)
        {
            // The original SQLException is kept as the cause of the thrown exception.
            throw new RuntimeException(e);
        }
    }

    /**
     * Only the owner, the requested book and the creation date are inserted. The state, operator
     * and operation date columns are not written here.
     */
    @Override
    public void addRequest(Request request)
    {
        try
        {
            // The owner, requested book and creation date fields of the request must be non-null.
            // A null in any of them throws NullPointerException, which is not caught here.
            String sql = "INSERT INTO BookRequests (owner_id,requested_book_id,creation_date)" +
                         " VALUES (?,?,?)";
            Connection connection = Connector.getConnection();
            PreparedStatement preparedStatement = connection.prepareStatement(sql);

            preparedStatement.setInt(1, request.getOwner().getId());
            preparedStatement.setInt(2, request.getRequestedBook().getId());
            preparedStatement.setString(3, request.getCreationDate().toString());

            int res = preparedStatement.executeUpdate();
            
            preparedStatement.close();
            connection.close();
    
            if(res == 0)
            {
                throw new OperationFailedException("Request could not added.");
            }
        }
        catch(SQLException|OperationFailedException e)
        {
            exceptionListener.onException(e);
        }

    }

    /**
     * The listener argument may be null, in which case it is skipped. Each row is resolved into
     * full User and Book objects, so every request costs further queries.
     */
    @Override
    public Request[] selectRequest(OnRequestProcessListener requestProcessListener)
    {
        ArrayList<Request> requests = new ArrayList<>();

        try
        {
            String sql = "SELECT * FROM BookRequests";
            Connection connection = Connector.getConnection();
            Statement statement = connection.createStatement();
            ResultSet resultSet = statement.executeQuery(sql);


            isStopped = false;
            while(true)
            {
                if(isStopped)
                {
                    isStopped = false;
                    break;
                }
                if(isPaused) continue;
                if(!resultSet.next()) break;

                int id = resultSet.getInt("id");
                int ownerId = resultSet.getInt("owner_id");
                int requestedBookId = resultSet.getInt("requested_book_id");
                DateTime creationDate = new DateTime(resultSet.getDate("creation_date").toString() + " " + resultSet.getTime("creation_date").toString());
                // valueOf gets the raw column text with no case change, so the column must hold
                // the exact constant name. updateRequest writes request.getState().toString().
                Request.State state = Request.State.valueOf(resultSet.getString("state"));
                // JDBC getInt returns 0 for SQL NULL, so both a NULL and a 0 operator_id mean that
                // no operator is set.
                int operatorId = resultSet.getInt("operator_id");
                DateTime operationDate = new DateTime(resultSet.getDate("operation_date").toString() + " " + resultSet.getTime("operation_date"));

                Request request = new Request();
                request.setId(id);
                // A missing owner yields the template user from getUser(int), not null.
                request.setOwner(getUser(ownerId));
                // A missing book makes getBook throw OperationFailedException. That exception ends
                // the whole read and is rethrown below as RuntimeException.
                request.setRequestedBook(getBook(requestedBookId));
                request.setCreationDate(creationDate);
                request.setState(state);
                request.setOperationDate(operationDate);

                // When no operator is set, the request's operator stays unset. updateRequest calls
                // getOperator().getId(), so such a request needs an operator before it is updated.
                if(operatorId != 0)
                    request.setOperator(getUser(operatorId));

                requests.add(request);

                // The listener runs after the request has been added to the result list.
                if(requestProcessListener != null)
                    requestProcessListener.onRequestProcess(request);
            }

            resultSet.close();
            statement.close();
            connection.close();
        }
        catch(SQLException e)
        {
            exceptionListener.onException(e);
        }
        catch(OperationFailedException e)
        {
            // The handler order sends SQL errors to the listener, while a missing book escapes to
            // the caller wrapped in RuntimeException.
            throw new RuntimeException(e);
        }

        return requests.toArray(new Request[0]);
    }

    /**
     * Returns null both when no row has the id and when an error was reported to the listener.
     */
    @Override
    public Request getRequest(int id)
    {
        try(Connection connection = Connector.getConnection())
        {
            String sql = "SELECT * FROM BookRequests WHERE id=?";

            PreparedStatement preparedStatement = connection.prepareStatement(sql);

            preparedStatement.setInt(1, id);

            ResultSet resultSet = preparedStatement.executeQuery();

            // Returning here still closes the connection through try-with-resources.
            if(!resultSet.next())
                return null;

            int ownerId = resultSet.getInt("owner_id");
            int requestedBookId = resultSet.getInt("requested_book_id");
            DateTime creationDate = new DateTime(resultSet.getDate("creation_date").toString() + " " + resultSet.getTime("creation_date"));
            Request.State state = Request.State.valueOf(resultSet.getString("state"));
            int operatorId = resultSet.getInt("operator_id");
            DateTime operationDate = new DateTime(resultSet.getDate("operation_date").toString() + " " + resultSet.getTime("operation_date"));

            Request request = new Request();
            request.setId(id);
            request.setOwner(getUser(ownerId));
            request.setRequestedBook(getBook(requestedBookId));
            request.setCreationDate(creationDate);
            request.setState(state);
            request.setOperationDate(operationDate);

            // Same operator rule as in selectRequest: an operator_id of 0 or NULL leaves the
            // operator unset.
            if(operatorId != 0)
                request.setOperator(getUser(operatorId));

            resultSet.close();
            preparedStatement.close();
            connection.close();
        
            return request;
        }
        catch(SQLException|OperationFailedException e)
        {
            exceptionListener.onException(e);
            return null;
        }
    }

    /**
     * Rewrites all six stored fields of the row with the request's id. The owner, book, creation
     * date, state, operator and operation date must all be non-null on the request.
     */
    @Override
    public void updateRequest(Request request)
    {
        try(Connection connection = Connector.getConnection())
        {
            String sql = "UPDATE BookRequests SET owner_id=?,requested_book_id=?,creation_date=?,state=?,operator_id=?,operation_date =?" +
                         "WHERE id=?";

            PreparedStatement preparedStatement = connection.prepareStatement(sql);

            preparedStatement.setInt(1, request.getOwner().getId());
            preparedStatement.setInt(2, request.getRequestedBook().getId());
            preparedStatement.setString(3, request.getCreationDate().toString());
            preparedStatement.setString(4, request.getState().toString());
            // A request read with no operator has a null operator, and that makes this line throw
            // NullPointerException before any update is sent.
            preparedStatement.setInt(5, request.getOperator().getId());
            preparedStatement.setString(6, request.getOperationDate().toString());
            preparedStatement.setInt(7, request.getId());

            int result = preparedStatement.executeUpdate();

            preparedStatement.close();
            connection.close();

            if(result == 0)
                throw new OperationFailedException("Request güncellenemedi.");
            
            // Updating by primary id should touch at most one row. A larger count is reported to
            // the listener as a generic Exception, after the update has already been applied.
            if(result > 1)
                throw new Exception("Birden fazla request güncellendi. Boku yemiş olabilirsin. Veri tabanında işlem yapılan satır sayısı: " + result);
        }
        catch(SQLException|OperationFailedException e)
        {
            exceptionListener.onException(e);
        }
        catch(Exception e)
        {
            exceptionListener.onException(e);
        }
    }

    /**
     * Deletes only by id. A zero row count is reported to the listener as
     * OperationFailedException.
     */
    @Override
    public void deleteRequest(Request request)
    {
        try
        {
            String sql = "DELETE FROM BookRequests WHERE id=?";
            
            Connection connection = Connector.getConnection();
            PreparedStatement preparedStatement = connection.prepareStatement(sql);

            preparedStatement.setInt(1, request.getId());

            int res = preparedStatement.executeUpdate();
            
            preparedStatement.close();
            connection.close();
    
            if(res == 0)
                throw new OperationFailedException("Talep silinemedi.");
        }
        catch(SQLException|OperationFailedException e)
        {
            exceptionListener.onException(e);
        }
    }

    /**
     * Delegates by book id to the overload below.
     */
    @Override
    public boolean searchRequestForBook(Book book)
    {
        return searchRequestForBook(book.getId());
    }
    /**
     * Returns true when at least one request row names the book, whatever that request's state is.
     * Only the first row is fetched, because existence is all that is needed.
     */
    public boolean searchRequestForBook(int bookId)
    {
        try
        {
            String sql = "SELECT * FROM BookRequests WHERE requested_book_id=?";

            Connection connection = Connector.getConnection();
            PreparedStatement preparedStatement = connection.prepareStatement(sql);

            preparedStatement.setInt(1, bookId);

            ResultSet resultSet = preparedStatement.executeQuery();

            // next() returns false when there is no row, so a book with no requests gives false. A
            // reported SQLException also gives false.
            boolean res = resultSet.next();

            resultSet.close();
            preparedStatement.close();
            connection.close();

            return res;
        }
        catch(SQLException e)
        {
            exceptionListener.onException(e);
            return false;
        }
    }
    
    /**
     * Delegates by ids. The objects' other fields are ignored, and current values are reloaded
     * from the database.
     */
    @Override
    public void giveBook(Book book, User user) throws OperationFailedException
    {
        giveBook(book.getId(), user.getId());
    }
    
    /**
     * The two checks below throw to the caller before any connection is opened for the updates.
     * Only failures inside the transaction go to the listener.
     */
    @Override
    public void giveBook(int bookId, int userId) throws OperationFailedException
    {
        // Eğer kullancı zaten bir kitap ödünç almışsa exception fırlat.
        User user = getUser(userId);
        // For an unknown userId, getUser(int) returns the template user, so hasBook() is called on
        // that template.
        if(user.hasBook())
            throw new OperationFailedException("Kullanıcı zaten kitap ödünç almış.");
        
        // Duruma göre exception fırlat
        Book book = getBook(bookId);
        // getBook throws OperationFailedException to the caller when the book id does not exist.
        if(book.isBorrowed())
            throw new OperationFailedException("Kitap başkası tarafından ödünç alınmış.");
    
        // Ödünç verme işlemini başlat
        try(Connection connection = Connector.getConnection())
        {
            // İki güncelleme birlikte kaydedilir; biri başarısız olursa hiçbiri kaydedilmez.
            connection.setAutoCommit(false);
            // Kullanıcı ile kitabın bağlantısını yapmak için sql komutları
            String bookSql = "UPDATE book SET borrowed_by=?, borrowed_at=? WHERE id=?";
            PreparedStatement preparedStatementBook = connection.prepareStatement(bookSql);
            preparedStatementBook.setInt(1, userId);
            // The loan time is stored as DateTime's string form. selectBook and getBook read it
            // back as a raw string.
            preparedStatementBook.setString(2, DateTime.now().toString());
            preparedStatementBook.setInt(3, bookId);
            
            String userSql = "UPDATE users SET borrowed_book=? WHERE id=?";
            PreparedStatement preparedStatementUser = connection.prepareStatement(userSql);
            preparedStatementUser.setInt(1, bookId);
            preparedStatementUser.setInt(2, userId);
            
            System.out.println("Kullanıcı güncelleniyor...");
            // The user row is updated first and the book row second. Both run inside the open
            // transaction, so neither change is visible to other connections until commit.
            int resultUser = preparedStatementUser.executeUpdate();
            preparedStatementUser.close();
            
            System.out.println("Kitap güncelleniyor...");
            int resultBook = preparedStatementBook.executeUpdate();
            preparedStatementBook.close();
            
            System.out.println("İşlem sona erdi.");
            
            // A zero count means the user id or the book id matched no row. Throwing here skips
            // commit().
            if(resultUser == 0 || resultBook == 0)
                throw new OperationFailedException("Kitap ödünç verme sırasında hata meydana geldi!");
            // The commit runs only after both row counts have been confirmed non-zero.
            connection.commit();
            System.out.println("Ödünç verme başarılı!");
        }
        catch(SQLException|OperationFailedException e)
        {
            exceptionListener.onException(e);
        }
    }
    
    /**
     * A borrowed_book value of 0 means the user has no loan. takeBook(int, int) writes exactly
     * this value back.
     */
    @Override
    public void takeBook(User user) throws OperationFailedException
    {
        // This check uses the borrowed-book id held in the passed object. It is not reread from
        // the database.
        if(user.getBorrowedBook() == 0)
            throw new OperationFailedException("Kullanıcının ödünç alınmış kitabı yok");
        takeBook(user.getBorrowedBook(), user.getId());
    }
    
    /**
     * Clears the loan on both sides in one transaction. It does not check that the user actually
     * held this book, only that both rows exist.
     */
    @Override
    public void takeBook(int bookId, int userId)
    {
        try (Connection connection = Connector.getConnection())
        {
            connection.setAutoCommit(false);
            // Writing 0 restores the no-loan value that takeBook(User) and hasBook-style checks
            // rely on.
            String userSql = "UPDATE users SET borrowed_book=0 WHERE id=?";
            PreparedStatement preparedStatementUser = connection.prepareStatement(userSql);
            preparedStatementUser.setInt(1, userId);
            
            String bookSql = "UPDATE book SET borrowed_by=?, borrowed_at=NULL WHERE id=?";
            PreparedStatement preparedStatementBook = connection.prepareStatement(bookSql);
            // borrowed_by is cleared with 0 rather than NULL, matching the 0 that marks no
            // borrower. borrowed_at is set to NULL.
            preparedStatementBook.setInt(1, 0);
            preparedStatementBook.setInt(2, bookId);
            
            System.out.println("Kullanıcı güncelleniyor...");
            int resultUser = preparedStatementUser.executeUpdate();
            preparedStatementUser.close();
            
            System.out.println("Kitap güncelleniyor...");
            int resultBook = preparedStatementBook.executeUpdate();
            preparedStatementBook.close();
    
            System.out.println("İşlem sona erdi.");
            
            // As in giveBook, a missing row on either side skips the commit.
            if(resultUser == 0 || resultBook == 0)
                throw new OperationFailedException("Kitap teslim alma sırasında hata meydana geldi!");
            connection.commit();
            System.out.println("Teslim alma başarılı!");
        }
        catch (SQLException|OperationFailedException e)
        {
            exceptionListener.onException(e);
        }
    }
    
    /**
     * Stores an error report with both a technical message and a user-facing message. Failures go
     * to the listener.
     */
    @Override
    public void addError(String errorMessage, String userMessage)
    {
        try
        {
            String sql = "INSERT INTO Errors (msg,user_msg) VALUES (?,?)";
            Connection connection = Connector.getConnection();
            PreparedStatement preparedStatement = connection.prepareStatement(sql);
    
            preparedStatement.setString(1, errorMessage);
            preparedStatement.setString(2, userMessage);
            
            preparedStatement.execute();
            
            preparedStatement.close();
            connection.close();
        }
        catch (SQLException e)
        {
            exceptionListener.onException(e);
        }
    }
    
    /**
     * Returns VersionCode from the first row of updates, or -1 when the table is empty or a query
     * fails. No ORDER BY is used, so "first" means whatever row the database returns first.
     */
    @Override
    public int getVersionCode()
    {
        try
        {
            String sql = "SELECT * FROM updates";
            
            Connection connection = Connector.getConnection();
            Statement statement = connection.createStatement();
            ResultSet resultSet = statement.executeQuery(sql);
            
            int versionCode;
            // The result set is not closed on its own here, but closing the Statement also closes
            // its ResultSet under JDBC.
            if (resultSet.next())
                 versionCode = resultSet.getInt("VersionCode");
            else
                versionCode = -1;
    
            statement.close();
            connection.close();
            
            return versionCode;
        }
        catch (SQLException e)
        {
            exceptionListener.onException(e);
        }
        
        // This line is reached only after an SQLException has been reported.
        return -1;
    }
    
    /**
     * Only a loop that is currently reading rows reacts to this call. If no loop is running, the
     * next select discards the flag when it resets it at its start.
     */
    @Override
    public void stopCurrentOperation()
    {
        isStopped = true;
    }
    
    /**
     * Static, so it cannot use an instance's exceptionListener. Any SQLException is thrown to the
     * caller instead.
     */
    public static void updateSuspended(User user, boolean state) throws SQLException
    {
        String sql = "UPDATE users SET suspended=? WHERE id="+user.getId();
        Connection connection = Connector.getConnection();
        PreparedStatement preparedStatement = connection.prepareStatement(sql);
        
        preparedStatement.setBoolean(1, state);
        
        preparedStatement.executeUpdate();
        
        preparedStatement.close();
        connection.close();
    }
    
    /**
     * Writes the method name and the SQL text to standard output before the query runs.
     */
    private void log(String method, String sql)
    {
        System.out.println("MariaDB." + method + ": Executing query\n\t" + sql);
    }
}
