package mobile.zkliveface.api;

import java.io.IOException;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Response;

/**
 * The code travels with the callback so one handler can tell concurrent requests apart. Handed to
 * a Retrofit call's enqueue, it passes the call's outcome on to onSuccess or onFailure.
 */
public abstract class BaseCallback implements Callback, retrofit2.Callback<ResponseBody> {
	/**
	 * 请求的标识码
	 */
	public int code;
	
	/**
	 * 实例化一个回调对象
	 * @param code 请求的标识码
	 */
	public BaseCallback(int code) {
		this.code = code;
	}
	
	@Override
	public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
		try {
			if (response.isSuccessful()) {
				onSuccess(response.body().string());
			} else {
				onFailure("HTTP " + response.code() + " " + response.message() + ": " + response.errorBody().string());
			}
		} catch (IOException ex) {
			onFailure(ex.getMessage());
		}
	}
	
	@Override
	public void onFailure(Call<ResponseBody> call, Throwable t) {
		onFailure(t.getMessage());
	}
}
