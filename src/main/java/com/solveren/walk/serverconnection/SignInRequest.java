/*
 * Holds the data for one sign-in call and turns it into the JSON body the server expects. A
 * SignInMethod picks both the endpoint and the JSON key for the network id, and each factory
 * method fixes that method for its network. Only email sign-in passes a password, which the
 * constructor hashes with SHA-512. Emails collected through addEmail and addEmails are sent only
 * as MD5 hashes, so every address must be added before toJson is called.
 */
package com.solveren.walk.serverconnection;

import com.crashlytics.android.Crashlytics;
import com.solveren.common.utils.StringUtils;
import com.lorbebex.common.android.utils.DebugUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SignInRequest {
    //####  Keys  ####
    private static final String PARAMETER_PASSWORD = "password";
    private static final String PARAMETER_NAME = "name";
    private static final String PARAMETER_EMAIL = "userEmails";
    private static final String PARAMETER_PRIMARY_EMAIL = "primaryEmail";
    private static final String PARAMETER_PICTURE_URL = "pictureUrl";

    /**
     * Not final, but nothing in this class changes it after construction.
     */
    private SignInMethod signInMethod;
    private final String networkId;
    private final String networkPassword;
    private final String name;
    private final String pictureUrl;
    private final String primaryEmail;

    /**
     * A set, so an address added twice (for example by signInWithEmail and again from the device's
     * account list) is hashed and sent once.
     */
    private final Set<String> emails = new HashSet<String>();

    private SignInRequest(SignInMethod signInMethod, String networkId, String networkPassword, String name, String pictureUrl, String primaryEmail) {
        this.signInMethod = signInMethod;
        this.networkId = networkId;
        this.name = name;
        this.pictureUrl = pictureUrl;
        this.primaryEmail = primaryEmail;

        // A null or empty password is stored as null, which toJson then leaves out of the body;
        // otherwise only the SHA-512 hash is kept.
        if (!StringUtils.isEmpty(networkPassword)) {
            this.networkPassword = StringUtils.computeSHA512(networkPassword);
        }else{
            this.networkPassword = null;
        }
    }


    public static SignInRequest signInWithFacebook(String facebookId, String name, String pictureUrl, String primaryEmail) {
        return new SignInRequest(SignInMethod.FACEBOOK, facebookId, null, name, pictureUrl, primaryEmail);
    }

    public static SignInRequest signInWithGooglePlus(String googlePlusId, String name, String pictureUrl, String primaryEmail) {
        return new SignInRequest(SignInMethod.GOOGLE_PLUS, googlePlusId, null, name, pictureUrl, primaryEmail);
    }

    public static SignInRequest signInWithEmail(String email, String password, String name, String pictureUrl) {
        // For email sign-in, the address serves as the network id, the primary email and the first
        // entry in the email set.
        SignInRequest request = new SignInRequest(SignInMethod.EMAIL, email, password, name, pictureUrl, email);
        request.addEmail(email);

        return request;
    }

    public void addEmail(String email) {
        emails.add(email);
    }

    public void addEmails(List<String> emails) {
        this.emails.addAll(emails);
    }

    public SignInMethod getSignInMethod() {
        return signInMethod;
    }

    public String getNetworkId() {
        return networkId;
    }

    /**
     * Returns the hashed form, not the text that was passed in.
     */
    public String getNetworkPassword() {
        return networkPassword;
    }

    public String getName() {
        return name;
    }

    public String getPictureUrl() {
        return pictureUrl;
    }

    /**
     * Percent-encodes the picture URL as UTF-8 for the JSON body; it returns null for an empty URL
     * or when encoding fails, and the key is then dropped.
     */
    private String getEncodedPictureUrl() {
        String encoded = null;
        if (!StringUtils.isEmpty(pictureUrl)) {
            try {
                encoded = URLEncoder.encode(this.pictureUrl, "UTF-8");
            }
            catch (UnsupportedEncodingException e) {
                Crashlytics.logException(e);
            }
        }
        return encoded;
    }

    public String toJson() {
        String request = null;
        try {
            JSONObject jsonObject = new JSONObject();
            // putOpt skips null values, so absent fields are omitted rather than sent as null,
            // such as the password for social sign-ins.
            jsonObject.putOpt(signInMethod.getNetworkIdKey(), networkId);
            jsonObject.putOpt(PARAMETER_PASSWORD, networkPassword);
            jsonObject.putOpt(PARAMETER_NAME, name);
            jsonObject.putOpt(PARAMETER_PRIMARY_EMAIL, primaryEmail);
            jsonObject.putOpt(PARAMETER_PICTURE_URL, getEncodedPictureUrl());

            // Each address is replaced by its MD5 hash; an empty set still produces an empty array
            // under "userEmails".
            List<String> hashedEmails = new ArrayList<String>();
            for (String email : emails) {
                hashedEmails.add(StringUtils.computeMD5(email));
            }
            jsonObject.putOpt(PARAMETER_EMAIL, new JSONArray(hashedEmails));

            request = jsonObject.toString();
        }
        catch (JSONException e) {
            DebugUtils.debugLogException(SignInRequest.class.getSimpleName(), e);
        }
        // Null when building the JSON threw.
        return request;
    }

    /**
     * Each constant pairs an endpoint path, which is appended to the base URL, with the JSON key
     * for the network id; for example, EMAIL posts to ".../user/signIn/email" with the id under
     * "email".
     */
    static enum SignInMethod {
        //####  Server API names  ####
        FACEBOOK("signIn/facebook", "facebookId"),
        GOOGLE_PLUS("signIn/googlePlus", "googlePlusId"),
        EMAIL("signIn/email", "email");

        private final String apiName;
        private final String networkIdKey;

        private SignInMethod(String apiName, String networkIdKey) {
            this.apiName = apiName;
            this.networkIdKey = networkIdKey;
        }

        public String getApiName() {
            return apiName;
        }

        public String getNetworkIdKey() {
            return networkIdKey;
        }
    }


}
