package com.jaltaren.util;

/**
 * Told by Fragment_Njkj when its first load has finished.
 */
public interface Is_First_Loader {
	void isfinished();
}
