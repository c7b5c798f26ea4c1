/*
 * Keeps the logged-in user in a static field, and filters a book array to the books whose owner id
 * equals that user's id.
 */
package arc.haldun.database.objects;

import java.util.ArrayList;

public class CurrentUser {
    public static User user;

    public static Book[] selectContribution(Book[] books) {
        ArrayList<Book> bookArrayList = new ArrayList<>();

        for (Book book : books) {
            try {
                if (book.getOwner().getId() == user.getId())
                    bookArrayList.add(book);
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }
        return bookArrayList.toArray(new Book[0]);
    }
}
