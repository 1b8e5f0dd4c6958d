/*
 * Groups plain data holders for recorded usage events, one static nested class per kind of event,
 * each made only of fields, getters and setters, with no checks or logic.
 * StatisticProcessor.generateUEStatistics reads lists of most of these kinds back from DBManager
 * for one app key and copies their fields one by one into JSON arrays. Renaming or adding a field
 * here therefore changes nothing in that JSON until its mapping in StatisticProcessor is changed
 * too. Fields that are never set keep the Java defaults: 0 for long and int, and null for String.
 */
package com.baidu.frontia.base.stat;

public class LightAction {

	/**
	 * Its fields are public as well as wrapped by accessors, so callers can assign them directly.
	 * The setters only assign and add no checks. generateUEStatistics builds its basic_action
	 * entries from ApiBehavior records, not from this class.
	 */
	public static class BasicAction {

		// 发请求的时间戳
		public long timestamp;
		// api名称
		public int actionType;
		// 联网情况
		public String networkStatus;
		// 请求参数
		public String requestParam;
		// 返回的数据
		public String responseParam;
		// 收到返回的时间戳
		public long resTimestamp;

		public long getTimestamp() {
			return timestamp;
		}

		public void setTimestamp(long timestamp) {
			this.timestamp = timestamp;
		}

		public int getActionType() {
			return actionType;
		}

		public void setActionType(int actionType) {
			this.actionType = actionType;
		}

		public String getNetworkStatus() {
			return networkStatus;
		}

		public void setNetworkStatus(String networkStatus) {
			this.networkStatus = networkStatus;
		}

		public String getRequestParam() {
			return requestParam;
		}

		public void setRequestParam(String requestParam) {
			this.requestParam = requestParam;
		}

		public String getResponseParam() {
			return responseParam;
		}

		public void setResponseParam(String responseParam) {
			this.responseParam = responseParam;
		}

		public long getResTimestamp() {
			return resTimestamp;
		}

		public void setResTimestamp(long resTimestamp) {
			this.resTimestamp = resTimestamp;
		}
	}

	/**
	 * Each instance becomes one light_time entry: firstByteTime, firstScreenTime and
	 * pageLoadedTime go under the keys time_to_first_byte, time_to_first_screen and
	 * time_to_page_loaded, alongside timestamp, appid, network and url.
	 */
	public static class LightTime {

		/**
		 * Like the other network fields here, it is written under the JSON key network_status.
		 */
		public long timestamp;

		public String network;

		// app的appid
		public String appid;

		// 首字节时间
		public long firstByteTime;

		// 页面加载时间
		public long pageLoadedTime;

		// 首屏时间
		public long firstScreenTime;

		/**
		 * Copied as is; when url is null, JSONObject.put removes the key, so the entry has no url
		 * at all.
		 */
		public String url;

		public String getUrl() {
			return url;
		}

		public void setUrl(String url) {
			this.url = url;
		}

		public long getTimestamp() {
			return timestamp;
		}

		public void setTimestamp(long timestamp) {
			this.timestamp = timestamp;
		}

		public String getNetwork() {
			return network;
		}

		public void setNetwork(String network) {
			this.network = network;
		}

		public String getAppid() {
			return appid;
		}

		public void setAppid(String appid) {
			this.appid = appid;
		}

		public long getFirstByteTime() {
			return firstByteTime;
		}

		public void setFirstByteTime(long firstByteTime) {
			this.firstByteTime = firstByteTime;
		}

		public long getPageLoadedTime() {
			return pageLoadedTime;
		}

		public void setPageLoadedTime(long pageLoadedTime) {
			this.pageLoadedTime = pageLoadedTime;
		}

		public long getFirstScreenTime() {
			return firstScreenTime;
		}

		public void setFirstScreenTime(long firstScreenTime) {
			this.firstScreenTime = firstScreenTime;
		}

	}

