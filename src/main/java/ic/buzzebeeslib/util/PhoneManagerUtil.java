/*
 * Reads the SIM operator code from the Android TelephonyManager and checks it against three fixed
 * codes. IsSimAIS and GetSimOperator return false or an empty string for a null Context or any
 * exception. GetSimOperatorDual uses TelephonyInfo on releases before KITKAT, taking the first
 * SIM's operator, then the second's, and otherwise falling back to GetSimOperator. From KITKAT on
 * it calls GetSimOperator directly.
 */
package ic.buzzebeeslib.util;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

public class PhoneManagerUtil {

	
	private static String TAG = PhoneManagerUtil.class.getName();
	
	/**
	 * These are compared by exact string equality with the value of
	 * TelephonyManager.getSimOperator, which is the mobile country code followed by the network
	 * code.
	 */
	public static final String SimOperatorAIS1 = "52001";
	public static final String SimOperatorAIS2 = "52003";
	public static final String SimOperatorAIS3 = "52023";

	public static boolean IsSimAIS(Context context) {
		boolean flag = false;

		if (context != null)
		{
			try {
				
				TelephonyManager phoneManager = (TelephonyManager) context.getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
				String strSimOperator = phoneManager.getSimOperator();

				LogUtil.LogI(TAG,"strSimOperator := "+strSimOperator);

				// A null or empty code counts as no match without any comparison.
				if (strSimOperator != null && !strSimOperator.equals("")) {

					if (strSimOperator.equals(SimOperatorAIS1)
							|| strSimOperator.equals(SimOperatorAIS2)
							|| strSimOperator.equals(SimOperatorAIS3)) {
						flag = true;
					} else {
						flag = false;
					}

				} else {

					flag = false;
				}
			} catch (Exception e) {
				flag = false;
				LogUtil.LogI(TAG,"PhoneManagerUtil|Exception := " + e.toString());
			}
		}
		return flag;
	}
	
	public static String GetSimOperator(Context context)
	{
		String strSimOperator = "";
		if (context != null)
		{
			try {
				
				TelephonyManager phoneManager = (TelephonyManager) context.getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
				strSimOperator = phoneManager.getSimOperator();
				
			} catch (Exception e) {

				strSimOperator = "";
				LogUtil.LogI(TAG,"PhoneManagerUtil|GetSimOperator|Exception := " + e.toString());
			}
		}
		return strSimOperator;
	}
	
	public static String GetSimOperatorDual(Context context)
	{
		String strSimOperator = "";	
		if (Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.KITKAT) {
			
			if (context != null)
			{
				

				try {
					TelephonyInfo telephonyInfo = TelephonyInfo.getInstance(context);
				    String strSimOperatorSIM1 = telephonyInfo.getOperatorSIM1();	    
				    String strSimOperatorSIM2 = telephonyInfo.getOperatorSIM2();    
				 
				    // SIM1 takes priority, so if both slots report codes, SIM2's is ignored. If
				    // neither does, or TelephonyInfo throws, the single-SIM reading is returned.
				    if(strSimOperatorSIM1!=null && !strSimOperatorSIM1.equals(""))
				    {
				    	strSimOperator = strSimOperatorSIM1;
				    }
				    else if(strSimOperatorSIM2!=null && !strSimOperatorSIM2.equals(""))
				    {
				    	strSimOperator = strSimOperatorSIM2;
				    }
				    else
				    {				    
				    	strSimOperator = GetSimOperator(context);			    	
				    }

				} catch (Exception e) {
	
					strSimOperator = GetSimOperator(context);
					LogUtil.LogI(TAG,"PhoneManagerUtil|GetSimOperatorDual|Exception := " + e.toString());
				}
			}
		
		}
		else
		{
			strSimOperator = GetSimOperator(context);
		}
		return strSimOperator;
	}
	
}
