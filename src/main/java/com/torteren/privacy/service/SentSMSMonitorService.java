/*
 * Keeps two content observers registered: an SMSObserver on the SMS provider and a ContactObserver
 * on the contacts provider. Each start request registers them. onDestroy unregisters them and then
 * requests a new start, so onStart registers them again. Both observers live in static fields,
 * created once per process and shared by every caller of the static register and unregister
 * methods.
 */
package com.torteren.privacy.service;

import android.app.Service;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.provider.ContactsContract;
import android.provider.Telephony;

import com.telnotra.util.LogHelper;
import com.torteren.privacy.database.observer.ContactObserver;
import com.torteren.privacy.database.observer.SMSObserver;

public class SentSMSMonitorService extends Service{

	private static final String TAG=SentSMSMonitorService.class.getSimpleName();
	
	 /**
	  * Static, so they outlive any one service instance; the SMS observer is built from the
	  * Context of the first registerSystemObserver call.
	  */
	 private static SMSObserver sSMSObserver;
	 private static ContactObserver sContactObserver;

	@Override
	public IBinder onBind(Intent intent) {
		// No binding interface; the service runs through startService only.
		return null;
	}
	
	@Override
	public void onCreate() {
		LogHelper.d(TAG, "=======onCreate=====");
		super.onCreate();
	}
	
	@Override
	public void onStart(Intent intent, int startId) {
		LogHelper.d(TAG, "=======onStart=====");
		// Runs on every start request; registerSystemObserver keeps each observer registered once.
		registerSystemObserver(this);
		super.onStart(intent, startId);
	}
	
	
	@Override
    public void onDestroy() {
		LogHelper.d(TAG, "=======onDestroy=====");
        unregisterSystemObserver(this);
        // Requested after unregistering, so the next onStart registers the observers afresh.
        start(this);
        super.onDestroy();
    }
	
   
	
	 /**
     * register observer 
     * @param ctx
     */
    public static void registerSystemObserver(Context ctx){
        ContentResolver resolver = ctx.getContentResolver();
        if (null == sSMSObserver) {
            sSMSObserver = new SMSObserver(ctx, smsHandler);
        }

        if (null == sContactObserver) {
            sContactObserver = new ContactObserver(null);
        }
        // An earlier registration is dropped first, so a repeated start does not report a change
        // twice. true also reports changes under child URIs, such as a single message.
        unregisterSystemObserver(ctx);
        resolver.registerContentObserver(Telephony.Sms.CONTENT_URI, true,
                sSMSObserver);
        resolver.registerContentObserver(ContactsContract.Contacts.CONTENT_URI, true,
                sContactObserver);
    }
    
    /**
     * unregister observer 
     * @param ctx
     */
    public static void unregisterSystemObserver(Context ctx) {
        ContentResolver resolver = ctx.getContentResolver();
        resolver.unregisterContentObserver(sSMSObserver);
        resolver.unregisterContentObserver(sContactObserver);
    }
    
    /**
     * Built when the class initializes, so it binds to the Looper of that thread; it only passes
     * messages on to the default handling.
     */
    private static final Handler smsHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };
    
    public static void start(Context ctx){
    	Intent intent = new Intent(ctx,SentSMSMonitorService.class);
    	ctx.startService(intent);	
    }
}