	/**
	 * Becomes one crash_info entry holding timestamp, network_status, error_stack and message; no
	 * code here limits how long the stack text may be.
	 */
	public static class CrashInfo {

		private long timestamp;
		private String network;
		private String errorStack;
		private String message;

		public String getMessage() {
			return message;
		}

		public void setMessage(String message) {
			this.message = message;
		}

		public long getTimestamp() {
			return timestamp;
		}

		public void setTimestamp(long timestamp) {
			this.timestamp = timestamp;
		}

		public String getNetwork() {
			return network;
		}

		public void setNetwork(String network) {
			this.network = network;
		}

		public String getErrorStack() {
			return errorStack;
		}

		public void setErrorStack(String errorStack) {
			this.errorStack = errorStack;
		}

	}

	/**
	 * Becomes one runtime_time entry. time and timestamp are separate longs, each written under
	 * its own name, and interfaceName is written under the key interface.
	 */
	public static class RuntimeTime {

		private long timestamp;

		private String network;

		private long time;

		private String type;

		private String interfaceName;

		public String getInterfaceName() {
			return interfaceName;
		}

		public void setInterfaceName(String interfaceName) {
			this.interfaceName = interfaceName;
		}

		public long getTimestamp() {
			return timestamp;
		}

		public void setTimestamp(long timestamp) {
			this.timestamp = timestamp;
		}

		public String getNetwork() {
			return network;
		}

		public void setNetwork(String network) {
			this.network = network;
		}

		public long getTime() {
			return time;
		}

		public void setTime(long time) {
			this.time = time;
		}

		public String getType() {
			return type;
		}

		public void setType(String type) {
			this.type = type;
		}

	}

	/**
	 * Holds only a timestamp and an int code for a bdapp_action entry; actionType is written under
	 * action_name, so that key holds a number, not text.
	 */
	public static class BDAppAction {

		private long timestamp;

		private int actionType;

		public long getTimestamp() {
			return timestamp;
		}

		public void setTimestamp(long timestamp) {
			this.timestamp = timestamp;
		}

		public int getActionType() {
			return actionType;
		}

		public void setActionType(int actionType) {
			this.actionType = actionType;
		}
	}

	/**
	 * Same two-field shape as BDAppAction, written into the setting_action array with actionType
	 * under action_name.
	 */
	public static class SettingAction {

		private long timestamp;

		private int actionType;

		public long getTimestamp() {
			return timestamp;
		}

		public void setTimestamp(long timestamp) {
			this.timestamp = timestamp;
		}

		public int getActionType() {
			return actionType;
		}

		public void setActionType(int actionType) {
			this.actionType = actionType;
		}
	}

	/**
	 * Same two-field shape again, written into the toolbar_action array.
	 */
	public static class ToolBarAction {

		private long timestamp;
		private int actionType;

		public long getTimestamp() {
			return timestamp;
		}

		public void setTimestamp(long timestamp) {
			this.timestamp = timestamp;
		}

		public int getActionType() {
			return actionType;
		}

		public void setActionType(int actionType) {
			this.actionType = actionType;
		}
	}

	/**
	 * The widest record, copied field for field into plugin_action. The int actionType goes to
	 * action_name, while the String actionName goes to plugin_invoke_action, so the two must not
	 * be swapped. Fields are declared after some accessors; Java allows members in any order.
	 */
	public static class PluginAction {

		private long timestamp;

		private int actionType;

		public String getNetwork() {
			return network;
		}

		public void setNetwork(String network) {
			this.network = network;
		}

		public String getActionName() {
			return actionName;
		}

		public void setActionName(String actionName) {
			this.actionName = actionName;
		}

		public String getRequestParam() {
			return requestParam;
		}

		public void setRequestParam(String requestParam) {
			this.requestParam = requestParam;
		}

		public String getResponseParam() {
			return responseParam;
		}

		public void setResponseParam(String responseParam) {
			this.responseParam = responseParam;
		}

		public String getExtend1() {
			return extend1;
		}

