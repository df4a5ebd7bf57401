/*
 * Tracks up to eight downloadable data packs listed in an XML resource, checks which are present
 * on external storage, starts their downloads, reports progress and passes finish events to native
 * code. The constructor parses the XML into a fixed slot array, filling slots from index 0 in
 * document order, so the first null slot ends the registered list. StartDatapackDownload attaches
 * a downloader to a slot, and DownloadFinished finds that slot again by the downloader's
 * reference, refreshes the installed flag, clears the downloader and notifies the native side.
 * CommsPost separately sends an XML packet over HTTP on a background task.
 */
package com.Lanberex.OEJavaLib;

import android.os.AsyncTask;
import android.util.Log;

import java.io.File;
import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.xmlpull.v1.XmlPullParser;

public class OEJavaDataDownloadManager implements OEJavaFileDownloader.OEFileDownloadCB
{
	/**
	 * Joined straight onto each pack's filename with no separator added, so it must carry any
	 * trailing separator itself.
	 */
	private String mExternalDataPath;
	/**
	 * Also joined straight onto each pack's filename to form that pack's download address.
	 */
	private String mDownloadURL;
	
	/**
	 * Non-static inner class, so it reads the outer mExternalDataPath; the field defaults stay
	 * when the XML item omits an attribute.
	 */
	public class OEDataPack
	{
		public String mName = "Default";
		public String mFilename = "Filename.zip";
		public int mFileSize = 0;
		public boolean mIsRequired = false;
		public String mDescription = "No Description";
		
		public OEJavaFileDownloader mFileDownloader = null;
		public boolean mIsInstalled = false;
		
		public boolean IsInstalled()
		{
			return mIsInstalled;
		}
		public void UpdateInstalledFlag()
		{
			// Locate the file on the external storage:
			File DataPackFile = new File(mExternalDataPath+mFilename);
			// Needs an exact size match, so a partial file (for example 500 of 1000 bytes) or a
			// file of a different size counts as not installed.
			mIsInstalled = DataPackFile.exists() && DataPackFile.length()==mFileSize;
		}
		public void Delete()
		{
			File DataPackFile = new File(mExternalDataPath+mFilename);
			if(DataPackFile.exists())
				DataPackFile.delete();
			// Dropping the downloader makes progress fall back to the installed check, and a late
			// callback from it no longer matches any slot.
			mFileDownloader = null;
			mIsInstalled = false;
		}
	}
	
	// Constants:
	private final int NUM_DATAPACKS_MAX = 8;

