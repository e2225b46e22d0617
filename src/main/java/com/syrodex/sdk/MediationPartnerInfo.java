/*
 * Holds one mediation partner's id, name, adapter class name and string parameters. fromJson
 * builds it from the JSON creative of an ad whose api is mp. fromJson turns the object into a map
 * through JsonUtils and sorts the keys ignoring case: id, name and adapterClassname fill fields,
 * and every other key goes into params as its toString value. If one key fails, only that key is
 * skipped; a failure converting the whole object makes fromJson return null.
 */
package com.syrodex.sdk;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

import com.syrodex.core.JsonUtils;
import com.syrodex.core.RfmLogger;

public class MediationPartnerInfo {

	String id;
	String name;
	String adapterClassName;
	Map<String,String> params;
	
	public String getName() {
		return name;
	}

	public MediationPartnerInfo(String id, String name,String adapterClass, Map<String, String> params) {
		this.id = id;
		this.name = name;
		this.adapterClassName = adapterClass;
		this.params = params;
	}

	public String getAdapterClassName(){
		return adapterClassName;
	}

	public Map<String, String> getParams(){
		return params;
	}

	public static MediationPartnerInfo fromJson(JSONObject mpJson) {

		try
		{
			Map data = JsonUtils.toMap(mpJson);
			if(data!=null)
			{
				String id = null, name = null, className = null;
				Map<String,String> params = new HashMap<String, String>();

				Set<String> keys = data.keySet();
				Iterator<String> iterator = keys.iterator();
				while(iterator.hasNext())
				{
					String key = iterator.next();
					try {
						// Matching ignores case, so ID or AdapterClassName fill the fields too. An
						// absent key leaves its field null.
						if(key.equalsIgnoreCase("id")){
							id = data.get(key).toString();
						}else if(key.equalsIgnoreCase("name")){
							name = data.get(key).toString();
						}else if(key.equalsIgnoreCase("adapterClassname")){
							className = data.get(key).toString();
						}else if(key.equalsIgnoreCase("ext")){
							params.put("ext", data.get(key).toString());
						}else{
							params.put(key,data.get(key).toString());
						}
					} catch (Exception e) {
						if (RfmLogger.isVerboseEnabled()) {
							e.printStackTrace();
						}
					}
				}

				if(RfmLogger.isVerboseEnabled()) {
					RfmLogger.logVerbose("MediationPartnerInfo", "adRequestStatus",
							"Mediation request params for " + name);
					RfmLogger.logWithData("MediationPartnerInfo", "adRequestStatus", params, 5);
				}
				// params may be empty but is never null here; the caller gets the same map through
				// getParams.
				return new MediationPartnerInfo(id, name, className, params);
			}
		}
		catch (Exception e)
		{
			if (RfmLogger.isVerboseEnabled()){
				e.printStackTrace();
			}
		}
		return null;
	}
}
