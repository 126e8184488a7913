package com.garmerex.alerts.manager;

import com.garmerex.alerts.ModuleSettings;
import com.garmerex.alerts.model.User;
import com.garmerex.geojson.GeoJson;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;

import java.util.ArrayList;
import java.util.List;

import net.callumtaylor.asynchttp.AsyncHttpClient;
import net.callumtaylor.asynchttp.obj.entity.JsonEntity;
import net.callumtaylor.asynchttp.response.ResponseHandler;

import org.apache.http.Header;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicHeader;
import org.apache.http.message.BasicNameValuePair;

/**
 * Builds requests against the alerts backend. Every call creates its own AsyncHttpClient rooted at
 * ALERTS_BASE_URL plus ALERTS_VERSION, so the path constants below are relative to that root.
 */
public class AlertsAPIManager {
	
	public static final String API_USERS = "users/";
	/**
	 * %s takes the user id, so for id 42 this becomes "users/42/". The devices, alerts and
	 * locations paths all extend it.
	 */
	public static final String API_USER = API_USERS + "%s/";
	
	public static final String API_USER_DEVICES = API_USER + "devices/";
	public static final String API_USER_ALERTS = API_USER + "alerts/";
	
	public static final String API_USER_LOCATIONS = API_USER + "locations/";
	
	public static final String API_ALERT = "alerts/%s/";
	
	/**
	 * Authorization HTTP Header tag
	 */
	public static final String HEADER_AUTHORIZATION = "Authorization";
	
	/**
	 * Number of objects to fetch per page
	 */
	public static final int PAGE_COUNT = 20;
	
	private static AlertsAPIManager instance;
	
	/**
	 * Custom headers to be added to the Headers of any JSON request
	 */
	public static final List<Header> CUSTOM_HEADERS = new ArrayList<Header>(1);
	
	/**
	 * Gets the singleton instance
	 * @return - AlertsAPIManager instance
	 */
	public static AlertsAPIManager getInstance() {
		// Double-checked creation under the class lock, so concurrent first callers get one
		// instance.
		if(instance == null) {
			synchronized (AlertsAPIManager.class) {
				if(instance == null) {
					instance = new AlertsAPIManager();
				}
			}
		}
		
		return instance; 
	}
	
	/**
	 * Gets alerts for the provided location
	 * @param latitude - Latitude to search at
	 * @param longitude - Longitude to search at
	 * @param response - Response handler
	 * @return - AsyncHttpClient active connection
	 */
	public AsyncHttpClient getAlertsForLocation(double latitude, double longitude, ResponseHandler response) {
		//TODO: Add network call
		return null;
	}
	
	/**
	 * Posts the provided user to the backend for persisting and getting an user id back 
	 * @param user - User object to save into backend
	 * @param response - Response Handler
	 * @return - AsyncHttpClient that is active
	 * Request type: POST
	 * URL Pattern: /<version>/users/
	 */
	public AsyncHttpClient createUser(User user, ResponseHandler response) {
		AsyncHttpClient result = null;
		
		try {
			GsonBuilder builder = new GsonBuilder();
			// Adapters must be registered before create(), because the built Gson cannot be
			// changed afterwards. This way GeoJson types reachable from the user are written by
			// those adapters.
			GeoJson.registerAdapters(builder);
			Gson gson = builder.create();
			
			JsonElement e = gson.toJsonTree(user);
			
			JsonEntity postData = new JsonEntity(e);
			// createUser sends only CUSTOM_HEADERS, with no Device authorization.
			List<Header> customHeaders = new ArrayList<Header>(1);
			customHeaders.addAll(AlertsAPIManager.CUSTOM_HEADERS);
			
			//Network call here
			result = new AsyncHttpClient(ModuleSettings.ALERTS_BASE_URL + ModuleSettings.ALERTS_VERSION);
			result.post(API_USERS, postData, customHeaders, response);
		} catch(Exception e) {
			e.printStackTrace();
			result = null;
		}
		
		return result;
	}
	
