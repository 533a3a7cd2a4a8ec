package com.cyrilix.welllauncher.items;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.cyrilix.welllauncher.utils.Utils;

public class Report {

    private String title;
    private String description;
    private String techData;
    private int typeId;
    private String versionCode;
    private String versionString;

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getTechData() {
        return techData;
    }

    public int getTypeId() {
        return typeId;
    }

    /**
     * Joins ANDROID_ID, the telephony device id and Build.SERIAL, then hashes the result. The
     * value changes if any of the three changes. A null part, as the device id of a device
     * without telephony, is joined as "null". Reading the telephony id needs the READ_PHONE_STATE
     * permission.
     */
    public String getDeviceId(Context c) {
    	final String androidId = Settings.Secure.getString(c.getContentResolver(), Settings.Secure.ANDROID_ID);
    	final String telephonyId = ((TelephonyManager) c.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId(); 
    	final String joinedIds = androidId + telephonyId + Build.SERIAL;
    	return Utils.getHash(joinedIds);
    }
    
    public String getVersionCode() {
		return versionCode;
	}

	public String getVersionString() {
		return versionString;
	}

	public void setTitle(String title) {
        this.title = title;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setTechData(String techData) {
        this.techData = techData;
    }

    public void setTypeId(int typeId) {
        this.typeId = typeId;
    }

    public void setVersionCode(String versionCode) {
		this.versionCode = versionCode;
	}

	public void setVersionString(String versionString) {
		this.versionString = versionString;
	}

}
