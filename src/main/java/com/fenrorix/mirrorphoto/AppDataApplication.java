/*
 * Application subclass that adds nothing to BaseApplication's own startup.
 */
package com.fenrorix.mirrorphoto;

import core.app.base.BaseApplication;

public class AppDataApplication extends BaseApplication {
    @Override
    public void onCreate() {
        super.onCreate();
    }
}
