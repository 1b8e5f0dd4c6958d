/*
 * Builds the JSON payload for one app key: a header taken from the AppInfo fields, then arrays of
 * events read from DBManager. The AppInfo's lightapp value chooses the shape: 0 gathers ten kinds
 * of recorded LightAction events, and any other value gathers only ApiBehavior records as
 * basic_action. The single processor holds the application context that every DBManager read uses.
 * generateUEStatistics never returns null, and it returns an empty object when the non-zero branch
 * finds no records.
 */
package com.baidu.frontia.base.stat;

import android.content.Context;
import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 处理流量统计的类
 * 
 */
public final class StatisticProcessor {
	
	private static final String logTag = StatisticProcessor.class.getSimpleName();
	/**
	 * Created by the first getInstance call with that call's context; later calls ignore their
	 * argument and return the same object.
	 */
	private static volatile StatisticProcessor instance = null;
	private static AppInfo appInfo = null;
	private Context appContext = null;

	private StatisticProcessor(Context applicationContext) {
		// Keeps the application context derived from the argument rather than the argument itself,
		// so an activity passed in is not held for the life of the singleton.
		this.appContext = applicationContext.getApplicationContext();
	}

	public static StatisticProcessor getInstance(final Context applicationContext) {
		if (instance == null) {
			instance = new StatisticProcessor(applicationContext);
		}

		return instance;
	}

