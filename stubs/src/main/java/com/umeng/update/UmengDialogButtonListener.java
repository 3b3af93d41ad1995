/*
 * Stand-in for Umeng update (com.umeng.update): the button chosen in the update dialog.
 */
package com.umeng.update;

public interface UmengDialogButtonListener {

	/**
	 * @param status 5 update, 6 cancel, 7 ignore
	 */
	void onClick(int status);
}
