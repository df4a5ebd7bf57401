/*
 * Relays cloud storage status to the engine's main activity as integer events. Most notification
 * methods log a message and, when OEJavaEngine.MainOEActivity is non-null, pass the ordinal of a
 * CloudEventType to its CloudOnEvent method. Sign-in success and failure are not sent at once;
 * they set a flag that the next OnResume turns into an event and clears. A single mEnabled flag,
 * set through SetEnable, is what IsSupported reports and what the sign-in, sign-out and transfer
 * methods check first. Logging goes through DebugLog and stays silent unless mCanDebugLog is true.
 */
package com.Lanberex.OEJavaLib.Cloud;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.Lanberex.OEJavaLib.OEJavaEngine;

public class CloudManager {

	/**
	 * Set by OnDidSignIn and consumed by the next OnResume, which sends CLOUD_EVENT_DID_SIGN_IN
	 * once and clears it; mSendSignInFailEvent works the same way for the failure event.
	 */
	boolean mSendSignInEvent = false;
	boolean mSendSignInFailEvent = false;
	/**
	 * Master switch, false until SetEnable(true); while false, SignIn, SignOut, AddDocumentInfo,
	 * SaveToCloud and LoadFromCloud return at once and IsSupported reports false.
	 */
	boolean mEnabled = false;

	/**
	 * Events reach the activity as ordinal() values, so declaration order is the contract:
	 * CLOUD_EVENT_DID_SIGN_IN is 0, CLOUD_EVENT_DID_SIGN_OUT is 2 and
	 * CLOUD_EVENT_DID_FINISH_DOWNLOAD is 12, and inserting or reordering a constant shifts every
	 * later number.
	 */
	enum CloudEventType {
		CLOUD_EVENT_DID_SIGN_IN,
		CLOUD_EVENT_DID_SIGN_IN_FAIL,
		CLOUD_EVENT_DID_SIGN_OUT,
		CLOUD_EVENT_NO_NETWORK_CONNECTION,
		CLOUD_EVENT_DID_FIND_NO_FILES,
		CLOUD_EVENT_WILL_START_UPLOAD,
		CLOUD_EVENT_DID_UPLOAD_FAIL,
		CLOUD_EVENT_DID_UPLOAD_FILE,
		CLOUD_EVENT_DID_FINISH_UPLOAD,
		CLOUD_EVENT_WILL_START_DOWNLOAD,
		CLOUD_EVENT_DID_DOWNLOAD_FAIL,
		CLOUD_EVENT_DID_DOWNLOAD_FILE,
		CLOUD_EVENT_DID_FINISH_DOWNLOAD
	}
	
	public void Destroy()
	{
		
	}
	
	public void OnCreate(Activity act)
	{

	}
	
	
	/**
	 * Flushes deferred sign-in results; if both flags are set, the success event goes out before
	 * the failure event in the same call.
	 */
	public void OnResume(Activity act)
	{
		if(mSendSignInEvent)
		{
			// The flag is cleared before the null check, so with no main activity the event is
			// dropped rather than kept for a later resume.
			mSendSignInEvent = false;
			if (OEJavaEngine.MainOEActivity != null)
			{
				OEJavaEngine.MainOEActivity.CloudOnEvent(CloudEventType.CLOUD_EVENT_DID_SIGN_IN.ordinal());
			}
		}
		
		if(mSendSignInFailEvent)
		{
			mSendSignInFailEvent = false;
			
			if (OEJavaEngine.MainOEActivity != null)
			{
				OEJavaEngine.MainOEActivity.CloudOnEvent(CloudEventType.CLOUD_EVENT_DID_SIGN_IN_FAIL.ordinal());
			}
		}
	}

	public void OnActivityResult(int requestCode, int resultCode, Intent data) {
	}
	public void OnDidSignIn() {
		DebugLog("OnDidSignIn");
		// The event itself is sent from OnResume
		mSendSignInEvent = true;
	}
	public void OnDidSignInFail() {
		DebugLog("OnDidSignInFail");
		// The event itself is sent from OnResume
		mSendSignInFailEvent = true;
	}
	public void OnDidSignOut() {
		DebugLog("OnDidSignOut");
		// Unlike sign-in, this and the remaining notifications are sent immediately and are lost
		// if no main activity exists at that moment.
		if (OEJavaEngine.MainOEActivity != null)
		{
			OEJavaEngine.MainOEActivity.CloudOnEvent(CloudEventType.CLOUD_EVENT_DID_SIGN_OUT.ordinal());
		}
	}
	public void OnNoNetworkConnection() {
		DebugLog("OnNoNetworkConnection");
		if (OEJavaEngine.MainOEActivity != null)
		{
			OEJavaEngine.MainOEActivity.CloudOnEvent(CloudEventType.CLOUD_EVENT_NO_NETWORK_CONNECTION.ordinal());
		}
	}
	
