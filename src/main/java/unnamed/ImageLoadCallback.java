/*
 * Reacts to the HTTP client's connection events for one image request. Work that touches the
 * client before sending, and work that touches the target block, is posted to the task queue
 * rather than run inside the callback. Decoding happens directly in received. Only connected and
 * received act; the other events are ignored.
 */
package unnamed;

/**
 * Handles one image download for ResourceCache.load, then caches the image and delivers it to the
 * LeafBlock.
 */
public final class ImageLoadCallback extends RequestListener
{
    private final HttpClient    loader;
    private final TaskQueue   queue;
    private final ImageDecoder decoder;
    private final String      key;
    private final LeafBlock    leaf;
    private final ResourceCache   cache;

    public ImageLoadCallback(ResourceCache cache, HttpClient client, TaskQueue queue, ImageDecoder decoder, String key, LeafBlock source)
    {
        this.cache    = cache;
        this.loader   = client;
        this.queue    = queue;
        this.decoder  = decoder;
        this.key      = key;
        this.leaf = source;
    }

    public final void closed(int id)
    {
    }

    public final void connected(final int id)
    {
        // Asks for PNG, JPEG or plain text, and sends the request once the queue runs this task.
        Runnable request = new Runnable()
        {
            private final int connection = id;

            public final void run()
            {
                loader.setHeader(this.connection, "Accept", "image/png, image/jpeg, text/plain");
                loader.send(this.connection);
            }
        };
        queue.post(request);
    }

    public final void received(int id, byte[] bytes)
    {
        PixelBuffer decoded;
        // A body the decoder cannot read leaves both the cache and the block untouched, but the
        // connection is still closed.
        if ((decoded = this.decoder.decode(bytes, 0, bytes.length)) != null)
        {
            ResourceCache.storeEntry(this.cache, this.key, decoded);
            Runnable apply = new Runnable()
            {
                private final PixelBuffer image;

                {
                    this.image = decoded;
                }

                public final void run()
                {
                    leaf.setImage(this.image);
                }
            };
            queue.post(apply);
        }
        loader.close(id);
    }

    public final void progress(int percent)
    {
    }

    public final void failed(int id)
    {
    }
}
