package com.garmerex.crowdsourcing;

import android.content.Context;
import android.location.Location;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.UiThread;
import android.text.TextUtils;

import com.android.volley.NetworkResponse;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.garmerex.crowdsourcing.api.IncidentsRequest;
import com.garmerex.crowdsourcing.api.RegisterDeviceRequest;
import com.garmerex.crowdsourcing.api.ReportEventRequest;
import com.garmerex.crowdsourcing.api.ReportLocationRequest;
import com.garmerex.crowdsourcing.api.ReportReactionRequest;
import com.garmerex.crowdsourcing.api.UpdateDeviceRequest;
import com.garmerex.crowdsourcing.helper.CacheManager;
import com.garmerex.crowdsourcing.helper.NetworkResponseUtils;
import com.garmerex.crowdsourcing.location.listen.LocationUpdater;
import com.garmerex.crowdsourcing.location.listen.impl.ActiveGpsLocationUpdater;
import com.garmerex.crowdsourcing.model.Device;
import com.garmerex.crowdsourcing.model.Reaction;
import com.garmerex.crowdsourcing.model.incident.IncidentData;
import com.garmerex.geojson.Feature;
import com.garmerex.geojson.Point;
import com.esotericsoftware.kryo.serializers.TaggedFieldSerializer;
import com.google.android.gms.location.LocationListener;

import java.io.File;

import lombok.Data;

/**
 * Entry point for the crowdsourcing client. All public methods are static and read the persisted
 * state fresh from the cache file on each call, so no in-memory state is shared between calls
 * apart from the request queue.
 */
@Data
public class Crowdsourcing {

	/**
	 * SET LOG TO FALSE FOR QA
	 */
	private static final boolean ENABLE_LOGS = false;
	/**
	 * Whether the crowdsourcing state is persisted to the cache file
	 */
	private static final boolean USE_CACHE = true;
	private static final String CACHE_FILE = "crowdsourcing.bin";

	/**
	 * Created lazily on first use and then shared by every request for the life of the process.
	 */
	private static RequestQueue requestQueue;

	/**
	 * Synchronized so that concurrent first calls cannot each build their own queue.
	 */
	@NonNull
	private synchronized static RequestQueue getRequestQueue(@NonNull Context context) {
		if (requestQueue == null) {
			requestQueue = Volley.newRequestQueue(context);
		}
		return requestQueue;
	}

	/**
	 * Never returns null. A missing file, an unreadable file or a null read all fall back to an
	 * empty PersistableData, so callers must check each field themselves.
	 */
	@NonNull
	private synchronized static PersistableData loadState(@NonNull Context context) {
		String filename = context.getFilesDir().getAbsolutePath() + "/" + CACHE_FILE;
		CubeLog.d("Attempt to load crowdsourcing state from " + filename);

		PersistableData data = null;
		if (USE_CACHE) {
			if (new File(filename).exists()) {
				try {
					data = CacheManager.getInstance().read(filename, PersistableData.class);
					if (data != null) {
						CubeLog.d("Successfully loaded crowdsourcing data... " + data);
						return data;
					}
				} catch (Exception e) {
					// A read failure is logged and swallowed, so a corrupt cache behaves as if
					// nothing had been saved yet.
					CubeLog.e(e);
				}
			} else {
				CubeLog.i("No crowdsourcing data to load");
			}
		}

		data = new PersistableData();
		return data;
	}

	/**
	 * Registers this device with the crowdsourcing server, or updates an existing registration.
	 *
	 * @param context		Used to access the files directory and the request queue.
	 * @param apiUrl		The base url for the crowdsourcing server.
	 * @param apiVersion	The version of the api (ex: /v1)
	 * @param appIdentifier The unique appIdentifier assigned to this app
	 * @param pushToken		The token used for receiving push notifications.
	 */
	public static void register(@NonNull Context context, @NonNull String apiUrl, @NonNull String apiVersion, @NonNull String appIdentifier, @NonNull String pushToken) {
		register(context, apiUrl, apiVersion, appIdentifier, pushToken, null);
	}

