/*
 * Tells whether Wi-Fi or mobile data is connected or connecting, and shows a long toast when
 * neither is.
 */
package com.rallevio.gunplablogen.helper;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

public class ConnectionChecker {
	public static boolean isAliveConnection(Activity act){
    	boolean isAlive = false;
		ConnectivityManager manager = (ConnectivityManager) act
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		boolean isWifiAvail = manager.getNetworkInfo(
				ConnectivityManager.TYPE_WIFI).isConnectedOrConnecting();
		// A device without a mobile radio has no mobile network info.
		NetworkInfo mobile = manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		boolean isMobileConn = mobile != null && mobile.isConnectedOrConnecting();

		// Either network is enough; a connecting network also counts, so true does not mean data
		// can flow yet.
		if ( !isWifiAvail && !isMobileConn) {
			Toast.makeText(act.getApplicationContext(),
					"Can not connect internet.", Toast.LENGTH_LONG).show();
		} else {
			isAlive = true;
		}    	
    	
    	return isAlive;
    }		
}
