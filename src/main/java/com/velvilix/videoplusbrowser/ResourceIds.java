/*
 * Holds fixed int arrays of resource ids, grouped by name: six, nine and eight consecutive values,
 * plus one empty array. The arrays are public and mutable, so a write to any element changes it
 * for every reader.
 */
package com.velvilix.videoplusbrowser;

public final class ResourceIds {
	public static final int[] toolbarStyleIds = new int[] { 
		2130771987, 2130771988, 2130771989, 2130771990, 2130771991, 2130771992 
	};
	
	public static final int[] tabStyleIds = new int[] { 
		2130771978, 2130771979, 2130771980, 
		2130771981, 2130771982, 2130771983, 
		2130771984, 2130771985, 2130771986 
	};
	
	public static final int[] searchStyleIds = new int[] {
		2130771968, 2130771969, 2130771970, 
		2130771971, 2130771972, 2130771973, 
		2130771974, 2130771975
	};
	
	public static final int[] emptyStyleIds = new int[] {
	};
}