	/**
	 * Registers this device with the crowdsourcing server, or updates an existing registration.
	 *
	 * @param context		Used to access the files directory and the request queue.
	 * @param apiUrl		The base url for the crowdsourcing server.
	 * @param apiVersion	The version of the api (ex: /v1)
	 * @param appIdentifier The unique appIdentifier assigned to this app
	 * @param pushToken		The token used for receiving push notifications.
	 * @param asyncListener Use this callback to notify if the registration was successful, failed or timed out.
	 */
	public static void register(@NonNull Context context, @NonNull String apiUrl, @NonNull String apiVersion, @NonNull String appIdentifier, @NonNull String pushToken, @Nullable AsyncRequestListener asyncListener) {
		try {
			registerUnsafe(context, apiUrl, apiVersion, appIdentifier, pushToken, asyncListener);
		} catch (Exception e) {
			CubeLog.e(e);
			if (asyncListener != null) {
				asyncListener.onFailure(e);
			}
		}
	}

	/**
	 * Persists the server settings before any network call, so later report calls can build their
	 * url even if registration is still pending or fails.
	 */
	private static void registerUnsafe(@NonNull final Context context, @NonNull String apiUrl, @NonNull String apiVersion, @NonNull final String appIdentifier, @NonNull String pushToken, @Nullable final AsyncRequestListener asyncListener) {
		final PersistableData data = loadState(context);
		data.setApiUrl(apiUrl);
		data.setApiVersion(apiVersion);
		data.setAppIdentifier(appIdentifier);
		saveState(context, data);

		CubeLog.d("Starting crowdsourcing... ");
		final Device oldDevice = data.getDevice();
		final Device device = new Device(context, data.getAppIdentifier(), pushToken);

		// The id and auth token are carried over so the new Device can be compared with the saved
		// one by equals, and so an update request keeps the same identity.
		if (oldDevice != null) {
			device.setId(oldDevice.getId());
			device.setAuthToken(oldDevice.getAuthToken());
		}

		final String url = data.getApiUrl() + data.getApiVersion();

		if (oldDevice == null) {
			CubeLog.i("Register with server: " + device);
			RequestQueue requestQueue = getRequestQueue(context);
			// The device is only stored once the server returns a token. Until then data.device
			// stays null, so every report call fails its state check.
			requestQueue.add(new RegisterDeviceRequest(url, device) {
				@Override
				protected void deliverResponse(ResponseBody responseBody) {
					super.deliverResponse(responseBody);
					if (responseBody != null) {
						CubeLog.i("Registered with server: " + responseBody);
						device.setAuthToken(responseBody.getToken());
						data.setDevice(device);
						saveState(context, data);
						// Runs the location and incident tasks once right away after first
						// registration, without waiting for the first periodic run.
						CrowdsourcingLocationService.scheduleOneOffTask(context);
						CrowdsourcingIncidentsService.scheduleOneOffTask(context);
					}
				}

				@Override
				protected Response<ResponseBody> parseNetworkResponse(NetworkResponse networkResponse) {
					NetworkResponseUtils.log("Device registration", networkResponse);
					NetworkResponseUtils.informListener(networkResponse, asyncListener);
					return super.parseNetworkResponse(networkResponse);
				}
			});
		} else if (oldDevice.equals(device) || TextUtils.isEmpty(oldDevice.getAuthToken())) {
			CubeLog.i("Device is up to date");
			if (asyncListener != null) {
				asyncListener.onSuccess();
			}
		} else {
			CubeLog.i("Update server: " + device);
			RequestQueue requestQueue = getRequestQueue(context);
			requestQueue.add(new UpdateDeviceRequest(url, device) {
				@Override
				public String getAuthorizationToken() {
					// Authorizes with the token stored on the saved device, which the new device
					// also carries.
					return oldDevice.getAuthToken();
				}

				@Override
				protected Response<Void> parseNetworkResponse(NetworkResponse networkResponse) {
					NetworkResponseUtils.log("Device registration", networkResponse);
					NetworkResponseUtils.informListener(networkResponse, asyncListener);

					// The new device details are saved only after a successful response, so a
					// failed update is retried on the next register call.
					if (NetworkResponseUtils.isSuccess(networkResponse)) {
						data.setDevice(device);
						saveState(context, data);
					}
					return super.parseNetworkResponse(networkResponse);
				}
			});
		}

		// Runs on every register path, including "up to date". Because the tasks use
		// setUpdateCurrent(true), repeated calls replace the existing schedule instead of adding
		// more.
		CrowdsourcingLocationService.schedulePeriodicTask(context);
		CrowdsourcingIncidentsService.schedulePeriodicTask(context);
	}

