/*
 * Database tests of users through Manager and MariaDB: adding, listing, lookup by id and by uid,
 * update, delete, login, client version and suspension. Stored rows are checked against CONCAT_WS
 * text or against the user's JSON. Later tests check that the calls close their connections, that
 * a listener can stop a running list, and that pause blocks listing until resume.
 */
package arc.haldun.database;

import arc.haldun.database.exception.NoDataFoundException;
import arc.haldun.database.objects.CurrentUser;
import arc.haldun.database.objects.User;
import arc.haldun.time.DateTime;
import org.junit.jupiter.api.Test;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import static org.junit.jupiter.api.Assertions.*;

class UserTest extends DatabaseTest {

    @Test
    void addUserStoresEveryField() throws Exception {
        User user = newUser("junit-ayşe");
        user.setPriority(User.Priority.SUPERUSER);
        user.setBorrowedBook(7);
        manager.addUser(user);

        // last_seen and reg_date are compared with the User's own DateTime text, which is to the
        // second like the stored columns.
        assertEquals("junit-ayşe|parola|junit-ayşe@okul.k12.tr|1.0|superuser|" + user.getLastSeen() + "|"
                        + user.getRegistrationDate() + "|7",
                query("SELECT CONCAT_WS('|', name, password, email, client_version, priority, last_seen, reg_date,"
                        + " borrowed_book) FROM users WHERE uid=?", user.getUid()));
        assertTrue(errors.isEmpty());
    }

    @Test
    void addUserWithoutPriorityReachesTheListener() throws Exception {
        // The two-argument constructor gives no priority; addUser then sends "Invalid user" to the
        // listener and writes no row.
        User user = new User("junit-eksik", "parola");
        user.setLastSeen(DateTime.now());
        user.setRegistrationDate(DateTime.now());
        manager.addUser(user);

        assertEquals("Invalid user", errors.get(0).getMessage());
        assertNull(query("SELECT id FROM users WHERE name='junit-eksik'"));
    }

    @Test
    void selectUserGivesFullUsersToTheListener() throws Exception {
        User stored = addUser("junit-ali");
        // suspended and history are set by SQL because addUser does not set them; the listed
        // user's JSON must show both.
        sql("UPDATE users SET suspended=TRUE, history='okudu' WHERE id=?", stored.getId());
        List<User> seen = new ArrayList<>();
        database.setOnUserProcessListener(seen::add);

        User[] users = manager.selectUser();

        User user = seen.stream().filter(u -> u.getId() == stored.getId()).findFirst().orElseThrow();
        assertEquals(users.length, seen.size());
        assertEquals(stored.toJson().put("suspended", true).put("history", "okudu").toString(), user.toJson().toString());
    }

    @Test
    void getUserFindsByIdAndUid() throws Exception {
        User stored = addUser("junit-veli");

        assertEquals(stored.toJson().toString(), manager.getUser(stored.getId()).toJson().toString());
        // An unknown id gives a user with id 0, while an unknown uid gives null.
        assertEquals(0, manager.getUser(Integer.MAX_VALUE).getId());
        assertNull(manager.getUser("junit-yok"));
    }

    @Test
    void updateUserAndSetUserStateStoreTheFields() throws Exception {
        User user = addUser("junit-can");
        user.setName("junit-cem");
        user.setPassword("yeni");
        user.setEMail("cem@okul.k12.tr");
        user.setClientVersion("2.0");
        user.setPriority(User.Priority.SUPERUSER);
        user.setLastSeen(new DateTime("2026-01-02 03:04:05"));
        user.setBorrowedBook(9);
        // setUserState also stores the other changed fields; OFFLINE is stored as 0 and ONLINE as
        // 1.
        manager.setUserState(user, User.State.OFFLINE);

        assertEquals("junit-cem|yeni|cem@okul.k12.tr|2.0|superuser|2026-01-02 03:04:05|9|0",
                query("SELECT CONCAT_WS('|', name, password, email, client_version, priority, last_seen, borrowed_book,"
                        + " state) FROM users WHERE id=?", user.getId()));
        manager.setUserState(user, User.State.ONLINE);
        assertEquals("1", query("SELECT state FROM users WHERE id=?", user.getId()));
    }

