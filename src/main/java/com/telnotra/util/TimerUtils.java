/*
 * Counts elapsed seconds in shared static state: goon schedules the one TimerTask to post message
 * 1 to handler every second, and handler increments timeWait while isrunning is true. stop zeroes
 * and pauses the count; start resumes it.
 */
package com.telnotra.util;

import android.os.Handler;
import android.os.Message;

import java.util.Timer;
import java.util.TimerTask;

public class TimerUtils {
	
	public static int timeWait = 0;
	
	public static final Timer timer = new Timer();
	
	public static boolean flags = false;
	
	public static boolean isrunning = true;
	
	public static final Handler handler = new Handler() {
		 @Override
	        public void handleMessage(Message msg) {
	            switch (msg.what) {
	            case 1:
	            	if(isrunning) timeWait++;
	            	
	            	// Once the count reaches 300 it drops to 121, so after the first 300 seconds
	            	// it cycles through 121 to 299.
	            	if(timeWait>=300) timeWait = 121;
	                break;
	            }
	            super.handleMessage(msg);
	        }
	};
	/**
	 * 每秒向 handler 发送一次计时消息
	 */
	static TimerTask task = new TimerTask() {
        public void run() {
        	Message message = new Message();
            message.what = 1;
            handler.sendMessage(message);
        }
    };
    
    public static void goon() {
    	if(!flags) {
    		// The flags guard matters because a TimerTask can be scheduled only once; scheduling
    		// it again throws IllegalStateException.
    		timer.scheduleAtFixedRate(task, 0, 1000);
    		flags = true;
    	}
    }
    
    public static void start() {
    	isrunning = true;
    }
    
    public static void stop() {
    	timeWait = 0;
    	isrunning = false;
    }
}
