package unnamed;

/**
 * Abstract receiver of a request's events from HttpClient.
 */
public abstract class RequestListener {
    public abstract void closed(int handle);

    public abstract void connected(int handle);

    public abstract void progress(int percent);

    public abstract void failed(int handle);

    public abstract void received(int handle, byte[] body);
}
