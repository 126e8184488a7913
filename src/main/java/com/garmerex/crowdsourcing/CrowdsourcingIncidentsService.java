/*
 * Runs incident fetching as background work scheduled through GcmNetworkManager: a one-off task to
 * run soon after registration and a daily periodic task. Each run calls
 * Crowdsourcing.fetchIncidents and blocks on a latch until its listener answers, then turns that
 * answer into a task result. Success, timeout and failure become success, reschedule and failure.
 */
package com.garmerex.crowdsourcing;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.android.gms.gcm.GcmNetworkManager;
import com.google.android.gms.gcm.GcmTaskService;
import com.google.android.gms.gcm.OneoffTask;
import com.google.android.gms.gcm.PeriodicTask;
import com.google.android.gms.gcm.Task;
import com.google.android.gms.gcm.TaskParams;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class CrowdsourcingIncidentsService extends GcmTaskService {
	private static final long HOUR_IN_SECS = 3600L;
	private static final String ONE_OFF_TASK_TAG = "crowdsourcing_incident_initial";
	private static final String PERIODIC_TASK_TAG = "crowdsourcing_incident_recurring";

	/**
	 * 86400 seconds is 24 hours, so the periodic fetch runs about once a day.
	 */
	private static final long PERIOD_IN_SECS = 86400L;

	public static void scheduleOneOffTask(@NonNull Context context) {
		GcmNetworkManager networkManager = GcmNetworkManager.getInstance(context);
		OneoffTask task = new OneoffTask.Builder()
				.setService(CrowdsourcingIncidentsService.class)
				.setTag(ONE_OFF_TASK_TAG)
					.setUpdateCurrent(true)
					.setPersisted(false)
					.setExecutionWindow(0, 5)
					.setRequiredNetwork(Task.NETWORK_STATE_CONNECTED)
					.build();
			networkManager.schedule(task);
	}

	public static void schedulePeriodicTask(@NonNull Context context) {
		GcmNetworkManager networkManager = GcmNetworkManager.getInstance(context);
		PeriodicTask task = new PeriodicTask.Builder()
			.setService(CrowdsourcingIncidentsService.class)
			.setTag(PERIODIC_TASK_TAG)
			.setUpdateCurrent(true)
			.setPersisted(true)
			.setPeriod(PERIOD_IN_SECS)
			.setRequiredNetwork(Task.NETWORK_STATE_CONNECTED)
			.build();

		networkManager.schedule(task);
	}

	@Override
	public int onRunTask(TaskParams taskParams) {
		// Set from the listener callbacks on another thread, so it is atomic.
		final AtomicInteger returnValue = new AtomicInteger(GcmNetworkManager.RESULT_FAILURE);
		// The task ends when onRunTask returns, so the method must block until one callback counts
		// the latch down.
		final CountDownLatch counter = new CountDownLatch(1);

		CubeLog.i("CrowdsourcingIncidentsService::onRunTask - " + taskParams.getTag());

		Crowdsourcing.fetchIncidents(this, new Crowdsourcing.AsyncRequestListener() {
			@Override
			public void onSuccess() {
				returnValue.set(GcmNetworkManager.RESULT_SUCCESS);
				counter.countDown();
			}

			@Override
			public void onTimeout() {
				returnValue.set(GcmNetworkManager.RESULT_RESCHEDULE);
				counter.countDown();
			}

			@Override
			public void onFailure(@Nullable Exception e) {
				returnValue.set(GcmNetworkManager.RESULT_FAILURE);
				counter.countDown();
			}
		});

		try {
			// If no callback arrives within 2 minutes, the result is reschedule, and any later
			// callback no longer changes the returned value.
			boolean finishedCountdown = counter.await(2, TimeUnit.MINUTES);
			if (!finishedCountdown) {
				CubeLog.i("CrowdsourcingIncidentsService::onRunTask - " + GcmNetworkManager.RESULT_RESCHEDULE);
				returnValue.set(GcmNetworkManager.RESULT_RESCHEDULE);
			} else {
				CubeLog.i("CrowdsourcingIncidentsService::onRunTask - " + returnValue.get());
			}
		} catch (InterruptedException e) {
			CubeLog.i("CrowdsourcingIncidentsService::onRunTask - " + GcmNetworkManager.RESULT_FAILURE);
			returnValue.set(GcmNetworkManager.RESULT_FAILURE);
		}

		return returnValue.get();
	}
}
