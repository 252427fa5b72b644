/*
 * A plain stand-in for the face web service, which can't be had here. It runs no face logic: it
 * answers every request with 200 and a JSON echo of what it received, the method, the path, the
 * query, and each multipart part in order (a text part's name and value; a file part's name, file
 * name and byte count). okhttp's MockWebServer serves it on 127.0.0.1.
 */
package mobile.zkliveface.api;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

import java.io.IOException;
import java.net.InetAddress;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FaceServiceStub extends Dispatcher {
	/**
	 * Starts the stand-in on 127.0.0.1 and a free port; server.url("/api/") gives a base URL.
	 */
	public static MockWebServer start() throws IOException {
		MockWebServer server = new MockWebServer();
		server.setDispatcher(new FaceServiceStub());
		server.start(InetAddress.getByName("127.0.0.1"), 0);
		return server;
	}
	
	@Override
	public MockResponse dispatch(RecordedRequest request) {
		try {
			HttpUrl url = request.getRequestUrl();
			JSONObject echo = new JSONObject();
			echo.put("method", request.getMethod());
			echo.put("path", url.encodedPath());
			echo.put("query", url.query());
			echo.put("parts", parts(request));
			return new MockResponse().setHeader("Content-Type", "application/json").setBody(echo.toString());
		}
		catch (JSONException ex) {
			throw new IllegalStateException(ex);
		}
	}
	
	private static JSONArray parts(RecordedRequest request) throws JSONException {
		JSONArray parts = new JSONArray();
		String boundary = param(String.valueOf(request.getHeader("Content-Type")), "boundary");
		if (boundary == null) {
			return parts;
		}
		// ISO-8859-1 keeps one char per byte, so file parts are counted in bytes.
		String[] chunks = request.getBody().readString(ISO_8859_1).split(Pattern.quote("--" + boundary));
		for (int i = 1; i < chunks.length - 1; i++) {
			int start = chunks[i].indexOf("\r\n\r\n");
			String headers = chunks[i].substring(0, start);
			String content = chunks[i].substring(start + 4, chunks[i].length() - 2);
			JSONObject part = new JSONObject();
			part.put("name", param(headers, "name"));
			String fileName = param(headers, "filename");
			if (fileName == null) {
				part.put("value", new String(content.getBytes(ISO_8859_1), UTF_8));
			} else {
				part.put("filename", fileName);
				part.put("bytes", content.length());
			}
			parts.put(part);
		}
		return parts;
	}
	
	private static String param(String headers, String key) {
		Matcher m = Pattern.compile("[; ]" + key + "=\"?([^\";]*)").matcher(headers);
		return m.find() ? m.group(1) : null;
	}
}
