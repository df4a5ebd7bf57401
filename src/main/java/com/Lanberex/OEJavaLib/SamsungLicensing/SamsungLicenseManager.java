/*
 * Gates the app on a license check by the Zirconia library. Create starts a quiet first check. If
 * that fails, the user is asked to allow a full check, which shows blocking dialogs. A Yes there
 * leads to PerformFullLicenseCheck, which swaps in the second listener and shows a progress box.
 * Both listeners post their work through m_Handler, and the outcome lands in m_LicenseResult for
 * GetLicenseState to read. All dialogs share the single m_UIAlert reference, and each new dialog
 * closes the previous one first.
 */
package com.Lanberex.OEJavaLib.SamsungLicensing;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;

import com.Lanberex.OEJavaLib.R;
import com.samsung.zirconia.LicenseCheckListener;
import com.samsung.zirconia.Zirconia;

//*****************************************************************************

public class SamsungLicenseManager {
	
	//#################################################################################
	//#################################################################################
	
	private static final String TAG = "SamsungLicenseManager";
    
	private final boolean SLDEBUG = false;

	//-------------------------------------------------------------------------
	
	private LicenseState m_LicenseResult = LicenseState.LICENSE_CHECK_PENDING;
	
	/**
	 * Context for every dialog and the target of finish() on Quit; set by Create and cleared by
	 * Destroy, so no dialog can be built before Create.
	 */
	private Activity m_Activity;
	/**
	 * Null before Create and after Destroy; PerformFullLicenseCheck does nothing while it is null.
	 */
	private Zirconia m_Zirconia;
	/**
	 * The no-argument Handler binds to the Looper of the thread that constructs this object, so
	 * construct it on the main thread for the listeners' posts to run there.
	 */
	private Handler m_Handler = new Handler();
	/**
	 * The one dialog currently tracked; CloseDialog dismisses it and clears this field.
	 */
	private AlertDialog m_UIAlert;
	
	//#################################################################################
	//#################################################################################

	public enum LicenseState {
		/**
		 * Starting value; it stays until a listener's posted task runs, and an offline failure
		 * alone never changes it.
		 */
		LICENSE_CHECK_PENDING,
		LICENSE_ALLOWED,
		LICENSE_REFUSED,
		LICENSE_MODULE_MISSING,
	}
	
	//#################################################################################
	//#################################################################################
	
	public SamsungLicenseManager() {
	}
	
	//#################################################################################

	public void Create(Activity n8gActivity) {
		
		m_Activity = n8gActivity;			
        m_Zirconia = new Zirconia(m_Activity);
	    MyOfflineZircLicenseCheckListener offlinelistener = new MyOfflineZircLicenseCheckListener();
	    m_Zirconia.setLicenseCheckListener(offlinelistener);
	    // A valid result here sets LICENSE_ALLOWED with no dialog at all; an invalid one opens the
	    // network-permission prompt.
	    m_Zirconia.checkLicense(true, true); // true for offline check
	}
	
    /**
     * Leaves m_LicenseResult unchanged; later PerformFullLicenseCheck calls become no-ops.
     */
    public void Destroy() {
        m_Activity = null;
        m_Zirconia = null;
    }
	
	//---------------------------------------------------------------------------------
	
	public void PerformFullLicenseCheck()
	{
		if (m_Zirconia != null)
		{
			// The progress box has no buttons and can't be cancelled, so it covers the wait until
			// the result dialog replaces it through CloseDialog.
			ShowDialogBox(SLDialogType.SL_DIALOG_CHECK_IN_PROGRESS);

			MyZircLicenseCheckListener listener = new MyZircLicenseCheckListener();
	        // Swapping the listener routes this call's result to MyZircLicenseCheckListener, which
	        // shows success or error dialogs instead of the silent offline handling.
	        m_Zirconia.setLicenseCheckListener(listener);
	        m_Zirconia.checkLicense(false, false);
		}
	}
	
	//---------------------------------------------------------------------------------
	
	public LicenseState GetLicenseState()
	{
		// Callers polling right after Create can still see LICENSE_CHECK_PENDING, because the
		// result is applied only when the posted task runs.
		synchronized(m_LicenseResult)
		{
			return m_LicenseResult;
		}
	}
	
	private void SetLicenseState(LicenseState newstate)
	{
		synchronized(m_LicenseResult)
		{
			m_LicenseResult = newstate;
		}
	}
	
	//#########################################################################################################################
	
	private class MyZircLicenseCheckListener implements LicenseCheckListener
	{
		/**
		 * A full-check pass records LICENSE_ALLOWED first, then shows the success box with its OK
		 * button.
		 */
		@Override
		public void licenseCheckedAsValid() {
			
			//This is called on the background thread
			//Make sure to use a handler to ensure it's processed on the main thread
			
			m_Handler.post(new Runnable() {
				public void run()
				{
					SetLicenseState(LicenseState.LICENSE_ALLOWED);
					ShowDialogBox(SLDialogType.SL_DIALOG_SUCCESS);
				}
			});
		}

		/**
		 * LICENSE_REFUSED is recorded before ShowErrorDialog reads the library's error code to
		 * pick the message.
		 */
		@Override
		public void licenseCheckedAsInvalid() {
			
			//This is called on the background thread
			//Make sure to use a handler to ensure it's processed on the main thread
			
			m_Handler.post(new Runnable() {
				public void run()
				{
					SetLicenseState(LicenseState.LICENSE_REFUSED);
					ShowErrorDialog();
				}
			});
		}
	}
	
