/*
 * Checks that each ApiService method builds the request the face service expects. One
 * FaceServiceStub server is started for the whole class and echoes every request as JSON. send
 * enqueues a call with a Result callback and blocks until it fires. assertEcho then parses the
 * echo and compares the method, path and every multipart part in order. A final test covers the
 * three outcomes BaseCallback reports: a body, an error status and an unreachable server.
 */
package mobile.zkliveface.api;

import static org.junit.Assert.*;

import java.net.ServerSocket;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.Function;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import retrofit2.Call;
import retrofit2.Retrofit;

public class ApiServiceTest {
	/**
	 * Started once in startStub and shared by every test, so no test may rely on request order;
	 * stopped in stopStub.
	 */
	private static MockWebServer stub;
	private static ApiService api;

	/** Records what reaches the Callback side, for the test thread to wait on. */
	static class Result extends BaseCallback {
		/**
		 * Counted down once by whichever callback fires. Awaiting it in send also makes json and
		 * error, written on the callback thread, visible to the test thread.
		 */
		final CountDownLatch done = new CountDownLatch(1);
		/**
		 * Only one of the two is set per call and the other stays null, which the tests assert.
		 */
		String json, error;

		Result(int code) {
			super(code);
		}

		@Override
		public void onSuccess(String json) {
			this.json = json;
			done.countDown();
		}

		@Override
		public void onFailure(String error) {
			this.error = error;
			done.countDown();
		}
	}

	@BeforeClass
	public static void startStub() throws Exception {
		stub = FaceServiceStub.start();
		api = service(stub.url("/api/").toString());
	}

	@AfterClass
	public static void stopStub() throws Exception {
		stub.shutdown();
	}

	private static ApiService service(String baseUrl) {
		return new Retrofit.Builder().baseUrl(baseUrl).build().create(ApiService.class);
	}

	private static Result send(Call<ResponseBody> call) throws Exception {
		// 7 is an arbitrary marker; baseCallbackGetsBodyErrorStatusOrUnreachableServer checks that
		// it comes back unchanged in code.
		Result result = new Result(7);
		call.enqueue(result);
		// Fails the test after 10 seconds instead of hanging when no callback arrives.
		assertTrue(result.done.await(10, TimeUnit.SECONDS));
		return result;
	}

	private static RequestBody text(String value) {
		return RequestBody.create(MediaType.parse("text/plain"), value);
	}

	/**
	 * The file content is size zero bytes, so the echoed byte count equals size.
	 */
	private static MultipartBody.Part image(String fileName, int size) {
		return MultipartBody.Part.createFormData("image", fileName,
				RequestBody.create(MediaType.parse("image/jpeg"), new byte[size]));
	}

	/** Checks the echo: POST to the path, with text parts as name=value and file parts as name:file:bytes. */
	private static void assertEcho(Call<ResponseBody> call, String path, String... parts) throws Exception {
		Result result = send(call);
		assertNull(result.error);
		JSONObject echo = new JSONObject(result.json);
		assertEquals("POST", echo.getString("method"));
		assertEquals(path, echo.getString("path"));
		JSONArray got = echo.getJSONArray("parts");
		String[] seen = new String[got.length()];
		// Each echoed part becomes name=value when it has a value, else name:filename:bytes, for
		// example image:face.jpg:5. assertArrayEquals then also checks the order in which parts
		// were sent.
		for (int i = 0; i < seen.length; i++) {
			JSONObject part = got.getJSONObject(i);
			seen[i] = part.has("value") ? part.getString("name") + "=" + part.getString("value")
					: part.getString("name") + ":" + part.getString("filename") + ":" + part.getInt("bytes");
		}
		assertArrayEquals(parts, seen);
	}

	@Test
	public void detectFacesSendsFieldsAndImage() throws Exception {
		assertEcho(api.detectFaces(text("id"), text("secret"), text("1,2,30,40"), text("1"), image("face.jpg", 5)),
				"/api/faces/detection", "api_id=id", "api_secret=secret", "face_rects=1,2,30,40", "is_capture=1",
				"image:face.jpg:5");
	}

	@Test
	public void mapCallsSendTheirPartsToTheirPaths() throws Exception {
		// LinkedHashMap keeps insertion order, so the endpoints are tried in the same order on
		// every run. Each entry pairs an Endpoints path with the method expected to post to it.
		Map<String, Function<Map<String, RequestBody>, Call<ResponseBody>>> calls = new LinkedHashMap<>();
		calls.put(Endpoints.FACE_VERIFICATION, api::verifyFaces);
		calls.put(Endpoints.FACE_IDENTIFICATION, api::identifyFaces);
		calls.put(Endpoints.PEOPLE_CREATE, api::createPeople);
		calls.put(Endpoints.PEOPLE_DELETE, api::deletePeople);
		calls.put(Endpoints.PEOPLE_ADD_FACE, api::addFaceToPeople);
		calls.put(Endpoints.PEOPLE_EMPTY, api::emptyPeople);
		calls.put(Endpoints.PEOPLE_REMOVE_FACE, api::removeFaceFromPeople);
		calls.put(Endpoints.GROUPS_CREATE, api::createGroup);
		calls.put(Endpoints.GROUPS_DELETE, api::deleteGroup);
		calls.put(Endpoints.GROUPS_ADD_PERSON, api::addPersonToGroup);
		calls.put(Endpoints.GROUPS_EMPTY, api::emptyGroup);
		calls.put(Endpoints.GROUPS_REMOVE_PERSON, api::removePersonFromGroup);
		for (Map.Entry<String, Function<Map<String, RequestBody>, Call<ResponseBody>>> entry : calls.entrySet()) {
			Map<String, RequestBody> params = new LinkedHashMap<>();
			params.put("api_id", text("id"));
			// Sending the path as a part means each echo names its own entry when an assertion
			// fails.
			params.put("target", text(entry.getKey()));
			// Endpoints constants are relative to the /api/ base, so /api/ plus the key is the
			// full path expected.
			assertEcho(entry.getValue().apply(params), "/api/" + entry.getKey(), "api_id=id", "target=" + entry.getKey());
		}
	}

