/*
 * Contract for registration steps: nextStep validates a page, and update refreshes the next one.
 */
package com.dalneren.silupaymr.module.user;

public interface RegistAuthHelper
{
	/**
	 * 当fragment被显示的时候，对数据进行更新。
	 */
	public void update();

	/**
	 * 判断当前的fragment是否可以跳转到下一个步骤。
	 * @return 当前是否可以进入到下一步。
	 */
	public boolean nextStep();
}
