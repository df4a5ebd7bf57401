/*
 * Starts the native application layer on Android and routes its requests to Java-side service
 * managers. The constructor stores the context and a Handler bound to the constructing thread's
 * Looper, and registers itself as the native event listener. It then works out storage paths,
 * builds the download and sound managers, and calls the native create hook. After that it pushes
 * the APK path, version, save and external paths and language into native code, and picks IAP,
 * expansion, social and cloud managers from the package info and API level. Managers live in
 * public static fields shared across the process. The On* callbacks forward to whichever manager
 * exists, return a fixed default while it is null, and post UI, store and social work through the
 * Handler. Destroy calls the native terminate hook before releasing managers and nulling their
 * fields.
 */
package com.Lanberex.OEJavaLib;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;

import com.Lanberex.OEJavaLib.APKExpansion.ExpansionManager;
import com.Lanberex.OEJavaLib.AmazonIAP.AmazonIAPManager;
import com.Lanberex.OEJavaLib.Cloud.CloudManager;
import com.Lanberex.OEJavaLib.IAP.Google.GoogleIAPManager;
import com.Lanberex.OEJavaLib.IAP.IAPDefines;
import com.Lanberex.OEJavaLib.MarketLicensing.LicenseManager;
import com.Lanberex.OEJavaLib.MarketLicensing.MLDefines;
import com.Lanberex.OEJavaLib.SamsungLicensing.SamsungLicenseManager;
import com.Lanberex.OEJavaLib.Social.SocialManager;

import java.io.File;
import java.util.Locale;

/**
 * The engine contains and controls all manager classes, but knows nothing about other activities or high level code.
 * This class is C++ compatible, and just exposes these manager classes to the world.
 */
public class OEJavaEngine implements OEJavaNative.ApplicationEventListener
{
	/**
	 * Static, so every callback and static helper shares the context given to the most recent
	 * constructor call; the sound callbacks and the package lookups depend on it.
	 */
	public static Context mAppContext = null;

	/**
	 * Read by OnTerminateApp and the web view callbacks. This class never assigns it except to
	 * clear it after finishing the activity.
	 */
	public static OEJavaActivity MainOEActivity = null;
	public static boolean mNativeCodeRunning = true;

	public static OEJavaSoundManager mJavaSoundManager = null;

	/**
	 * Bound to the Looper of whichever thread ran the constructor, so every Runnable posted
	 * through it runs on that thread rather than on the caller's thread.
	 */
	public static Handler mMainThreadHandler = null;

	/**
	 * Built lazily by IAPCreateManager once native code supplies a product list, not in the
	 * constructor; while null, the IAP callbacks fall through to the Amazon manager or to
	 * defaults.
	 */
	public static GoogleIAPManager mGoogleIAPManager = null;

	/**
	 * Never created in this class; while it stays null, OnLicensingGetState reports
	 * LICENSE_MODULE_MISSING.
	 */
	public static LicenseManager mLicenseManager = null;

	public static AmazonIAPManager mAmazonIAPManager = null;

	public static ExpansionManager mExpansionManager = null;

	public static SocialManager mSocialManager = null;

	public static CloudManager mCloudManager = null;

	public static SamsungLicenseManager mSamsungLicenseManager = null;

	private static boolean mCanDebug = false;
	/**
	 * Set by the constructor when the manifest requests the Play billing permission, and never
	 * cleared; IAPCreateManager builds the Google manager only when it is true.
	 */
	private static boolean m_bIAPTypeGoogle = false;

	//////////////////////////////////////////////////////////////////////////////////////
	private OEJavaDataDownloadManager mJavaDataDownloadManager = null;

