package com.Lanberex.OEJavaLib.APKExpansion;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.os.ParcelFileDescriptor;

import com.Lanberex.OEJavaLib.MarketLicensing.LicenseChecker;
import com.Lanberex.OEJavaLib.MarketLicensing.LicenseCheckerCallback;
import com.Lanberex.OEJavaLib.MarketLicensing.LicensedOnlyPolicy;
import com.Lanberex.OEJavaLib.OEJavaEngine;
import com.Lanberex.OEJavaLib.OEJavaFileDownloader;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;

import org.apache.commons.compress.archivers.zip.ZipArchiveEntry;
import org.apache.commons.compress.archivers.zip.ZipFile;

/**
 * Google Play's APK expansion files, main.<versionCode>.<package>.obb and patch.<versionCode>.<package>.obb
 * in the app's obb folder: where they are, what they hold, and their download behind the licence check.
 */
public class ExpansionManager
{
	// Ordinals are handed to native code (OEJavaEngine.OnExpansionGetState).
	public enum ExpansionState
	{
		EXPANSION_IDLE,
		EXPANSION_CHECKING_LICENSE,
		EXPANSION_DOWNLOADING,
		EXPANSION_COMPLETED,
		EXPANSION_FAILED,
		EXPANSION_MODULE_MISSING,
	}

	private final Context mContext;
	// The files keep the version code of the APK they were uploaded with; 1 until SetVersionCode.
	private int mVersionCode = 1;
	private String mMainFilePath = null;
	private String mPatchFilePath = null;
	private ExpansionState mExpansionState = ExpansionState.EXPANSION_IDLE;
	private Download mDownload = null;

	public ExpansionManager()
	{
		mContext = OEJavaEngine.mAppContext;
	}

	public void SetVersionCode(int versionCode)
	{
		mVersionCode = versionCode;
	}

	// null while the obb folder is unavailable (no shared storage)
	private File GetFile(boolean isMain, int versionCode)
	{
		File obbDir = mContext.getObbDir();
		if(obbDir == null)
			return null;
		return new File(obbDir, (isMain ? "main." : "patch.") + versionCode + "." + mContext.getPackageName() + ".obb");
	}

	public boolean DoesFileExist(boolean isMain, int versionCode)
	{
		File file = GetFile(isMain, versionCode);
		return file != null && file.isFile();
	}

	public boolean DoesFileExist(boolean isMain)
	{
		return DoesFileExist(isMain, mVersionCode);
	}

	public boolean IsFileNeeded()
	{
		return !DoesFileExist(true);
	}

	/**
	 * Each path is null while its file does not exist.
	 */
	public void UpdateAPKExpansionFiles()
	{
		mMainFilePath = DoesFileExist(true) ? GetFile(true, mVersionCode).getAbsolutePath() : null;
		mPatchFilePath = DoesFileExist(false) ? GetFile(false, mVersionCode).getAbsolutePath() : null;
	}

	public String GetMainFilePath()
	{
		return mMainFilePath;
	}

	public String GetPatchFilePath()
	{
		return mPatchFilePath;
	}

