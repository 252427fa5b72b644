/*
 * Retrofit service for the remote face API: face detection, verification and identification,
 * people and group management, an authorization lookup, device registration, latest records
 * carrying face images, error-log upload and a losers listing. Each method only builds a
 * Call<ResponseBody>; nothing is sent until that call is executed or enqueued, for example with a
 * BaseCallback that turns the body into a string. Paths come from Endpoints or from literals and
 * have no leading slash, so Retrofit resolves them against the base URL's path. Every method
 * except getAuthorized sends a multipart form body.
 */
package mobile.zkliveface.api;

import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.PartMap;
import retrofit2.http.Query;

public interface ApiService {
	//-- images --//
	@Multipart
	@POST(Endpoints.FACE_DETECTION)
	Call<ResponseBody> detectFaces(@Part("api_id") RequestBody apiId, 
			@Part("api_secret") RequestBody apiSecret, 
			@Part("face_rects") RequestBody faceRects, 
			@Part("is_capture") RequestBody isCapture, 
			@Part MultipartBody.Part faceImage);
	
	@Multipart
	@POST(Endpoints.FACE_VERIFICATION)
	Call<ResponseBody> verifyFaces(@PartMap Map<String, RequestBody> params);
	
	@Multipart
	@POST(Endpoints.FACE_IDENTIFICATION)
	Call<ResponseBody> identifyFaces(@PartMap Map<String, RequestBody> params);
	
	//-- people --//
	@Multipart
	@POST(Endpoints.PEOPLE_CREATE)
	Call<ResponseBody> createPeople(@PartMap Map<String, RequestBody> params);
	
	/**
	 * Takes the same map-driven form as the other people and group calls; only the path differs.
	 */
	@Multipart
	@POST(Endpoints.PEOPLE_DELETE)
	Call<ResponseBody> deletePeople(@PartMap Map<String, RequestBody> params);
	
	@Multipart
	@POST(Endpoints.PEOPLE_ADD_FACE)
	Call<ResponseBody> addFaceToPeople(@PartMap Map<String, RequestBody> params);
	
	@Multipart
	@POST(Endpoints.PEOPLE_EMPTY)
	Call<ResponseBody> emptyPeople(@PartMap Map<String, RequestBody> params);
	
	@Multipart
	@POST(Endpoints.PEOPLE_REMOVE_FACE)
	Call<ResponseBody> removeFaceFromPeople(@PartMap Map<String, RequestBody> params);
	
	//-- groups --//
	@Multipart
	@POST(Endpoints.GROUPS_CREATE)
	Call<ResponseBody> createGroup(@PartMap Map<String, RequestBody> params);
	
	@Multipart
	@POST(Endpoints.GROUPS_DELETE)
	Call<ResponseBody> deleteGroup(@PartMap Map<String, RequestBody> params);
	
	@Multipart
	@POST(Endpoints.GROUPS_ADD_PERSON)
	Call<ResponseBody> addPersonToGroup(@PartMap Map<String, RequestBody> params);
	
	@Multipart
	@POST(Endpoints.GROUPS_EMPTY)
	Call<ResponseBody> emptyGroup(@PartMap Map<String, RequestBody> params);
	
	@Multipart
	@POST(Endpoints.GROUPS_REMOVE_PERSON)
	Call<ResponseBody> removePersonFromGroup(@PartMap Map<String, RequestBody> params);
	
	/**
	 * This is the only GET. The email is sent as a query parameter, which Retrofit URL-encodes.
	 */
	@GET(Endpoints.GET_AUTHORIZED)
	Call<ResponseBody> getAuthorized(@Query("email") String email);
	
	//--devices--//
	@Multipart
	@POST("devices")
	Call<ResponseBody> createDevice(@Part("api_id") RequestBody apiId, 
			@Part("api_secret") RequestBody apiSecret, 
			@Part("device_uuid") RequestBody deviceUuid, 
			@Part("device_ip") RequestBody deviceIp, 
			@Part("device_mac") RequestBody deviceMac, 
			@Part("device_tag") RequestBody deviceTag);
	
	//--latests--//
	@Multipart
	@POST(Endpoints.LATESTS)
	Call<ResponseBody> createLatest(@Part("api_id") RequestBody apiId, 
			@Part("api_secret") RequestBody apiSecret, 
			@Part("threshold") RequestBody thresh, 
			@Part("conf_threshold") RequestBody confThresh, 
			@Part("device_uuid") RequestBody deviceUuid, 
			@Part("stand_time") RequestBody standTime, 
			@Part MultipartBody.Part faceImage);
	
	/**
	 * Posts to the same path as createLatest, but adds every element of the array as its own part.
	 * Each MultipartBody.Part carries the field name it was built with.
	 */
	@Multipart
	@POST(Endpoints.LATESTS)
	Call<ResponseBody> createLatestBatch(@Part("api_id") RequestBody apiId, 
			@Part("api_secret") RequestBody apiSecret, 
			@Part("threshold") RequestBody thresh, 
			@Part("conf_threshold") RequestBody confThresh, 
			@Part("device_uuid") RequestBody deviceUuid, 
			@Part("stand_time") RequestBody standTime, 
			@Part MultipartBody.Part[] faceImagesArr);
	
	/**
	 * Appending to LATESTS yields the path latests/hand_create. It sends phone and
	 * hand_create_threshold where createLatest sends threshold and stand_time.
	 */
	@Multipart
	@POST(Endpoints.LATESTS + "/hand_create")
	Call<ResponseBody> createHandLatest(@Part("api_id") RequestBody apiId,
			@Part("api_secret") RequestBody apiSecret,
			@Part("phone") RequestBody phone,
			@Part("hand_create_threshold") RequestBody handCreateThreshold,
			@Part("conf_threshold") RequestBody confThresh,
			@Part("device_uuid") RequestBody deviceUuid,
			@Part MultipartBody.Part faceImage);
	
	/**
	 * The batch form of createHandLatest: each array element becomes a separate image part on the
	 * same path.
	 */
	@Multipart
	@POST(Endpoints.LATESTS + "/hand_create")
	Call<ResponseBody> createHandLatestBatch(@Part("api_id") RequestBody apiId, 
			@Part("api_secret") RequestBody apiSecret, 
			@Part("phone") RequestBody phone,
			@Part("hand_create_threshold") RequestBody handCreateThreshold,  
			@Part("conf_threshold") RequestBody confThresh, 
			@Part("device_uuid") RequestBody deviceUuid, 
			@Part MultipartBody.Part[] faceImagesArr);
	
	//-- logs --//
	@Multipart
	@POST("upload_error_log")
	Call<ResponseBody> uploadErrorLog(@Part("api_id") RequestBody apiId, 
			@Part("api_secret") RequestBody apiSecret, 
			@Part("device_uuid") RequestBody device_uuid, 
			@Part MultipartBody.Part logFile);
	
	//-- losers --//
	@Multipart
    @POST("losers")
	Call<ResponseBody> listLosers(@Part("api_id") RequestBody apiId, 
				@Part("api_secret") RequestBody apiSecret, 
				@Part("latest_id") RequestBody latestId, 
				@Part("phone") RequestBody phone);
}
