/*
 * The activity registers itself as MainOEActivity, then forwards each lifecycle callback to
 * OEJavaEngine and to the social and cloud managers when they exist. Going in (create, start,
 * resume), super runs first. Coming out (pause, stop, destroy), the engine and managers run before
 * super. Every activity result is passed to the social, cloud and Google purchase managers. The
 * activity holds at most one web view in its FrameLayout and passes the managers' events on to
 * native code through static JNI methods.
 */
package com.Lanberex.OEJavaLib;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

/**
 * The game's activity. It hands its lifecycle to the engine and the managers, and events from
 * them to native code.
 */
public class OEJavaActivity extends Activity
{
	private FrameLayout mLayout = null;
	private WebView mWebView = null;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// Set before the engine starts, because GoogleIAPManager launches its buy intent from this
		// activity.
		OEJavaEngine.MainOEActivity = this;

		// The web view is added to and removed from this layout.
		mLayout = new FrameLayout(this);
		setContentView(mLayout);

		OEJavaEngine.ActivityOnCreate(this);

		if(OEJavaEngine.mSocialManager != null)
			OEJavaEngine.mSocialManager.OnCreate(this);

		if(OEJavaEngine.mCloudManager != null)
			OEJavaEngine.mCloudManager.OnCreate(this);
	}

	@Override
	protected void onStart()
	{
		super.onStart();
		OEJavaEngine.ActivityOnStart(this);

		if(OEJavaEngine.mSocialManager != null)
			OEJavaEngine.mSocialManager.OnStart(this);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		OEJavaEngine.ActivityOnResume(this);

		if(OEJavaEngine.mSocialManager != null)
			OEJavaEngine.mSocialManager.OnResume(this);

		if(OEJavaEngine.mCloudManager != null)
			OEJavaEngine.mCloudManager.OnResume(this);
	}

	@Override
	protected void onPause()
	{
		// The engine and social manager hear of the pause before super.onPause, the reverse of the
		// order in onResume.
		OEJavaEngine.ActivityOnPause(this);

		if(OEJavaEngine.mSocialManager != null)
			OEJavaEngine.mSocialManager.OnPause(this);

		super.onPause();
	}

	@Override
	protected void onStop()
	{
		OEJavaEngine.ActivityOnStop(this);

		if(OEJavaEngine.mSocialManager != null)
			OEJavaEngine.mSocialManager.OnStop(this);

		super.onStop();
	}

	@Override
	protected void onDestroy()
	{
		OEJavaEngine.ActivityOnDestroy(this);
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Each manager gets every result; GoogleIAPManager ignores any without its own request
		// code.
		super.onActivityResult(requestCode, resultCode, data);

		if(OEJavaEngine.mSocialManager != null)
			OEJavaEngine.mSocialManager.OnActivityResult(this, requestCode, resultCode, data);

		if(OEJavaEngine.mCloudManager != null)
			OEJavaEngine.mCloudManager.OnActivityResult(requestCode, resultCode, data);

		if(OEJavaEngine.mGoogleIAPManager != null)
			OEJavaEngine.mGoogleIAPManager.OnActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed()
	{
		// A shown web view is closed first; then the engine may take the press.
		if(IsWebViewShown())
		{
			// Closing the view uses up the press, so the engine does not see it.
			CloseWebView();
		}
		else if(!OEJavaEngine.ActivityOnBackPressed(this))
		{
			// Reached only when the engine returns false, leaving the press to the default
			// handling, which finishes the activity.
			super.onBackPressed();
		}
	}

	//////////////////////////////////////////////////////////////////////////////////////
	// Web view
	//////////////////////////////////////////////////////////////////////////////////////
	public boolean IsWebViewShown()
	{
		// Non-null only between ShowWebView and CloseWebView, and both of those run on the UI
		// thread.
		return mWebView != null;
	}

	private void CloseWebView()
	{
		mLayout.removeView(mWebView);
		// Cleared after it is destroyed, so IsWebViewShown turns false and a later close does not
		// touch a dead view.
		mWebView.destroy();
		mWebView = null;
	}

	/**
	 * Called from the native thread: the view is made on the UI thread, in place of one already
	 * shown, and the script runs once the page has loaded.
	 */
	public void ShowWebView(final String url, final String script)
	{
		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				// A second call replaces the shown view rather than stacking another on it.
				if(IsWebViewShown())
					CloseWebView();

				mWebView = new WebView(OEJavaActivity.this);
				// Needed for the script passed in to run.
				mWebView.getSettings().setJavaScriptEnabled(true);
				mWebView.setWebViewClient(new WebViewClient()
				{
					@Override
					public void onPageFinished(WebView view, String loadedUrl)
					{
						// Runs each time a page finishes loading, so it also runs after navigation
						// inside the view; its result is ignored.
						view.evaluateJavascript(script, null);
					}
				});
				mLayout.addView(mWebView);
				// Loading starts only after the view is in the layout and its client is set, so
				// the first page's onPageFinished is not missed.
				mWebView.loadUrl(url);
			}
		});
	}

	//////////////////////////////////////////////////////////////////////////////////////
	// Events for native code
	//////////////////////////////////////////////////////////////////////////////////////
	public void CloudOnEvent(int eventType)
	{
		// Only forwards the event; native code gives eventType its meaning.
		JNICloudOnEvent(eventType);
	}

	public void SocialOnEvent(int eventType)
	{
		JNISocialOnEvent(eventType);
	}

	public void SocialPlayerChanged(String name, String id)
	{
		JNISocialPlayerChanged(name, id);
	}

	private static native void JNICloudOnEvent(int eventType);
	private static native void JNISocialOnEvent(int eventType);
	private static native void JNISocialPlayerChanged(String name, String id);
}