	/**
	 * Report a location to the crowdsourcing server
	 *
	 * @param context			Used to access the files directory and the request queue.
	 * @param location			The Location to be reported.
	 */
	public static void reportLocation(@NonNull Context context, @NonNull Location location) {
		reportLocation(context, location, null);
	}

	/**
	 * Report a location to the crowdsourcing server
	 *
	 * @param context			Used to access the files directory and the request queue.
	 * @param location			The Location to be reported.
	 * @param asyncRequestListener	Use this callback to notify if the reporting was successful, failed or timed out.
	 */
	public static void reportLocation(@NonNull Context context, @NonNull Location location, @Nullable AsyncRequestListener asyncRequestListener) {
		try {
			reportLocationUnsafe(context, location, asyncRequestListener);
		} catch (Exception e) {
			CubeLog.e(e);
			if (asyncRequestListener != null) {
				asyncRequestListener.onFailure(e);
			}
		}
	}

	private static void reportLocationUnsafe(@NonNull Context context, @NonNull Location location, @Nullable final AsyncRequestListener asyncRequestListener) {
		final PersistableData data = loadState(context);

		//Verify state
		boolean isValidState = true;
		if (TextUtils.isEmpty(data.getApiUrl())) {
			isValidState = false;
		} else if (TextUtils.isEmpty(data.getApiVersion())) {
			isValidState = false;
		} else if (data.getDevice() == null) {
			isValidState = false;
		} else if (TextUtils.isEmpty(data.getDevice().getAuthToken())) {
			isValidState = false;
		}

		if (!isValidState) {
			CubeLog.w("Invalid state to report to server");
			if (asyncRequestListener != null) {
				asyncRequestListener.onFailure(null);
			}
			return;
		}

		Feature feature = new Feature();
		// The Point takes longitude first and latitude second.
		feature.setGeometry(new Point(location.getLongitude(), location.getLatitude()));

		String url = data.getApiUrl() + data.getApiVersion();
		CubeLog.d("Report location to server: " + location);
		RequestQueue requestQueue = Crowdsourcing.getRequestQueue(context);
		requestQueue.add(new ReportLocationRequest(url, feature) {
			@Override
			public String getAuthorizationToken() {
				return data.getDevice().getAuthToken();
			}

			@Override
			protected Response<Feature> parseNetworkResponse(NetworkResponse networkResponse) {
				NetworkResponseUtils.log("Location report", networkResponse);
				NetworkResponseUtils.informListener(networkResponse, asyncRequestListener);
				return super.parseNetworkResponse(networkResponse);
			}
		});
	}

	/**
	 * Report a reaction for a given eventId to the crowdsourcing server
	 *
	 * @param context		Used to access the files directory and the request queue.
	 * @param eventId		The id of the event that should have the reaction reported.
	 * @param reaction		The Reaction to be reported
	 */
	public static void reportReaction(@NonNull Context context, @NonNull String eventId, @NonNull Reaction reaction) {
		reportReaction(context, eventId, reaction, null);
	}

	/**
	 * Report a reaction for a given eventId to the crowdsourcing server
	 *
	 * @param context		Used to access the files directory and the request queue.
	 * @param eventId		The id of the event that should have the reaction reported.
	 * @param reaction		The Reaction to be reported
	 * @param asyncRequestListener	Use this callback to notify if the reporting was successful, failed or timed out.
	 */
	public static void reportReaction(@NonNull Context context, @NonNull String eventId, @NonNull Reaction reaction, @Nullable AsyncRequestListener asyncRequestListener) {
		try {
			reportReactionUnsafe(context, eventId, reaction, asyncRequestListener);
		} catch (Exception e) {
			CubeLog.e(e);
			if (asyncRequestListener != null) {
				asyncRequestListener.onFailure(e);
			}
		}
	}

