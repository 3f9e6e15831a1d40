package cn.lanbedor.ibst.Interface;

public interface OnPayCallback {
    void onPaySuccess();
    void onPayError(String msg);
}
