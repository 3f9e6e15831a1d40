/*
 * Exactly one of the two methods is called for each task, and a failure carries no reason.
 */
package cn.lanbedor.utils;

/** Result of a FileTask or MyTask, delivered on the main thread. */
public interface OnDataFinishedListener {
	void onDataSuccessfully(String s);

	void onDataFailed();
}