	/**
	 * Starts an update for a specific User
	 * @param user - User object to update
	 * @param response - Response Handler
	 * @return - AsyncHttpClient that is active
	 * Request type: PUT
	 * URL Pattern: /<version>/users/<user id>/
	 */
	public AsyncHttpClient updateUser(User user, ResponseHandler response) {
		AsyncHttpClient result = null;
		
		try {
			GsonBuilder builder = new GsonBuilder();
			GeoJson.registerAdapters(builder);
			Gson gson = builder.create();
			
			JsonElement e = gson.toJsonTree(user);
			
			JsonEntity postData = new JsonEntity(e);
			List<Header> customHeaders = new ArrayList<Header>(1);
			customHeaders.addAll(AlertsAPIManager.CUSTOM_HEADERS);
			
			// Authorization uses the first device's identifier as "Device <identifier>". A user
			// with no devices throws here, and the catch turns that into a null return.
			customHeaders.add(new BasicHeader(HEADER_AUTHORIZATION, "Device " + user.getDevices()[0].getIdentifier()));
			 
			//Network call here
			result = new AsyncHttpClient(ModuleSettings.ALERTS_BASE_URL + ModuleSettings.ALERTS_VERSION);
			result.put(String.format(API_USER, user.getId()), postData, customHeaders, response);
		} catch(Exception e) {
			e.printStackTrace();
			result = null;
		}
		
		return result;
	}

	/**
	 * Starts an update for the devices information for a specific User
	 * @param user - User object to update device information for
	 * @param response - Response Handler
	 * @return - AsyncHttpClient that is active
	 * Request type: PUT
	 * URL Pattern: /<version>/users/<user id>/devices/
	 */
	public AsyncHttpClient updateDevices(User user, ResponseHandler response) {
		AsyncHttpClient result = null;
		
		try {
			GsonBuilder builder = new GsonBuilder();
			GeoJson.registerAdapters(builder);
			Gson gson = builder.create();
			
			// The body is only the devices array, not the whole user.
			JsonElement e = gson.toJsonTree(user.getDevices());
			
			JsonEntity postData = new JsonEntity(e);
			List<Header> customHeaders = new ArrayList<Header>(1);          
			customHeaders.addAll(AlertsAPIManager.CUSTOM_HEADERS);
			
			customHeaders.add(new BasicHeader(HEADER_AUTHORIZATION, "Device " + user.getDevices()[0].getIdentifier()));
			
			//Network call here
			result = new AsyncHttpClient(ModuleSettings.ALERTS_BASE_URL + ModuleSettings.ALERTS_VERSION);
			result.put(String.format(API_USER_DEVICES, user.getId()), postData, customHeaders, response);
		} catch(Exception e) {
			e.printStackTrace();
			result = null;
		}
		
		return result;
	}

	/**
	 * Gets alerts for a specific User.
	 * It will fetch the PAGE_COUNT latest matches.
	 * @param user - User who owns the alerts
	 * @param page - Pagination page number (first page is 1)
	 * @param response - Response Handler
	 * @return - AsyncHttpClient that is active
	 * Request type: GET
	 * URL Pattern: /<version>/users/<user id>/alerts/
	 * Header: Range: indices=0-19 (if asking for first page, range will be 0 to 19 for page size of 20)
	 */
	public AsyncHttpClient getUserAlerts(User user, Long timestamp, int page, ResponseHandler response) {
		// Pages are 1-based. Page 1 asks for indices 0-19 and page 3 for 40-59, with both ends
		// inclusive.
		int startIndex = (page - 1) * PAGE_COUNT;
		int lastIndex = startIndex + (PAGE_COUNT - 1);
		return getUserAlerts(user, timestamp, startIndex, lastIndex, response);
	}

