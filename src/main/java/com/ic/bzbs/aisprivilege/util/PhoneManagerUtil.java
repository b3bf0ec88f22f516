/*
 * Reports whether the device's SIM operator code equals one of the three constants below. IsSimAIS
 * reads the codes from TelephonyInfo when it reports a dual-SIM device, and otherwise from the
 * platform TelephonyManager. A null context, empty codes or any thrown exception all give false.
 */
package com.ic.bzbs.aisprivilege.util;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.util.Log;

import ic.buzzebeeslib.util.TelephonyInfo;

public class PhoneManagerUtil {
	
	/**
	 * Matched by exact String.equals against the operator strings read at runtime, so a value must
	 * agree character for character.
	 */
	public final static String SimOperatorAIS1="52001";	// AIS1
	public final static String SimOperatorAIS2="52003";	// AIS2
	public final static String SimOperatorAIS3="52023";	// AIS3
	
	private static String TAG = PhoneManagerUtil.class.getName();
	
	
	public static boolean IsSimAIS(Context context) {
		boolean rsSim=false;
		
			try{
				String strSimOperator1= "";
				String strSimOperator2= "";
				if(context!=null){
							// TelephonyInfo is fetched on every call with the caller's context,
							// and its dual-SIM answer decides which source supplies the codes.
							TelephonyInfo telephonyInfo = TelephonyInfo.getInstance(context);
							boolean isDualSIM=telephonyInfo.isDualSIM();
								
							if(isDualSIM){
					    		strSimOperator1=telephonyInfo.getOperatorSIM1();
					    		strSimOperator2=telephonyInfo.getOperatorSIM2();
					    		Log.i(TAG, "strSimOperator1 := "+strSimOperator1);
					    		Log.i(TAG, "strSimOperator2 := "+strSimOperator2);
					    		if (strSimOperator1 == null) strSimOperator1 = "";
					    		if (strSimOperator2 == null) strSimOperator2 = "";
								// A match in either slot against any of the three constants gives
								// true; both slots empty gives false.
								if ((strSimOperator1 != null && !strSimOperator1.equals(""))||
									(strSimOperator2 != null && !strSimOperator2.equals(""))) {
						    		if(strSimOperator1.equals(SimOperatorAIS1)||
						    				strSimOperator1.equals(SimOperatorAIS2)||
						    				strSimOperator1.equals(SimOperatorAIS3)||
						    				strSimOperator2.equals(SimOperatorAIS1)||
						    				strSimOperator2.equals(SimOperatorAIS2)||
						    				strSimOperator2.equals(SimOperatorAIS3))
										rsSim=true;
						    		else
										rsSim=false;	
								}
								else rsSim = false;
							}
							else{
								TelephonyManager mTelephonyMgr;
								// Single-SIM path: getSimOperator returns the default SIM's
								// operator code, which is empty when none is available.
								mTelephonyMgr=(TelephonyManager) context.getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
									String strSimOperator=mTelephonyMgr.getSimOperator();
						    		Log.i(TAG, "strSimOperator := "+strSimOperator);
									
									if (strSimOperator != null && !strSimOperator.equals("")) {
						    		if(strSimOperator.equals(SimOperatorAIS1)||
						    				strSimOperator.equals(SimOperatorAIS2)||
						    				strSimOperator.equals(SimOperatorAIS3))
											rsSim=true;
						    		else
											rsSim=false;
							}
							else rsSim = false;
							}
				}
				else{
					rsSim=false;
				}
					
							
			}catch(Exception e){
				// rsSim is still false when an exception lands here, so failures read as no match.
				Log.i(TAG, "PhoneManagerUtil|Exception := "+e.toString());
			}
	
			return rsSim;
	}

}