	/**
	 * Engine constructor
	 */
	public OEJavaEngine(Context context, int DownloadableDataXMLResourceID, String DownloadableDataURL )
	{
		//////////////////////////////////////////////
		mAppContext = context;
		// Created before the listener is registered and before anything can post, because several
		// callbacks post to it without a null check.
		mMainThreadHandler = new Handler();

		//////////////////////////////////////////////
		OEJavaNative.setApplicationEventListener(this);

		//////////////////////////////////////////////
		// paths for engine data
		File externalFile = null;
		// getExternalFilesDir exists only from API 8 and may return null when external storage is
		// unavailable; either way the private "OEAppExternalData" directory takes its place.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO)
			externalFile = context.getExternalFilesDir(null);

		if(externalFile == null)
			externalFile = context.getDir("OEAppExternalData", Context.MODE_PRIVATE);

		// Only this path gets a trailing slash; the backup and save paths passed to native code
		// below end without one.
		String ExternalDataPath = externalFile.getAbsolutePath() + '/';
		String ExternalBackupPath = null;

		// getExternalStoragePublicDirectory (String type)
		// only available on API level 8 and above
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO)
		{
			// On API 8+ a folder under the public Downloads directory is made for backups; the
			// result of mkdirs is not checked, so the path is sent to native code even if creation
			// failed.
			externalFile = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
			if(externalFile != null)
			{
				// make a folder for the app
				ExternalBackupPath = externalFile.getAbsolutePath() + "/Origin8";
				externalFile = new File(ExternalBackupPath);
				if(externalFile != null)
					externalFile.mkdirs();
			}
		}

		//////////////////////////////////////////////
		// downloadable data
		mJavaDataDownloadManager = new OEJavaDataDownloadManager(ExternalDataPath, DownloadableDataXMLResourceID, DownloadableDataURL);

		//////////////////////////////////////////////
		// sound system
		mJavaSoundManager = new OEJavaSoundManager();

		//////////////////////////////////////////////
		// start the app (common)
		JNIApplicationOnCreate();

		//////////////////////////////////////////////
		// APK path
		ApplicationInfo applicationInfo = null;
		PackageManager packageManager = mAppContext.getPackageManager();
		String packageName = mAppContext.getPackageName();
		try
		{
			// A missing package throws, which aborts construction; static fields assigned earlier,
			// such as the context, Handler and sound manager, stay set.
			applicationInfo = packageManager.getApplicationInfo(packageName, 0);
		}
		catch (PackageManager.NameNotFoundException e)
		{
			e.printStackTrace();
			throw new RuntimeException("Unable to locate APK, aborting...");
		}

		JNIApplicationSetAPKPath(applicationInfo.sourceDir);

		//////////////////////////////////////////////
		// version string
		PackageInfo info = null;

		try {
			// GET_PERMISSIONS fills requestedPermissions and GET_RECEIVERS fills receivers;
			// without these flags both arrays are null and neither IAP check below can succeed.
			info = packageManager.getPackageInfo(packageName, PackageManager.GET_PERMISSIONS | PackageManager.GET_RECEIVERS);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			throw new RuntimeException("Unable to get package info, aborting...");
		}
		String VersionString = info.versionName;
		JNIApplicationSetVersionString(VersionString);

		//////////////////////////////////////////////
		// save data path
		File saveDir = mAppContext.getDir("OEAppSaveData", Context.MODE_PRIVATE);
		// The private "OEAppSaveData" directory is created if absent; its path is passed without a
		// trailing slash.
		String SavePath = saveDir.getAbsolutePath();

		JNIApplicationSetSaveDataPath(SavePath);

		//////////////////////////////////////////////
		// external storage paths
		JNIApplicationSetExternalDataPath(ExternalDataPath);
		// The backup path stays null, and is not sent, below API 8 or when the Downloads directory
		// is unavailable.
		if(ExternalBackupPath != null)
			JNIApplicationSetExternalBackupPath(ExternalBackupPath);

		//////////////////////////////////////////////
		// get ISO 639-1 lang code
		JNIApplicationSetCurrentISOLanguage(Locale.getDefault().getLanguage());

		//////////////////////////////////////////////
		// check to see if we should use Google IAP
		boolean AmazonBillingPermission = false;

		// requestedPermissions is null when the app requests no permissions; the resulting
		// exception is swallowed and the Google flag stays false. The loop does not stop at a
		// match, so a repeated entry just sets the flag again.
		try
		{
			for( int i = 0; i < info.requestedPermissions.length; ++i )
			{
				if( info.requestedPermissions[i].equals("com.android.vending.BILLING") )
				{
					m_bIAPTypeGoogle = true;
				}
			}

		} catch( Exception Ex ){}

		//////////////////////////////////////////////
		// Amazon IAP
		try
		{
			// receivers is null when no receivers are declared; the exception is swallowed in the
			// same way and Amazon billing stays off.
			for( int i = 0; i < info.receivers.length; ++i )
			{
				if( info.receivers[i].name.equals("com.amazon.inapp.purchasing.ResponseReceiver") )
				{
					AmazonBillingPermission = true;
				}
			}
		} catch( Exception Ex ){}

