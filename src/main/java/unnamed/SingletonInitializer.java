/*
 * Creates one SingletonHolder when constructed and exposes it as instance.
 */
package unnamed;

public final class SingletonInitializer
{
    public SingletonHolder instance = new SingletonHolder();
}
