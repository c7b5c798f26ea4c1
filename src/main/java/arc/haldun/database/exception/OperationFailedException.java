/*
 * Checked exception with only a message; getBook, giveBook and takeBook throw it.
 */
package arc.haldun.database.exception;

public class OperationFailedException extends Exception {
    public OperationFailedException(String message) {
        super(message);
    }
}
