/*
 * Changes only how FileTask's result is delivered: the text is trimmed, and blank text counts as
 * success with null.
 */
package cn.lanbedor.utils;

/**
 * A call of the vendor API (apiv3.aspx) on a worker thread, like FileTask; an empty answer (no
 * session, no bound phone) reaches the listener as onDataSuccessfully(null).
 */
public class MyTask extends FileTask {

	public MyTask(String url) {
		super(url);
	}

	@Override
	void deliver(OnDataFinishedListener l, String text) {
		if (text == null) {
			l.onDataFailed();
		} else {
			// "  ok " arrives as "ok", and "  " arrives as null.
			l.onDataSuccessfully(text.trim().length() == 0 ? null : text.trim());
		}
	}
}
