/*
 * Contract for the storage backend that Manager forwards to. It covers users, books,
 * notifications, book logs, requests, lending, error reports, a version code, and a way to stop
 * the current operation. Several operations come in two forms, one taking objects and one taking
 * integer ids. Only getUser(int), getBook, both giveBook forms and takeBook(User) declare
 * OperationFailedException, so how the other operations report failure is left to the
 * implementation.
 */
package arc.haldun.database.driver;

import arc.haldun.database.Sorting;
import arc.haldun.database.exception.OperationFailedException;
import arc.haldun.database.listener.OnRequestProcessListener;
import arc.haldun.database.objects.Book;
import arc.haldun.database.objects.Notification;
import arc.haldun.database.objects.Request;
import arc.haldun.database.objects.User;
import arc.haldun.time.DateTime;

public interface IDatabase {

    void addUser(User user);

    User[] selectUser();

    void updateUser(User user);

    User getUser(int id) throws OperationFailedException;

    User getUser(String uid);

    void deleteUser(User user);

    void addBook(Book book);

    Book[] selectBook(Sorting sorting);

    Book[] selectBook(Sorting sorting, int count);

    Book getBook(int bookId) throws OperationFailedException;

    void updateBook(Book book);

    void deleteBook(Book book);

    Book[] getContribution(User user);


    boolean login(User user);

    void updateClientVersion(User user, String version);


    Notification[] getNotification(int userId);

    void addBookLog(Book book, User user, DateTime dateTime);

    void addBookLog(int bookId, int userId, String dateTime);


    void addRequest(Request request);

    Request[] selectRequest(OnRequestProcessListener requestProcessListener);

    Request getRequest(int requestId);

    void updateRequest(Request request);

    void deleteRequest(Request request);

    boolean searchRequestForBook(Book book);

    void giveBook(Book book, User newOwner) throws OperationFailedException;

    void giveBook(int bookId, int newOwnerId) throws OperationFailedException;

    void takeBook(User oldOwner) throws OperationFailedException;

    void takeBook(int bookId, int oldOwnerId);



    void addError(String errMessage, String userInfo);

    int getVersionCode();

    void stopCurrentOperation();



    /**
     * Callback for reporting exceptions. DatabaseConfig.connect passes its SQLException here
     * instead of printing the stack trace when a listener is set.
     */
    interface IExceptionListener {
        void onException(Exception e);
    }


}
