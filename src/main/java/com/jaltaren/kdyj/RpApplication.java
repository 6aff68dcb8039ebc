/*
 * Application class that runs FrontiaApplication's startup and adds nothing of its own.
 */
package com.jaltaren.kdyj;

import com.baidu.frontia.FrontiaApplication;

public class RpApplication extends FrontiaApplication {

	@Override
	public void onCreate() {
		super.onCreate();
	}
}
