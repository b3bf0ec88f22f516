package ic.buzzebeeslib.util;

import android.content.Context;
import android.os.Build;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;

import java.util.List;

/**
 * The operator codes (MCC+MNC, e.g. "52001") of the SIMs in the device's first two slots, read
 * afresh on each getInstance. Before Android 5.1, or without the right to read the subscriptions,
 * slot 1 holds the default SIM's operator and slot 2 is empty.
 */
public class TelephonyInfo {
	private String operatorSIM1 = "";
	private String operatorSIM2 = "";
	private int activeSIMs = 0;

	public static TelephonyInfo getInstance(Context context) {
		TelephonyInfo info = new TelephonyInfo();
		TelephonyManager tm = (TelephonyManager) context.getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
		if (Build.VERSION.SDK_INT >= 22) {
			try {
				SubscriptionManager sm = (SubscriptionManager) context.getApplicationContext().getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE);
				List<SubscriptionInfo> subscriptions = sm.getActiveSubscriptionInfoList();
				if (subscriptions != null) {
					for (SubscriptionInfo sub : subscriptions) {
						String operator = Build.VERSION.SDK_INT >= 24 ? tm.createForSubscriptionId(sub.getSubscriptionId()).getSimOperator()
								: sub.getMcc() + String.format("%02d", sub.getMnc());
						if (sub.getSimSlotIndex() == 0) {
							info.operatorSIM1 = operator;
						} else if (sub.getSimSlotIndex() == 1) {
							info.operatorSIM2 = operator;
						}
						info.activeSIMs++;
					}
				}
			} catch (SecurityException e) {
				info.operatorSIM2 = "";
				info.activeSIMs = 0;
			}
		}
		if (info.activeSIMs == 0) {
			info.operatorSIM1 = tm.getSimOperator();
		}
		return info;
	}

	public String getOperatorSIM1() {
		return operatorSIM1;
	}

	public String getOperatorSIM2() {
		return operatorSIM2;
	}

	/** True when two SIMs are in use. */
	public boolean isDualSIM() {
		return activeSIMs > 1;
	}
}