	/**
	 * Gets alerts for a specific User
	 * @param user - User who owns the alerts
	 * @param timestamp - Timestamp for latest alert (so that you don't get the same thing all the time when paging)
	 * @param startIndex - Start index for the page
	 * @param lastIndex - Last index for the page (inclusive)
	 * @param response - Response Handler
	 * @return - AsyncHttpClient that is active
	 * Request type: GET
	 * URL Pattern: /<version>/users/<user id>/alerts/
	 * Header: Range: indices= 0-19 (if asking for first page)
	 */
	public AsyncHttpClient getUserAlerts(User user, Long timestamp, int startIndex, int lastIndex, ResponseHandler response) {
		AsyncHttpClient result = null;
	
		try {
			List<Header> customHeaders = new ArrayList<Header>(1);
			customHeaders.addAll(AlertsAPIManager.CUSTOM_HEADERS);
			// Paging goes in a Range header, not the query string. lastIndex is inclusive.
			customHeaders.add(new BasicHeader("Range", "indices=" + startIndex + "-" + lastIndex));
			customHeaders.add(new BasicHeader(HEADER_AUTHORIZATION, "Device " + user.getDevices()[0].getIdentifier()));

			List<NameValuePair> queryParams = new ArrayList<NameValuePair>();

			// A null or negative timestamp omits the parameter. Milliseconds are truncated to
			// whole seconds, so 1500 becomes "1".
			if (timestamp != null && timestamp >= 0) {
				queryParams.add(new BasicNameValuePair("timestamp", String.valueOf(timestamp / 1000)));
			}

			//Network call here
			result = new AsyncHttpClient(ModuleSettings.ALERTS_BASE_URL + ModuleSettings.ALERTS_VERSION);
			result.get(String.format(API_USER_ALERTS, user.getId()), queryParams, customHeaders, response);
		} catch(Exception e) {
			e.printStackTrace();
			result = null;
		}
		
		return result;
	}

	/**
	 * Gets alerts for a specific User.
	 * It will fetch the PAGE_COUNT latest matches.
	 * @param user - User who owns the alerts
	 * @param page - Pagination page number (first page is 1)
	 * @param response - Response Handler
	 * @return - AsyncHttpClient that is active
	 * Request type: GET
	 * URL Pattern: /<version>/users/<user id>/alerts/
	 * Header: Range: indices=0-19 (if asking for first page, range will be 0 to 19 for page size of 20)
	 */
	public AsyncHttpClient getUserActiveAlerts(User user, Long timestamp, int page, ResponseHandler response) {
		int startIndex = (page - 1) * PAGE_COUNT;
		int lastIndex = startIndex + (PAGE_COUNT - 1);
		return getUserActiveAlerts(user, timestamp, startIndex, lastIndex, response);
	}

	/**
	 * Gets active alerts for a specific User
	 * @param user - User who owns the alerts
	 * @param timestamp - Timestamp for latest alert (so that you don't get the same thing all the time when paging)
	 * @param startIndex - Start index for the page
	 * @param lastIndex - Last index for the page (inclusive)
	 * @param response - Response Handler
	 * @return - AsyncHttpClient that is active
	 * Request type: GET
	 * URL Pattern: /<version>/users/<user id>/alerts/
	 * Header: Range: indices= 0-19 (if asking for first page)
	 */
	public AsyncHttpClient getUserActiveAlerts(User user, Long timestamp, int startIndex, int lastIndex, ResponseHandler response) {
		AsyncHttpClient result = null;

		try {
			List<Header> customHeaders = new ArrayList<Header>(1);
			customHeaders.addAll(AlertsAPIManager.CUSTOM_HEADERS);
			customHeaders.add(new BasicHeader("Range", "indices=" + startIndex + "-" + lastIndex));
			customHeaders.add(new BasicHeader(HEADER_AUTHORIZATION, "Device " + user.getDevices()[0].getIdentifier()));

			List<NameValuePair> queryParams = new ArrayList<NameValuePair>();

			if (timestamp != null && timestamp >= 0) {
				queryParams.add(new BasicNameValuePair("timestamp", String.valueOf(timestamp / 1000)));
			}

			// This uses the same endpoint as getUserAlerts. Only this active=true parameter
			// differs.
			queryParams.add(new BasicNameValuePair("active", "true"));

			//Network call here
			result = new AsyncHttpClient(ModuleSettings.ALERTS_BASE_URL + ModuleSettings.ALERTS_VERSION);
			result.get(String.format(API_USER_ALERTS, user.getId()), queryParams, customHeaders, response);
		} catch(Exception e) {
			e.printStackTrace();
			result = null;
		}

		return result;
	}