		public void setExtend1(String extend1) {
			this.extend1 = extend1;
		}

		public String getExtend2() {
			return extend2;
		}

		public void setExtend2(String extend2) {
			this.extend2 = extend2;
		}

		public String getExtend3() {
			return extend3;
		}

		public void setExtend3(String extend3) {
			this.extend3 = extend3;
		}

		private String pluginName;

		private String pluginVersion;

		private String pluginUserId;

		private String network;

		private String actionName;

		private String requestParam;

		private String responseParam;

		/**
		 * extend1 to extend3 are copied under the same key names as free-form strings; nothing in
		 * the code gives them a fixed meaning.
		 */
		private String extend1;

		private String extend2;

		private String extend3;

		public long getTimestamp() {
			return timestamp;
		}

		public void setTimestamp(long timestamp) {
			this.timestamp = timestamp;
		}

		public int getActionType() {
			return actionType;
		}

		public void setActionType(int actionType) {
			this.actionType = actionType;
		}

		public String getPluginName() {
			return pluginName;
		}

		public void setPluginName(String pluginName) {
			this.pluginName = pluginName;
		}

		public String getPluginVersion() {
			return pluginVersion;
		}

		public void setPluginVersion(String pluginVersion) {
			this.pluginVersion = pluginVersion;
		}

		public String getPluginUserId() {
			return pluginUserId;
		}

		public void setPluginUserId(String pluginUserId) {
			this.pluginUserId = pluginUserId;
		}
	}

	
	/**
	 * Becomes one message_action entry; messageId is written as message_id and appid as app_appid.
	 */
	public static class MessageAction {

		private long timestamp;
		private String messageId;
		private int actionType;
		private String appid;

		public long getTimestamp() {
			return timestamp;
		}

		public void setTimestamp(long timestamp) {
			this.timestamp = timestamp;
		}

		public String getMessageId() {
			return messageId;
		}

		public void setMessageId(String messageId) {
			this.messageId = messageId;
		}

		public int getActionType() {
			return actionType;
		}

		public void setActionType(int actionType) {
			this.actionType = actionType;
		}

		public String getAppid() {
			return appid;
		}

		public void setAppid(String appid) {
			this.appid = appid;
		}

	}

	/**
	 * Becomes one subscribe_action entry, with appName as app_name and appid as app_appid.
	 */
	public static class SubscribeAction {

		private long timestamp;
		private int actionType;
		private String appName;
		private String appid;

		public String getAppName() {
			return appName;
		}

		public void setAppName(String appName) {
			this.appName = appName;
		}

		public String getAppid() {
			return appid;
		}

		public void setAppid(String appid) {
			this.appid = appid;
		}

		public long getTimestamp() {
			return timestamp;
		}

		public void setTimestamp(long timestamp) {
			this.timestamp = timestamp;
		}

		public int getActionType() {
			return actionType;
		}

		public void setActionType(int actionType) {
			this.actionType = actionType;
		}

	}

	/**
	 * Becomes one slave_app_action entry. appDuration and timestamp are both longs, written
	 * without any unit conversion as app_duration and timestamp.
	 */
	public static class SlaveAppAction {
		private String appName;

		private long timestamp;

		private long appDuration;

		private int actionType;

		private String appid;

		public int getActionType() {
			return actionType;
		}

		public void setActionType(int actionType) {
			this.actionType = actionType;
		}

		public String getAppid() {
			return appid;
		}

		public void setAppid(String appid) {
			this.appid = appid;
		}

		public String getAppName() {
			return appName;
		}

		public void setAppName(String appName) {
			this.appName = appName;
		}

		public long getTimestamp() {
			return timestamp;
		}

		public void setTimestamp(long timestamp) {
			this.timestamp = timestamp;
		}

		public long getAppDuration() {
			return appDuration;
		}

		public void setAppDuration(long appDuration) {
			this.appDuration = appDuration;
		}
	}
}
