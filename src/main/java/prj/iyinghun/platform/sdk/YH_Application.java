/*
 * Application subclass that installs MultiDex right after the parent attaches the base context, so
 * secondary dex files can load, then logs success.
 */
package prj.iyinghun.platform.sdk;

import android.content.Context;
import android.support.multidex.MultiDex;
import android.util.Log;

import prj.iyinghun.platform.sdk.manager.ProxyApplication;

public class YH_Application extends ProxyApplication
{
    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void attachBaseContext(Context paramContext)
    {
        super.attachBaseContext(paramContext);
        MultiDex.install(this);
        Log.d("GAMESDK", "init MultiDex Success");
    }
}
