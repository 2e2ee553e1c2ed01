package app.ui.main;

import app.net.JsonFetchTask;

import app.http.RequestLock;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class JsonFetcher {
	public static final RequestLock lock = new RequestLock();

	public static JSONObject fetchJson(String url, String postData) throws InterruptedException, JSONException {
		// the request runs on its own thread and writes its response into threadResult
		String[] threadResult = {null};
		Thread thread = new Thread(new JsonFetchTask(postData, url, threadResult));
		thread.start();
		// join() blocks the caller until the request thread ends, so threadResult is read only
		// after it was written.
		thread.join();
		return new JSONObject(threadResult[0]);
	}
}
