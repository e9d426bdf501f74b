/*
 * Describes one person keyed by phone number: a name, totals of call logs and SMS, the counts
 * unReadSmsCount and unLookCalllogs, a checked flag, an id, and the fields mHangding and handing.
 * Each constructor fills a different subset of these fields, leaving the rest null, 0 or false.
 * Equality and hashing use only the number, so sets and list lookups treat items that share a
 * number as one person. The class is Serializable, so instances can be written out as objects.
 */
package com.torteren.privacy.model.backup;

import android.text.TextUtils;

import java.io.Serializable;

public class PeopleItem implements Serializable
{


    
	/**
	 * Fixed so serialized instances stay readable after compatible field changes.
	 */
	private static final long serialVersionUID = 1L;

    private  String name;
    private String number;
    private int totalSms;
    private boolean isChecked;
    private int mHangding;
private int  totalCalllogs;
    
private int id;
    private int unReadSmsCount;
    private int unLookCalllogs;
    public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getmHangding() {
		return mHangding;
	}

	public void setmHangding(int mHangding) {
		this.mHangding = mHangding;
	}

	/**
	 * Set only through setHanding and independent of the int mHangding.
	 */
	private String handing;
    
    public String getHanding() {
		return handing;
	}

	public void setHanding(String handing) {
		this.handing = handing;
	}

	/**
	 * The first argument becomes name and the int becomes totalCalllogs; number stays null, so
	 * this item equals any other whose number is null.
	 */
	public PeopleItem(String information, int number) {
        super();
        this.name = information;
        this.totalCalllogs = number;
    }
   
    public PeopleItem(String name,String information){
    	this.name=name;
    	this.number=information;
    	
    }
	/**
	 * Fills every field except isChecked, unReadSmsCount and unLookCalllogs, which stay false and
	 * 0.
	 */
	public PeopleItem(int id, String name, String number, int countCalllogs,
			int countsms,int mHangding) {
		super();
		this.id = id;
		this.name = name;
		this.number = number;
		this.totalCalllogs = countCalllogs;
		this.totalSms = countsms;
		this.mHangding = mHangding;
	}
	   public PeopleItem(int id, String name, String number, int countCalllogs,
				int countsms,int mHangding,int unReadSmsCount,int unLookCalllogs) {
			super();
			this.id = id;
			this.name = name;
			this.number = number;
			this.totalCalllogs = countCalllogs;
			this.totalSms = countsms;
			this.mHangding = mHangding;
			this.unReadSmsCount = unReadSmsCount;
			this.unLookCalllogs = unLookCalllogs;
		}
	/**
	 * Sets the checked flag directly; id and mHangding stay 0.
	 */
	public PeopleItem(String name, String number, int countCalllogs,
			int countsms, boolean ischecked) {
		super();
		this.name = name;
		this.number = number;
		this.totalCalllogs = countCalllogs;
		this.totalSms = countsms;
		this.isChecked = ischecked;
	}

	public PeopleItem(String name, String number, String handing) {
        super();
        this.name = name;
        this.number=number;
    }
    public PeopleItem(String number, int information, boolean ischecked) {
        super();
    }
    public PeopleItem(String name, String number, int totalSms, boolean ischecked) {
        super();
        this.name = name;
        this.number=number;
        this.totalSms = totalSms;
        this.isChecked = ischecked;
    }
	public PeopleItem(String name, String number, int totalCalllogs) {
        super();
        this.name = name;
        this.number=number;
		this.totalCalllogs = totalCalllogs;
   
    }
	public String getName() {
        return name;
    }
    public void setName(String name) {
        this.name = name;
    }
	public int getTotalSms() {
        return totalSms;
    }
    public void setTotalSms(int totalSms) {
        this.totalSms = totalSms;
    }
	public int getTotalCalllogs() {
		return totalCalllogs;
	}
	public void setTotalCalllogs(int totalCalllogs) {
		this.totalCalllogs = totalCalllogs;
	}
	public String getNumber() {
		
		return number;
	}
	public void setNumber(String number) {
		this.number = number;
	}
  
	/**
	 * Sets id, name, number and mHangding only; both totals stay 0.
	 */
	public PeopleItem(int id, String name, String number, int mHangding) {
		super();
		this.id = id;
		this.name = name;
		this.number = number;
		this.mHangding = mHangding;
	}

	public boolean isChecked() {
		return isChecked;
	}
	public void setChecked(boolean isChecked) {
		this.isChecked = isChecked;
	}

	/**
	 * Equal when the numbers match by TextUtils.equals, with null matching null; names, ids and
	 * counts are ignored, so two entries with different names but number 555 are equal.
	 */
	@Override
	public boolean equals(Object obj) {
		if (obj != null && obj instanceof PeopleItem) {
			PeopleItem tb = (PeopleItem) obj;
			if (TextUtils.equals(this.number, tb.number)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Agrees with equals: 17 plus the number's hash, or 17 alone for a null number.
	 */
	@Override
	public int hashCode() {
		int result = 17;
		if (this.number != null) {
			result += number.hashCode();
		}
		return result;
	}

	public int getUnReadSmsCount() {
		return unReadSmsCount;
	}

	public void setUnReadSmsCount(int unReadSmsCount) {
		this.unReadSmsCount = unReadSmsCount;
	}

	public int getUnLookCalllogs() {
		return unLookCalllogs;
	}

	public void setUnLookCalllogs(int unLookCalllogs) {
		this.unLookCalllogs = unLookCalllogs;
	}
}