	// Private variables:
	private OEDataPack[] mDataPack = new OEDataPack[NUM_DATAPACKS_MAX];

	
	public OEJavaDataDownloadManager(String ExternalDataPath, int DownloadableDataXMLResourceID, String DownloadableDataURL)
	{
		mExternalDataPath = ExternalDataPath;
		mDownloadURL = DownloadableDataURL;
		
    	ReadDatapackInfo(DownloadableDataXMLResourceID);
	}
	/**
	 * Counts the leading non-null slots, which relies on the parser filling slots contiguously
	 * from index 0.
	 */
	public int GetNumRegisteredDatapacks()
	{
		for(int i=0; i<NUM_DATAPACKS_MAX; i++)
			if(mDataPack[i] == null)
				return i;
		
		return NUM_DATAPACKS_MAX;
	}
	public void CommsPost(String URLString, String XMLString, String ProtocolID)
	{
		// The three arguments arrive in doInBackground as uri[0] for the base URL, uri[1] for the
		// body XML and uri[2] for the protocol ID.
		new RequestTask().execute(URLString, XMLString, ProtocolID);
	}
	public boolean IsRequiredDataInstalled()
	{
		// Uses the cached flags rather than the disk, and returns true when no packs are
		// registered or none is required.
		boolean IsInstalled = true;
		for(int i=0; i<NUM_DATAPACKS_MAX; i++)
			if(mDataPack[i] != null)
            	if(mDataPack[i].mIsRequired && !mDataPack[i].mIsInstalled)
				{
                	IsInstalled = false;
                	break;
				}
		return IsInstalled;
	}
	public boolean IsDatapackInstalled(int PackID)
	{
		if(PackID >= 0 && PackID < NUM_DATAPACKS_MAX)
			if(mDataPack[PackID] != null)
				return mDataPack[PackID].mIsInstalled;
		return false;
	}
	public void StartDatapackDownload(int PackID)
	{
		if(PackID >= 0 && PackID < NUM_DATAPACKS_MAX)
			if(mDataPack[PackID] != null)
			{
				mDataPack[PackID].mIsInstalled = false;		// In case it has changed on the file system.
				mDataPack[PackID].mFileDownloader = null;
				// This exact reference is what GetSlotID later matches when the downloader calls
				// back, and the expected size lets the downloader check the result.
				mDataPack[PackID].mFileDownloader = new OEJavaFileDownloader(this, mDownloadURL+mDataPack[PackID].mFilename, mExternalDataPath+mDataPack[PackID].mFilename, mDataPack[PackID].mFileSize);
			}
	}
	public float GetDatapackDownloadProgress(int PackID)
	{
		if(PackID >= 0 && PackID < NUM_DATAPACKS_MAX)
		{
			if(mDataPack[PackID] != null)
			{
				if(mDataPack[PackID].mFileDownloader != null)
				{
					// A downloaded count of 250 against a total of 1000 gives 25.0; a total of 0
					// or less leaves 0, which the floor below raises.
					float TotalProgress = 0.0f;
					try
					{	// Determine how much has been downloaded.
						int TotalBytes = mDataPack[PackID].mFileDownloader.GetURLFileSize();
						int DownloadedBytes = mDataPack[PackID].mFileDownloader.GetBytesDownloaded();
						if(TotalBytes > 0)
							TotalProgress = ((float)DownloadedBytes / TotalBytes) * 100.0f;
					}
					catch(Exception e)
					{
						TotalProgress = 100.0f;
					}
					// An active download never reports 0, keeping it apart from the 0 returned for
					// a pack that is neither downloading nor installed.
					if(TotalProgress < 0.1f)
						TotalProgress = 0.1f;
					
					return TotalProgress;
				}
				else
				{
					// With no downloader attached, only the cached installed flag decides between
					// 100 and the 0 below.
					if(mDataPack[PackID].mIsInstalled)
						return 100.0f;
				}
			}
		}
		return 0.0f;	// Return 0% if all fails.
	}
	public void DeleteDatapack(int PackID)
	{
		if(PackID >= 0 && PackID < NUM_DATAPACKS_MAX)
			if(mDataPack[PackID] != null)
				mDataPack[PackID].Delete();
	}
	/**
	 * Returns the lowest slot whose name matches exactly, or -1 when none does.
	 */
	public int GetDatapackID(String PackName)
	{
		for(int i=0; i<NUM_DATAPACKS_MAX; i++)
			if(mDataPack[i] != null)
				if(PackName.equals(mDataPack[i].mName))
					return i;
		return -1;
	}
	public String GetDatapackName(int PackID)
	{
		if(PackID >= 0 && PackID < NUM_DATAPACKS_MAX)
			if(mDataPack[PackID] != null)
				return mDataPack[PackID].mName;
		return "";
	}
	public int GetDatapackFileSize(int PackID)
	{
		if(PackID >= 0 && PackID <NUM_DATAPACKS_MAX)
			if(mDataPack[PackID] != null)
				return mDataPack[PackID].mFileSize;
		return 0;
	}
	public boolean GetDatapackIsRequired(int PackID)
	{
		if(PackID >= 0 && PackID <NUM_DATAPACKS_MAX)
			if(mDataPack[PackID] != null)
				return mDataPack[PackID].mIsRequired;
		return false;
	}
	public String GetDatapackDescription(int PackID)
	{
		if(PackID >= 0 && PackID < NUM_DATAPACKS_MAX)
			if(mDataPack[PackID] != null)
				return mDataPack[PackID].mDescription;
		return "";
	}
	public String GetDatapackFileName(int PackID)
	{
		if(PackID >= 0 && PackID < NUM_DATAPACKS_MAX)
			if(mDataPack[PackID] != null)
				return mDataPack[PackID].mFilename;
		return "";
	}
	
	// OEFileDownloadCB interface:
	private int GetSlotID(OEJavaFileDownloader FileDownloader)
	{
		// Compares by reference, so only the downloader currently stored in a slot is found.
		for(int i=0; i<NUM_DATAPACKS_MAX; i++)
			if(mDataPack[i] != null)
				if(mDataPack[i].mFileDownloader == FileDownloader)
					return i;
		return -1;
	}
	@Override
	public void DownloadFinished(OEJavaFileDownloader FileDownloader)
	{
		// A callback from a downloader that was replaced or deleted finds no slot and is ignored.
		int SlotID = GetSlotID(FileDownloader);
		if(SlotID >= 0)
		{
			// File Downloader finished, but that doesn't mean it did so successfully...
			OEJavaFileDownloader.Error DownloadThreadError = mDataPack[SlotID].mFileDownloader.GetError();

			// Did finish successfully, or did finish ok, but some other problem emerged.
			if(DownloadThreadError == OEJavaFileDownloader.Error.OE_FILEDOWNLOAD_ERROR_NONE)
			{
			}
			else if( DownloadThreadError == OEJavaFileDownloader.Error.OE_FILEDOWNLOAD_ERROR_CANNOT_CONNECT ||
					DownloadThreadError == OEJavaFileDownloader.Error.OE_FILEDOWNLOAD_ERROR_CONNECTION_TIMEOUT ||
					DownloadThreadError == OEJavaFileDownloader.Error.OE_FILEDOWNLOAD_ERROR_NO_DISK_SPACE )
			{

			}
			else if(DownloadThreadError == OEJavaFileDownloader.Error.OE_FILEDOWNLOAD_ERROR_INCORRECT_FILESIZE)
			{

			}
			// The installed state comes from the file on disk whatever the error code, and it is
			// set before the native call so that side can query the final state.
			mDataPack[SlotID].UpdateInstalledFlag();
			mDataPack[SlotID].mFileDownloader = null;	// Clean up the download thread, no work left to do.

			// The enum ordinal is the code the native side sees, so reordering the Error constants
			// changes its meaning there.
			JNIDDLDownloadThreadFinished(SlotID, DownloadThreadError.ordinal());
		}
	}
	
