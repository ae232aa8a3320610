/*
 * Stores key/value strings through DistributedPrefs, encrypting both key and value with
 * HexDesCipher under one fixed key before writing, and decrypting values after reading. The
 * internal store needs a Context. The external store is used only while FileUtils reports the SD
 * card as mounted; otherwise every external call falls through to the matching internal call. Both
 * stores are lazily created singletons held in static fields until release() clears them, and a
 * forced read builds a fresh instance instead. Every read must end with reader.complete(), which
 * the finally blocks guarantee.
 */
package com.elnovia.sdk.common;

import android.content.Context;
import android.text.TextUtils;

import com.elnovia.core.util.DistributedPrefs;
import com.elnovia.core.util.DistributedPrefs.Editor;
import com.elnovia.core.util.DistributedPrefs.Reader;
import com.elnovia.core.util.FileUtils;
import com.elnovia.core.util.HexDesCipher;

/**
 *
 * 本地缓存
 */
public class DataStore {

    public static final String TAG = "DataStore";
	
	/**
	 * Shared by encryptValue and decryptValue; changing it makes every stored entry unreadable,
	 * because keys are looked up by their encrypted form.
	 */
	private static final String SECRET_KEY = "YOUR_SECRET_KEY";
	
	private static DistributedPrefs internalPrefs;
	
	private static DistributedPrefs externalPrefs;

    /**
     * Creates the store with the Context passed on the first call; later calls return that same
     * instance and ignore their context argument.
     */
    public static DistributedPrefs getInternalPrefs(Context context) {
        if (null == internalPrefs) {
            internalPrefs = new DistributedPrefs(context);
        }

        BrowserLauncher.log(TAG, "getInternalPrefs=" + context + ", store=" + internalPrefs);
        return internalPrefs;
    }

    /**
     * Clears both cached stores, so the next getter call builds new ones.
     */
    public static void release() {
        internalPrefs = null;
        externalPrefs = null;
    }
    
    /**
     * Returns "" when context or key is empty or no value is stored, null when encryption, lookup
     * or decryption throws, and the decrypted text otherwise.
     */
    public static String getInternalData(Context context, String k, boolean isForce) {
        BrowserLauncher.log(TAG, "getInternalData=" + context + ", k=" + k);
        if (context != null && !TextUtils.isEmpty(k)) {
            DistributedPrefs store = null;
            Reader reader = null;
            // Forcing builds a new DistributedPrefs, so the read does not go through the cached
            // instance.
            if (isForce) {
            	store = new DistributedPrefs(context);
                reader = store.read();
            } else {
            	store = DataStore.getInternalPrefs(context);
                reader = store.read();
            }
            String val = null;
            try {
            	// The lookup matches only because encryptText gives the same output for the same
            	// input, the same key setInternalData wrote.
            	String key = encryptValue(k);
                val = reader.getString(key, null);
                BrowserLauncher.log(TAG, "getInternalData=" + context +",key|result=" + key+"|"+val);
                
                if (TextUtils.isEmpty(val)) {
                	return "";
                }
                val = decryptValue(val);
                return val;
            } catch(Exception e) {
            	e.printStackTrace();
            	return null;
            } finally {
                reader.complete();
            }
        }
        
        return "";
    }
    
    public static String getInternalDataDefault(Context context, String k) {
    	return getInternalData(context, k, false);
    }
    
    public static void setInternalData(Context context, String k, String v) {
    	try {
    		BrowserLauncher.log(TAG, "setInternalData.context=" + context + ",k|v=" + k+"|***");
    		// Empty values are never written, so storing "" cannot clear an entry;
    		// removeInternalData is the way to delete one.
    		if (context == null || TextUtils.isEmpty(k) || TextUtils.isEmpty(v)) {
    			return;
    		}

    		k = encryptValue(k);
    		v = encryptValue(v);
    		BrowserLauncher.log(TAG, "setInternalData.context=" + context + ",key|value=" + k+"|"+v);
    		Editor e = DataStore.getInternalPrefs(context).edit();
    		e.putString(k, v);
    		e.commit();
    	} catch (Exception e) {
    		e.printStackTrace();
    	}
    }
    
