/*
 * Callback handed each book and its position while books are listed.
 */
package arc.haldun.database.listener;

import arc.haldun.database.objects.Book;

public interface OnBookProcessListener {
    void onBookProcess(Book book, int index);
}