	// Parse the datapack list.
	private int ReadDatapackInfo(int DownloadableDataXMLResourceID)
	{
		int NumFound = 0;
		try
		{
			if(DownloadableDataXMLResourceID != 0)
			{
				// A resource ID of 0 skips parsing and leaves every slot empty.
				XmlPullParser XMLParser = OEJavaEngine.mAppContext.getResources().getXml(DownloadableDataXMLResourceID);
				int eventType = XMLParser.getEventType();
				while(eventType != XmlPullParser.END_DOCUMENT)
				{
					if(eventType == XmlPullParser.START_TAG)
					{
						String TagName = XMLParser.getName();
						if(TagName.equals("DownloadItem"))
						{
							// A slot is created on each DownloadItem start tag but NumFound only
							// advances on its end tag, so attributes, text and the installed check
							// all go to the same slot.
							mDataPack[NumFound] = new OEDataPack();
							for(int i=0; i<XMLParser.getAttributeCount(); i++)
							{
								String Key = XMLParser.getAttributeName(i);
								String Value = XMLParser.getAttributeValue(i);
								if(Key.equals("name"))
									mDataPack[NumFound].mName = Value;
								else if(Key.equals("filename"))
									mDataPack[NumFound].mFilename = Value;
								else if(Key.equals("filesize"))
									mDataPack[NumFound].mFileSize = Integer.parseInt(Value);
								else if(Key.equals("required"))
								{
									// Only the exact value "yes" marks a pack as required; any
									// other value leaves it optional.
									if(Value.equals("yes"))
										mDataPack[NumFound].mIsRequired = true;
								}
							}
						}
					}
					else if(eventType == XmlPullParser.TEXT)
					{
						// The element's text content becomes the description of the slot currently
						// being filled.
						mDataPack[NumFound].mDescription = XMLParser.getText();
					}
					else if(eventType == XmlPullParser.END_TAG)
					{
						String TagName = XMLParser.getName();
						if(TagName.equals("DownloadItem"))
						{
							// The installed check runs here, once filename and filesize are both
							// known.
							mDataPack[NumFound].UpdateInstalledFlag();

							// Move along to the next datapack...
							NumFound++;
						}
					}
					eventType = XMLParser.next();
				}
			}
		}
		catch(Exception e)
		{
			// The item being read is dropped, so no half-filled slot is registered.
			if(NumFound < NUM_DATAPACKS_MAX)
				mDataPack[NumFound] = null;
		}

		return NumFound;
	}
	  
	// Implemented in JNI-side, as the call-backs really should be passed over to that side to perform the native call-back:
	private static native void JNIDDLDownloadThreadFinished(int SlotID, int ErrorCode);
	
	class RequestTask extends AsyncTask<String, String, String>
	{
	    @Override
	    protected String doInBackground(String... uri)
	    {
	        HttpClient httpclient = new DefaultHttpClient();
	        HttpResponse response;
	        String responseString = null;
	        // The request path is the base URL, a slash and the protocol ID.
	        HttpPost httppost = new HttpPost(uri[0]+"/"+uri[2]);
	        httppost.addHeader("Accept", "text/xml");
	        httppost.addHeader("Content-Type", "application/xml");
	        
	        try
	        {
	        	// Construct the data to post.
	        	String PayloadString = "<Packet><Header><PHP>" + uri[2] + "</PHP></Header>" + "<Body>" + uri[1] + "</Body></Packet>";
	        	StringEntity httpentity = new StringEntity(PayloadString, "UTF-8");
	        	httpentity.setContentType("text/xml");
	        	httppost.setEntity(httpentity);

	        	// Execute HTTP Post Request
	            response = httpclient.execute(httppost);

	            // Process the response.
	            if(response != null)
	            {
	                StatusLine statusLine = response.getStatusLine();
	                if(statusLine.getStatusCode() == HttpStatus.SC_OK)
	                {
	                	Log.i("OEJavaDataDownloadManager", "Comms post OK");
	                }
	                else
	                {
	                	Log.e("OEJavaDataDownloadManager", "Comms post Error: "+statusLine.getStatusCode());
	                }
	            }
	        }
	        catch (IOException e)
	        {
	            // After an IOException the code below still runs, so the connection manager is
	            // shut down on both paths.
	            e.printStackTrace();
	        }
	        // Close the client's connections, with the unread response.
	        httpclient.getConnectionManager().shutdown();
	        // The status is only logged and the response body is never read, so the task returns
	        // null.
	        return responseString;
	    }
	}
}