	/**
	 * If the reaction has no location, one GPS fix is requested first. The report is sent
	 * asynchronously from the location callback, so this method returns before anything is queued.
	 */
	private static void reportReactionUnsafe(@NonNull final Context context, @NonNull final String eventId, @NonNull final Reaction reaction, @Nullable final AsyncRequestListener asyncRequestListener) throws SecurityException {
		if (reaction.getLocation() != null) {
			reportReactionWithLocation(context, eventId, reaction, asyncRequestListener);
		} else {
			CubeLog.i("Get location to report reaction with...");
			LocationUpdater locationUpdater = new ActiveGpsLocationUpdater(context);
			locationUpdater.triggerActiveLocationUpdate(context, new LocationListener() {
				//Only the first received location is reported
				boolean hasReported = false;

				@Override
				public void onLocationChanged(Location location) {
					CubeLog.i("Received location to attach to reaction... " + location);

					if (location != null && !hasReported) {
						hasReported = true;
						Feature feature = new Feature();
						feature.setGeometry(new Point(location.getLongitude(), location.getLatitude()));
						reaction.setLocation(feature);
						reportReactionWithLocation(context, eventId, reaction, asyncRequestListener);
					}
				}
			});
		}
	}

	private static void reportReactionWithLocation(@NonNull Context context, @NonNull final String eventId, @NonNull final Reaction reaction, @Nullable final AsyncRequestListener asyncRequestListener) {
		// Checked again because the location callback path can still reach here without a
		// location.
		if (reaction.getLocation() == null) {
			CubeLog.w("Cannot report reaction without location");
			if (asyncRequestListener != null) {
				asyncRequestListener.onFailure(null);
			}
			return;
		}
		final PersistableData data = loadState(context);

		//Verify state
		boolean isValidState = true;
		if (TextUtils.isEmpty(data.getApiUrl())) {
			isValidState = false;
		} else if (TextUtils.isEmpty(data.getApiVersion())) {
			isValidState = false;
		} else if (data.getDevice() == null) {
			isValidState = false;
		} else if (TextUtils.isEmpty(data.getDevice().getAuthToken())) {
			isValidState = false;
		}

		if (!isValidState) {
			CubeLog.w("Invalid state to report reaction to server");
			if (asyncRequestListener != null) {
				asyncRequestListener.onFailure(null);
			}
			return;
		}

		String url = data.getApiUrl() + data.getApiVersion();
		CubeLog.i("Report reaction to server: " + reaction);
		RequestQueue requestQueue = Crowdsourcing.getRequestQueue(context);
		requestQueue.add(new ReportReactionRequest(url, eventId, reaction) {
			@Override
			public String getAuthorizationToken() {
				return data.getDevice().getAuthToken();
			}

			@Override
			protected Response<Void> parseNetworkResponse(NetworkResponse networkResponse) {
				NetworkResponseUtils.log("Reaction report", networkResponse);
				NetworkResponseUtils.informListener(networkResponse, asyncRequestListener);
				return super.parseNetworkResponse(networkResponse);
			}
		});
	}

	/**
	 * Report an event
	 * 
	 * @param context		Used to access the files directory and the request queue.
	 * @param eventType		The type of the event to be reported.
	 * @param event			The Event to be reported
	 */
	public static void reportEvent(@NonNull Context context, @NonNull ReportEventRequest.EventType eventType, @NonNull Feature event) {
		reportEvent(context, eventType, event, null);
	}

