/*
 * onSuccess carries the typed result, and onError a message string.
 */
package cn.lanbedor.ibst.Interface;

/**
 * The answer of a model call.
 */
public interface OnListener<T> {
    void onSuccess(T data);
    void onError(String string);
}
