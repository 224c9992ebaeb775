package cyberix.tv.hall.update;

/**
 * 版本检查的回调
 */
public interface UpdateCallback {
	/** 没有可用的更新 */
	void onNoUpdate();
}
