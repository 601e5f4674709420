package app.http;

import print.http.LspDefaultException;
import print.http.LspFallbackException;

import java.io.IOException;
import java.util.Observer;

import print.api.ApiRequest;

/**
 * Client interface for executing http and https protocols.
 */
public interface RequestExecutor 
{
	/**
	 * Observers are registered per request id; what the id is matched against is up to the
	 * implementation.
	 */
	void addObserver(Observer o, int requestId) throws IllegalArgumentException;

	/**
	 * The calling thread will block!
	 */
	Object execute(ApiRequest request) throws IllegalArgumentException, //
			UnsupportedOperationException, IOException, //
			HttpStatusException, LspDefaultException, LspFallbackException;

	/**
	 * After shutdown, execute in the shown implementation throws UnsupportedOperationException
	 * instead of sending.
	 */
	void shutdown();
}