	/**
	 * The ak read here picks which stored records each DBManager query returns, so every array
	 * belongs to the same key. A JSONException from any put is swallowed, and the caller gets
	 * whatever was built up to that point instead of an error.
	 */
	public JSONObject generateUEStatistics(final AppInfo appInfo) {
		JSONObject object = new JSONObject();
		try {
			String ak = appInfo.getAk();
			
			// Optional header strings are written only when TextUtils.isEmpty is false, so null
			// and empty values are treated alike and the key is absent.
			if (!TextUtils.isEmpty(appInfo.getPackageName())) {
				object.put("app_package_name", appInfo.getPackageName());
			}

			if (!TextUtils.isEmpty(appInfo.getAppName())) {
				object.put("app_name", appInfo.getAppName());
			}

			if (!TextUtils.isEmpty(appInfo.getcFrom())) {
				object.put("app_cfrom", appInfo.getcFrom());
			}

			if (!TextUtils.isEmpty(appInfo.getVersionName())) {
				object.put("app_version", appInfo.getVersionName());
			}

			if (!TextUtils.isEmpty(appInfo.getFrontiaVersion())) {
				object.put("app_frontia_version", appInfo.getFrontiaVersion());
			}
			
			// lightapp and app_appid are always attempted; app_appid carries the app key, and a
			// null key leaves it absent because JSONObject.put with null removes the mapping.
			object.put("lightapp", appInfo.getLightapp());
			object.put("app_appid", appInfo.getAk());

			if (!TextUtils.isEmpty(appInfo.getRuntimeVersion())) {
				object.put("app_runtime_version", appInfo.getRuntimeVersion());
			}

			if (!TextUtils.isEmpty(appInfo.getRsaUserId())) {
				object.put("user_id_rsa", appInfo.getRsaUserId());
			}
			
			if (!TextUtils.isEmpty(appInfo.getUserId())) {
				object.put("user_id", appInfo.getUserId());
			}
			
			JSONArray basicActions = new JSONArray();
			// Example: an AppInfo filled by FrontiaImpl.saveAppInfo has lightapp 1, so it skips
			// this branch and reports only basic_action.
			if (appInfo.getLightapp() == 0) {
				JSONArray slaveAppActions = new JSONArray();
				JSONArray subscribeActions = new JSONArray();
				JSONArray pluginActions = new JSONArray();
				JSONArray toolbarActions = new JSONArray();
				JSONArray bdAppActions = new JSONArray();
				JSONArray settingActions = new JSONArray();
				JSONArray crashInfos = new JSONArray();
				JSONArray runtimeTimes = new JSONArray();
				JSONArray lightTimes = new JSONArray();
				JSONArray messageActions = new JSONArray();

				// Every section follows the same pattern: read this key's records, map each one to
				// a JSONObject, and attach the array only if it has entries, so empty kinds leave
				// no key rather than an empty array. For example, two slave records and nothing
				// else give the header plus a two-entry slave_app_action. Null strings inside an
				// entry are dropped by JSONObject.put.
				for (LightAction.SlaveAppAction mSlaveAppAction : DBManager.getSlaveAction(appContext, ak)) {
					JSONObject slaveAppActionObj = new JSONObject();
					slaveAppActionObj.put("app_name", mSlaveAppAction.getAppName());
					slaveAppActionObj.put("timestamp", mSlaveAppAction.getTimestamp());
					slaveAppActionObj.put("app_duration", mSlaveAppAction.getAppDuration());
					// The int actionType is written under action_name here and in most other
					// sections, so that key holds a number.
					slaveAppActionObj.put("action_name", mSlaveAppAction.getActionType());
					slaveAppActionObj.put("app_appid", mSlaveAppAction.getAppid());
					slaveAppActions.put(slaveAppActionObj);
				}
				if (slaveAppActions.length() != 0) {
					object.put("slave_app_action", slaveAppActions);
				}

				for (LightAction.SubscribeAction mSubscribeAction : DBManager.getSubscribeAction(appContext, ak)) {
					JSONObject subscribeActionObj = new JSONObject();
					subscribeActionObj.put("action_name", mSubscribeAction.getActionType());
					subscribeActionObj.put("timestamp", mSubscribeAction.getTimestamp());
					subscribeActionObj.put("app_name", mSubscribeAction.getAppName());
					subscribeActionObj.put("app_appid", mSubscribeAction.getAppid());
					subscribeActions.put(subscribeActionObj);
				}
				if (subscribeActions.length() != 0) {
					object.put("subscribe_action", subscribeActions);
				}

				for (LightAction.PluginAction mPluginAction : DBManager.getPluginAction(appContext, ak)) {
					JSONObject mPluginActionObj = new JSONObject();
					mPluginActionObj.put("timestamp", mPluginAction.getTimestamp());
					mPluginActionObj.put("action_name", mPluginAction.getActionType());
					mPluginActionObj.put("plugin_name", mPluginAction.getPluginName());
					mPluginActionObj.put("plugin_version", mPluginAction.getPluginVersion());
					mPluginActionObj.put("plugin_userid", mPluginAction.getPluginUserId());
					mPluginActionObj.put("extend1", mPluginAction.getExtend1());
					mPluginActionObj.put("extend2", mPluginAction.getExtend2());
					mPluginActionObj.put("extend3", mPluginAction.getExtend3());
					mPluginActionObj.put("response_param", mPluginAction.getResponseParam());
					mPluginActionObj.put("request_param", mPluginAction.getRequestParam());
					mPluginActionObj.put("network_status", mPluginAction.getNetwork());
					// plugin_invoke_action takes the text actionName, while action_name above
					// takes the numeric actionType.
					mPluginActionObj.put("plugin_invoke_action", mPluginAction.getActionName());
					pluginActions.put(mPluginActionObj);
				}
				if (pluginActions.length() != 0) {
					object.put("plugin_action", pluginActions);
				}

				for (LightAction.ToolBarAction mToolBarAction : DBManager.getToolbarAction(appContext, ak)) {
					JSONObject mToolBarActionObj = new JSONObject();
					mToolBarActionObj.put("timestamp", mToolBarAction.getTimestamp());
					mToolBarActionObj.put("action_name", mToolBarAction.getActionType());
					toolbarActions.put(mToolBarActionObj);
				}
				if (toolbarActions.length() != 0) {
					object.put("toolbar_action", toolbarActions);
				}

				for (LightAction.BDAppAction mBDAppAction : DBManager.getBDAppAction(appContext, ak)) {
					JSONObject mBDAppActionObj = new JSONObject();
					mBDAppActionObj.put("timestamp", mBDAppAction.getTimestamp());
					mBDAppActionObj.put("action_name", mBDAppAction.getActionType());
					bdAppActions.put(mBDAppActionObj);
				}
				if (bdAppActions.length() != 0) {
					object.put("bdapp_action", bdAppActions);
				}

				for (LightAction.SettingAction mSettingAction : DBManager.getSettingAction(appContext, ak)) {
					JSONObject mSettingActionObj = new JSONObject();
					mSettingActionObj.put("timestamp", mSettingAction.getTimestamp());
					mSettingActionObj.put("action_name", mSettingAction.getActionType());
					settingActions.put(mSettingActionObj);
				}
				if (settingActions.length() != 0) {
					object.put("setting_action", settingActions);
				}

				for (LightAction.CrashInfo mCrashInfo : DBManager.getCrashInfo(appContext, ak)) {
					JSONObject mCrashInfoObj = new JSONObject();
					mCrashInfoObj.put("timestamp", mCrashInfo.getTimestamp());
					mCrashInfoObj.put("network_status", mCrashInfo.getNetwork());
					mCrashInfoObj.put("error_stack", mCrashInfo.getErrorStack());
					mCrashInfoObj.put("message", mCrashInfo.getMessage());
					crashInfos.put(mCrashInfoObj);
				}
				if (crashInfos.length() != 0) {
					object.put("crash_info", crashInfos);
				}

				for (LightAction.RuntimeTime mRuntimeTime : DBManager.getRuntimeTime(appContext, ak)) {
					JSONObject mRuntimeTimeObj = new JSONObject();
					mRuntimeTimeObj.put("time", mRuntimeTime.getTime());
					mRuntimeTimeObj.put("timestamp", mRuntimeTime.getTimestamp());
					mRuntimeTimeObj.put("type", mRuntimeTime.getType());
					mRuntimeTimeObj.put("interface", mRuntimeTime.getInterfaceName());
					mRuntimeTimeObj.put("network_status", mRuntimeTime.getNetwork());
					runtimeTimes.put(mRuntimeTimeObj);
				}
				if (runtimeTimes.length() != 0) {
					object.put("runtime_time", runtimeTimes);
				}

				for (LightAction.LightTime mLightTime : DBManager.getLightTime(appContext, ak)) {
					JSONObject mLightTimeObj = new JSONObject();
					mLightTimeObj.put("time_to_first_byte", mLightTime.getFirstByteTime());
					mLightTimeObj.put("time_to_first_screen", mLightTime.getFirstScreenTime());
					mLightTimeObj.put("time_to_page_loaded", mLightTime.getPageLoadedTime());
					mLightTimeObj.put("timestamp", mLightTime.getTimestamp());
					mLightTimeObj.put("app_appid", mLightTime.getAppid());
					mLightTimeObj.put("network_status", mLightTime.getNetwork());
					mLightTimeObj.put("url", mLightTime.getUrl());
					lightTimes.put(mLightTimeObj);
				}
				if (lightTimes.length() != 0) {
					object.put("light_time", lightTimes);
				}

				for (LightAction.MessageAction mMessageAction : DBManager.getMessageAction(appContext, ak)) {
					JSONObject mMessageActionObj = new JSONObject();
					mMessageActionObj.put("timestamp", mMessageAction.getTimestamp());
					mMessageActionObj.put("message_id", mMessageAction.getMessageId());
					mMessageActionObj.put("action_name", mMessageAction.getActionType());
					mMessageActionObj.put("app_appid", mMessageAction.getAppid());
					messageActions.put(mMessageActionObj);
				}
				if (messageActions.length() != 0) {
					object.put("message_action", messageActions);
				}
			} else {
				// ApiBehavior fields are read directly, not through getters; err_code and
				// restimestamp appear only in this branch.
				for (ApiBehavior basicActionObj : DBManager.getApiBehaviorInfoByAk(appContext, ak)) {
					JSONObject json = new JSONObject();
					json.put("action_name", basicActionObj.actionName);
					json.put("timestamp", basicActionObj.timeStamp);
					json.put("network_status", basicActionObj.networkStatus);
					json.put("request_param", basicActionObj.requestParam);
					json.put("response_param", basicActionObj.responseParam);
					json.put("err_code", basicActionObj.errorCode);
					json.put("restimestamp", basicActionObj.resTimestamp);
					basicActions.put(json);
				}
				// With no records, the header built above is discarded and a fresh empty
				// JSONObject is returned, so a key with no records gives length() 0. The lightapp
				// 0 branch has no such reset and returns the header even when every array is
				// empty.
				if (basicActions.length() == 0) {
					object = new JSONObject();
				} else {
					object.put("basic_action", basicActions);
				}
			}

		} catch (JSONException e) {
		}

		return object;
	}

}
