package pl.welrelix.dlibra.updating.util;

import java.util.Comparator;

/**
 * Orders dot-separated versions numerically part by part, so "1.10.0" sorts after "1.9.0".
 */
public class VersionComparator implements Comparator<String> {

	/**
	 * @see java.util.Comparator#compare(java.lang.Object, java.lang.Object)
	 */
	@Override
	public int compare(String version1, String version2) {
		int[] arrayInt1 = getIntArray(version1);
		int[] arrayInt2 = getIntArray(version2);

		// The first part that differs decides; when all shared parts are equal, the longer version
		// comes after. A part that is not a number throws NumberFormatException.
		for (int i = 0; i < arrayInt1.length && i < arrayInt2.length; i++) {
			if (arrayInt1[i] > arrayInt2[i])
				return 1;
			else if (arrayInt1[i] < arrayInt2[i])
				return -1;
		}
		return arrayInt1.length - arrayInt2.length;
	}

	private int[] getIntArray(String version) {
		String[] arrayStr = version.split("\\.");
		int[] arrayInt = new int[arrayStr.length];
		int i = 0;
		for (String value : arrayStr)
			arrayInt[i++] = Integer.parseInt(value);
		return arrayInt;
	}
	
}
