/*
 * Application subclass that loads the native library, builds the shared OEJavaEngine in onCreate
 * and destroys it in onTerminate. The compile-time BUILD_STORE constant selects the download
 * server and which licensing and social services are enabled. The instance registers itself with
 * the engine as its OEJavaEngineInterface, and ActivityOnBackPressed reports false.
 */
package com.Lanberex.Sentinel3;

import android.app.Application;
import android.content.res.Configuration;

import com.Lanberex.OEJavaLib.OEJavaActivity;
import com.Lanberex.OEJavaLib.OEJavaEngine;
import com.Lanberex.OEJavaLib.MarketLicensing.LicenseManager;

/**
 * Entry point of the application. 
 * 
 */
public class OEJavaApplication extends Application implements OEJavaEngine.OEJavaEngineInterface{
    
    /**
     * Only the value of BUILD_STORE decides behaviour; GETJAR, MARKET and AMAZON each have a
     * branch in onCreate.
     */
    public enum StoreType {
        MARKET, AMAZON, GETJAR,TENCENT
    };    
    
    public static final boolean BUILD_DEBUG = false;
    
    public static final StoreType BUILD_STORE = StoreType.MARKET;
    OEJavaEngine mEngine=null;
    
    static {
       // The static initializer runs when the class loads, so the library is loaded before
       // onCreate runs.
       System.loadLibrary("Sentinel3Android");
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        
        //Setup download server. Different server for different store
        String DownloadURL;
        
        // Only GETJAR builds use the alternate server; every other store shares the default one.
        if(BUILD_STORE == StoreType.GETJAR) {
            DownloadURL = "http://dl1.downloads.example/s3/";
        }
        else {
            DownloadURL = "http://dl0.downloads.example/s3/";
        }
        
        //Create Engine Object
        mEngine = new OEJavaEngine(getApplicationContext(),R.xml.downloaddata,DownloadURL);
        // Registers this object as the engine's interface implementation.
        mEngine.SetEngineInterfaceObject(this);

        //Licence check and social API. Different for different store
        if(BUILD_STORE == StoreType.MARKET) {
            // The license manager is created only for MARKET builds; other stores never assign
            // this static field here.
            OEJavaEngine.mLicenseManager = new LicenseManager(getApplicationContext());
            OEJavaEngine.mSocialManager.EnablePlayService(true);
        }
        else if(BUILD_STORE == StoreType.AMAZON) {
            // TENCENT and GETJAR builds enable neither Play services nor GameCircle.
            OEJavaEngine.mSocialManager.EnableGameCircle(true);
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    @Override
    public void onTerminate() {
        super.onTerminate();

        // The null check and the reset to null make a repeated call harmless.
        if(mEngine!=null) {
            mEngine.Destroy();
            mEngine = null;
        }
    }
    
    //NOT USED
    public void ActivityOnCreate(OEJavaActivity Activity) {
    }

    public void ActivityOnDestroy(OEJavaActivity Activity) {
    }

    public void ActivityOnStart(OEJavaActivity Activity) {
    }

    public void ActivityOnStop(OEJavaActivity Activity) {
    }

    public void ActivityOnResume(OEJavaActivity Activity) {
    }

    public void ActivityOnPause(OEJavaActivity Activity) {
    }

    public boolean ActivityOnBackPressed(OEJavaActivity Activity) {
        return false;
    }
}
