/*
 * True only for a non-null address matching Android's email pattern.
 */
package com.zentetix.framework.utils;

import android.util.Patterns;

public class EmailUtils {

	public static boolean isValidAddress(String address) {
		return address != null && Patterns.EMAIL_ADDRESS.matcher(address).matches();
	}
}
