/*
 * Caches up to four decoded images by key in one shared instance, and starts downloads for images
 * it lacks. put and get lock the cache, and storeEntry is how ImageLoadCallback adds its results.
 * syncClock uses the same client but does not touch the cache.
 */
package unnamed;

public final class ResourceCache
{
    public static ResourceCache instance = new ResourceCache();
    private String[]      keys   = new String[4];
    private PixelBuffer[] values = new PixelBuffer[4];
    private int           index  = 0;

    private synchronized void put(String key, PixelBuffer image)
    {
        // Slots are replaced in turn, starting at slot 1, so the fifth put overwrites the first
        // entry.
        index = (index + 1) % 4;

        keys[index]   = key;
        values[index] = image;
    }

    private synchronized PixelBuffer get(String key)
    {
        for (int i = 0; i < 4; i++)
        {
            // A key matches only the very same String object, not an equal one.
            if (key == keys[i])
            {
                return values[i];
            }
        }

        return null;
    }

    private ResourceCache() {}

    public final void load(TaskQueue queue, HttpClient client, ImageDecoder decoder, String key, LeafBlock source)
    {
        PixelBuffer image;

        if ((image = get(key)) != null)
        {
            source.setImage(image);
            return;
        }

        // On a miss, the block is cleared before the request starts.
        source.setImage(null);

        ImageLoadCallback callback = new ImageLoadCallback(this, client, queue, decoder, key, source);
        client.open(key, callback);
    }

    public static void syncClock(TaskQueue queue, HttpClient client, String url, ScriptInterpreter interp)
    {
        TimeSyncCallback bridge = new TimeSyncCallback(client, queue, interp);
        client.open(url, bridge);
    }

    public static void storeEntry(ResourceCache cache, String key, PixelBuffer image)
    {
        cache.put(key, image);
    }
}
