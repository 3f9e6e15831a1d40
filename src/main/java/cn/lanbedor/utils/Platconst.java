/*
 * Adds to the shared channel codes a start-up check that gives Configure.platform a value.
 */
package cn.lanbedor.utils;

/**
 * Channel codes of the later screens: the same codes as cn.lanbedor.ibst.common.Platconst.
 */
public class Platconst extends cn.lanbedor.ibst.common.Platconst {

	/** Makes Configure.platform valid: the build flavor's channel (huanwang) unless one is set. */
	public static void initConfige() {
		// Both null and "" count as unset.
		if (Configure.platform == null || Configure.platform.isEmpty()) {
			Configure.platform = platform_huangwang;
		}
	}
}
