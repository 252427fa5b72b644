/*
 * Runs the whole path once against the local FaceServiceStub echo server. The bitmap is cropped to
 * even sides, turned and compressed, and its size at each stage is printed. It is then posted with
 * detectFaces together with text parts. No assertion is made: the callback prints the code and
 * reply and releases a latch, and the test then shuts the server down.
 */
package mobile.zkliveface;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import mobile.zkliveface.api.ApiService;
import mobile.zkliveface.api.BaseCallback;
import mobile.zkliveface.api.FaceServiceStub;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.mockwebserver.MockWebServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import retrofit2.Retrofit;

/**
 * Example: an image made even, turned and compressed, then sent to the face web service's stand-in
 * with detectFaces; the callback prints the reply. Run with mvn -q test -Dtest=Example, and
 * -Dimage=PATH to send a PNG or JPEG file instead of a drawn bitmap.
 */
@RunWith(RobolectricTestRunner.class)
public class Example {
	@Test
	public void detectFaces() throws Exception {
		MockWebServer stub = FaceServiceStub.start();
		String path = System.getProperty("image");
		Bitmap bitmap;
		if (path != null) {
			bitmap = BitmapFactory.decodeFile(path);
		} else {
			// 65x49 is odd both ways, so the printout shows the crop to 64x48 and the turn to
			// 48x64.
			bitmap = Bitmap.createBitmap(65, 49, Bitmap.Config.ARGB_8888);
			bitmap.eraseColor(Color.GRAY);
		}
		Bitmap even = BitmapUtils.cropToEven(bitmap);
		Bitmap turned = BitmapUtils.rotate(even, 90);
		System.out.println("image " + bitmap.getWidth() + "x" + bitmap.getHeight() + ", even "
				+ even.getWidth() + "x" + even.getHeight() + ", turned " + turned.getWidth() + "x" + turned.getHeight());
		// Passing true recycles turned, so turned is only used above this line; even is not
		// recycled and is still read for its size below.
		byte[] jpeg = BitmapUtils.compressToJpeg(turned, true);
		
		ApiService api = new Retrofit.Builder().baseUrl(stub.url("/api/")).build().create(ApiService.class);
		MediaType plain = MediaType.parse("text/plain");
		CountDownLatch done = new CountDownLatch(1);
		// After the turn the image is even.getHeight() wide and even.getWidth() tall, so the
		// rectangle ends at the turned image's width and height, 0,0,48,64 for the drawn bitmap.
		api.detectFaces(RequestBody.create(plain, "demo-id"), RequestBody.create(plain, "demo-secret"),
				RequestBody.create(plain, "0,0," + even.getHeight() + "," + even.getWidth()), RequestBody.create(plain, "1"),
				MultipartBody.Part.createFormData("image", "face.jpg", RequestBody.create(MediaType.parse("image/jpeg"), jpeg)))
			.enqueue(new BaseCallback(1) {
				@Override
				public void onSuccess(String json) {
					System.out.println("onSuccess (code " + code + "): " + json);
					done.countDown();
				}
				
				@Override
				public void onFailure(String error) {
					System.out.println("onFailure (code " + code + "): " + error);
					done.countDown();
				}
			});
		// The await result is ignored, so a missing reply only ends the run after 10 seconds,
		// without failing.
		done.await(10, TimeUnit.SECONDS);
		stub.shutdown();
	}
}
