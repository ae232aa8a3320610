/*
 * Static helpers that read telephony and connectivity state. The dual-SIM and per-slot IMSI
 * lookups try API-level helpers first, then vendor and legacy helpers, and finally reflection on
 * the hidden android.os.ServiceManager, falling back to TelephonyManager.getSubscriberId. IMSIs
 * are classified into OperatorType codes by prefix, and hasSimInSlot, getImsi and hasCmccSim build
 * on that classification for the CMCC code. The connectivity helpers report whether a network is
 * connected, its generation and its name; BaseRequest.enqueue uses isNetworkConnected. The class
 * keeps no state, and many methods repeat the same system lookups, such as isDualSim inside
 * getImsiBySlot.
 */
package com.elnovia.core.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.IBinder;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.elnovia.core.util.LogUtils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public final class NetUtils {
	/**
	 * Return values of getNetworkGeneration.
	 */
	public static final int NET_UNKNOWN = 0;
	public static final int NET_2G = 1;
	public static final int NET_3G = 2;
	public static final int NET_4G = 3;

	/**
	 * 是否双卡手机
	 *
	 * @param ctx
	 * @return true：双卡；false：单卡；
	 */
	public static boolean isDualSim(Context ctx) {
		boolean isDual = false;
		try {
			// On API 21 and above, the answer rests only on the SIM count, and the other probes
			// are skipped.
			if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				isDual = Api21Telephony.getSimCount(ctx) >= 2;
				return isDual;
			} else if (isDual = VendorTelephony.isDualSim())
				return isDual;
			else if (isDual = LegacyTelephony.isDualSim())
				return isDual;
			else {
				// Below API 21, when neither helper reports two SIMs, the hidden ServiceManager is
				// queried by reflection, and the device counts as dual when both services of a
				// pair are registered.
				Method getService = Class.forName("android.os.ServiceManager").getDeclaredMethod("getService", new Class[] { String.class });
				getService.setAccessible(true);
				// One device model names its phone services with 0 and 1 suffixes, so it is
				// checked first.
				if ("Philips T939".equals(Build.MODEL)) {
					// 飞利浦 T939
					isDual = ((getService.invoke(null, "phone0") != null) && (getService.invoke(null, "phone1") != null));
					return isDual;
				}
				// Either pair is enough: two phone services or two telephony registries.
				isDual = ((getService.invoke(null, "phone") != null) && (getService.invoke(null, "phone2") != null))
						|| ((getService.invoke(null, "telephony.registry") != null) && (getService.invoke(null, "telephony.registry2") != null));
			}
		} catch (ClassNotFoundException e) {
			// The listed failures leave isDual at its last assigned value; runtime exceptions not
			// listed here propagate to the caller.
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (SimAccessException e) {
			e.printStackTrace();
		}
		return isDual;
	}

	public static String getImei(Context context) {
		String imei = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
		// A null or empty device ID becomes "0", so callers always get a non-empty string.
		return TextUtils.isEmpty(imei) ? "0" : imei;
	}

	/**
	 * 获取用户设备唯一标识码IMSI，如果是双卡，优先使用中国移动卡所在的卡槽
	 *
	 * @param ctx
	 * @return IMSI号，获取失败时返回"0"
	 */
	public static String getImsi(Context ctx) {
		String imsi = null;
		// On a dual-SIM device, a slot is used only if its IMSI classifies as OperatorType.CMCC
		// (see hasSimInSlot), slot 0 first. If neither slot does, imsi stays null and the
		// subscriber ID below is used.
		if (isDualSim(ctx)) {
			if (hasSimInSlot(ctx, 0)) {
				imsi = getImsiBySlot(ctx, 0);
			} else if (hasSimInSlot(ctx, 1)) {
				imsi = getImsiBySlot(ctx, 1);
			}
		} else {
			// On a single-SIM device, getImsiBySlot itself falls back to getSubscriberId.
			imsi = getImsiBySlot(ctx, 0);
		}
		if (TextUtils.isEmpty(imsi)) { // 如果没获取到就用默认的获取一次
			imsi = getSubscriberId(ctx);
		}
		// Guarantees a non-empty return value.
		if (TextUtils.isEmpty(imsi)) {
			imsi = "0";
		}
		return imsi;
	}

	/**
	 * Returns null for slot 1 on a single-SIM device, and goes straight to getSubscriberId for any
	 * slot other than 0 and 1. On dual SIM, API 21 and API 22+ use their own helpers, while older
	 * versions try the vendor helper, the legacy helper and then reflection. Caught failures and
	 * the single-SIM case end in getSubscriberId.
	 */
	public static String getImsiBySlot(Context context, int slot) {
		String subId = null;
		boolean isDualSim = isDualSim(context);
		String serviceName = null;
		final String model = android.os.Build.MODEL;
		switch (slot) {
		case 0:
			if ("Philips T939".equals(model)) {
				// 飞利浦 T939
				serviceName = "iphonesubinfo0";
			} else {
				serviceName = "iphonesubinfo";
			}
			break;
		case 1:
			if (isDualSim) {
				if ("Philips T939".equals(model)) {
					// 飞利浦 T939
					serviceName = "iphonesubinfo1";
				} else {
					serviceName = "iphonesubinfo2";
				}
			} else
				return null;
			break;
		default:
			return getSubscriberId(context);
		}
		// serviceName is used only by the reflection branch below.
		if (isDualSim) {
			try {
				// API 21 exactly and API 22 and above go to different helpers.
				if (android.os.Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP) {
					subId = Api21Telephony.getSubscriberId(context, slot);
				} else if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
					subId = Api22Telephony.getSubscriberId(context, slot);
				} else if (VendorTelephony.isDualSim()) {
					subId = VendorTelephony.getSubscriberId(slot);
				} else if (LegacyTelephony.isDualSim()) {
					subId = LegacyTelephony.getSubscriberId(slot);
				} else {
					Method getService = Class.forName("android.os.ServiceManager").getDeclaredMethod("getService", new Class[] { String.class });
					getService.setAccessible(true);
					Object binder = getService.invoke(null, serviceName);
					// For slot 1, a second service name is tried when the first is not registered.
					if (binder == null && slot == 1) {
						binder = getService.invoke(null, "iphonesubinfo1");
					}
					if (binder == null) {
						// "0" is non-empty, so getImsi keeps it and does not fall back to
						// getSubscriberId.
						return "0";
					}
					// Wraps the binder in the hidden IPhoneSubInfo interface and reads its
					// subscriber ID by reflection.
					Method asInterface = Class.forName("com.android.internal.telephony.IPhoneSubInfo$Stub").getDeclaredMethod("asInterface", new Class[] { IBinder.class });
					asInterface.setAccessible(true);
					Object phoneSubInfo = asInterface.invoke(null, binder);
					Method getSubscriberId = phoneSubInfo.getClass().getMethod("getSubscriberId");
					subId = (String) getSubscriberId.invoke(phoneSubInfo);
				}
				// subId may be null here; getImsi then falls back by itself.
				return subId;
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (SimAccessException e) {
				e.printStackTrace();
			}
		}
		// Reached on single SIM or after a caught failure.
		return getSubscriberId(context);
	}

	public static String getSubscriberId(Context context) {
		return ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getSubscriberId();
	}

	/**
	 * 根据IMSI判断运营商
	 */
	public static String getOperatorCode(String imsi) {
		// Example: "460011234567890" fails the first group, matches "46001" in the second and
		// returns OperatorType.CUCC ("2").
		if (TextUtils.isEmpty(imsi)) {
			return OperatorType.NONE;
		}

		// Codes are matched as the IMSI's prefix (MCC and MNC). Groups are checked in order and
		// the first hit wins. "0" and null map to NONE. OTHER is never returned here.
		if (imsi.startsWith("46000") || imsi.startsWith("46002") || imsi.startsWith("46007")) {
			// 中国移动
			return OperatorType.CMCC;
		}
		if (imsi.startsWith("46001") || imsi.startsWith("46006")) {
			// 中国联通
			return OperatorType.CUCC;
		}
		if (imsi.startsWith("46003") || imsi.startsWith("46005")) {
			// 中国电信
			return OperatorType.CTCC;
		}
		return OperatorType.NONE;
	}

	/**
	 * String codes returned by getOperatorCode and compared with equals by the SIM helpers.
	 */
	public final static class OperatorType {
		public final static String NONE = "0";
		public final static String CMCC = "1"; // 中国移动
		public final static String CUCC = "2"; // 中国联通
		public final static String CTCC = "3"; // 中国电信
		public final static String OTHER = "4"; // 其他
	}

	/**
	 * getNetworkName returns NONE or WIFI directly; the other names can be compared with its
	 * upper-cased extra info.
	 */
	public final static class ApnType {
		public final static String NONE = "NONE";
		public final static String UNNET = "UNNET"; // 中国联通
		public final static String UNWAP = "UNWAP";
		public final static String CMNET = "CMNET"; // 中国移动
		public final static String CMWAP = "CMWAP";
		public final static String CTNET = "CTNET"; // 中国电信
		public final static String CTWAP = "CTWAP";
		public final static String WIFI = "WIFI"; // WIFI
	}

	/**
	 * Plain int constants used as case labels in getNetworkGeneration next to TelephonyManager's
	 * own.
	 */
	public class NetworkType {
		public static final int NETWORK_TYPE_IDEN = 11;
		public static final int NETWORK_TYPE_EVDO_B = 12;
		public static final int NETWORK_TYPE_LTE = 13;
		public static final int NETWORK_TYPE_EHRPD = 14;
		public static final int NETWORK_TYPE_HSPAP = 15;
	}

	/**
	 * Reads a system property through the hidden SystemProperties class and maps its first
	 * comma-separated field to a TelephonyManager SIM state. Example: "READY,ABSENT" gives "READY"
	 * and so SIM_STATE_READY. An unknown value, a null property or any exception yields 0, the
	 * value of SIM_STATE_UNKNOWN.
	 */
	private static int getSimStateFromProp(final String p) {
		int state = 0;
		try {
			Class<?> c = Class.forName("android.os.SystemProperties");
			Method find = c.getDeclaredMethod("find", new Class[] { String.class });
			find.setAccessible(true);
			String sp = (String) find.invoke(null, p);
			if (sp != null) {
				sp = sp.split(",")[0];
			}
			if ("ABSENT".equals(sp)) {
				state = TelephonyManager.SIM_STATE_ABSENT;
			} else if ("PIN_REQUIRED".equals(sp)) {
				state = TelephonyManager.SIM_STATE_PIN_REQUIRED;
			} else if ("PUK_REQUIRED".equals(sp)) {
				state = TelephonyManager.SIM_STATE_PUK_REQUIRED;
			} else if ("NETWORK_LOCKED".equals(sp)) {
				state = TelephonyManager.SIM_STATE_NETWORK_LOCKED;
			} else if ("READY".equals(sp)) {
				state = TelephonyManager.SIM_STATE_READY;
			}
		} catch (Exception e) {
		}
		return state;
	}

	/**
	 * True only when the slot's IMSI classifies as OperatorType.CMCC; a SIM of another operator or
	 * an empty slot gives false.
	 */
	public static boolean hasSimInSlot(Context context, int slot) {
		String imsi = getImsiBySlot(context, slot);
		String carrierName = getOperatorCode(imsi);
		if (OperatorType.CMCC.equals(carrierName)) {
			return true;
		}
		return false;
	}

	/**
	 * Requires SIM_STATE_READY before reading the IMSI through getImsi.
	 */
	public static boolean isCmccSimReady(Context context) {
		if (isSimReady(context)) {
			String imsi = getImsi(context);
			String carrierName = getOperatorCode(imsi);
			if (OperatorType.CMCC.equals(carrierName)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * On dual SIM, either slot may qualify. Otherwise, or when neither slot does, the ready-state
	 * check decides.
	 */
	public static boolean hasCmccSim(Context ctx) {
		if (isDualSim(ctx)) {
			if (hasSimInSlot(ctx, 0) || hasSimInSlot(ctx, 1)) {
				return true;
			} else {
				return isCmccSimReady(ctx);
			}
		} else {
			return isCmccSimReady(ctx);
		}
	}

	/**
	 * 移动网络是否处于漫游状态
	 */
	public static boolean isRoaming(Context ctx) {
		TelephonyManager tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
		// 获取SIM卡的国家代码
		String simCountry = tm.getSimCountryIso();
		// 获取网络所在国家的国家代码
		String networkCountry = tm.getNetworkCountryIso();
		// Both ISO codes must be non-empty and differ. For example, "cn" against "jp" counts as
		// roaming, while a missing code counts as not roaming.
		if (!TextUtils.isEmpty(simCountry) && !TextUtils.isEmpty(networkCountry) && !simCountry.equals(networkCountry)) {
			return true;
		} else {
			return false;
		}
	}

	public static int getNetworkGeneration(Context context) {
		// A missing or disconnected network gives NETWORK_TYPE_UNKNOWN, which falls to default and
		// returns NET_UNKNOWN; LTE is the only subtype mapped to NET_4G.
		switch (getNetworkSubtype(context)) {
		case TelephonyManager.NETWORK_TYPE_GPRS:
		case TelephonyManager.NETWORK_TYPE_EDGE:
		case TelephonyManager.NETWORK_TYPE_CDMA:
		case TelephonyManager.NETWORK_TYPE_1xRTT:
		case NetworkType.NETWORK_TYPE_IDEN:
			return NET_2G;

		case TelephonyManager.NETWORK_TYPE_UMTS:
		case TelephonyManager.NETWORK_TYPE_EVDO_0:
		case TelephonyManager.NETWORK_TYPE_EVDO_A:
		case TelephonyManager.NETWORK_TYPE_HSDPA:
		case TelephonyManager.NETWORK_TYPE_HSUPA:
		case TelephonyManager.NETWORK_TYPE_HSPA:
		case TelephonyManager.NETWORK_TYPE_EVDO_B:
		case NetworkType.NETWORK_TYPE_EHRPD:
		case NetworkType.NETWORK_TYPE_HSPAP:
			return NET_3G;

		case NetworkType.NETWORK_TYPE_LTE:
			return NET_4G;

		default:
			return NET_UNKNOWN;
		}
	}

	public static String getNetworkName(Context ctx) {
		NetworkInfo info = getActiveNetworkInfo(ctx);
		if (info == null)
			return ApnType.NONE;
		if (info.getType() == ConnectivityManager.TYPE_WIFI)
			return ApnType.WIFI;
		// Upper-cased so it can be compared with ApnType values, for example "cmwap" becomes
		// "CMWAP"; when the extra info is absent, the type name is used instead.
		String extra = info.getExtraInfo();
		if (extra == null) {
			return info.getTypeName().toUpperCase();
		}
		return extra.toUpperCase();
	}

	public static NetworkInfo getActiveNetworkInfo(Context ctx) {
		return ((ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
	}

	/**
	 * 判断SIM是否准备好
	 *
	 * @param ctx
	 * @return true-准备好，false-其它
	 */
	public static boolean isSimReady(Context ctx) {
		int simState = ((TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE)).getSimState();
		return simState == TelephonyManager.SIM_STATE_READY;
	}

	public static boolean isNetworkConnected(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo net = cm.getActiveNetworkInfo();
		// Only an active network that reports isConnected counts; one that is still connecting
		// does not.
		boolean result = (net != null && net.isConnected());
		if (result) {
			LogUtils.logVerbose("Network", "network [" + net.getExtraInfo() + "] is connected.", true);

		}
		return result;
	}

	public static int getNetworkSubtype(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo net = cm.getActiveNetworkInfo();
		// Returns NETWORK_TYPE_UNKNOWN when there is no active connected network, otherwise the
		// platform subtype.
		return (net == null || !net.isConnected()) ? TelephonyManager.NETWORK_TYPE_UNKNOWN : net.getSubtype();
	}
}
