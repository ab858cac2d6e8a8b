/** Receives the answer to BaseScreen.requestUrl: the HTTP status (negative when unreachable) and the bytes. */
public interface ResponseListener {
	void onResponse(int status, byte[] content);
}