		// The Amazon manager is created now, but once a Google manager exists the IAP callbacks
		// check Google first, so an app that declares both ends up using Google.
		if(AmazonBillingPermission)
			mAmazonIAPManager = new AmazonIAPManager();

		//////////////////////////////////////////////
		// expansion manager
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO)
		{
			// Created on API 8+ only; below that every expansion callback returns its
			// module-missing or false default.
			mExpansionManager = new ExpansionManager();

			// set version code if the main expansion file is missing
			if(!mExpansionManager.DoesFileExist(true, 1))
				mExpansionManager.SetVersionCode(info.versionCode);

			// Must run after mExpansionManager is assigned, because SetExpansionFilePaths does
			// nothing while it is null.
			SetExpansionFilePaths();
		}

		//////////////////////////////////////////////
		// social manager
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO)
			mSocialManager = new SocialManager();

		//////////////////////////////////////////////
		// cloud manager
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO)
			mCloudManager = new CloudManager();
	}

	/**
	 * destructor
	 */
	public void Destroy()
	{
		//////////////////////////////////////////////
		// tell the app that the engine is being terminated
		JNIApplicationOnTerminate();

		// Native code is told to terminate first, while every manager is still alive; each present
		// manager is then released and its static field nulled, so callbacks arriving later hit
		// the null-check defaults.
		if(mGoogleIAPManager != null)
		{
			mGoogleIAPManager.OnDestroy();
			mGoogleIAPManager = null;
		}

		if(mLicenseManager != null)
		{
			mLicenseManager.Destroy();
			mLicenseManager = null;
		}

		// The sound manager is released without a null check, unlike the other managers.
		mJavaSoundManager.releaseAll();
		mJavaSoundManager = null;

		if(mExpansionManager != null)
		{
			mExpansionManager.Destroy();
			mExpansionManager = null;
		}

		if(mSocialManager != null)
		{
			mSocialManager.OnDestroy();
			mSocialManager = null;
		}

		if(mCloudManager != null)
		{
			mCloudManager.Destroy();
			mCloudManager = null;
		}
	}



	//////////////////////////////////////////////////////////////////////////////////////
	// functions called by java activities
	//////////////////////////////////////////////////////////////////////////////////////
	public static void ActivityOnCreate(OEJavaActivity Activity)
	{
		// The lifecycle forwarders do nothing until SetEngineInterfaceObject supplies an
		// implementation.
		if(mEngineInterfaceObj != null)
			mEngineInterfaceObj.ActivityOnCreate(Activity);
	}

	public static void ActivityOnDestroy(OEJavaActivity Activity)
	{
		if(mEngineInterfaceObj != null)
			mEngineInterfaceObj.ActivityOnDestroy(Activity);
	}

	public static void ActivityOnStart(OEJavaActivity Activity)
	{
		if(mEngineInterfaceObj != null)
			mEngineInterfaceObj.ActivityOnStart(Activity);
	}

	public static void ActivityOnStop(OEJavaActivity Activity)
	{
		if(mEngineInterfaceObj != null)
			mEngineInterfaceObj.ActivityOnStop(Activity);
	}

	public static void ActivityOnResume(OEJavaActivity Activity)
	{
		if(mEngineInterfaceObj != null)
			mEngineInterfaceObj.ActivityOnResume(Activity);
	}

	public static void ActivityOnPause(OEJavaActivity Activity)
	{
		if(mEngineInterfaceObj != null)
			mEngineInterfaceObj.ActivityOnPause(Activity);
	}

	/**
	 * Returns false when no interface object has been set; otherwise the implementation decides
	 * the result.
	 */
	public static boolean ActivityOnBackPressed(OEJavaActivity Activity)
	{
		if(mEngineInterfaceObj != null)
			return mEngineInterfaceObj.ActivityOnBackPressed(Activity);

		return false;
	}


	/**
	 * Sets the expansion file paths in the C++ layer if there are valid expansion files.
	 */
	public static void SetExpansionFilePaths()
	{
		// Refreshes the expansion file state before sending both paths, so calling this again
		// later resends up-to-date paths to native code.
		if(mExpansionManager != null)
		{
			mExpansionManager.UpdateAPKExpansionFiles();
			JNIApplicationSetExpansionFilePaths(mExpansionManager.GetMainFilePath(), mExpansionManager.GetPatchFilePath());
		}
	}

	/**
	 * Creates the IAP Manager based on an array of Products
	 * @param Products String array of Product IDs
	 */
	public static void IAPCreateManager(final String[] Products)
	{
		// Only the first product list creates a manager; later lists are ignored while it exists,
		// and without the billing permission nothing is created at all.
		if(m_bIAPTypeGoogle)
		{
			if(mGoogleIAPManager == null)
			{
				mGoogleIAPManager = new GoogleIAPManager(Products);
			}
		}
	}

	//////////////////////////////////////////////////////////////////////////////////////
	// Called from JNI
	//////////////////////////////////////////////////////////////////////////////////////
	@Override
	public int OnCreateSound(String name)
	{
		// The returned int goes back to native code; the other sound callbacks take an int idx
		// that they hand to the same manager.
		return mJavaSoundManager.createSoundWithAsset(mAppContext, name);
	}

	@Override
	public void OnDestroySound(int idx)
	{
		mJavaSoundManager.releaseSound(idx);
	}

	@Override
	public void OnPlaySound(int idx)
	{
		mJavaSoundManager.playSound(idx);
	}

	@Override
	public void OnPauseSound(int idx)
	{
		mJavaSoundManager.pauseSound(idx);
	}

	@Override
	public void OnStopSound(int idx)
	{
		mJavaSoundManager.stopSound(idx);
	}

	@Override
	public void OnSetSoundPitch(int idx, float pitch)
	{
		mJavaSoundManager.setSoundPitch(idx, pitch);
	}

	@Override
	public void OnSetSoundVolume(int idx, float volume)
	{
		mJavaSoundManager.setSoundVolume(idx, volume);
	}

	@Override
	public void OnSetSoundLoop(int idx, boolean bLoop)
	{
		mJavaSoundManager.setSoundLoop(idx, bLoop);
	}

	@Override
	public boolean OnIsSoundPlaying(int idx)
	{
		return mJavaSoundManager.isSoundPlaying(idx);
	}

	@Override
	public boolean OnIsSoundPaused(int idx)
	{
		return mJavaSoundManager.isSoundPaused(idx);
	}

	@Override
	public void OnSetSFXMasterVolume(float volume)
	{
		mJavaSoundManager.setSFXMasterVolume(volume);
	}

	@Override
	public float OnGetSFXMasterVolume()
	{
		return mJavaSoundManager.getSFXMasterVolume();
	}

	/**
	 * The context is passed so the music can be loaded from the named asset.
	 */
	@Override
	public void OnPlayMusic(String AssetName, boolean bLoop)
	{
		mJavaSoundManager.playMusic(mAppContext, AssetName, bLoop);
	}

	@Override
	public void OnStopMusic()
	{
		mJavaSoundManager.stopMusic();
	}

	@Override
	public void OnSetMusicVolume(float volume)
	{
		mJavaSoundManager.setMusicVolume(volume);
	}

	@Override
	public float OnGetMusicVolume()
	{
		return mJavaSoundManager.getMusicVolume();
	}

	@Override
	public void OnPauseMusic()
	{
		mJavaSoundManager.pauseMusic();
	}

	@Override
	public void OnResumeMusic()
	{
		mJavaSoundManager.resumeMusic();
	}

	@Override
	public void OnTerminateApp()
	{
		// finish is posted to the Handler's thread, and the field is cleared there, so a second
		// terminate request arriving after the first has run does nothing.
		mMainThreadHandler.post(new Runnable()
        {
            @Override
            public void run()
            {
				if(MainOEActivity != null)
				{
					MainOEActivity.finish();
					MainOEActivity = null;
				}
			}
        });
	}

	@Override
	public boolean OnDDLIsRequiredDataInstalled()
	{
		// Apart from CommsPost, the DDL callbacks call the download manager directly on the
		// caller's thread.
		return mJavaDataDownloadManager.IsRequiredDataInstalled();
	}

	@Override
	public int OnDDLGetNumRegisteredPacks()
	{
		return mJavaDataDownloadManager.GetNumRegisteredDatapacks();
	}

	@Override
	public void OnDDLCommsPost(final String url, final String xml, final String protocolID )
	{
		// The post runs on the Handler's thread; the arguments are final so the Runnable can
		// capture them.
		mMainThreadHandler.post(new Runnable()
		{
			@Override
			public void run()
			{
				mJavaDataDownloadManager.CommsPost(url, xml, protocolID);
			}
		});
	}

	@Override
	public void OnDDLStartPackDownload( int PackID )
	{
		mJavaDataDownloadManager.StartDatapackDownload(PackID);
	}

	@Override
	public float OnDDLGetPackDownloadProgress( int PackID )
	{
		return mJavaDataDownloadManager.GetDatapackDownloadProgress( PackID );
	}

	@Override
	public void OnDDLDeleteDatapack( int PackID )
	{
		mJavaDataDownloadManager.DeleteDatapack(PackID);
	}

	@Override
	public int OnDDLGetDatapackID( String PackName )
	{
		return mJavaDataDownloadManager.GetDatapackID(PackName);
	}

	@Override
	public String OnDDLGetDatapackName( int PackID )
	{
		return mJavaDataDownloadManager.GetDatapackName(PackID);
	}

	@Override
	public int OnDDLGetDatapackFileSize( int PackID )
	{
		return mJavaDataDownloadManager.GetDatapackFileSize(PackID);
	}

	@Override
	public boolean OnDDLGetDatapackIsRequired( int PackID )
	{
		return mJavaDataDownloadManager.GetDatapackIsRequired(PackID);
	}

	@Override
	public String OnDDLGetDatapackDescription( int PackID )
	{
		return mJavaDataDownloadManager.GetDatapackDescription(PackID);
	}

	@Override
	public String OnDDLGetDatapackFileName( int PackID )
	{
		return mJavaDataDownloadManager.GetDatapackFileName(PackID);
	}

	@Override
	public boolean OnDDLGetDatapackIsInstalled( int PackID )
	{
		return mJavaDataDownloadManager.IsDatapackInstalled( PackID );
	}

	@Override
	public void OnIAPSetProductList( final String[] Products )
	{
		// The manager is built on the Handler's thread; if the Handler were null the product list
		// would be dropped.
		if(mMainThreadHandler != null)
		{
			mMainThreadHandler.post(new Runnable()
			{
				@Override
				public void run()
				{
					IAPCreateManager(Products);
				}
			});
		}
	}

	@Override
	public void OnIAPActivatePurchase( final String ProductID )
	{
		// Google is checked both before posting and inside the Runnable, because Destroy may null
		// it before the post runs. The Amazon purchase runs directly on the caller's thread.
		if(mGoogleIAPManager != null)
		{
			if(mMainThreadHandler != null)
			{
				mMainThreadHandler.post(new Runnable()
				{
					@Override
					public void run()
					{
						if (mGoogleIAPManager != null)
							mGoogleIAPManager.ActivatePurchase(ProductID);
					}
				});
			}
		}
		else if(mAmazonIAPManager != null)
		{
			mAmazonIAPManager.ActivatePurchase(ProductID);
		}
	}

	@Override
	public void OnIAPConsumePurchase( final String ProductID )
	{
		// Consumption is only forwarded to Google; with only an Amazon manager or no manager the
		// request is ignored.
		if(mGoogleIAPManager != null)
		{
			if(mMainThreadHandler != null)
			{
				mMainThreadHandler.post(new Runnable()
				{
					@Override
					public void run()
					{
						if(mGoogleIAPManager != null)
							mGoogleIAPManager.ConsumePurchase(ProductID);
					}
				});
			}
		}
	}

	@Override
	public boolean OnIAPIsStoreAvailable()
	{
		// Google's readiness wins when both managers exist; with neither, the store reports
		// unavailable.
		if(mGoogleIAPManager != null)
			return mGoogleIAPManager.IsReady();
		else if(mAmazonIAPManager != null)
			return mAmazonIAPManager.IsBillingSupported();

		return false;
	}

	@Override
	public int OnIAPGetProductPurchaseState( String ProductID )
	{
		if(mGoogleIAPManager != null)
		{
			// Google's boolean becomes the PURCHASED or CANCELED ordinal, while Amazon returns its
			// own int; CANCELED is also the default when no store exists.
			if(mGoogleIAPManager.NativeIsPurchased( ProductID ))
				return IAPDefines.PurchaseState.PURCHASED.ordinal();
			else
				return IAPDefines.PurchaseState.CANCELED.ordinal();
		}
		else if(mAmazonIAPManager != null)
		{
			return mAmazonIAPManager.GetPurchaseState( ProductID );
		}

		return IAPDefines.PurchaseState.CANCELED.ordinal();
	}

	@Override
	public int OnIAPGetProductPurchaseCount( String ProductID )
	{
		// With a Google manager the count is always 0; only Amazon reports real counts.
		if(mGoogleIAPManager != null)
			return 0;
		else if(mAmazonIAPManager != null)
			return mAmazonIAPManager.GetPurchaseCount( ProductID );

		return 0;
	}


	@Override
	public int OnLicensingGetState()
	{
		// Native code receives enum ordinals, so reordering the LicenseState constants changes the
		// numbers it sees; the same holds for the expansion and purchase state enums.
		if(mLicenseManager != null)
			return mLicenseManager.GetLicenseState().ordinal();

		return MLDefines.LicenseState.LICENSE_MODULE_MISSING.ordinal();
	}

	@Override
	public int OnExpansionGetState()
	{
		if(mExpansionManager != null)
			return mExpansionManager.GetExpansionState().ordinal();

		return ExpansionManager.ExpansionState.EXPANSION_MODULE_MISSING.ordinal();
	}

	@Override
	public int OnExpansionGetPercentage()
	{
		if(mExpansionManager != null)
			return mExpansionManager.GetExpansionPercentage();

		return 0;
	}

	@Override
	public void OnExpansionStartDownload( boolean start )
	{
		if(mExpansionManager != null)
			mExpansionManager.StartDownload(start);
	}

	@Override
	public boolean OnExpansionDoesFileExist( boolean isMain )
	{
		// Uses the one-argument overload, unlike the constructor's two-argument check.
		if(mExpansionManager != null)
			return mExpansionManager.DoesFileExist(isMain);

		return false;
	}

	@Override
	public boolean OnExpansionIsFileNeeded()
	{
		if(mExpansionManager != null)
			return mExpansionManager.IsFileNeeded();

		return false;
	}

	@Override
	public boolean OnSocialCanSupportAPI( int APIType )
	{
		// Queries run directly on the caller's thread, while the social actions below are posted
		// to the Handler's thread and recheck the manager there.
		if(mSocialManager != null)
			return mSocialManager.NativeCanSupportAPI(APIType);

		return false;
	}

	@Override
	public void OnSocialInit()
	{
		if(mMainThreadHandler != null)
		{
			mMainThreadHandler.post(new Runnable()
			{
				@Override
				public void run()
				{
					if(mSocialManager != null)
						mSocialManager.Initialise();
				}
			});
		}
	}

	@Override
	public boolean OnSocialIsInit()
	{
		if(mSocialManager != null)
			return mSocialManager.NativeIsInitialised();

		return false;
	}

	@Override
	public void OnSocialSignIn()
	{
		if(mMainThreadHandler != null)
		{
			mMainThreadHandler.post(new Runnable()
			{
				@Override
				public void run()
				{
					if(mSocialManager != null)
						mSocialManager.SignIn();
				}
			});
		}
	}

	@Override
	public void OnSocialShowOverlay( final int OverlayType, final int APIType, final String LeaderboardID )
	{
		if(mMainThreadHandler != null)
		{
			mMainThreadHandler.post(new Runnable()
			{
				@Override
				public void run()
				{
					// The callback receives OverlayType before APIType, but ShowOverlay takes them
					// in the opposite order.
					if(mSocialManager != null)
						mSocialManager.ShowOverlay(APIType, OverlayType, LeaderboardID);
				}
			});
		}
	}

	@Override
	public void OnSocialUnlockAchievement( final int APIType, final String AchievementID, final float Percentage )
	{
		if(mMainThreadHandler != null)
		{
			mMainThreadHandler.post(new Runnable()
			{
				@Override
				public void run()
				{
					if(mSocialManager != null)
						mSocialManager.UnlockAchievement(APIType, AchievementID, Percentage);
				}
			});
		}
	}

	@Override
	public void OnSocialSubmitLeaderboard( final int APIType, final String LeaderboardID, final long Score )
	{
		if(mMainThreadHandler != null)
		{
			mMainThreadHandler.post(new Runnable()
			{
				@Override
				public void run()
				{
					if(mSocialManager != null)
						mSocialManager.SubmitLeaderboard(APIType, LeaderboardID, Score);
				}
			});
		}
	}

	@Override
	public boolean OnCloudIsSupported()
	{
		// Every cloud callback calls the manager directly on the caller's thread, without posting.
		if(mCloudManager != null)
			return mCloudManager.IsSupported();

		return false;
	}

	@Override
	public boolean OnCloudIsOnNetwork()
	{
		if(mCloudManager != null)
			return mCloudManager.IsOnNetwork();

		return false;
	}

	@Override
	public void OnCloudSignIn()
	{
		if(mCloudManager != null)
			mCloudManager.SignIn();
	}

	@Override
	public void OnCloudSignOut()
	{
		if(mCloudManager != null)
			mCloudManager.SignOut();
	}

	@Override
	public boolean OnCloudIsSignedIn()
	{
		if(mCloudManager != null)
			return mCloudManager.IsSignedIn();

		return false;
	}

	@Override
	public void OnCloudReset()
	{
		if(mCloudManager != null)
			mCloudManager.Reset();
	}

	@Override
	public void OnCloudAddDocumentInfo( String FilePath, String MIMEType )
	{
		if(mCloudManager != null)
			mCloudManager.AddDocumentInfo(FilePath, MIMEType);
	}

	@Override
	public void OnCloudSaveToCloud()
	{
		if(mCloudManager != null)
			mCloudManager.SaveToCloud();
	}

	@Override
	public void OnCloudLoadFromCloud()
	{
		if(mCloudManager != null)
			mCloudManager.LoadFromCloud();
	}

	@Override
	public boolean OnIsWebViewShown()
	{
		// Web view queries and requests go straight to the activity on the caller's thread, and do
		// nothing while no activity is set.
		if(MainOEActivity != null)
			return MainOEActivity.IsWebViewShown();

		return false;
	}

	@Override
	public void OnShowWebView( String url, String script )
	{
		if(MainOEActivity != null)
			MainOEActivity.ShowWebView(url, script);
	}

	//////////////////////////////////////////////////////////////////////////////////////
	// Calls to and from other classes
	//////////////////////////////////////////////////////////////////////////////////////

	/**
	 * Interface class for other java classes speaking with the engine. Interface designed to match Android Activity.
	 */
	public interface OEJavaEngineInterface
	{
		/**
		 * Mirrors the Activity lifecycle; the static forwarders above call one implementation per
		 * process.
		 */
		void ActivityOnCreate(OEJavaActivity Activity);
		void ActivityOnDestroy(OEJavaActivity Activity);
		void ActivityOnStart(OEJavaActivity Activity);
		void ActivityOnStop(OEJavaActivity Activity);
		void ActivityOnResume(OEJavaActivity Activity);
		void ActivityOnPause(OEJavaActivity Activity);
		boolean ActivityOnBackPressed(OEJavaActivity Activity);
	}
	/**
	 * Static, so setting it through any engine instance replaces the one all the static forwarders
	 * use.
	 */
	private static OEJavaEngineInterface mEngineInterfaceObj = null;

	public void SetEngineInterfaceObject(OEJavaEngineInterface obj)
	{
		mEngineInterfaceObj = obj;
	}

	//////////////////////////////////////////////////////////////////////////////////////
	// JNI calls
	//////////////////////////////////////////////////////////////////////////////////////
	private static native void JNIApplicationOnCreate();
	private static native void JNIApplicationOnTerminate();
	/**
	 * The setters below are called only from the constructor, after JNIApplicationOnCreate, except
	 * for the expansion paths, which SetExpansionFilePaths can resend.
	 */
	private static native void JNIApplicationSetAPKPath(String apkPath);
	private static native void JNIApplicationSetVersionString(String versionString);
	private static native void JNIApplicationSetSaveDataPath(String saveDataPath);
	private static native void JNIApplicationSetExternalDataPath(String externalDataPath);
	private static native void JNIApplicationSetExternalBackupPath(String externalBackupPath);
	private static native void JNIApplicationSetCurrentISOLanguage(String language);
	private static native void JNIApplicationSetExpansionFilePaths( String mainFilePath, String patchFilePath );
}
