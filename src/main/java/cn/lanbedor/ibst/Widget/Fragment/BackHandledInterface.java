/*
 * Host callback for setting the fragment that currently handles back events.
 */
package cn.lanbedor.ibst.Widget.Fragment;

public interface BackHandledInterface {
    /**
     * 设置当前应该被回退事件处理的Fragment,必须实现
     * @param selectedFragment
     */
    public void setSelectedFragment(BackHandledFragment selectedFragment);
}
