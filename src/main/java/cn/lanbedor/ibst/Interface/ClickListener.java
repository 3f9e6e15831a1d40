/*
 * Takes no arguments and returns nothing; the implementation carries the whole action.
 */
package cn.lanbedor.ibst.Interface;

/**
 * A dialog button's action.
 */
public interface ClickListener {
    void onclick();
}