	public void OnDidFindNoFiles(){
		DebugLog("OnDidFindNoFiles");
		if (OEJavaEngine.MainOEActivity != null)
		{
			OEJavaEngine.MainOEActivity.CloudOnEvent(CloudEventType.CLOUD_EVENT_DID_FIND_NO_FILES.ordinal());
		}
	}
	public void OnWillStartUpload() {
		DebugLog("OnWillStartUpload");
		if (OEJavaEngine.MainOEActivity != null)
		{
			OEJavaEngine.MainOEActivity.CloudOnEvent(CloudEventType.CLOUD_EVENT_WILL_START_UPLOAD.ordinal());
		}
	}
	public void OnDidUploadFail() {
		DebugLog("OnDidUploadFail");
		if (OEJavaEngine.MainOEActivity != null)
		{
			OEJavaEngine.MainOEActivity.CloudOnEvent(CloudEventType.CLOUD_EVENT_DID_UPLOAD_FAIL.ordinal());
		}
	}
	public void OnDidUploadFile() {
		DebugLog("OnDidUploadFile");
		if (OEJavaEngine.MainOEActivity != null)
		{
			OEJavaEngine.MainOEActivity.CloudOnEvent(CloudEventType.CLOUD_EVENT_DID_UPLOAD_FILE.ordinal());
		}
	}
	public void OnDidFinishUpload() {
		DebugLog("OnDidFinishUpload");
		if (OEJavaEngine.MainOEActivity != null)
		{
			OEJavaEngine.MainOEActivity.CloudOnEvent(CloudEventType.CLOUD_EVENT_DID_FINISH_UPLOAD.ordinal());
		}
	}
	public void OnWillStartDownload() {
		DebugLog("OnWillStartDownload");
		if (OEJavaEngine.MainOEActivity != null)
		{
			OEJavaEngine.MainOEActivity.CloudOnEvent(CloudEventType.CLOUD_EVENT_WILL_START_DOWNLOAD.ordinal());
		}
	}
	public void OnDidDownloadFail() {
		DebugLog("OnDidDownloadFail");
		if (OEJavaEngine.MainOEActivity != null)
		{
			OEJavaEngine.MainOEActivity.CloudOnEvent(CloudEventType.CLOUD_EVENT_DID_DOWNLOAD_FAIL.ordinal());
		}
	}
	public void OnDidDownloadFile() {
		DebugLog("OnDidDownloadFile");
		if (OEJavaEngine.MainOEActivity != null)
		{
			OEJavaEngine.MainOEActivity.CloudOnEvent(CloudEventType.CLOUD_EVENT_DID_DOWNLOAD_FILE.ordinal());
		}
	}
	public void OnDidFinishDownload() {
		DebugLog("OnDidFinishDownload");
		if (OEJavaEngine.MainOEActivity != null)
		{
			OEJavaEngine.MainOEActivity.CloudOnEvent(CloudEventType.CLOUD_EVENT_DID_FINISH_DOWNLOAD.ordinal());
		}
	}

	public void SetEnable(boolean enable)
	{
		mEnabled = enable;
	}
	
	/**
	 * Reflects only the last SetEnable call, with no other check behind it.
	 */
	public boolean IsSupported() {
		return mEnabled;
	}

	public boolean IsOnNetwork() {
		if(!mEnabled)
			return false;

		return false;
	}

	public void SignIn() {
		if(!mEnabled)
			return;
	}

	public void SignOut() {
		if(!mEnabled)
			return;
	}
	
	public boolean IsSignedIn() {
		return false;
	}
	
	public void Reset()
	{
	}
	
	public void AddDocumentInfo(String filePath, String mimeType ){
		if(!mEnabled)
			return;
	}
	
	public void SaveToCloud(){
		if(!mEnabled)
			return;
	}
	
	public void LoadFromCloud(){
		if(!mEnabled)
			return;
	}
	
	/**
	 * Off by default, so DebugLog writes nothing unless this is switched on; when on, messages go
	 * to the verbose log under the CloudManager tag.
	 */
	boolean mCanDebugLog = false;
	public void DebugLog(String str)
	{
		if(mCanDebugLog)
		{
			Log.v("CloudManager", str);
		}
	}
}
