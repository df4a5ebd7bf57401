/*
 * A single static listener forms the Java side of every call native code makes.
 * setApplicationEventListener stores it, replacing any listener stored before. The interface
 * covers several groups of calls: sound effects addressed by index, one music track, downloadable
 * data packs, in-app purchases, licensing, expansion files, social features, cloud saves and a web
 * view.
 */
package com.Lanberex.OEJavaLib;

/**
 * The bridge between the game's native code and Java. Native code drives the application through
 * the one listener set here (the engine).
 */
public class OEJavaNative
{
	/**
	 * The calls native code makes into Java.
	 */
	public interface ApplicationEventListener
	{
		/**
		 * Answers the index that the other sound calls take as idx; the tests expect -1 for an
		 * asset that does not load and 0 or more for one that does.
		 */
		int OnCreateSound(String name);
		void OnDestroySound(int idx);
		void OnPlaySound(int idx);
		void OnPauseSound(int idx);
		void OnStopSound(int idx);
		void OnSetSoundPitch(int idx, float pitch);
		void OnSetSoundVolume(int idx, float volume);
		void OnSetSoundLoop(int idx, boolean bLoop);
		boolean OnIsSoundPlaying(int idx);
		boolean OnIsSoundPaused(int idx);
		void OnSetSFXMasterVolume(float volume);
		float OnGetSFXMasterVolume();
		void OnPlayMusic(String AssetName, boolean bLoop);
		void OnStopMusic();
		void OnSetMusicVolume(float volume);
		float OnGetMusicVolume();
		void OnPauseMusic();
		void OnResumeMusic();
		void OnTerminateApp();
		boolean OnDDLIsRequiredDataInstalled();
		int OnDDLGetNumRegisteredPacks();
		void OnDDLCommsPost(String url, String xml, String protocolID );
		void OnDDLStartPackDownload( int PackID );
		float OnDDLGetPackDownloadProgress( int PackID );
		void OnDDLDeleteDatapack( int PackID );
		int OnDDLGetDatapackID( String PackName );
		String OnDDLGetDatapackName( int PackID );
		int OnDDLGetDatapackFileSize( int PackID );
		boolean OnDDLGetDatapackIsRequired( int PackID );
		String OnDDLGetDatapackDescription( int PackID );
		String OnDDLGetDatapackFileName( int PackID );
		boolean OnDDLGetDatapackIsInstalled( int PackID );
		/**
		 * The tests show the first call creating the Google purchase manager and later calls
		 * keeping that same manager.
		 */
		void OnIAPSetProductList( String[] Products );
		void OnIAPActivatePurchase( String ProductID );
		void OnIAPConsumePurchase( String ProductID );
		boolean OnIAPIsStoreAvailable();
		/**
		 * The tests compare the answer with the ordinals of the PurchaseState values PURCHASED and
		 * CANCELED.
		 */
		int OnIAPGetProductPurchaseState( String ProductID );
		int OnIAPGetProductPurchaseCount( String ProductID );
		/**
		 * The tests compare the answer with LicenseState ordinals, such as LICENSE_CHECK_PENDING
		 * and LICENSE_REFUSED.
		 */
		int OnLicensingGetState();
		/**
		 * The tests compare the answer with ExpansionState ordinals, such as
		 * EXPANSION_CHECKING_LICENSE and EXPANSION_FAILED.
		 */
		int OnExpansionGetState();
		int OnExpansionGetPercentage();
		void OnExpansionStartDownload( boolean start );
		boolean OnExpansionDoesFileExist( boolean isMain );
		boolean OnExpansionIsFileNeeded();
		boolean OnSocialCanSupportAPI( int APIType );
		void OnSocialInit();
		boolean OnSocialIsInit();
		void OnSocialSignIn();
		void OnSocialShowOverlay( int OverlayType, int APIType, String LeaderboardID );
		void OnSocialUnlockAchievement( int APIType, String AchievementID, float Percentage );
		void OnSocialSubmitLeaderboard( int APIType, String LeaderboardID, long Score );
		boolean OnCloudIsSupported();
		boolean OnCloudIsOnNetwork();
		void OnCloudSignIn();
		void OnCloudSignOut();
		boolean OnCloudIsSignedIn();
		void OnCloudReset();
		void OnCloudAddDocumentInfo( String FilePath, String MIMEType );
		void OnCloudSaveToCloud();
		void OnCloudLoadFromCloud();
		boolean OnIsWebViewShown();
		void OnShowWebView( String url, String script );
	}

	// Read by native code.
	static ApplicationEventListener mApplicationEventListener = null;

	/**
	 * The field is static, so the process holds one listener at a time; a second call replaces the
	 * first.
	 */
	public static void setApplicationEventListener(ApplicationEventListener listener)
	{
		mApplicationEventListener = listener;
	}
}