	@Test
	public void getAuthorizedPutsEmailInQuery() throws Exception {
		JSONObject echo = new JSONObject(send(api.getAuthorized("a@b.cn")).json);
		assertEquals("GET", echo.getString("method"));
		assertEquals("/api/get_authorized", echo.getString("path"));
		assertEquals("email=a@b.cn", echo.getString("query"));
		// A GET carries no multipart boundary, so the server echoes an empty parts array.
		assertEquals(0, echo.getJSONArray("parts").length());
	}

	@Test
	public void createDeviceSendsSixParts() throws Exception {
		assertEcho(api.createDevice(text("id"), text("secret"), text("uuid"), text("10.0.0.2"), text("mac"), text("door")),
				"/api/devices", "api_id=id", "api_secret=secret", "device_uuid=uuid", "device_ip=10.0.0.2",
				"device_mac=mac", "device_tag=door");
	}

	@Test
	public void latestsSendOneOrManyImages() throws Exception {
		assertEcho(api.createLatest(text("id"), text("s"), text("0.8"), text("0.9"), text("u"), text("3"), image("a.jpg", 2)),
				"/api/latests", "api_id=id", "api_secret=s", "threshold=0.8", "conf_threshold=0.9", "device_uuid=u",
				"stand_time=3", "image:a.jpg:2");
		// The batch form takes an array and sends each image as its own image part, in array
		// order.
		assertEcho(api.createLatestBatch(text("id"), text("s"), text("0.8"), text("0.9"), text("u"), text("3"),
				new MultipartBody.Part[] { image("a.jpg", 2), image("b.jpg", 4) }),
				"/api/latests", "api_id=id", "api_secret=s", "threshold=0.8", "conf_threshold=0.9", "device_uuid=u",
				"stand_time=3", "image:a.jpg:2", "image:b.jpg:4");
		assertEcho(api.createHandLatest(text("id"), text("s"), text("138"), text("0.7"), text("0.9"), text("u"), image("a.jpg", 2)),
				"/api/latests/hand_create", "api_id=id", "api_secret=s", "phone=138", "hand_create_threshold=0.7",
				"conf_threshold=0.9", "device_uuid=u", "image:a.jpg:2");
		assertEcho(api.createHandLatestBatch(text("id"), text("s"), text("138"), text("0.7"), text("0.9"), text("u"),
				new MultipartBody.Part[] { image("a.jpg", 2), image("b.jpg", 4) }),
				"/api/latests/hand_create", "api_id=id", "api_secret=s", "phone=138", "hand_create_threshold=0.7",
				"conf_threshold=0.9", "device_uuid=u", "image:a.jpg:2", "image:b.jpg:4");
	}

	@Test
	public void uploadErrorLogSendsLogFile() throws Exception {
		MultipartBody.Part log = MultipartBody.Part.createFormData("log", "error.log", text("line 1\nline 2\n"));
		assertEcho(api.uploadErrorLog(text("id"), text("s"), text("u"), log),
				"/api/upload_error_log", "api_id=id", "api_secret=s", "device_uuid=u", "log:error.log:14");
	}

	@Test
	public void listLosersSendsFourParts() throws Exception {
		assertEcho(api.listLosers(text("id"), text("s"), text("42"), text("138")),
				"/api/losers", "api_id=id", "api_secret=s", "latest_id=42", "phone=138");
	}

	@Test
	public void baseCallbackGetsBodyErrorStatusOrUnreachableServer() throws Exception {
		Result ok = send(api.getAuthorized("x"));
		// The code passed to the callback's constructor is kept in the code field.
		assertEquals(7, ok.code);
		assertTrue(ok.json.startsWith("{"));
		assertNull(ok.error);

		MockWebServer failing = new MockWebServer();
		// This server uses MockWebServer's default queue, so its one queued 500 reply answers the
		// single call made.
		failing.enqueue(new MockResponse().setResponseCode(500).setBody("no face"));
		failing.start();
		Result error = send(service(failing.url("/api/").toString()).getAuthorized("x"));
		failing.shutdown();
		assertNull(error.json);
		// The error text carries both the status code and the response body.
		assertTrue(error.error, error.error.contains("500") && error.error.contains("no face"));

		int port;
		// Binding port 0 picks a free port, and closing the socket leaves nothing listening there,
		// so the call normally fails to connect.
		try (ServerSocket socket = new ServerSocket(0)) {
			port = socket.getLocalPort();
		}
		Result unreachable = send(service("http://127.0.0.1:" + port + "/api/").getAuthorized("x"));
		assertNull(unreachable.json);
		assertNotNull(unreachable.error);
	}
}
