/*
 * Flushes two batches of cached behavior data to their servers whenever the service handles an
 * intent. The first batch merges a cached event array into a cached metrics object under "events"
 * and posts it with AdReporter. The second posts an optional earlier payload and then an end
 * payload with BehaviorUtility. Each batch sits in its own try block, so a failure in the first
 * still lets the second run, and a batch's cache keys are deleted only after its posts return
 * without throwing.
 */
package com.drateto.function.util;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.drateto.variable.utility.SqliteCacheUtil;

import app.navigation.BehaviorUtility;

import org.json.JSONArray;
import org.json.JSONObject;

import ads.AdReporter;

public class OnFinishService extends IntentService {

	private boolean debug = false;

	private final String tag = "OnFinishService";

	/**
	 * Set in onCreate before any intent is handled; the worker reads it to reach the cache.
	 */
	private Context context = null;

	public OnFinishService() {
		super("OnFinishService");
	}

	@Override
	public void onHandleIntent(Intent intent) {
		if(debug) Log.d(tag, "onHandleIntent");
		// Runs the upload synchronously on the service's worker thread
		worker.run();


	}

	@Override
	public void onCreate() {
		super.onCreate();
		context = this.getApplicationContext();

		// IntentService.onStart queues its intent for onHandleIntent, so this call schedules one
		// upload pass as soon as the service is created, with a null intent that onHandleIntent
		// never reads.
		onStart(null, -1);
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent,startId);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	Thread worker = new Thread(new Runnable() {
		@Override
		public void run() {
			try {
				String parmsData = SqliteCacheUtil.loadString(context, "MdsBehaviorList");
				String metrics = SqliteCacheUtil.loadString(context, "MdsBehaviorMetrics");
				String serverAddress = SqliteCacheUtil.loadString(context, "MdsBehaviorIP");
				if(parmsData != null && parmsData.length() > 0 && metrics != null && metrics.length() > 0 && serverAddress != null && serverAddress.length() > 0) {
					JSONArray EventsjsonArray = new JSONArray(parmsData) ;
					JSONObject MetricsJsonObject = new JSONObject(metrics);
					// For metrics {"app":"x"} and events [e1,e2] the posted body is
					// {"app":"x","events":[e1,e2]}.
					MetricsJsonObject.put("events", EventsjsonArray);

					AdReporter.postEvents(serverAddress, MetricsJsonObject.toString());

					SqliteCacheUtil.deleteCache(context, "MdsBehaviorList");
					SqliteCacheUtil.deleteCache(context, "MdsBehaviorMetrics");
					SqliteCacheUtil.deleteCache(context, "MdsBehaviorIP");
				}
			}catch(Exception ex) {
				ex.printStackTrace();
			}
			try {
				if(debug) Log.d(tag , "BU start:");

				String serverAddress = SqliteCacheUtil.loadString(context, "BehaviorIP");
				String lastData = SqliteCacheUtil.loadString(context, "BehaviorLastData");
				String endData = SqliteCacheUtil.loadString(context, "BehaviorEnd");

				// An address and end data are required; the earlier payload is sent first only
				// when present.
				if(serverAddress != null && serverAddress.length() > 0 && endData != null && endData.length() > 0) {
					if(lastData != null && lastData.length() > 0) {
						if(debug) Log.d(tag, "last : " + lastData);
						String returnJsonObj = BehaviorUtility.postRequest(serverAddress, lastData);
						if(debug) Log.d(tag, "last return: " + returnJsonObj);
					}
					if(debug) Log.d(tag, "end : " + endData);
					String returnJsonObj = BehaviorUtility.postRequest(serverAddress, endData);
					if(debug) Log.d(tag, "end return: " + returnJsonObj);

					// Also clears "BehaviorList", which this pass never reads.
					SqliteCacheUtil.deleteCache(context, "BehaviorList");
					SqliteCacheUtil.deleteCache(context, "BehaviorIP");
					SqliteCacheUtil.deleteCache(context, "BehaviorLastData");
					SqliteCacheUtil.deleteCache(context, "BehaviorEnd");
				}
				else {
					if(debug) Log.d(tag , "BU no data.");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	});
}
