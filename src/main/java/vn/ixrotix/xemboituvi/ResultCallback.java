package vn.ixrotix.xemboituvi;

/**
 * Receives the messages of a request: 0 (show loading), 1 (hide loading) and 3 (the page HTML as
 * a String).
 */
public interface ResultCallback {

	<T> void onMessage(int id, T data);
}