	//#########################################################################################################################
	
	private class MyOfflineZircLicenseCheckListener implements LicenseCheckListener
	{
		@Override
		public void licenseCheckedAsValid() {
			
			//This is called on the background thread
			//Make sure to use a handler to ensure it's processed on the main thread
			
			m_Handler.post(new Runnable() {
				public void run()
				{
					SetLicenseState(LicenseState.LICENSE_ALLOWED);
				}
			});
		}

		/**
		 * An offline failure leaves the state at LICENSE_CHECK_PENDING and asks whether to run the
		 * full check.
		 */
		@Override
		public void licenseCheckedAsInvalid() {
			
			//This is called on the background thread
			//Make sure to use a handler to ensure it's processed on the main thread
			
			m_Handler.post(new Runnable() {
				public void run()
				{
					ShowDialogBox(SLDialogType.SL_DIALOG_NETWORK_PERMISSION);
				}
			});
		}
	}

	//#########################################################################################################################
	
	private enum SLDialogType
	{
		SL_DIALOG_NETWORK_PERMISSION,
		SL_DIALOG_CHECK_IN_PROGRESS,
		SL_DIALOG_SUCCESS
	}
	
	/**
	 * Every dialog is non-cancelable and titled sl_licensecheck. The network prompt offers Yes,
	 * which runs the full check, and Quit, which finishes the activity. The progress box has no
	 * buttons, so it stays until replaced. The success box has OK.
	 */
	private void ShowDialogBox(SLDialogType Type)
	{
		CloseDialog();
					    
		AlertDialog.Builder builder = new AlertDialog.Builder(m_Activity);
		builder.setTitle(R.string.sl_licensecheck);
		builder.setCancelable(false);
		
		switch(Type)
		{
	    	case SL_DIALOG_NETWORK_PERMISSION:
	    		builder.setMessage(R.string.sl_network);
	    		
				builder.setPositiveButton(R.string.sl_yes, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							PerformFullLicenseCheck();
							}
				});
				
	    		builder.setNegativeButton(R.string.sl_quit, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						m_Activity.finish();
						}
					});
	
	    		break;
	    	case SL_DIALOG_CHECK_IN_PROGRESS:
	    		builder.setMessage(R.string.sl_progress);
	    		break;
	    		
	    	case SL_DIALOG_SUCCESS:
	    		builder.setMessage(R.string.sl_success);
	    		builder.setPositiveButton(R.string.sl_ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						}
					});
	    		break;
	    		
		}
		
		m_UIAlert = builder.create();	
		m_UIAlert.show();
		
	}
	
	/**
	 * Any open dialog is closed first, so when getError() returns 0 the progress box disappears
	 * and nothing replaces it, although the state is already LICENSE_REFUSED.
	 */
	private void ShowErrorDialog() {
			
    	CloseDialog();
		int errorcode = m_Zirconia.getError();
		
		if (errorcode != 0) {
			AlertDialog.Builder builder = new AlertDialog.Builder(m_Activity);
			builder.setTitle(R.string.sl_error);
			builder.setCancelable(false);
			
			builder.setPositiveButton(R.string.sl_retry, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Retry calls deleteLicense on the library, then PerformFullLicenseCheck,
						// which puts the progress box back up.
						m_Zirconia.deleteLicense();
						PerformFullLicenseCheck();
					}
			});
			
			builder.setNegativeButton(R.string.sl_quit, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					m_Activity.finish();
					}
			});
		
			// Each listed code picks its own string resource; any other nonzero code falls to
			// sl_errunknown.
			switch(errorcode)
			{
		        case 11:
		        	builder.setMessage(R.string.sl_errnotpurchased);
		            break;
		        case 21:
		        	builder.setMessage(R.string.sl_errclientmismatch);
		            break;
		        case 22:
		        	builder.setMessage(R.string.sl_errversionmismatch);
		            break;
		        case 23:
		        	builder.setMessage(R.string.sl_errinvalidvalue);
		            break;
		        case 31:
		        	builder.setMessage(R.string.sl_errcannotcheck);
		            break;
		        case 50:
		        	builder.setMessage(R.string.sl_errlicensemismatch);
		            break;
		        case 61:
		        	builder.setMessage(R.string.sl_errreceivefail);
		            break;
		        case 62:
		        	builder.setMessage(R.string.sl_errsendfail);
		            break;
		        case 71:
		        	builder.setMessage(R.string.sl_errservermismatch);
		            break;
		        case 81:
		        	builder.setMessage(R.string.sl_errkeyfail);
		            break;
		        case 82:
		        	builder.setMessage(R.string.sl_errappmodified);
		            break;
		        default:
		        	builder.setMessage(R.string.sl_errunknown);
		            break;
			}
			
			m_UIAlert = builder.create();	
			m_UIAlert.show();
			}
	}
	
	//---------------------------------------------------------------------
	
	private void CloseDialog()
	{
	    // Clearing the field after dismiss makes a second call a no-op, which matters because both
	    // dialog builders call this unconditionally.
	    if (m_UIAlert != null)
	    {
	    	m_UIAlert.dismiss();
	    	m_UIAlert = null;
	    }
	}
}

//*****************************************************************************