    public static void removeInternalData(Context context, String k) {
    	try {
    		BrowserLauncher.log(TAG, "removeInternalData.context=" + context+",k"+k);
    		if (context == null || TextUtils.isEmpty(k)) {
    			return;
    		}

    		k = encryptValue(k);
    		BrowserLauncher.log(TAG, "removeInternalData.context=" + context + ",key" + k);
    		Editor e = DataStore.getInternalPrefs(context).edit();
    		e.remove(k);
    		e.commit();
    	} catch (Exception e) {
    		e.printStackTrace();
    	}
    }

    /**
     * Uses the no-argument DistributedPrefs constructor, so the external store needs no Context.
     */
    public static DistributedPrefs getExternalPrefs() {
        if (null == externalPrefs) {
            externalPrefs = new DistributedPrefs();
        }
        BrowserLauncher.log(TAG, "getExternalPrefs.store=" + internalPrefs);
        return externalPrefs;
    }
    
    /**
     * Unlike the internal read, an empty or failed lookup returns null here. The unmounted-card
     * fallback instead returns the internal read's "" for a missing value.
     */
    public static String getExternalData(Context context, String k, boolean isForce) {
    	BrowserLauncher.log(TAG, "getExternalData.k="+k);
        if (FileUtils.isSdCardMounted()) {
            DistributedPrefs store = null;
            Reader reader = null;
            if (isForce) {
            	store = new DistributedPrefs();
                reader = store.read();
            } else {
            	store = DataStore.getExternalPrefs();
                reader = store.read();
            }

            String val = null;
            try {
            	String key = encryptValue(k);
                val = reader.getString(key, null);
                BrowserLauncher.log(TAG, "getExternalData.key=" + k + ", result=" + val);
                
                if (TextUtils.isEmpty(val)) {
                	return null;
                }
                val = decryptValue(val);
                return val;
            }catch(Exception e) {
            	e.printStackTrace();
            }finally {
                reader.complete();
            }

            return null;
        } else {
            return getInternalData(context, k, isForce);
        }
    }

    public static String getExternalDataDefault(Context context, String k) {
    	return getExternalData(context, k, false);
    }
    
    /**
     * Arguments are checked before the mount test. The fallback passes the plain k and v, because
     * setInternalData encrypts them itself.
     */
    public static void setExternalData(Context context, String k, String v) {
        BrowserLauncher.log(TAG, "setExternalData.k|v=" + k + "|***");
        
        if (TextUtils.isEmpty(k) || TextUtils.isEmpty(v)) {
        	return;
        }
        
        if (FileUtils.isSdCardMounted()) {
            try {
                Editor e = DataStore.getExternalPrefs().edit();
                k = encryptValue(k);
                v = encryptValue(v);
                BrowserLauncher.log(TAG, "setExternalData.key|value=" + k +"|" + v);
                e.putString(k, v);
                e.commit();
            }catch(Exception e) {
            	e.printStackTrace();
            }
        } else {
        	setInternalData(context, k, v);
        }
    }
    
    /**
     * The fallback hands the unencrypted key to removeInternalData, which encrypts it, so the key
     * is never encrypted twice.
     */
    public static void removeExternalData(Context context, String k) {
    	BrowserLauncher.log(TAG, "setExternalData.k="+k);
    	
    	if (TextUtils.isEmpty(k)) {
    		return;
    	}
    	
        if (FileUtils.isSdCardMounted()) {
            try {
                Editor e = DataStore.getExternalPrefs().edit();
                k = encryptValue(k);
                BrowserLauncher.log(TAG, "setExternalData.key=" + k);
                e.remove(k);
                e.commit();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
        	removeInternalData(context, k);
        }
    }
    
    private static String encryptValue(String value) {
    	return HexDesCipher.encryptText(value, SECRET_KEY);
    }

    private static String decryptValue(String value) {
    	return HexDesCipher.decryptText(value, SECRET_KEY);
    }
}