	/**
	 * Report an event
	 * 
	 * @param context		Used to access the files directory and the request queue.
	 * @param eventType		The type of the event to be reported.
	 * @param event			The Event to be reported
	 * @param asyncRequestListener	Use this callback to notify if the reporting was successful, failed or timed out.
	 */
	public static void reportEvent(@NonNull Context context, @NonNull ReportEventRequest.EventType eventType, @NonNull Feature event, @Nullable AsyncRequestListener asyncRequestListener) {
		try {
			reportEventUnsafe(context, eventType, event, asyncRequestListener);
		} catch (Exception e) {
			CubeLog.e(e);
			if (asyncRequestListener != null) {
				asyncRequestListener.onFailure(e);
			}
		}
	}

	/**
	 * Same flow as reactions: an event without geometry waits for a single GPS fix before it is
	 * sent.
	 */
	private static void reportEventUnsafe(@NonNull final Context context, @NonNull final ReportEventRequest.EventType eventType, @NonNull final Feature event, @Nullable final AsyncRequestListener asyncRequestListener) throws SecurityException {
		if (event.getGeometry() != null) {
			reportEventWithLocation(context, eventType, event, asyncRequestListener);
		} else {
			CubeLog.d("Get location to report event with...");
			LocationUpdater locationUpdater = new ActiveGpsLocationUpdater(context);
			locationUpdater.triggerActiveLocationUpdate(context, new LocationListener() {
				//Only the first received location is reported
				boolean hasReported = false;

				@Override
				public void onLocationChanged(Location location) {
					CubeLog.d("Received location to attach to event... " + location);

					if (location != null && !hasReported) {
						hasReported = true;
						event.setGeometry(new Point(location.getLongitude(), location.getLatitude()));
						reportEventWithLocation(context, eventType, event, asyncRequestListener);
					}
				}
			});
		}
	}

	private static void reportEventWithLocation(@NonNull Context context, @NonNull final ReportEventRequest.EventType eventType, @NonNull final Feature event, @Nullable final AsyncRequestListener asyncRequestListener) {
		if (event.getGeometry() == null) {
			CubeLog.d("Cannot report event without location");
			if (asyncRequestListener != null) {
				asyncRequestListener.onFailure(null);
			}
			return;
		}
		final PersistableData data = loadState(context);

		//Verify state
		boolean isValidState = true;
		if (TextUtils.isEmpty(data.getApiUrl())) {
			isValidState = false;
		} else if (TextUtils.isEmpty(data.getApiVersion())) {
			isValidState = false;
		} else if (data.getDevice() == null) {
			isValidState = false;
		} else if (TextUtils.isEmpty(data.getDevice().getAuthToken())) {
			isValidState = false;
		}

		if (!isValidState) {
			CubeLog.d("Invalid state to report event to server");
			if (asyncRequestListener != null) {
				asyncRequestListener.onFailure(null);
			}
			return;
		}

		String url = data.getApiUrl() + data.getApiVersion();
		CubeLog.d("Report event to server: " + event);
		RequestQueue requestQueue = Crowdsourcing.getRequestQueue(context);
		requestQueue.add(new ReportEventRequest(url, eventType, event) {
			@Override
			public String getAuthorizationToken() {
				return data.getDevice().getAuthToken();
			}

			@Override
			protected Response<Void> parseNetworkResponse(NetworkResponse networkResponse) {
				NetworkResponseUtils.log("Event report", networkResponse);
				NetworkResponseUtils.informListener(networkResponse, asyncRequestListener);
				return super.parseNetworkResponse(networkResponse);
			}
		});
	}

	public static void fetchIncidents(@NonNull Context context) {
		fetchIncidents(context, null);
	}

	public static void fetchIncidents(@NonNull Context context, @Nullable AsyncRequestListener asyncRequestListener) {
		try {
			fetchIncidentsUnsafe(context, asyncRequestListener);
		} catch (Exception e) {
			CubeLog.e(e);
			if (asyncRequestListener != null) {
				asyncRequestListener.onFailure(e);
			}
		}
	}

