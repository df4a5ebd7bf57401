package com.Lanberex.OEJavaLib;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.StatFs;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

// The OEJavaFileDownloader downloads a file from a URL
//
public class OEJavaFileDownloader {
	//
	// Our callback interface
	//
	public interface OEFileDownloadCB {
		/**
		 * Runs on the download thread, not the thread that built the downloader. It fires once per
		 * downloader, whether the download succeeded or failed.
		 */
		void DownloadFinished(OEJavaFileDownloader Sender);
	}

	private String mURL;
	private OEFileDownloadCB mCallbackObj;
	private String mFilename;
	private int mBytesDownloaded = 0;
	private int mFileSize = 0;
	/**
	 * -1 (the default) turns off the size check against the server's reported length.
	 */
	private int mExpectedFileSize = -1;
	private Error mError;

	public enum Error {
		OE_FILEDOWNLOAD_ERROR_NONE,
		OE_FILEDOWNLOAD_ERROR_CANNOT_CONNECT,
		OE_FILEDOWNLOAD_ERROR_CONNECTION_TIMEOUT,
		OE_FILEDOWNLOAD_ERROR_NO_DISK_SPACE,
		OE_FILEDOWNLOAD_ERROR_INCORRECT_FILESIZE,
	}

	private final class DownloadThreadHandler extends Handler {
	
		public DownloadThreadHandler(Looper looper) {
			super(looper);
		}

		/**
		 * The looper is stopped before the callback, so this thread handles no further messages.
		 * The callback itself still runs on it.
		 */
		@Override
		public void handleMessage(Message msg) {
			// Actually hit the URL and suck down the file
			downloadFile(mURL, mFilename);

			// Quit our thread
			getLooper().quit();

			// Report back
			SendEventFileDownloadFinished();
		}
	}

	private DownloadThreadHandler mDownloadThreadHandler;

	//
	// OEJavaFileDownloader constructor
	//
	public OEJavaFileDownloader(OEFileDownloadCB CBObject, String URL, String Filename, int ExpectedFileSize) {
		mCallbackObj = CBObject;
		mURL = URL;
		mFilename = Filename;
		mError = Error.OE_FILEDOWNLOAD_ERROR_NONE;
		mExpectedFileSize = ExpectedFileSize;

		// Every field above must be set before this call, because the download begins on another
		// thread right away. The callback can fire before the constructor returns.
		CreateDownloadThread();
		StartFileDownload();
	}

	public OEJavaFileDownloader(OEFileDownloadCB CBObject, String URL, String Filename) {
		this(CBObject, URL, Filename, -1);
	}

	//
	// Create our Download thread
	//
	private void CreateDownloadThread() {
		HandlerThread thread = new HandlerThread("FileDownloadThread", 1);
		thread.start();
		mDownloadThreadHandler = new DownloadThreadHandler(thread.getLooper());
	}

	//
	// Send a message to the thread to start downloading the file
	//
	private void StartFileDownload() {
		Message msg = mDownloadThreadHandler.obtainMessage();
		mDownloadThreadHandler.sendMessage(msg);
	}

	//
	// downloadFile
	//
	private void downloadFile(String fileURL, String fileName) {

		// The file name must contain "/". Otherwise lastIndexOf gives -1 and substring throws.
		String DirectoryName = fileName.substring(0, fileName.lastIndexOf("/"));

		// Make sure our directory exists before we query or write anything
		File DestDir = new File(DirectoryName);
		if ((!DestDir.exists()) || (!DestDir.isDirectory()))
			DestDir.mkdirs();

		// See if we have enough space on the target disk
		StatFs FileSystemStats;
		FileSystemStats = new StatFs(DirectoryName);
		// Computed in double so a large volume cannot overflow int, e.g. 1,000,000 blocks × 4096
		// bytes = 4,096,000,000.
		double BytesAvailable = (double)FileSystemStats.getAvailableBlocks() * FileSystemStats.getBlockSize();

		HttpURLConnection HttpConn = null;
		FileOutputStream fileStream = null;

		try {

			URL url = new URL(fileURL);
			HttpConn = (HttpURLConnection) url.openConnection();
			HttpConn.setRequestMethod("GET");
			HttpConn.connect();

		} catch (Exception e) {
				
			mError = Error.OE_FILEDOWNLOAD_ERROR_CANNOT_CONNECT;
			return;
		}

		try {
		
			// This is -1 when the server sends no length. Then the space check always passes.
			mFileSize = HttpConn.getContentLength();
			
			if (BytesAvailable <= mFileSize)
			{
				mError = Error.OE_FILEDOWNLOAD_ERROR_NO_DISK_SPACE;
				return;
			}
			
			if ((mExpectedFileSize >= 0) && (mFileSize != mExpectedFileSize))
			{
				// With an expected size set, a missing or zero length counts as a failed
				// connection.
				if (mFileSize <= 0)
					mError = Error.OE_FILEDOWNLOAD_ERROR_CANNOT_CONNECT;
				else
					mError = Error.OE_FILEDOWNLOAD_ERROR_INCORRECT_FILESIZE;

				return;
			}

			// The file is created only after the checks pass and the server answers with data, so a
			// rejected download leaves any existing file untouched.
			InputStream in = HttpConn.getInputStream();

			fileStream = new FileOutputStream(new File(fileName));

			// Stream the data in 1K chunks until we have it all
			byte[] buffer = new byte[1024];
			int len1 = 0;

			while ((len1 = in.read(buffer)) > 0) {
				fileStream.write(buffer, 0, len1);
				mBytesDownloaded = mBytesDownloaded + len1;
			}

		} catch (Exception e) {

			// Any read or write failure lands here. A partial file stays on disk, and
			// mBytesDownloaded tells how much was written.
			mError = Error.OE_FILEDOWNLOAD_ERROR_CONNECTION_TIMEOUT;

		} finally {

			// Close Http URL Connection
			if (HttpConn != null)
				HttpConn.disconnect();

			// Close File Out Stream
			try {
				if (fileStream != null)
					fileStream.close();
			} catch (IOException ignored) {
			}

		}

	}

	//
	// SendEventFileDownloadFinished
	//
	private void SendEventFileDownloadFinished() {
		if (mCallbackObj != null) {
			mCallbackObj.DownloadFinished(this);
		}
	}

	//
	// GetError
	//
	public Error GetError() {
		return mError;
	}

	//
	// GetURLFileSize
	//
	public int GetURLFileSize() {
		return mFileSize;
	}

	//
	// GetExpectedFileSize
	//
	public int GetExpectedFileSize() {
		return mExpectedFileSize;
	}

	//
	// GetBytesDownloaded
	//
	public int GetBytesDownloaded() {
		return mBytesDownloaded;
	}
}
