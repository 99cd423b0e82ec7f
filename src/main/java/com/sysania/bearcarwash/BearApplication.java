/*
 * Application subclass that adds no behavior, so the platform's default application lifecycle
 * applies.
 */
package com.sysania.bearcarwash;

import android.app.Application;

public class BearApplication extends Application{

}