	private static void fetchIncidentsUnsafe(@NonNull final Context context, @Nullable final AsyncRequestListener asyncRequestListener) {
		final PersistableData data = loadState(context);

		//Verify state
		boolean isValidState = true;
		if (TextUtils.isEmpty(data.getApiUrl())) {
			isValidState = false;
		} else if (TextUtils.isEmpty(data.getApiVersion())) {
			isValidState = false;
		} else if (data.getDevice() == null) {
			isValidState = false;
		} else if (TextUtils.isEmpty(data.getDevice().getAuthToken())) {
			isValidState = false;
		}

		if (!isValidState) {
			if (asyncRequestListener != null) {
				asyncRequestListener.onFailure(null);
			}
		} else {
			String baseUrl = data.getApiUrl() + data.getApiVersion();
			// The stored incident sha1 is sent with the request, or null when none is cached, so
			// the server can compare it with its current data. A null response body below leaves
			// the cached incidents unchanged.
			IncidentsRequest.IncidentsRequestUrl url = new IncidentsRequest.IncidentsRequestUrl(baseUrl, data.appIdentifier, getCurrentSha1(data));

			RequestQueue requestQueue = Crowdsourcing.getRequestQueue(context);
			requestQueue.add(new IncidentsRequest(url) {
				@Override
				public String getAuthorizationToken() {
					return data.device.getAuthToken();
				}

				@Override
				protected void deliverResponse(IncidentData responseBody) {
					super.deliverResponse(responseBody);
					if (responseBody != null) {
						data.setIncidentData(responseBody);
						saveState(context, data);
					}

					//Success is reported even when no new incident data was received
					if (null != asyncRequestListener) {
						asyncRequestListener.onSuccess();
					}
				}

				// A timeout is reported as onTimeout so the task service can ask to reschedule.
				// Any other error is reported as a plain failure.
				@Override
				public void deliverError(VolleyError error) {
					super.deliverError(error);

					if (error instanceof TimeoutError) {
						if (null != asyncRequestListener)
							asyncRequestListener.onTimeout();
					} else {
						if (null != asyncRequestListener)
							asyncRequestListener.onFailure(error);
					}
				}
			});
		}
	}

	/**
	 * Returns null rather than an empty string when no sha1 is stored.
	 */
	private static String getCurrentSha1(@NonNull PersistableData data) {
		String result = null;
		IncidentData incidentData = data.getIncidentData();

		if (incidentData != null) {
			if (!TextUtils.isEmpty(incidentData.getSha1())) {
				result = incidentData.getSha1();
			}
		}

		return result;
	}

	/**
	 * Reads from the cache only and makes no network call. Returns null if incidents have never
	 * been fetched.
	 */
	public static IncidentData getIncidentData(@NonNull Context context) {
		final PersistableData data = loadState(context);
		return data.getIncidentData();
	}

	/**
	 * Synchronized together with loadState, so a read never interleaves with a write.
	 * Read-modify-write sequences across the two calls are not atomic.
	 */
	private synchronized static void saveState(@NonNull Context context, @NonNull PersistableData data) {
		CubeLog.d("Save crowdsourcing state... " + data);
		if (USE_CACHE) {
			String filename = context.getFilesDir().getAbsolutePath() + "/" + CACHE_FILE;
			CubeLog.d("Saving crowdsourcing state to" + filename);
			CacheManager.getInstance().write(filename, data);
		}
	}

	/**
	 * Serialized with Kryo's TaggedFieldSerializer. Field tags must stay unique and unchanged so
	 * that files saved earlier can still be read.
	 */
	@Data
	public static class PersistableData {
		@TaggedFieldSerializer.Tag(1)
		private String appIdentifier;

		@TaggedFieldSerializer.Tag(2)
		private String apiUrl;

		@TaggedFieldSerializer.Tag(3)
		private String apiVersion;

		@TaggedFieldSerializer.Tag(4)
		private Device device;

		@TaggedFieldSerializer.Tag(5)
		private IncidentData incidentData;
	}

	/**
	 * The annotations mark every callback as expected on the UI thread.
	 */
	public interface AsyncRequestListener {
		@UiThread
		void onSuccess();

		@UiThread
		void onTimeout();

		@UiThread
		void onFailure(@Nullable Exception e);
	}
}
