/*
 * Holds the setting keys, fixed strings and mode enums that the app's screens and the DB settings
 * table share, plus access to Android SharedPreferences. The KEY_ constants are the names written
 * into stored settings, so changing a value orphans what was saved under the old one. Most members
 * are constants; the exceptions are PREF_NAME and GALAXY_PROBLEM, which are mutable statics, and
 * get, which returns the private SharedPreferences file named by PREF_NAME. WelcomeActivity, for
 * example, reads the user id through DB with KEY_SIPY_USER.
 */
package com.GG.IntCalls.Utils;

import android.content.Context;
import android.content.SharedPreferences;

public class Prefs {

	/**
	 * Key strings are the stored names, not the constant names, so renaming a constant is safe but
	 * editing its string is not.
	 */
	public final static String PREF_KEY_NEW_INSTALL = "NewInstall";
	public final static String KEY_USER = "User";
	public final static String KEY_PWD = "Pwd";
	public final static String KEY_DOMAIN = "Domain";
	public final static String KEY_STUN_SERVER = "StunServer";
	public final static String KEY_TURN_SERVER = "TurnServer";
	public final static String KEY_INTERNAL_ID = "Timeout";
	public final static String KEY_NUM_FORMAT_RULE_VER = "num_format_rule_ver";
	public final static String KEY_LAST_PHONE = "LastPhone";
	public final static String KEY_LAST_EMAIL = "LastEmail";
	public final static String KEY_SIPY_DOMAIN = "SipyDomain";
	public final static String KEY_QUICK_NAME = "QuickName";
	/**
	 * The numbered quick-dial keys come in parallel name, internal, and phone sets, one key of
	 * each set per slot.
	 */
	public final static String KEY_QUICK_NAME1 = "QuickName1";
	public final static String KEY_QUICK_NAME2 = "QuickName2";
	public final static String KEY_QUICK_NAME3 = "QuickName3";
	public final static String KEY_QUICK_INTERNAL = "quick_button";
	public final static String KEY_QUICK_INTERNAL1 = "quick_button1";
	public final static String KEY_QUICK_INTERNAL2 = "quick_button2";
	public final static String KEY_QUICK_INTERNAL3 = "quick_button3";

	public final static String KEY_QUICK_PHONE = "QuickPhone";
	public final static String KEY_QUICK_PHONE1 = "QuickPhone1";
	public final static String KEY_QUICK_PHONE2 = "QuickPhone2";
	public final static String KEY_QUICK_PHONE3 = "QuickPhone3";
	public final static String KEY_QUICK_NUMBER = "QuickNumber";
	public final static String KEY_INITIAL_PREFIX = "InitialPrefix";
	public final static String KEY_SEL_PREFIX = "SelPrefix";
	public final static String KEY_BLOCK_ANI = "block_ani";

	/**
	 * This user id is the value WelcomeActivity reads through DB to build the terms link.
	 */
	public final static String KEY_SIPY_USER = "SipyUser";
	public final static String KEY_SIPY_PWD = "SipyPwd";

	public final static String SIP_PREFIX = "4242";
	
	public final static String APP = "android_india";
	public final static String APPB = "callindia";
	public final static String KEY_AUDIO_MODE = "AudioMode";
	public final static String KEY_AUTO_RECORD = "AutoRecord";

	public final static String KEY_NAT_MODE = "NatMode";
	public final static String KEY_ECHO_CANCELLING = "Echo";
	public final static String KEY_CODEC = "Codec";
	public final static String KEY_REGISTER_TIMEOUT = "RegisterTimeout";
	public final static String KEY_FAST_HANGUP = "FastHangup";
	public final static String KEY_COUNTRY_ISO = "CountryIso";
	public final static String KEY_INITIAL_COUNTRY = "InitialCountry";
	public final static String KEY_SEL_COUNTRY = "SelCountry";
	public final static String KEY_MIC_LEVEL_STD = "MicLevelStd";
	public final static String KEY_MIC_LEVEL_SPEAKER = "MicLevelSpeaker";
	public static final String KEY_SPEAKER_LEVEL_STD = "SpeakerLevelStd";
	public static final String KEY_SPEAKER_LEVEL_SPEAKER = "SpeakerLevelSpeaker";
	public static final String KEY_RECORD_FOLDER = "RecordFolder";
	public static final String KEY_APP_VERSION = "AppVersion";
	public final static String KEY_OTHER_SIP_PROVIDER = "OtherSipProvider";
	public final static String KEY_QUICK_NUMBER_INTERNAL = "QuickNumberInternal";
	public static final String KEY_SILENCE_DETECTION = "Silence";
	public static final String KEY_CHECK_FACEBOOK = "CheckFacebook";

	/**
	 * Not final, so code that reassigns it makes get open a different preferences file from then
	 * on.
	 */
	public static String PREF_NAME = "IntCalls";
	public static boolean GALAXY_PROBLEM = false;

	/**
	 * These strings match the NATModes constant names, so NATModes.valueOf(NAT_MODE_ICE) returns
	 * NATModes.Ice.
	 */
	public final static String NAT_MODE_NONE = "None";
	public final static String NAT_MODE_ICE = "Ice";
	public final static String NAT_MODE_STUN = "Stun";

	public enum NATModes {
		None, Ice, Stun
	};

	/**
	 * The constant names are case-sensitive for valueOf, so "InCall" matches but "incall" throws.
	 */
	public enum AudioModes {
		Default, InCall, Normal
	};

	/**
	 * MODE_PRIVATE keeps the file readable only by this app; each call looks the file up by the
	 * current PREF_NAME.
	 */
	public static SharedPreferences get(final Context context) {
		return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
	}
}
