package mobile.zkliveface.api;

/**
 * The code travels with the callback so one handler can tell concurrent requests apart.
 */
public abstract class BaseCallback implements Callback {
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
}
