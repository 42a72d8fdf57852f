/*
 * Holds a site's remote ad-serving configuration and drives its fetching. start checks the site
 * id, initializes the app context, stores the provider and asks it to fetch. The provider answers
 * through the SignalCallback methods: onComplete passes the maps to the subclass's onConfigLoaded,
 * and applyConfig is offered to subclasses to parse them into the network id, the base URL and the
 * GET and POST parameter maps. onFailure schedules a new fetch after five seconds for any error
 * that is not a ConfigException. The accessors expose the parsed state for building ad requests.
 */
package ads;

import android.content.Context;
import android.location.Location;
import android.util.Log;
import android.webkit.URLUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import callbacks.BidSignals;
import config.ConfigCallback;
import callbacks.SignalCallback;
import log.Logger;
import logging.LogSender;
import logging.LogSender.HttpMethod;
import request.AdRequest;

/***
 * Abstract class handling the remote configuration (SmartAdServer parameters).
 * 
 * Subclasses receive the fetched configuration through onConfigLoaded() and
 * can store its values via applyConfig().
 */
public abstract class RemoteAdConfig implements SignalCallback
{
   public static final String TAG = "b";
   
   @SuppressWarnings("serial")
   public class InvalidSiteIdException extends RuntimeException {
       InvalidSiteIdException(String msg) {
          super(msg);
       }
   }
   
   /**
    * Null until start runs; fetchConfigNow does nothing while it is null.
    */
   private ConfigCallback adProvider;

   private boolean enabled = false;
   private boolean loaded = false;
   private Location location = null;
   private String sourceUrl = null;
   /**
    * Used until a valid adCallBaseURL arrives; a non-empty alternateBaseUrl takes precedence in
    * getBaseUrl.
    */
   private String baseUrl = "https://mobile.smartadserver.com";
   private String alternateBaseUrl = null;
   private int siteId = 0;
   private int networkId = 0;
   
   /**
    * applyConfig replaces postParams wholesale but only adds to getParams, so GET keys from an
    * earlier configuration stay.
    */
   protected HashMap postParams = new HashMap<String, Object>();
   protected HashMap getParams = new HashMap<String, String>();
   
   /**
    * Reset to false at the start of every applyConfig call.
    */
   boolean sdkOutdated = false;

   
   protected RemoteAdConfig() {}

   
   /**
    * Called when configuration loading fails
    */
   @Override
   public void onFailure(Exception e) {
       Logger.getInstance().logError("Unable to fetch remote configuration: "+e.toString());
       
       /** If the error was because we don't have network access, retry after waiting (5s) */
       if (!(e instanceof ConfigCallback.ConfigException)) {
          Logger.getInstance().logDebug(TAG, "configuration fetch failed because of a network error, retrying in 5000ms");
          Timer t = new Timer();
          t.schedule(new TimerTask() {
        	  public void run() { RemoteAdConfig.this.fetchConfig(getSiteId()); }
          }, 5000L);
       }
   }
   
   @Override
   public void onSuccess(final BidSignals signals) {}	
   
   /**
    * Converts data from a map to internal configuration.
    * By default, subclass method will be called (onConfigLoaded)
    */
   @Override
   public void onComplete(final Map config, final Map extras) {
       onConfigLoaded(config, extras); // implemented by subclass
   }
   
   public boolean isLoaded() {
       return this.loaded;
   }
   
   @Override
   public boolean equals(Object o) {
       // Compares enabled, loaded, location, sourceUrl, baseUrl, siteId and networkId; the
       // parameter maps and alternateBaseUrl are ignored.
       if (this == o) return true;
       else if (!(o instanceof RemoteAdConfig)) return false;
       RemoteAdConfig ac = (RemoteAdConfig) o;
       if (enabled != ac.enabled) return false;
       if (loaded != ac.loaded) return false;
       if (location != null ? !location.equals(ac.location) : ac.location != null) return false;
       if (sourceUrl != null ? !sourceUrl.equals(ac.sourceUrl) : ac.sourceUrl != null) return false;
       if (baseUrl != null ? !baseUrl.equals(ac.baseUrl) : ac.baseUrl != null) return false;
       if (siteId!= ac.siteId) return false;
       if (networkId!= ac.networkId) return false;
       return true;
   }

   public Location getLocation() {
       return this.location;
   }

   
   /**
    * Starts the configuration.
    * 
    * @param context Context parameter since the AppContext is called
    * @param siteId Smart AdServer siteId
    * @param adProvider provider used to fetch the remote configuration
    */
   protected synchronized void start(Context context, int siteId, ConfigCallback adProvider) {
       // Checked before any state changes, so a rejected id leaves the object as it was.
       if (siteId <= 0) throw new InvalidSiteIdException("Invalid siteID: must be > 0.");

       // The context is set before fetching, so createAdRequest can find it once configuration
       // arrives.
       AppContext.init(context);
       this.siteId = siteId;
       this.adProvider = adProvider;
       this.fetchConfig(siteId);
   }

   
   /**
    * Fetches the remote SDK configuration through the provider.
    * 
    * @param siteId  the siteId as integer.
    */
   public void fetchConfig(final int siteId) {
	   this.fetchConfigNow(siteId, false);
   }

   @Override
   public int hashCode() {
       // Uses the same fields as equals, which keeps equal objects at equal hashes.
       return Arrays.hashCode(new Object [] { enabled, loaded, location, sourceUrl, baseUrl, siteId, networkId});
   }

   /**
    * Fetches the remote SDK configuration through the provider.
    * 
    * @param siteId  the siteId as integer.
    * @param now  force remote config download?
    */
	public void fetchConfigNow(final int siteId, final boolean now)
	{
	   // now is passed through to the provider; this class does not interpret it.
	   if (this.adProvider != null) this.adProvider.fetch(siteId, now);
	}
   
