package mobile.zkliveface.api;

/**
 * API回调接口
 */
public interface Callback {
	/**
	 * 当API调用成功时， 返回JSON格式的字串
	 * @param json 返回的字串
	 */
	void onSuccess(String json);
	/**
	 * API 调用失败时，返回错误信息
	 * @param error 错误信息
	 */
	void onFailure(String error);
}
