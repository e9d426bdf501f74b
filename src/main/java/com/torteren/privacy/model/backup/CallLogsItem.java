/*
 * Holds one call-log entry in parallel forms: the type as the String type, the int type1 and the
 * int myType; the date as the String date, the long CallLogdate and the long myDate; and the
 * duration as a String and as the long myDuration. Each constructor fills a different subset,
 * leaving the rest null, 0 or false, so readers must use the getters that match the constructor
 * that built the item. Equality and hashing use only the number.
 */
package com.torteren.privacy.model.backup;

import android.text.TextUtils;

public class CallLogsItem {
	
	private int id;
	    private String name;
	    private String date;
	    private String duration;
	    private String number;
	    private String time;
	    private String type;
	    private int type1;
	    private int myType;
	    private long myDuration;
	    private long myDate;
	    private int calllogCount;
	public int getId() {
			return id;
		}

		public void setId(int id) {
			this.id = id;
		}

		public int getMyType() {
			return myType;
		}

		public void setMyType(int myType) {
			this.myType = myType;
		}

		public long getMyDuration() {
			return myDuration;
		}

		public void setMyDuration(long myDuration) {
			this.myDuration = myDuration;
		}

		public int getCalllogCount() {
			return calllogCount;
		}

		public void setCalllogCount(int calllogCount) {
			this.calllogCount = calllogCount;
		}

		public long getMyDate() {
			return myDate;
		}

		public void setMyDate(long myDate) {
			this.myDate = myDate;
		}

		private boolean select;
		public boolean isSelect() {
			return select;
		}

		public void setSelect(boolean select) {
			this.select = select;
		}

		public int getType1() {
			return type1;
		}

		public void setType1(int type1) {
			this.type1 = type1;
		}

		/**
		 * Package-private and separate from myDate; only the (String, long, String) constructor
		 * and setCallLogdate set it.
		 */
		long CallLogdate;
		public long getCallLogdate() {
			return CallLogdate;
		}

		public void setCallLogdate(long callLogdate) {
			CallLogdate = callLogdate;
		}

		public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	public String getDuration() {
		return duration;
	}

	public void setDuration(String duration) {
		this.duration = duration;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public CallLogsItem() {
	}

	/**
	 * The long date lands in CallLogdate, leaving date and myDate unset.
	 */
	public CallLogsItem(String type,long date, String number){
		this.type = type;
		this.CallLogdate=date;
		this.number = number;	
	}
	 public CallLogsItem(String type,String date,String number) {
	        this.type = type;
	        this.date = date;
	        this.number = number;
	    }
	 public CallLogsItem(String type, String date, String time, String number) {
	        this.type = type;
	        this.date = date;
	        this.time = time;
	        this.number = number;
	    }
	/**
	 * The int type is kept in myType, whereas the (int, String, String, String) constructor keeps
	 * it in type1.
	 */
	public CallLogsItem(String name,int type, String date, String time, String number) {
	        this.name = name;
	        this.myType = type;
	        this.date = date;
	        this.time = time;
	        this.number = number;
	    }
	    public CallLogsItem(int type, String number,String date,String time) {
	        this.type1 = type;
	        this.number = number;
	        this.date = date;
	        this.time = time;
	    }
	    /**
	     * Fills id, type1 and the long myDate; name, date and time stay null.
	     */
	    public CallLogsItem(int id,int type,String number,long date) {
	    	this.id=id;
	    	this.type1=type;
	    	this.number=number;
	    	this.myDate=date;
	    }
	 /**
	  * Same as the five-argument constructor plus calllogCount.
	  */
	 public CallLogsItem(String name,int type, String date, String time, String number,int calllogCount) {
	        this.name = name;
	        this.myType = type;
	        this.date = date;
	        this.time = time;
	        this.number = number;
	        this.calllogCount = calllogCount;
	    }
	 /**
	  * Equal when both numbers match by TextUtils.equals, where null matches null; other fields
	  * are ignored, so two calls from one number at different dates compare equal.
	  */
	 @Override
		public boolean equals(Object obj) {
			if (obj != null && obj instanceof CallLogsItem) {
				CallLogsItem tb = (CallLogsItem) obj;
				if (TextUtils.equals(this.number, tb.number)) {
					return true;
				}
			}
			return false;
		}
	/**
	 * 17 plus the number's hash, or 17 alone when the number is null, so items that are equal by
	 * number always hash alike.
	 */
	@Override
		public int hashCode() {
			int result = 17;
			if (this.number != null) {
				result += number.hashCode();
			}
			return result;
		}
}