	public Map getGetParams() { 
		return this.getParams; 
	}
	
	public Map getPostParams() { 
		return this.postParams; 
	}
	
	public boolean hasAlternateUrl() {
		return (alternateBaseUrl != null && alternateBaseUrl.length() > 0);
	}
	
	public String getBaseUrl() {
		return hasAlternateUrl() ? alternateBaseUrl : baseUrl;
	}
	
	public String getSourceUrl() { 
		return this.sourceUrl; 
	}
	
	public String getIabFrameworks() { 
		try {
			if(postParams.containsKey("iabFrameworks")) {
				// Turns the list's text form into a compact list, e.g. [1, 2, 6] becomes "1,2,6";
				// a non-list value fails the cast and yields null.
				return ((ArrayList<Integer>)postParams.get("iabFrameworks")).toString().replace("[","").replace("]","").replace(" ","");
			}	
		} catch (Exception e) {}
		return null;
	}
	
	public AdRequest createAdRequest() {
        // Throws when start has not yet called AppContext.init.
        if (AppContext.getContext() == null) {
            throw new IllegalStateException("Application context is null and was not initialized");
        }

        return new AdRequest(AppContext.getContext(), this.getSourceUrl());
    }
	
	public int getNetworkId() { 
		return this.networkId; 
	}
	
	public int getSiteId() { 
		return this.siteId; 
	}
	
	public boolean hasAdProvider() { 
		return this.adProvider != null; 
	}
	
	public boolean isEnabled() { 
		return this.enabled; 
	}
	
	public void setLoaded(boolean isLoaded) { 
		this.loaded = isLoaded; 
	}
	
	public void setEnabled(boolean enable) { 
		this.enabled = enable; 
	}
	

	/** PROTECTED SUBCLASS METHODS **/
   
	protected abstract void onConfigLoaded(final Map config, final Map extras);
	
	
	/**
	 * Parses the remote configuration: SDK version check, network id,
	 * ad call base URL and additional ad call parameters.
	 */
	protected void applyConfig(final Map config, final Map extras, final LogSender lastWarningSender, int sdkVersionId)
	{
	    Object obj;

	    this.sdkOutdated = false;

	    /** Outdated SDK? */
	    obj = config.get("latestSDKVersionId");
	    // e.g. a remote id of 7 against a built-in 6 marks the SDK outdated and logs the optional
	    // message.
	    if (obj instanceof Integer && (Integer) obj > sdkVersionId) {
	        this.sdkOutdated = true;
	        Log.w("SCSLibrary", "[SmartAdServer] Warning: a newer version of the SDK exists!");
	        obj = config.get("latestSDKMessage");
	        if (obj instanceof String == true && ((String) obj).isEmpty() == false) Log.w("SCSLibrary", "[SmartAdServer] " + (String) obj);
	    }
	
	    obj = config.get("networkId");
	    // Only a positive Integer is accepted; otherwise the previous networkId stays and the
	    // warning sender is flushed.
	    if (obj instanceof Integer && (Integer) obj > 0) {
	        this.networkId = (Integer) obj;
	    } else if (lastWarningSender != null) {
	        lastWarningSender.flush();
	    }
	
	    obj = config.get("adCallBaseURL");
	    // An empty or invalid URL keeps the current baseUrl.
	    if (obj instanceof String && ((String) obj).length() > 0 && URLUtil.isValidUrl((String) obj)) {
	        this.baseUrl = (String) obj;
	    }

	    obj = config.get("adCallAdditionalParameters");
	    if (obj instanceof Map) {
	       final Map map = ((Map) obj);
	       boolean error = false;
	
	       try {
	           obj = map.get("post");
	           if (obj instanceof Map) {
	        	   // Copied into a new map, so later changes to the config map do not reach
	        	   // postParams.
	        	   this.postParams = new HashMap<String, Object>((Map) obj);
	           } else {
	               // A present but non-map "post" value is reported; an absent one is not.
	               if (lastWarningSender != null && obj != null) {
	                   lastWarningSender.setCallback(HttpMethod.POST);
	               }
	           }
	       } catch (Exception e) {
	           if (lastWarningSender != null) {
	               lastWarningSender.setCallback(HttpMethod.POST);
	           }
	       }
	
	       try {
	           obj = map.get("get");
	           if (obj instanceof Map) {
	               final Map parametersMap = ((Map) obj);
	               // Non-String values are skipped and only set the error flag, so valid entries
	               // are still stored.
	               for (String k : (Set<String>) parametersMap.keySet()) {
	                   if (parametersMap.get(k) instanceof String) {
	                	   this.getParams.put(k, (String) parametersMap.get(k));
	                   } else {
	                       error = true;
	                   }
	               }
	
	               // One GET report covers any number of bad entries.
	               if (error && lastWarningSender != null) {
                       lastWarningSender.setCallback(HttpMethod.GET);
                   }
	           } else {
	               if (lastWarningSender != null && obj != null) {
                       lastWarningSender.setCallback(HttpMethod.GET);
                   }
	           }
	       } catch (Exception e) {
	           if (lastWarningSender != null) lastWarningSender.setCallback(HttpMethod.GET);
	       }
	    } else if (obj != null && lastWarningSender != null) {
	         // additional parameters exist, but not a map
	         lastWarningSender.setCallback(null);
	    }

       // Logged even when none of the keys were usable.
       Logger.getInstance().logDebug(TAG, "configuration successful updated with networkId="+this.networkId+" / baseUrl="+this.baseUrl);
    }
}
