// Stand-in for Amazon's in-app purchasing SDK (com.amazon.inapp.purchasing): the receiver an Amazon
// build declares in its manifest. The engine looks for this name; the stand-in delivers its
// responses on the main looper, so nothing is received here.
package com.amazon.inapp.purchasing;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class ResponseReceiver extends BroadcastReceiver
{
	@Override
	public void onReceive(Context context, Intent intent)
	{
	}
}
