package com.solveren.android.manager.shared;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

import com.lorbebex.common.android.utils.PreferenceFileHelper;

/**
 * Wrapper for the NoomManager app's preferences.
 */

public class NoomManagerSettings {

  //preference file name and keys
  public static final String PREFERENCE_FILE_NAME = "noomManager";
  public static final String KEY_DEBUG_MODE_ENABLED = "key_preferences_debug_enabled";
  public static final String KEY_DEBUG_VERBOSITY_LEVEL = "key_preferences_debug_verbosity_level";
  public static final String KEY_DEBUG_OUTPUT_ENABLED = "key_preferences_debug_output_enabled";
  public static final String KEY_NOOM_WALK_CONNECT_TO_MARK = "key_preferences_debug_connect_to_mark";
  public static final String KEY_TOMCAT_SERVER_OVERRIDE = "key_tomcat_server_override";
  public static final String KEY_TEST_USER_NAME = "key_preferences_test_user_name";
  public static final String KEY_TEST_USER_PASS = "key_preferences_test_user_pass";
  private static final String KEY_PROJECTS_LIST_JSON = "preference_projects_list_json_key";
  
  private PreferenceFileHelper helper;

  /**
   * Main constructor - takes different contexts
   *
   * @param context any context which can create other applications packages
   */
  public NoomManagerSettings(Context context) {
    // wrap with helper
    helper = new PreferenceFileHelper(context, PREFERENCE_FILE_NAME);
  }

  /**
   * Access setting: is debug mode enabled
   */
  public boolean isDebugModeEnabled() {
    return helper.getBoolean(KEY_DEBUG_MODE_ENABLED, false);
  }

  /**
   * Access setting: should java log be outputted
   */
  public Boolean isDebugOutputEnabled() {
    return helper.getBoolean(KEY_DEBUG_OUTPUT_ENABLED, false);
  }

  /**
   * Access setting: what is the log verbosity level
   */
  public Integer getDebugVerbosityLevel() {
    return helper.getInt(KEY_DEBUG_VERBOSITY_LEVEL, Log.DEBUG);
  }

  /**
   * Access to Tomcat server override. Used for connecting to dev environment
   */
  public String getTomcatOverride() {
    return helper.getString(KEY_TOMCAT_SERVER_OVERRIDE, null);
  }

  /**
   * Sets Tomcat server override.
   *
   * @param url the server url
   */
  public void setTomcatOverride(String url) {
    helper.setString(KEY_TOMCAT_SERVER_OVERRIDE, url);
  }

  /**
   * Access to Test user name.
   */
  public String getTestUserName() {
    return helper.getString(KEY_TEST_USER_NAME, null);
  }

  /**
   * Sets test user name
   *
   * @param userName the test user name
   */
  public void setTestUserName(String userName) {
    helper.setString(KEY_TEST_USER_NAME, userName);
  }

  /**
   * Access to Test user password.
   */
  public String getTestUserPass() {
    return helper.getString(KEY_TEST_USER_PASS, null);
  }

  /**
   * Sets test user password
   *
   * @param password the test user password
   */
  public void setTestUserPass(String password) {
    helper.setString(KEY_TEST_USER_PASS, password);
  }

  /**
   * Access setting determines if NoomWalk should be connected to Mark Server or not
   */
  public boolean shouldConnectToMark() {
    return helper.getBoolean(KEY_NOOM_WALK_CONNECT_TO_MARK, false);
  }

  /**
   * Get settings for different package
   *
   * @param packageContext context for some application on phone with debugging settings
   * @return the settings, or null if the manager package is not installed
   */
  public static NoomManagerSettings createFromOtherPackage(Context packageContext) {
    try {
      // create context for package of another app with preferences
      Context managerContext
          = packageContext.createPackageContext("com.solveren.android.manager", 0);
      // create from the new context
      return new NoomManagerSettings(managerContext);
    } catch (PackageManager.NameNotFoundException e) {
      e.printStackTrace();
      return null;
    }
  }

  /**
   * Get package context for manager
   *
   * @return the manager context, or null if the manager package is not installed
   */
  public static Context createManagerContext(Context packageContext) {
    Context managerContext = null;
    try {
      // create context for package of another app with preferences
      managerContext
          = packageContext.createPackageContext("com.solveren.android.manager", 0);
    } catch (PackageManager.NameNotFoundException e) {
      e.printStackTrace();
    }

    return managerContext;
  }

  /**
   * Set the latest projects list json
   *
   * @param projectsListJson new json
   */
  public void setProjectsListJson(String projectsListJson) {
    helper.setString(KEY_PROJECTS_LIST_JSON, projectsListJson);
  }

  /**
   * Projects list json
   */
  public String getProjectsListJson(){
    return helper.getString(KEY_PROJECTS_LIST_JSON, "");
  }
}
