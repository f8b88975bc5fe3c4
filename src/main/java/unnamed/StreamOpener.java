package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.StreamConnection;

/**
 * Opens GCF stream connections and wraps them in a handle that
 * manages stream access and cleanup.
 *
 */
public final class StreamOpener {
	/** Open a connection. */
	public final ConnectionHandle open(String endpoint, ConnectionCloseListener listener) throws IOException {
		// true asks for timeout exceptions. The cast fails for connections that are not
		// StreamConnection.
		StreamConnection conn = (StreamConnection)Connector.open(endpoint, Connector.READ_WRITE, true);

		return new ConnectionHandle(conn, listener);
	}

	public static final class ConnectionHandle {

		private final StreamConnection connection;
		private final ConnectionCloseListener closeListener;
		private InputStream input;
		private OutputStream output;
		private boolean closed;

		/** Constructor. */
		public ConnectionHandle(StreamConnection conn, ConnectionCloseListener listener) {
			this.connection = conn;
			this.closeListener = listener;
			closed = false;
		}

		/** Close the connection and its streams, then notify the listener. */
		public final void close() {
			try {
				// The connection closes outside the lock. If it throws, the streams stay open and
				// closed stays false.
				connection.close();
				synchronized (this) {
					if (closed == false) {
						closed = true;
					}

					if (input != null) {
						input.close();
					}

					if (output != null) {
						output.close();
					}
				}
			} catch (IOException ex) {
				// Ignore it
			}

			// Runs on every close call, even if closing failed or had already happened.
			if (closeListener != null) {
				closeListener.connectionClosed();
			}
		}

		// Check connection status
		public final synchronized boolean isClosed() {
			return closed;
		}

		/** Return the input stream for the connection. */
		public final synchronized InputStream openInputStream() throws IOException {
			// Streams are cached, so repeat calls return the same stream and close can close it.
			if (input != null) {
				return input;
			}
			return input = connection.openInputStream();
		}

		/** Open the output stream for the connection. */
		public final synchronized OutputStream openOutputStream() throws IOException {
			if (output != null) {
				return output;
			}
			return output = connection.openOutputStream();
		}

		public final short getStreamType() {
			return 1;
		}
	}
}