    @Test
    void deleteUserRemovesTheRowOrReportsNoData() throws Exception {
        User user = addUser("junit-silinen");
        manager.deleteUser(user);
        assertNull(query("SELECT id FROM users WHERE id=?", user.getId()));
        assertTrue(errors.isEmpty());

        // Deleting the same user again sends NoDataFoundException to the listener instead of
        // throwing.
        manager.deleteUser(user);
        assertInstanceOf(NoDataFoundException.class, errors.get(0));
    }

    @Test
    void loginChecksThePassword() throws Exception {
        User stored = addUser("junit-giriş");
        // An old last_seen lets the test see login move it forward, and history checks that login
        // loads that column.
        sql("UPDATE users SET last_seen='2020-01-01 00:00:00', history='okudu' WHERE id=?", stored.getId());
        CurrentUser.user = null;

        // A wrong password or an unknown name returns false and leaves CurrentUser.user null.
        assertFalse(manager.login("junit-giriş", "yanlış"));
        assertFalse(manager.login("junit-kimse", "parola"));
        assertNull(CurrentUser.user);

        String before = DateTime.now().toString();
        assertTrue(manager.login("junit-giriş", "parola"));
        User user = CurrentUser.user;
        assertEquals(stored.getUid(), user.getUid());
        assertEquals(stored.getEMail(), user.getEMail());
        assertEquals(stored.getRegistrationDate().toString(), user.getRegistrationDate().toString());
        assertEquals("okudu", user.getHistory());
        assertTrue(query("SELECT last_seen FROM users WHERE id=?", stored.getId()).compareTo(before) >= 0);
    }

    @Test
    void clientVersionAndSuspendedAreStored() throws Exception {
        User user = addUser("junit-sürüm");
        manager.updateClientVersion(user, "3.1");
        // updateSuspended is static on MariaDB and is called here without the instance.
        arc.haldun.database.database.MariaDB.updateSuspended(user, true);

        User stored = manager.getUser(user.getId());
        assertEquals("3.1", stored.getClientVersion());
        assertTrue(stored.isSuspended());
    }

    /**
     * The connections open on the server, read again for up to two seconds while some are closing.
     */
    private static int connectionsAtMost(int expected) throws Exception {
        // THREADS_CONNECTED counts every connection on the server, including the one this query
        // opens.
        String sql = "SELECT VARIABLE_VALUE FROM information_schema.GLOBAL_STATUS WHERE VARIABLE_NAME='THREADS_CONNECTED'";
        int count = Integer.parseInt(query(sql));
        // Up to 20 more reads, 100 ms apart, stopping once the count is at most expected; with
        // Integer.MAX_VALUE it reads only once.
        for (int i = 0; i < 20 && count > expected; i++) {
            Thread.sleep(100);
            count = Integer.parseInt(query(sql));
        }
        return count;
    }

    @Test
    void userCallsCloseTheirConnections() throws Exception {
        User user = addUser("junit-bağlantı");
        // Baseline for the loop below; after it the count must return here, so each call must
        // close the connections it opens.
        int before = connectionsAtMost(Integer.MAX_VALUE);

        for (int i = 0; i < 3; i++) {
            manager.selectUser();
            manager.updateClientVersion(user, "3." + i);
            manager.deleteUser(addUser("junit-geçici"));
            manager.addBook(newBook("junit-bağlantı", user));
        }
        assertEquals(before, connectionsAtMost(before));
        assertTrue(errors.isEmpty());
    }

    @Test
    void stopCurrentOperationEndsTheRunningList() {
        addUser("junit-bir");
        addUser("junit-iki");
        // Stopping from inside the listener ends the list after the first user, so only one user
        // is returned.
        database.setOnUserProcessListener(user -> manager.stopCurrentOperation());

        assertEquals(1, manager.selectUser().length);
        // The stop must not carry over: with a no-op listener the next list is full again.
        database.setOnUserProcessListener(user -> {});
        assertTrue(manager.selectUser().length >= 2);
    }

    @Test
    void pauseHoldsTheListUntilResume() throws Exception {
        addUser("junit-bekle");
        database.pause();

        // Listing runs on another thread because it blocks while paused; it must still be
        // unfinished after 300 ms.
        CompletableFuture<User[]> list = CompletableFuture.supplyAsync(manager::selectUser);
        Thread.sleep(300);
        assertFalse(list.isDone());
        database.resume();
        // After resume, the list must finish within ten seconds and hold at least the added user.
        assertTrue(list.get(10, TimeUnit.SECONDS).length >= 1);
    }
}
