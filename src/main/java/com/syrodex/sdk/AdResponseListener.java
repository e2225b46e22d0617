package com.syrodex.sdk;

import java.util.List;

/**
 * Interface to handle parsed ad responses
 */
public interface AdResponseListener
{
    /**
     * AdParseTask passes a null error, and a null adList when parsing failed.
     */
    public void onAdResponse(long requestId, String jsonString, List<AdResponse> adList, String error);
}
