/*
 * Holds the data for a friend-matching upload and turns it into a JSON body whose keys depend on
 * the upload type. Callers set fields through the chainable setters, and set uuid directly. toJson
 * then builds a single object. UploadType also supplies the endpoint path that the task appends to
 * the user URL.
 */
package com.solveren.walk.serverconnection;

import com.solveren.common.utils.StringUtils;
import com.solveren.walk.utils.JSONUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class UploadFriendsRequest {

	private UploadType uploadType;
	private String networkId;
	public List<String> networkFriendIds;
	public List<String> userEmails;
	public String uuid;
	
	public UploadFriendsRequest setNetworkId(String networkId, UploadType uploadType) {
		this.uploadType = uploadType;
		this.networkId = networkId;
		return this;
	}

	public UploadFriendsRequest setNetworkFriendIds(List<String> networkFriendsIds) {
		this.networkFriendIds = networkFriendsIds;
		return this;
	}

	public UploadFriendsRequest setUserEmails(List<String> userEmails) {
		this.userEmails = userEmails;
		return this;
	}

	public UploadType getUploadType(){
		return uploadType;
	}
	
	/**
	 * Returns null if a JSONException occurs. userEmails and uploadType must be set first. Each
	 * email is replaced by its MD5 hash. putOpt skips null values, so a null uuid or networkId
	 * leaves that key out.
	 */
	public String toJson() {
		String json = null;

		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.putOpt("uuid", uuid);
			
			List<String> userMD5Emails = new ArrayList<String>();
			for (String email: userEmails){
				userMD5Emails.add(StringUtils.computeMD5(email));
			}			
			jsonObject.putOpt("userEmails", JSONUtils.toJSONArray(userMD5Emails));		
			jsonObject.putOpt(uploadType.getNetworkIdKey(), networkId);		
			jsonObject.putOpt(uploadType.getFriendIdsKey(), JSONUtils.toJSONArray(networkFriendIds));
			json = jsonObject.toString();

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return json;
	}
	
	public static enum UploadType{
		/**
		 * Each constant gives the API path, the JSON key for the network id and the JSON key for
		 * the friend id list. For example, EMAIL posts to contacts/upload with the keys email and
		 * contactEmails.
		 */
		FACEBOOK("facebook/upload", "facebookId", "facebookFriends"), 
		GOOGLE_PLUS("googlePlus/upload", "googlePlusId", "googlePlusFriends"),
		EMAIL("contacts/upload", "email" , "contactEmails");
		
		private String apiName;
		private String networkIdKey;
		private String friendIdsKey;
		
		private UploadType(String apiName, String networkIdKey, String friendIdsKey){
			this.apiName = apiName;
			this.networkIdKey = networkIdKey;
			this.friendIdsKey = friendIdsKey;
		}

		public String getApiName() {
			return apiName;
		}

		public String getNetworkIdKey() {
			return networkIdKey;
		}

		public String getFriendIdsKey() {
			return friendIdsKey;
		}
		
		
	}
}
