/*
 * Routes ad operations for ad views through one process-wide instance: dispatchAction maps an
 * integer action code to requesting an ad, checking readiness, resetting, repositioning or
 * reattaching a view. A request registers a fresh state object in adStates under the view's
 * hashCode. It then either replays a cached fast-lane response or starts an AdRequestTask. Raw
 * JSON reaching the five-argument onAdResponse is handed to an AdParseTask, which calls back into
 * the four-argument overload. handleResponse then looks up the registered state by the same id:
 * FastLaneRequest state fills a ResultListener and the cache, and any other state is treated as an
 * AdViewController and gets the response after a 25 ms delay, or a failure notice plus cleanup.
 */
package com.syrodex.sdk;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.text.TextUtils;
import android.util.SparseArray;

import com.syrodex.core.CacheManager;
import com.syrodex.core.RfmLogger;
import com.syrodex.core.TaskRunner;
import com.syrodex.core.AdUtils;
import com.syrodex.sdk.Callbacks.ResultListener;
import com.syrodex.sdk.adissue.AdIssueManager.EventType;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * An internal Ad manager. <br>
 * AdManager keeps track of the ad views that requested ads and of the running request tasks.
 * 
 * All the ad operations are mediated through Ad Manager
 */
public class AdManager
    implements AdResponseListener, AdRequestListener
{

    /**
     * Maps a tracking id, which is the ad view's hashCode, to its registered state: a mediation
     * manager put there by registerAd, or a FastLaneRequest that handleResponse routes separately.
     * Puts, gets and removals all lock on this array, because dispatchAction, task callbacks and
     * delayed runnables reach it from different entry points.
     */
    private volatile SparseArray<Object> adStates = new SparseArray<Object>(10);
    /**
     * Running Cancelable tasks, keyed either by the view's hashCode for network request tasks or
     * by the response JSON's hashCode for parse tasks. Both kinds are cancelled once
     * handleResponse has dealt with the response.
     */
    private volatile SparseArray<Cancelable> requestTasks = new SparseArray<Cancelable>(10);
    /**
     * One value is shared by all views, so a second request sent before the first response arrives
     * moves the start time that the first response's latency is measured from.
     */
    private long lastRequestTime = 0L;  // Used to measure the response latency
    /**
     * Created lazily by getInstance; volatile so that the double-checked locking there publishes a
     * fully built manager to other threads.
     */
    private static volatile AdManager instance = null;  
    
    /**
     * When true, sendAdRequest first looks for a response cached under the request's app id and
     * replays it instead of going to the network; when false every request goes to the network.
     */
    private boolean fastLaneEnabled;
    
    /**
     * Private constructor 
     */
    private AdManager(){
        adStates = new SparseArray<Object>(10);
        requestTasks = new SparseArray<Cancelable>(10);
    }
    
    /**
     * Double-checked locking: the unlocked null test skips the lock once the instance exists, and
     * the second test inside the class lock stops two threads that both saw null from each
     * creating a manager.
     */
    protected static AdManager getInstance(){
        if (instance == null){
            synchronized (AdManager.class) {
                if (instance == null){
                  instance = new AdManager();
                }
            }
        }
        
        return instance;
    }
    
    /**
     * Runs one operation per call, with the whole method locked on this manager so operations
     * never overlap. Codes are 0 request, 1 readiness, 3 reset, 4 position change read from input
     * and 5 reattach. Code 3 and any unlisted code, such as 2, return false; only code 4 reads
     * input.
     */
    protected synchronized boolean dispatchAction(int action, RFMAdView adView, HashMap<String, Object> input){
        boolean success = false;
        
        switch (action) {
            case 0:
                success = requestAd(adView);
                break;
            case 1:
                success = isAdReady(adView);
                break;
            case 3:
                resetAdView(adView);
                break;
            case 4:
                success = updateAdPosition(adView, input);
                break;    
            case 5:
                success = attachAdView(adView);
                break;
            default:
                
                break;
        
        }
        
        return success;
    }
    
    /**
     * Looks up an optional extension class by name and returns null when the name is null or
     * loading fails, logging only at verbose level. The cast is unchecked, so a class that loads
     * but is not an AdRequest subtype would still be returned.
     */
    private Class<? extends AdRequest> loadAdRequestClass(String className){
        Class<? extends AdRequest> customAdRequestClass = null;
        
        if (className != null){
            try {
                customAdRequestClass = (Class<? extends AdRequest>) Class.forName(className);
            }catch (NoClassDefFoundError ex){
                if (RfmLogger.isVerboseEnabled()){
                    Map<String, String> params = new WeakHashMap<String, String>();
                    params.put("type", "custom request");
                    params.put("desc", "Custom Ad Request is not available");
                    RfmLogger.logWithData("AdManager", "adRequestStatus", params, 5);
                }                
            } catch (ClassNotFoundException cnfe){
                if (RfmLogger.isVerboseEnabled()){
                    RfmLogger.logVerbose("AdManager", "adRequestStatus", "Custom Ad Request is not available");
                }
            } catch (Exception e){
                if (RfmLogger.isVerboseEnabled()){
                    e.printStackTrace();
                }
            }
        }
        
        return customAdRequestClass;
    }
    
    /**
     * Requests Ad from RFM SDK
     * 
     * @param adView
     * @return true if the ad request was sent
     */
    private boolean requestAd(RFMAdView adView){
        boolean success = false;
       
        if (adView != null){
            // AdView reference should be now available
            AdRequest request = adView.getAdRequest();
            AdListener listener = adView.getRFMAdViewListener();
            
            // A view that is already requesting, showing a landing page or browser, or requesting
            // from cache is refused with a "busy" onAdRequested(false) instead of starting a
            // second request.
            if (!adView.getAdStateRO().isRequesting() && !adView.getAdStateRO().isLandingOrBrowserDisplayed() && !adView.getAdStateRO().isCacheRequesting()){
                // check if ad request has been passed to ad view already
                
                if (request == null){
                    // if view does not have ad request information, nothing to be done
                    // instead send denied message to ad listener
                    if(listener != null){
                        // send ad listener information on nature of rejection
                        listener.onAdRequested(adView, "Ad Request Denied: Request information is missing", false);
                    }
                } else {
                    
                    try {
                        // The extension class is looked up on every request; when it is absent
                        // this yields null and the standard validation path below runs.
                        Class<? extends AdRequest> customAdRequestClass = loadAdRequestClass("com.syrodex.sdk.extension.RFMCustomAdRequest");
                        // The class name is compared case-insensitively. A custom request bypasses
                        // the base URL, publisher id and app id check and the network check below.
                        if (customAdRequestClass != null && request.getClass().getCanonicalName().equalsIgnoreCase(customAdRequestClass.getCanonicalName())){
                            // handle custom ad requests
                            return handleCustomRequest(adView);
                        }
                    } catch (Exception e){
                        if (RfmLogger.isVerboseEnabled()){
                            RfmLogger.logVerbose("AdManager", "adRequestStatus", "SDK does not support Custom Ad Request");
                        }
                    }
                    
                    // if Ad request is not missing, validate it
                    if ((request.getBaseUrl() != null && request.getPublisherId() != null && request.getAppId() != null)){
                        // Connectivity is checked only after the base URL, publisher id and app id
                        // pass, so a request missing those ids reports the ids problem even when
                        // offline.
                        if (!AdUtils.isNetworkAvailable(adView.getContext())){
                            if (RfmLogger.isInfoEnabled()){
                                Map<String, String> params = new WeakHashMap<String, String>();
                                params.put("type", "network error");
                                params.put("desc", "network not available, device may be offline");
                                RfmLogger.logWithData("AdManager", "adRequestStatus", params, 3);
                            }
                            
                            if(listener != null){
                                listener.onAdRequested(adView, "Ad Request Denied:Network not available", false);
                            }
                            
                            // Returning here skips registerAd, so an offline attempt leaves the
                            // view's existing registration and state as they were.
                            return false;
                        }
                        // An exception from sendAdRequest leaves success false and sends a generic
                        // denial; a plain false return from it is passed back without any listener
                        // call.
                        try{
                            success = sendAdRequest(adView);
                        }catch (Exception e){
                            if (RfmLogger.isErrorEnabled()){
                                e.printStackTrace();
                            }
                            
                            if(listener != null){
                                listener.onAdRequested(adView, "Ad Request Denied: Failed to Request Ad", false);
                            }
                        }
                    } else {
                        // if validation fails nothing to be done, instead 
                        // send denied message to ad listener
                        if(listener != null){
                            // send ad listener information on nature of rejection
                            listener.onAdRequested(adView, "Ad Request Denied: Set ServerName, Pub Id and App Id for RFM Ads", false);
                        }
                    }
                }
                
            } else {
                /*
                 * if ad view is busy, nothing to be done, instead 
                 * send denied message to ad listener
                 */
                if(listener != null){
                    // send ad listener information on nature of rejection
                    listener.onAdRequested(adView, "Ad Request Denied: Ad View is busy, ", false);
                }
            }
                      
            
        }
        
        // Stays false for a null, busy or invalid view; true comes only from sendAdRequest here,
        // or from handleCustomRequest through the early return above.
        return success;
    }
    
    /**
     * Registers a fresh state for the view, then serves the request from the fast-lane cache if an
     * entry is stored, otherwise starts a network AdRequestTask. Returns false only when starting
     * the task throws; in that case the view's state and listener are left untouched, while the
     * registration made by registerAd stays in adStates.
     */
    private boolean sendAdRequest(RFMAdView adView){
        boolean requestSent = true;
        
        // build request, and register it
        long trackAdId = registerAd(adView);
        
        // trackAdId is the view's hashCode, the same key used in adStates and requestTasks, which
        // lets the task's callback and handleResponse find this view again.
        AdRequest adRequest = adView.getAdRequest();
        String url = adRequest.getBaseUrl();
        List params = adRequest.buildRequestParams(adView.getContext());
        
        AdRequestTask task = null;
        //request ad and handle it accordingly
        
        // start measuring request latency
        lastRequestTime = System.currentTimeMillis();      
        String cachedData = null;
        
        // The cached entry is used once: after it is replayed below it is removed, so the next
        // request goes to the network unless a later fast-lane response writes the cache again.
        if (fastLaneEnabled){
            // The cache is keyed by the app id. The cast requires the view's context to be an Activity.
            cachedData = CacheManager.getInstance(adView.getContext()).getString((Activity)adView.getContext(), adView.getAdRequest().getAppId());
            
            if (RfmLogger.isVerboseEnabled()){
                RfmLogger.logVerbose("AdManager", "fastlane", "Reading ad response from cache for app id " + adView.getAdRequest().getAppId());
            }
        }
        
        // TextUtils.isEmpty also treats null as empty, so an empty cached string falls through to
        // a network request just like a missing one.
        if (cachedData != null && !TextUtils.isEmpty(cachedData)){
            // handling fast lane cached response
            handleCachedResponse(adView, cachedData);
            
            // removing it from cache
            CacheManager.getInstance(adView.getContext()).removeString((Activity)adView.getContext(), adView.getAdRequest().getAppId());
            
            if (RfmLogger.isVerboseEnabled()){
                RfmLogger.logVerbose("AdManager", "fastlane", "Got ad response from cache");
            }
        } else {
            // if fast lane is not enabled or there is no data in cache, request ad
            task = new AdRequestTask(this, adView.getUserAgent(), new WeakReference<Context>(adView.getContext()), trackAdId, true);
                    
            // fire ad request task
            try{
                // The suffix is appended directly, so the base URL must already end with whatever
                // separator the path needs.
                TaskRunner.execute(task, url + "ad_request", params);
                // register this request
                storeRequestTask(task, (long)adView.hashCode());
            } catch (Exception e){
                // The view stays out of any requesting state after this, so requestAd will accept
                // a new request for it.
                requestSent = false;
                if (RfmLogger.isInfoEnabled()){
                    RfmLogger.logInfo("AdManager", "adRequest", "Failed to request Ad, " + e.toString());
                }
            }
            
            // State is reset and moved to BANNER_REQ or INTERSTITIAL_REQ only after the task has
            // started; this is the state requestAd's busy check reads, blocking a second request
            // until the response is handled.
            if (requestSent){
                adView.resetAdState("AdManager");
                if (!adRequest.isInterstitial()){
                    adView.setAdState(AdStateMachine.AdState.BANNER_REQ, "AdManager");
                } else {
                    adView.setAdState(AdStateMachine.AdState.INTERSTITIAL_REQ, "AdManager");
                }
                
                if (adView.getRFMAdViewListener() != null){
                    
                    if(adView.isAdQualityEnabled()){
                        adView.logAdIssueEvent(EventType.RFM_SDK_REQ, adRequest.getRequestUrl());
                    }
                    
                    if (RfmLogger.isInfoEnabled()){
                        RfmLogger.logInfo("AdManager", "adRequestStatus", "Requesting ad from RFM ...");
                    }
                    
                    // The listener gets the request URL with true, the success counterpart of the
                    // denial messages sent from requestAd.
                    adView.getRFMAdViewListener().onAdRequested(adView, adRequest.getRequestUrl(), true);
                }
            }
        }
        
        return requestSent;
    }
    
    /**
     * Replays a cached JSON response through the same path as a network reply: the view is
     * registered, moved into its request state and announced to the listener with a null URL, then
     * the JSON goes to onAdResponse. Returns true whenever the view is non-null, even if a step
     * inside threw.
     */
    private boolean handleCachedResponse(RFMAdView adView, String json){
        boolean eventSent = false;
        
        if (adView == null){
            return eventSent;
        }
        
        if (RfmLogger.isVerboseEnabled()){
            RfmLogger.logVerbose("AdManager", "adRequest", "Handle FastLane cached Ad Response");
        }
        
        // request ad and handle it accordingly
        try{
            // build request, and register it
            long trackAdId = registerAd(adView);
            
            AdRequest adRequest = adView.getAdRequest();
            
            // Resetting first means the view always enters BANNER_REQ or INTERSTITIAL_REQ from the
            // reset state, whatever state the previous ad left it in.
            adView.resetAdState("AdManager");
            if (!adRequest.isInterstitial()){
                adView.setAdState(AdStateMachine.AdState.BANNER_REQ, "AdManager");
            } else {
                adView.setAdState(AdStateMachine.AdState.INTERSTITIAL_REQ, "AdManager");
            }
            
            if (adView.getRFMAdViewListener() != null){
                // When reached through dispatchAction this thread already holds the manager lock;
                // Java monitors are reentrant, so taking it again does not block.
                synchronized (this) {
                    adView.getRFMAdViewListener().onAdRequested(adView, null, true);
                }
                
                // Unlike sendAdRequest, auto-redirect reporting alone also triggers this log here,
                // and it is logged only when a listener is set.
                if(adView.isAdQualityEnabled() || adView.isAutoRedirectReportingEnabled()){
                    adView.logAdIssueEvent(EventType.RFM_SDK_REQ, adRequest.getRequestUrl());
                }
            }
            
            try{
               // With a null adList, onAdResponse does not deliver the JSON directly; it starts an
               // AdParseTask whose parsed list later reaches handleResponse.
               this.onAdResponse(json, null, null, trackAdId, null);
            } catch (Exception e2){
                // log error and result html or error message
                if (RfmLogger.isVerboseEnabled()){
                    e2.printStackTrace();
                }
                // The second call passes the exception's message as the error argument, with no
                // JSON.
                this.onAdResponse(null, null, null, trackAdId, e2.getMessage());
            }
        } catch (Exception e){
            if (RfmLogger.isVerboseEnabled()){
                e.printStackTrace();
            }
        }
        
        eventSent = true;
        return eventSent;
    }
    
    /**
     * Prepares the view exactly like a normal request, then lets the custom AdRequest produce its
     * own response by calling back into this manager. Always returns true for a non-null view, so
     * requestAd reports success even if a step here threw.
     */
    private boolean handleCustomRequest(RFMAdView adView){
        boolean eventSent = true;
        
        if (adView == null){
            eventSent = false;
            return eventSent;
        }
        
        if (RfmLogger.isVerboseEnabled()){
            RfmLogger.logVerbose("AdManager", "adRequest", "Handle Custom Ad Request");
        }
        
        // request ad and handle it accordingly
        try{
            // build request, and register it
            long trackAdId = registerAd(adView);
            AdRequest adRequest = adView.getAdRequest();
            adView.resetAdState("AdManager");
            if (!adRequest.isInterstitial()){
                adView.setAdState(AdStateMachine.AdState.BANNER_REQ, "AdManager");
            } else {
                adView.setAdState(AdStateMachine.AdState.INTERSTITIAL_REQ, "AdManager");
            }
            
            if (adView.getRFMAdViewListener() != null){
                synchronized (this) {
                    adView.getRFMAdViewListener().onAdRequested(adView, null, true);
                }
            }
            
            // The class is looked up again; only when it loads does the request get this manager
            // as its listener and the view's hashCode as the id, the key handleResponse uses to
            // find the registered state.
            Class<? extends AdRequest> customAdRequestClass = loadAdRequestClass("com.syrodex.sdk.extension.RFMCustomAdRequest");
            if (customAdRequestClass != null){
                adRequest.onAdResponse(this, (int) trackAdId);
            }
            
        } catch (Exception e){
            if (RfmLogger.isVerboseEnabled()){
                e.printStackTrace();
            }
        }
        
        return eventSent;
    }
    
    /**
     * Ready only when the view's registered state is an AdViewController that reports ready; an
     * unregistered view, or state of another type such as a FastLaneRequest, gives false.
     */
    private boolean isAdReady(RFMAdView adView){
        
        boolean ready = false;
        
        if (adView != null){
            AdViewController AdViewController = null;
            Object state = getAdState((long)adView.hashCode());
            if (state instanceof AdViewController){
                AdViewController = (AdViewController) state;
            }
        
            if (AdViewController != null){
                ready = AdViewController.isReady();
            }
        }
        
        return ready;
    }
    
    /**
     * Calls load() on the view's controller, then drops the registration through cleanUpAd.
     * cleanUpAd runs even when no controller is registered, so a reset still returns a non-initial
     * view to its reset state.
     */
    private void resetAdView(RFMAdView adView){
       if (adView != null){
           AdViewController AdViewController = null;
             Object state = getAdState((long)adView.hashCode());
             if (state instanceof AdViewController){
                 AdViewController = (AdViewController) state;
             }
         
             if (AdViewController != null){
                 if (RfmLogger.isVerboseEnabled()){
                     RfmLogger.logVerbose("AdManager", "cleanUp", "reset ad view");
                 }
                 AdViewController.load();
             }
             
             cleanUpAd(adView);
       } 
    }
    
    /**
     * Points an already registered controller at the view's current context; returns false when
     * the view has no controller registered.
     */
    private boolean attachAdView(RFMAdView adView){
        
        boolean success = false;
        
        if (adView != null){
            AdViewController AdViewController = null;
            Object state = getAdState((long)adView.hashCode());
            if (state instanceof AdViewController){
                AdViewController = (AdViewController) state;
            }
        
            if (AdViewController != null){
                 // update context
                 AdViewController.setContext(adView.getmContext());
                 success = true;
             }
        }
        
        return success;
        
    }

    /**
     * update ad position
     * 
     * @param adView
     * @param input holds the new ad position under "AdPosition"
     */
    private boolean updateAdPosition(RFMAdView adView, HashMap<String, Object> input){
        
        // True only when input holds a Rect under "AdPosition" and the view has a registered
        // controller, which then receives the new bounds; a null view or input, or a missing key,
        // returns false.
        boolean success = false;
        
        if (adView == null){
            return success;
        }
        
        // get new rect values
        Rect newRect = null;

        // A value of another type makes the Rect cast throw; the catch logs it and returns false
        // instead of passing the object on.
        try{
            if (input != null && input.containsKey("AdPosition")){
                newRect = (Rect) input.get("AdPosition");
            }else {
                return success;
            }
        } catch (Exception e) {
            if (RfmLogger.isErrorEnabled()){
                                    RfmLogger.logError(
                                                "AdManager",
                                                "error",
                                                "Failed to handle ad position change request, " + e.toString());
            }
            
            return success;

        }
        
        AdViewController AdViewController = null;
        
        Object state = getAdState((long)adView.hashCode());
        if (state instanceof AdViewController){
            AdViewController = (AdViewController) state;
        }
        
        if (RfmLogger.isVerboseEnabled()){
            Map<String, String> params = new WeakHashMap<String, String>();
            params.put("type", "position change");
            params.put("desc", "current::newRect.top:" + newRect.top + " newRect.left:" + newRect.left);
            RfmLogger.logWithData("AdManager", "adEvent", params, 5);
        }
        
        
        if (AdViewController != null){
           AdViewController.setBounds(newRect); 
           success = true;
        }
        
        return success;
    }
    
    /**
     * method to retrieve the registered state of an ad
     * 
     * @param adId
     * @return the registered state, or null
     */
    private Object getAdState(long adId){
        Object strategy = null;
        
        try{
            synchronized (adStates){
                if (RfmLogger.isVerboseEnabled()){
                    Map<String, String> params = new WeakHashMap<String, String>();
                    params.put("adidentify", Long.toString(adId));
                    params.put("count", Integer.toString(adStates.size()));
                    params.put("type", "manageads");
                    RfmLogger.logWithData("AdManager", "adRequestStatus", params, 5);
                }
                
                // The long id is narrowed back to int; every id here comes from an int hashCode,
                // so no bits are lost. SparseArray.get returns null for an unknown key, which
                // callers read as nothing registered.
                strategy = adStates.get((int)adId);
                
            }
        } catch (Exception e){
            if (RfmLogger.isVerboseEnabled()){
                e.printStackTrace();
            }
        }
        
        return strategy;
    }
    
    /**
     * Register newly registered ad strategies to ad manager
     * 
     * return ad id, which is an unique identification number for the registered ad
     */
    private int registerAd(RFMAdView adView){
        // Returns -1 for a null view and otherwise the view's hashCode. A view that registers
        // again has its earlier state replaced by a new AdMediationManager, because put overwrites
        // the key.
        int id = -1;
        
        if (adView != null){
            id = adView.hashCode();
            
            // Needs a non-null ad request on the view; every caller in this class runs only after
            // requestAd has checked that.
            AdMediationManager mediationManager = new AdMediationManager(adView, adView.getRFMAdViewListener(), adView.getAdRequest().getBaseUrl());
           
            if (RfmLogger.isVerboseEnabled()){
                Map<String, String> params = new WeakHashMap<String, String>();
                params.put("adidentify", Long.toString(id));
                params.put("count", Integer.toString(adStates.size()));
                params.put("desc", "Adding adds to list");
                params.put("type", "manageads");
                RfmLogger.logWithData("AdManager", "adRequestStatus", params, 5);
            }
            
            synchronized(adStates){            
                // register using id
                adStates.put(id, mediationManager);
            }
        }
        
        return id;
    }
    
    /**
     * Remove registered ad in SDK.
     * 
     * return true if removal is success. false, if removal fails
     */
    private boolean removeAd(int id){
        // Used by the fast-lane path; unlike cleanUpAd it leaves any view state alone. Removing an
        // absent key does nothing, so the result is true unless the removal throws.
        boolean removed = true;
        
        try{
            synchronized(adStates){
                adStates.remove(id);
            }
        } catch (Exception e){
            removed = false;
            if (RfmLogger.isVerboseEnabled()){
                e.printStackTrace();
            }
            if (RfmLogger.isDebugEnabled()){
                RfmLogger.logDebug("AdManager", "cleanUp", "Failed to clean up Ads in SDK " + e.toString());
            }
        }
        
        return removed;
    }
    
    /*
     * clean up tracked ad id, ad controller
     */
    private boolean cleanUpAd(RFMAdView adView){
        // Returns the view to its reset state unless it is already initial, then drops its
        // registration so later lookups by this id find nothing. Tasks in requestTasks are not
        // cancelled here. Returns true once the removal succeeds, even if the state reset failed.
        boolean cleanedUp = false;
        
        if (adView != null){
            int adId = adView.hashCode();
            
            try{
                if (!adView.getAdStateRO().isInit()){
                    adView.resetAdState("AdManager");                    
                }
            } catch (Exception e){
                if (RfmLogger.isVerboseEnabled()){
                    e.printStackTrace();
                }
                if (RfmLogger.isDebugEnabled()){
                    RfmLogger.logDebug("AdManager", "cleanUp", "Failed to clean up Ad view " + e.toString());
                }
            }
            
            try{
                // then remove ad id
                synchronized(adStates){
                    adStates.remove(adId);
                }
                
                cleanedUp = true;
                
            } catch (Exception e){
                if (RfmLogger.isVerboseEnabled()){
                    e.printStackTrace();
                }
                if (RfmLogger.isDebugEnabled()){
                    RfmLogger.logDebug("AdManager", "cleanUp", "Failed to clean up Ads in SDK " + e.toString());
                }
            }
            
            
        }
        
        return cleanedUp;
    }
    
    /**
     * The long key is narrowed to int; both callers pass values taken from an int hashCode.
     * SparseArray.put replaces any task already stored under the key without cancelling it.
     */
    private void storeRequestTask(Cancelable task, long adId){
        try{
            synchronized(requestTasks){
                requestTasks.put((int)adId, task);
            }
        } catch (Exception e){
            if (RfmLogger.isErrorEnabled()){
                Map<String, String> params = new WeakHashMap<String, String>();
                params.put("error", e.toString());
                params.put("desc", "Failed to manage Ad request tasks");
                params.put("type", "adrequesttask");
                RfmLogger.logWithData("AdManager", "error", params, 1);
            }
        }
    }
    
    /*
     * remove the stored request task for the given id and cancel it
     */
    private void closeRequestTask(long adId){
        // Removes before cancelling, and only when a task is stored, so a repeated call for the
        // same id, or one for an id never stored, does nothing.
        try{
            synchronized(requestTasks){
                Cancelable task = requestTasks.get((int)adId);
                if (task != null){
                    // we stop ad request, only if the give task exists
                    requestTasks.remove((int)adId);
                    task.cancelRequest();
                }
            }
        } catch (Exception e){
            if (RfmLogger.isErrorEnabled()){
                Map<String, String> params = new WeakHashMap<String, String>();
                params.put("error", e.toString());
                params.put("desc", "Failed to close Ad request tasks");
                params.put("type", "adrequesttask");
                RfmLogger.logWithData("AdManager", "error", params, 1);
            }
        }
    }
    
    /**
     * Answers a fast-lane ResultListener instead of an ad view. The old cache entry for the app id
     * is always dropped; only when the first ad has status "ok" and an API value is this JSON
     * cached again and its key/value map returned. Every other case returns a message string.
     */
    private void processFastLaneResponse(Object input, String jsonString, long trackingId, String error, List<AdResponse> adList){ 
        
        if (RfmLogger.isVerboseEnabled()){
            RfmLogger.logVerbose("AdManager", "fastlane", "process fastlane response");
        }
        
        // The cast holds because handleResponse calls this only for FastLaneRequest state; the
        // cache calls also need the stored context to be an Activity.
        FastLaneRequest flRequest = (FastLaneRequest) input;
        
        // remove cached items, since we just want it once
        CacheManager.getInstance(flRequest.context).removeString((Activity)flRequest.context, flRequest.appId);
        
        ResultListener listener = flRequest.listener;
        AdResponse ad = null;
        
        Map<String, String> adParams = new HashMap<String, String>();
        
        // Example: a list whose first ad has status "fail" produces onResult("ad response with
        // failure status"), and the app id then has no cache entry because it was removed above.
        if (adList != null){
            if (adList.size() > 0){
                ad = adList.get(0);
                // Calling equals on the literal means a null status simply fails the check instead
                // of throwing.
                if ("ok".equals(ad.getStatus()) && ad.getApi() != null){
                    
                    // save response, so that it can be used next time
                    CacheManager.getInstance(flRequest.context).putString((Activity)flRequest.context, flRequest.appId, jsonString);
                    
                    if (RfmLogger.isVerboseEnabled()){
                        RfmLogger.logVerbose("AdManager", "fastlane", "saved ad response to cache for app id "+flRequest.appId);
                    }
                    // return valid fastlane params, if available
                    adParams = buildAdParams(ad);
                    
                    // return fastlane params to listener
                    if (listener != null){
                        listener.onResult(adParams);
                    }
                } else {
                   reportFailure(listener, "ad response with failure status");
                }
            }else{
                reportFailure(listener, "no ads in ad response");
            }
        }else{
            reportFailure(listener, "ad response is null or empty");
        }
        
        /*
         * Unregister adRequest, and closeRequestTask
         */
        removeAd((int) trackingId);
        // Runs on every outcome, releasing the registration and cancelling any request task stored
        // under this tracking id.
        closeRequestTask(trackingId);
    }
    
    /**
     * Failures go to the same onResult as successes, but as a String rather than a Map, so a
     * listener has to tell them apart by type.
     */
    private void reportFailure(ResultListener listener, String msg){
        if (listener != null){
            listener.onResult(msg);
        }
    }
    
    /**
     * Receives a response for a tracking id; handleCachedResponse calls it directly. An unparsed
     * response (adList null) goes to an AdParseTask, whose result returns through the
     * four-argument overload. A parsed list goes straight to handleResponse.
     */
    @Override
    public void onAdResponse(
            String jsonString,
            List<AdResponse> adList,
            Map<String,String> adParams,
            long trackingId,
            String error){
        
        // latency measurement
        long responseTime = System.currentTimeMillis();
        // Measured from the most recent request by any view: a request at 1000 ms answered at 1350
        // ms gives 350.
        long latency = responseTime - lastRequestTime;
        
        if (RfmLogger.isVerboseEnabled()){
            Map<String, String> params = new WeakHashMap<String, String>();
            params.put("adrequest", "RFM response received");
            params.put("responsetime", Long.toString(responseTime));
            params.put("nwlatency", Long.toString(latency));
            RfmLogger.logWithData("AdManager", "error", params, 5);
        } else if (RfmLogger.isInfoEnabled()){
            if (RfmLogger.isInfoEnabled()){
                Map<String, String> params = new WeakHashMap<String, String>();
                params.put("desc", "RFM response received");
                RfmLogger.logWithData("AdManager", "adRequestStatus", params, 4);
            }
        }
        
        /*
         * Show server latency
         */
        try{
            AdViewController uiManager = null;
            // Latency is reported only when the registered state is a controller whose view has ad
            // quality or auto-redirect reporting on; any failure here is swallowed so that
            // handling continues.
            Object state = getAdState(trackingId);
            if (state instanceof AdViewController){
                uiManager = (AdViewController) state;
                
                if (uiManager.getAdView() != null
                        && (uiManager.getAdView().isAdQualityEnabled() || uiManager.getAdView().isAutoRedirectReportingEnabled())){
                    uiManager.getAdView().logAdIssueEvent(EventType.RFM_SERVER_LATENCY, Long.toString(latency));
                }
            }
        } catch (Exception e){
            if (RfmLogger.isVerboseEnabled()){
                e.printStackTrace();
            }
        }
        
        /*
         * if we have ad responses, in parsed format, 
         * then directly deliver response to UI Manager
         * 
         */
        if (adList == null){
            AdParseTask parseTask = null;
            parseTask = new AdParseTask(trackingId,this);
            
            // fire parsing task, to run parallel
            try{
                TaskRunner.execute(parseTask, jsonString);
                // register this request
                storeRequestTask(parseTask, jsonString.hashCode());
            } catch (Exception e){
                if (RfmLogger.isInfoEnabled()){
                    RfmLogger.logInfo("AdManager", "adRequest", "Failed to parse Ad response, " + e.toString());
                }
            }
        } else {
            handleResponse(jsonString, trackingId, error, adList);
        }
    }
    
    /**
     * Callback AdParseTask uses with the parsed list; it goes straight to handleResponse and skips
     * the latency logging of the other overload.
     */
    @Override
    public void onAdResponse(long trackingId, String jsonString, List<AdResponse> adList, String error){
        handleResponse(jsonString, trackingId, error, adList);
    }
    
    /*
     * responseString is an unique key, to recognize response object
     */
    public void handleResponse(String responseString, long trackingId, String error, List<AdResponse> adList){
        
        // retrieve ad controller
        Object state = getAdState(trackingId);
        
        // Fast-lane state skips all the ad-view handling below, including the closing of the parse
        // task stored under the JSON's hashCode.
        if (state != null && (state instanceof FastLaneRequest)){
            
            // handling FastLane response
            processFastLaneResponse(state, responseString, trackingId, error, adList);
        } else {
            
            // Any other state is cast to AdViewController. A missing registration, for example
            // after cleanUpAd ran while the request was pending, is only logged and the response
            // is dropped.
            final AdViewController uiManager = (AdViewController)state;
                               
            if (uiManager == null){
                if (RfmLogger.isDebugEnabled()){
                    Map<String, String> params = new WeakHashMap<String, String>();
                    params.put("desc", "Failed to handle ad response, UIManager is missing");
                    RfmLogger.logWithData("AdManager", "adRequestStatus", params, 4);
                }
            }else{
            
                // A non-empty error wins over any response data. The listener's onAdFailed is
                // the failure notice on this path.
                if(error != null && error.length() > 0){
                    // notify ad view controller on failure
                    
                    // logging error information
                    if (RfmLogger.isErrorEnabled()){
                        Map<String, String> params = new WeakHashMap<String, String>();
                        params.put("error", error);
                        params.put("desc", "Failed to handle ad response");
                        params.put("type", "adresponse");
                        RfmLogger.logWithData("AdManager", "error", params, 1);
                    }
                    
                    // notify failure
                    if (uiManager.getAdView() != null && uiManager.getAdView().getRFMAdViewListener() != null){
                        uiManager.getAdView().getRFMAdViewListener().onAdFailed(uiManager.getAdView());
                    }
                    // clean up ad
                    cleanUpAd(uiManager.getAdView());
                    
                }else{
                
                    // log ad response in SDK log, if required
                    if (responseString != null && RfmLogger.isVerboseEnabled()){
                        Map<String, String> params = new WeakHashMap<String, String>();
                        params.put("response", responseString);
                        params.put("type", "adresponse");
                        RfmLogger.logWithData("AdManager", "adRequestStatus", params, 5);
                    }
                    
                    try{
                        
                        /*
                         * Log Response JSON for reference
                         */
                        if (uiManager.getAdView() != null && uiManager.getAdView().isAdQualityEnabled()){
                            uiManager.getAdView().logAdIssueEvent(EventType.REVV_RESP, responseString);
                        }
                        
                        // deliver the response after a short delay
                        Handler handler= new Handler();
                        // new Handler() binds to the calling thread's Looper, so this must run on
                        // a thread that has one, such as the main thread reached from
                        // AdParseTask.onPostExecute; without one the constructor throws and the
                        // catch reports failure. Because the runnable waits on that same looper,
                        // the task closing below runs before onAdLoaded.
                        handler.postDelayed(new DelayedResponseTask(responseString,uiManager,adList), 
                                25L);
                    } catch (Exception e) {
                        if (RfmLogger.isDebugEnabled()){
                            Map<String, String> params = new WeakHashMap<String, String>();
                            params.put("error", e.toString());
                            params.put("desc", "failed to handle rfm server response");
                            params.put("type", "adresponse");
                            RfmLogger.logWithData("AdManager", "error", params, 4);
                        }
                        
                        if (RfmLogger.isVerboseEnabled()){
                            e.printStackTrace();
                        }
                        
                        // notify failure
                        if (uiManager.getAdView() != null && uiManager.getAdView().getRFMAdViewListener() != null){
                            uiManager.getAdView().getRFMAdViewListener().onAdFailed(uiManager.getAdView());
                        }
                        // clean up ad
                        cleanUpAd(uiManager.getAdView());
                    }
                }
            
                /*
                 * Close the request tasks of this response
                 */
                try{
                    // Cancels the network task stored under the tracking id, then the parse task
                    // stored under the JSON's hashCode. With a null responseString the second call
                    // throws after the first has run, and the catch swallows it.
                    closeRequestTask(trackingId);
                    closeRequestTask(responseString.hashCode());
                } catch (Exception e){
                    if (RfmLogger.isVerboseEnabled()){
                        e.printStackTrace();
                    }
                }
            }
        }
    }
    
    /**
     * Non-static inner class so run() can call the enclosing manager's cleanUpAd. It delivers a
     * non-empty response and the list to the controller; a null or empty response or a null
     * controller counts as no ad, giving onAdFailed and a cleanup of the view.
     */
    class DelayedResponseTask implements Runnable {
        String response = null;
        AdResponse ad = null;
        AdViewController uiManager = null;
        List<AdResponse> adList = null;
        
        public DelayedResponseTask(String response,AdViewController uiManager,List<AdResponse> adList) {
            this.response = response;
            this.uiManager = uiManager;
            this.adList = adList;
        }

        @Override
        public void run() {
            boolean success = true;
            
            // delivering valid responses
            if (response != null && response.length() > 0){
                if (uiManager != null){
                    uiManager.onAdLoaded(response, adList);
                    
                }else {
                    success = false;
                }
                
            } else {
                success = false;
            }
            
            if (!success){
                // notify failure
                if (RfmLogger.isDebugEnabled()){
                    Map<String, String> params = new WeakHashMap<String, String>();
                    params.put("desc", "no ads found for the given criteria");
                    params.put("type", "adresponse");
                    RfmLogger.logWithData("AdManager", "adRequestStatus", params, 4);
                }
                
                if (uiManager != null){
                    // notify failure
                    if (uiManager.getAdView().getRFMAdViewListener() != null){
                        uiManager.getAdView().getRFMAdViewListener().onAdFailed(uiManager.getAdView());
                    }
                    // clean up ad
                    cleanUpAd(uiManager.getAdView());
                }
            }   
        }    
        
    }
    
    /**
     * Produces at most one entry: the ad's fast-lane key mapped to its value. A null or empty key
     * yields an empty map, which processFastLaneResponse still passes to the listener as a
     * success.
     */
    private Map<String, String> buildAdParams(AdResponse ad){
        String param = null;
        String value = null;
        
        Map<String, String> adParams = new HashMap<String, String>();
        try{
            if (ad.getRfmFlKey() != null && !TextUtils.isEmpty(ad.getRfmFlKey())){
                param = ad.getRfmFlKey();
                value = ad.getRfmFlVal();
                
            }
            
            if (param != null){
                adParams.put(param, value);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        
        return adParams;
    }
    
    /**
     * Registered state for a fast-lane lookup rather than for an ad view: processFastLaneResponse
     * uses context for the cache calls, so it must be an Activity; appId serves as the cache key
     * and listener receives the result.
     */
    private class FastLaneRequest{
        Context context;
        String appId;
        ResultListener listener;
    }

}
