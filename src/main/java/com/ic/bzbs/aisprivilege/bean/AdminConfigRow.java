/*
 * Holds one admin config key with its value. The value is either read from shared preferences
 * through SharedPreferencesUtil.GetAdminConfig or passed in directly.
 */
package com.ic.bzbs.aisprivilege.bean;

import android.content.Context;

import com.ic.bzbs.aisprivilege.util.SharedPreferencesUtil;

public class AdminConfigRow {
    public String key ="";
    public String value ="";
    public AdminConfigRow(Context context,String pKey) {
        key =pKey;
        value = SharedPreferencesUtil.GetAdminConfig(context,pKey);
    }
    public AdminConfigRow(String pKey,String pValue){
        key =pKey;
        value = pValue;
    }
}
