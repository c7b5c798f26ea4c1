/*
 * Declares one callback, update, which receives an Observable argument.
 */
package arc.haldun;

public interface Observer
{
    void update(Observable observable);
}
