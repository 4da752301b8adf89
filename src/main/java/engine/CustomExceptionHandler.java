/*
 * Reports crashes over HTTP. When installed as an uncaught exception handler, it turns the
 * throwable's stack trace into text and posts it as a UTF-8 URL-encoded form. The form also
 * carries the user key when present, the game version and every entry from MetaData.getInfo(). It
 * then passes the exception to the handler that was default when the object was built. The target
 * URL is a static field set by the constructor, so the static sendToServer(StackTraceElement[])
 * posts only after an instance has been created.
 */
package engine;

import common.F;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;

import ssp.SspConfig;

/**
 * Sends error reports to the server.
 */
public class CustomExceptionHandler implements Thread.UncaughtExceptionHandler {
	/**
	 * Static and overwritten by each constructor call; while it is null, every send is skipped.
	 */
	private static String URL = null;
	private Thread.UncaughtExceptionHandler defaultUEH;

	public CustomExceptionHandler(String url) {
		URL = SspConfig.url(url);
		// Snapshot of the default handler at construction time; uncaughtException forwards to it
		// after reporting so the platform's normal crash handling still runs.
		defaultUEH = Thread.getDefaultUncaughtExceptionHandler();
	}

	private static void sendToServer(String stacktrace) {

		if (URL != null) {

			ArrayList<String> urlParts = new ArrayList<String>();

			HashMap<String, String> info = MetaData.getInfo();

			List<NameValuePair> params = new ArrayList<NameValuePair>();
			if (SSActivity.game.getUserKey() != null)
				params.add(new BasicNameValuePair("userKey", SSActivity.game.getUserKey()));
			params.add(new BasicNameValuePair("stacktrace", stacktrace));
			params.add(new BasicNameValuePair("game_version", SSActivity.getVersion()));
			urlParts.add("stacktrace=" + URLEncoder.encode(stacktrace));
			for (String key : info.keySet()) {
				params.add(new BasicNameValuePair(key, info.get(key)));
				urlParts.add(key + "=" + URLEncoder.encode(info.get(key)));
			}

			DefaultHttpClient httpClient = new DefaultHttpClient();
			HttpPost httpPost = new HttpPost(URL);
			// The post runs on the calling thread, and any failure, network errors included, is
			// only logged, so a failed report never replaces the original crash; the status bar
			// message appears only if execute returns without throwing.
			try {
				httpPost.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
				httpClient.execute(httpPost);
				SSActivity.showMessageInStatusbar("Game crashed! Bug report is sent to dev team. Keep on playing in the meantime!");
			} catch (Exception e) {
				F.debug(e);
			} finally {
				// Shut down in finally so the client's connections are released whether the post
				// succeeded or not.
				httpClient.getConnectionManager().shutdown();
			}
		}
	}

	/**
	 * Formats the given stack trace elements into a string and sends it to the server.
	 * 
	 * @param stacktrace
	 */

	public static void sendToServer(StackTraceElement[] stacktrace) {
		// Builds one "   at class.method(file:line)" line per element, the same shape
		// printStackTrace uses; an empty array sends an empty string.
		String string = "";
		for (StackTraceElement e : stacktrace) {
			string += "   at " + e.getClassName() + "." + e.getMethodName() + "(" + e.getFileName()
					+ ":" + e.getLineNumber() + ")\n";
		}
		sendToServer(string);
	}

	/**
	 * Called if there is an uncaught fatal exception/error.
	 */

	@Override
	public void uncaughtException(Thread t, Throwable e) {
		Writer result = new StringWriter();
		PrintWriter printWriter = new PrintWriter(result);
		// Printing into a StringWriter yields the same text printStackTrace would log, including
		// any chained causes.
		e.printStackTrace(printWriter);
		String stacktrace = result.toString();
		printWriter.close();
		F.debug(e);

		if (URL != null) {
			sendToServer(stacktrace);
		}

		defaultUEH.uncaughtException(t, e);
	}

}
