/*
 * Handles two broadcasts: after boot it starts TopViewService when the stored boot setting is on
 * (default true), and on a shortcut install broadcast it logs the shortcut name and broadcasts an
 * uninstall request that carries the same name and shortcut intent.
 */
package cn.dravedor.quickapp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class BootBroadcastReceiver extends BroadcastReceiver {
	  @Override
	  public void onReceive(Context context, Intent intent) {
		  
		  if(intent.getAction().equals("android.intent.action.BOOT_COMPLETED")){
			  PreferenceService	 preferenceService=new PreferenceService(context);
			  if(preferenceService.getBoot()){
		    Intent bootActivityIntent = new Intent(context,TopViewService.class);
		    bootActivityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		    context.startService(bootActivityIntent);
			  } 
		  }else if(intent.getAction().equals("com.android.launcher.action.INSTALL_SHORTCUT")){
			  System.out.println(intent.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));    
			     
			   Intent shortcut = new Intent("com.android.launcher.action.UNINSTALL_SHORTCUT");    
			   shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, intent.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));    
			     
			   // The received shortcut intent is copied across so the launcher can match that
			   // exact shortcut.
			   Intent shortcutintent=intent.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);    
			   shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutintent);    
			     
			   context.sendBroadcast(shortcut); 
			  
			  
		  }		  
		  
	  }
}
