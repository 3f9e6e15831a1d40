/*
 * Two outcomes a payment reports; an error carries only a display message.
 */
package cn.lanbedor.ibst.Interface;

/**
 * The result of a payment started by PayUtils.
 */
public interface OnPayCallback {
    void onPaySuccess();

    void onPayError(String msg);
}
