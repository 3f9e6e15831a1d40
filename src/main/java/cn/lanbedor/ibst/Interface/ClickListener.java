package cn.lanbedor.ibst.Interface;

public interface ClickListener {
    void onclick();
}
