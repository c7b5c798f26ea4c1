package arc.haldun;

/**
 * What Observer.update is handed. Nothing in this library observes anything yet.
 */
public interface Observable
{
}
