/*
 * Callback interface that receives the MuxSession when a session is opened.
 */
package unnamed;

public interface MuxCallback {
	void onOpen(MuxSession session);
}
