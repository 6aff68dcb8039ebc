package com.baidu.frontia;

import android.app.Application;

/**
 * Stand-in for the application class of the push SDK, which no registry serves: a plain
 * Application.
 */
public class FrontiaApplication extends Application {
}
