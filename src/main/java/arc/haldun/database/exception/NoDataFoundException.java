/*
 * Checked exception with only a message; deleting an absent user reports it.
 */
package arc.haldun.database.exception;

public class NoDataFoundException extends Exception {
    public NoDataFoundException(String message) {
        super(message);
    }
}
