package cn.lanbedor.utils;

/**
 * Plain record; all three fields stay 0 until assigned.
 */
public class struct_catltype {
	public int lid;//词库ID
	public int classcount;//分类问题数目
	public int ltype;//类型ID
}