	/**
	 * The stored (uncompressed) zip entry of that name in the patch file, else in the main file; null when
	 * neither has it.
	 */
	public AssetFileDescriptor GetExpansionFileDescriptor(String assetName)
	{
		for(boolean isMain : new boolean[] { false, true })
		{
			if(!DoesFileExist(isMain))
				continue;

			File file = GetFile(isMain, mVersionCode);
			try(ZipFile zip = ZipFile.builder().setFile(file).get())
			{
				ZipArchiveEntry entry = zip.getEntry(assetName);
				if(entry != null && entry.getMethod() == ZipEntry.STORED)
					return new AssetFileDescriptor(ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY), entry.getDataOffset(), entry.getCompressedSize());
			}
			catch(IOException e)
			{
			}
		}
		return null;
	}

	public synchronized ExpansionState GetExpansionState()
	{
		return mExpansionState;
	}

	public synchronized int GetExpansionPercentage()
	{
		if(mExpansionState == ExpansionState.EXPANSION_COMPLETED)
			return 100;
		if(mExpansionState != ExpansionState.EXPANSION_DOWNLOADING || mDownload.mTotalBytes <= 0)
			return 0;

		long bytes = 0;
		for(OEJavaFileDownloader downloader : mDownload.mFiles.keySet())
			bytes += downloader.GetBytesDownloaded();
		return (int)Math.min(100, bytes * 100 / mDownload.mTotalBytes);
	}

	/**
	 * true: asks the licensing service for the files' URLs, then downloads each missing file (nothing
	 * happens while a download runs); false: stops listening to the running one.
	 */
	public synchronized void StartDownload(boolean start)
	{
		if(start && (mExpansionState == ExpansionState.EXPANSION_CHECKING_LICENSE || mExpansionState == ExpansionState.EXPANSION_DOWNLOADING))
			return;

		StopDownload();
		if(!start)
			return;

		mExpansionState = ExpansionState.EXPANSION_CHECKING_LICENSE;
		mDownload = new Download();
		mDownload.mChecker.checkAccess(mDownload);
	}

	private void StopDownload()
	{
		if(mDownload != null)
		{
			mDownload.mChecker.onDestroy();
			mDownload = null;
		}
		if(mExpansionState != ExpansionState.EXPANSION_COMPLETED)
			mExpansionState = ExpansionState.EXPANSION_IDLE;
	}

	public synchronized void Destroy()
	{
		StopDownload();
	}

	// One download: its licence check, then its files. Its answers count only while it is mDownload.
	private final class Download implements LicenseCheckerCallback, OEJavaFileDownloader.OEFileDownloadCB
	{
		final LicensedOnlyPolicy mPolicy = new LicensedOnlyPolicy();
		final LicenseChecker mChecker = new LicenseChecker(mContext, mPolicy);
		final Map<OEJavaFileDownloader, File> mFiles = new HashMap<OEJavaFileDownloader, File>();
		long mTotalBytes = 0;
		int mFinished = 0;
		boolean mFailed = false;

		public void allow()
		{
			synchronized(ExpansionManager.this)
			{
				if(mDownload != this)
					return;

				mExpansionState = ExpansionState.EXPANSION_DOWNLOADING;
				File obbDir = mContext.getObbDir();
				// 1 is the main file, 2 the patch file
				for(int i = 1; i <= 2; ++i)
				{
					String url = mPolicy.GetExpansionURL(i);
					String name = mPolicy.GetExpansionFileName(i);
					if(url == null || name == null)
						continue;

					if(obbDir == null)
					{
						mFailed = true;
						break;
					}
					File file = new File(obbDir, name);
					if(file.exists())
						continue;

					long size = mPolicy.GetExpansionFileSize(i);
					if(size > 0)
						mTotalBytes += size;
					// The downloader's callback waits for this lock, so it sees every file in mFiles.
					mFiles.put(new OEJavaFileDownloader(this, url, file.getAbsolutePath(), (int)size), file);
				}

				if(mFiles.isEmpty())
					Finish();
			}
		}

		public void dontAllow()
		{
			Refused();
		}

		public void applicationError(ApplicationErrorCode errorCode)
		{
			Refused();
		}

		private void Refused()
		{
			synchronized(ExpansionManager.this)
			{
				if(mDownload == this)
					mExpansionState = ExpansionState.EXPANSION_FAILED;
			}
		}

		public void DownloadFinished(OEJavaFileDownloader Sender)
		{
			synchronized(ExpansionManager.this)
			{
				if(Sender.GetError() != OEJavaFileDownloader.Error.OE_FILEDOWNLOAD_ERROR_NONE)
				{
					// a partial file must not pass for the expansion file
					mFiles.get(Sender).delete();
					mFailed = true;
				}

				if(++mFinished == mFiles.size() && mDownload == this)
					Finish();
			}
		}

		private void Finish()
		{
			mExpansionState = mFailed ? ExpansionState.EXPANSION_FAILED : ExpansionState.EXPANSION_COMPLETED;
			mChecker.onDestroy();
			if(!mFailed)
				OEJavaEngine.SetExpansionFilePaths();
		}
	}
}
