/*
 * getInstance ignores its argument and returns the holder created by the shared
 * SingletonInitializer.
 */
package unnamed;

public final class SingletonHolder
{
    public static SingletonInitializer INSTANCE =
           new SingletonInitializer();

    public static SingletonHolder getInstance(String param)
    {
        return INSTANCE.instance;
    }
}