	/**
	 * Updates all the UserLocations for a specific User's id
	 * @param user - User to update its locations for
	 * @param response - Response Handler
	 * @return - AsyncHttpClient that has the active call
	 * Request type: PUT
	 * URL Pattern: /<version>/users/<user id>/locations/
	 */
	public AsyncHttpClient updateUserLocations(User user, ResponseHandler response) {
		AsyncHttpClient result = null;
		
		try {
			List<Header> customHeaders = new ArrayList<Header>(1);
			customHeaders.addAll(AlertsAPIManager.CUSTOM_HEADERS);
			// This has the same first-device requirement as the other authorized calls. A user
			// with no devices yields null.
			customHeaders.add(new BasicHeader(HEADER_AUTHORIZATION, "Device " + user.getDevices()[0].getIdentifier()));
			
			GsonBuilder builder = new GsonBuilder();
			GeoJson.registerAdapters(builder);
			Gson gson = builder.create();
			
			// The body is only the user's locations.
			JsonElement e = gson.toJsonTree(user.getLocations());
			
			JsonEntity postData = new JsonEntity(e);
			
			//Network call here
			result = new AsyncHttpClient(ModuleSettings.ALERTS_BASE_URL + ModuleSettings.ALERTS_VERSION);
			result.put(String.format(API_USER_LOCATIONS, user.getId()), postData, customHeaders, response);
		} catch(Exception e) {
			e.printStackTrace();
			result = null;
		}
		
		return result;
	}

	/**
	 * Updates all the Devices for a specific User's id
	 * @param user - User to update its devices for
	 * @param response - Response Handler
	 * @return - AsyncHttpClient that has the active call
	 * Request type: PUT
	 * URL Pattern: /<version>/users/<user id>/devices/
	 */
	public AsyncHttpClient updateUserDevices(User user, ResponseHandler response) {
		AsyncHttpClient result = null;

		try {
			List<Header> customHeaders = new ArrayList<Header>(1);
			customHeaders.addAll(AlertsAPIManager.CUSTOM_HEADERS);
			customHeaders.add(new BasicHeader(HEADER_AUTHORIZATION, "Device " + user.getDevices()[0].getIdentifier()));

			// Unlike updateDevices, no GeoJson adapters are registered here, so devices are
			// serialized by plain Gson reflection.
			GsonBuilder builder = new GsonBuilder();
			Gson gson = builder.create();

			JsonElement e = gson.toJsonTree(user.getDevices());

			JsonEntity postData = new JsonEntity(e);

			//Network call here
			result = new AsyncHttpClient(ModuleSettings.ALERTS_BASE_URL + ModuleSettings.ALERTS_VERSION);
			result.put(String.format(API_USER_DEVICES, user.getId()), postData, customHeaders, response);
		} catch(Exception e) {
			e.printStackTrace();
			result = null;
		}

		return result;
	}
	
	/**
	 * Gets the details of an alert
	 * @param alertId - Alert id
	 * @param response - Response Handler
	 * @return - AsyncHttpClient with the active call
	 * Request type: GET
	 * URL Pattern: /<version>/alerts/<alert id>/
	 */
	public AsyncHttpClient getAlertDetails(String alertId, ResponseHandler response) {
		AsyncHttpClient result = null;
		
		try {
			List<Header> customHeaders = new ArrayList<Header>(1);
			customHeaders.addAll(AlertsAPIManager.CUSTOM_HEADERS);
			
			//Network call here
			result = new AsyncHttpClient(ModuleSettings.ALERTS_BASE_URL + ModuleSettings.ALERTS_VERSION);
			// This sends no Authorization header and null query parameters, only CUSTOM_HEADERS.
			result.get(String.format(API_ALERT, alertId), null, customHeaders, response);
		}catch(Exception e) {
			e.printStackTrace();
			result = null;
		}
		
		return result;
	}
	
}
