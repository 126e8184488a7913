package com.garmerex.gdpc.main.hzd;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.location.Address;
import android.os.Build;
import android.os.Looper;
import android.provider.Settings;
import android.preference.PreferenceManager;

import com.garmerex.alerts.manager.AlertsAPIManager;
import com.garmerex.alerts.manager.DateManager;
import com.garmerex.alerts.manager.ZonesManager;
import com.garmerex.alerts.model.Device;
import com.garmerex.alerts.model.MonitoredLocation;
import com.garmerex.alerts.model.User;
import com.garmerex.crowdsourcing.Crowdsourcing;
import com.garmerex.gdpc.controller.handler.UserResponseHandler;
import com.garmerex.gdpc.lib.helper.BusHelper;
import com.garmerex.gdpc.lib.helper.MonitoredLocationHelper;
import com.garmerex.gdpc.lib.manager.CacheManager;
import com.garmerex.gdpc.lib.manager.ContactManager;
import com.garmerex.gdpc.lib.manager.DisasterManager;
import com.garmerex.gdpc.lib.manager.FeedsManager;
import com.garmerex.gdpc.lib.manager.FlickrAPIManager;
import com.garmerex.gdpc.lib.manager.ResponseManager;
import com.garmerex.gdpc.lib.manager.ToolkitManager;
import com.garmerex.gdpc.lib.manager.UserManager;
import com.garmerex.gdpc.lib.util.DeviceUtils;
import com.garmerex.gdpc.main.hzd.report.helper.IncidentHelper;
import com.garmerex.standin.AlertsHandler;
import com.garmerex.standin.ContentHandler;
import com.garmerex.standin.CrowdsourcingHandler;
import com.garmerex.standin.FlickrHandler;
import com.garmerex.standin.HurricaneTrackerHandler;
import com.garmerex.standin.StandInServer;
import com.garmerex.standin.StaticMapHandler;
import com.garmerex.standin.WeatherHandler;
import com.garmerex.storm.ContentSettings;
import com.garmerex.util.mapoverlays.MapOverlayManager;
import com.squareup.otto.Bus;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

/**
 * The app's start for tests, as a device and its servers give it: {@code @Rule public final AppRun run = new AppRun();}
 * in a Robolectric test. Before each test it clears the app's singletons (the application is created lazily,
 * robolectric.properties {@code lazyApplication=ON}, so touch no application before this rule), registers every
 * host's stand-in with its data, creates the application (MainApplication from the manifest) and grants it the
 * manifest's permissions as an install does (targetSdk 22). Then {@link #launch()} starts the app from BootActivity,
 * and the activities and services the app starts are run as the system runs them.
 */
public class AppRun extends ExternalResource
{
	/** The developer token the content stand-in asks for the test bundle */
	public static final String DEVELOPER_TOKEN = "developer-token";

	public Application app;
	public AlertsHandler alerts;
	public ContentHandler contentServer;
	public CrowdsourcingHandler crowdsourcing;
	public WeatherHandler weather;
	public HurricaneTrackerHandler hurricanes;
	/** The content stand-in's folder: files put under live/ (or test/) are served as the content update */
	public File content;
	/** The activity on screen, once launched */
	public Activity activity;

	/**
	 * Controller of the activity on screen. It is null until the first show.
	 */
	private ActivityController<? extends Activity> controller;
	/**
	 * Started services that are not yet destroyed, keyed by class name. There is one controller
	 * per class, so a second start reuses it.
	 */
	private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();

	@Override
	protected void before() throws Throwable
	{
		// An application made earlier would have missed the reset and the registered hosts, so the
		// rule fails at once.
		if (RuntimeEnvironment.application != null) throw new IllegalStateException("The application was made before AppRun");
		// Singletons are cleared before anything starts, so no handler or user from the last test
		// is seen.
		reset();
		StandInServer.start();
		alerts = new AlertsHandler(Paths.get(AppRun.class.getResource("/standin/alerts.json").toURI()));
		StandInServer.register("alerts.example", alerts);
		// A fresh folder per test under target, relative to the working directory, so content from
		// one test never reaches another.
		content = Files.createTempDirectory(Paths.get("target"), "content").toFile();
		new File(content, "live").mkdir();
		new File(content, "test").mkdir();
		contentServer = new ContentHandler(content, DEVELOPER_TOKEN);
		StandInServer.register("content.example", contentServer);
		crowdsourcing = new CrowdsourcingHandler(new File("stubs/crowdsourcing"));
		StandInServer.register("crowdsourcing.example", crowdsourcing);
		// One radar frame, 600 seconds (ten minutes) old, in Unix seconds.
		weather = new WeatherHandler().addFrame("radar", System.currentTimeMillis() / 1000 - 600);
		StandInServer.register("weather.api.example", weather);
		StandInServer.register("gima.weather.com", weather);
		StandInServer.register("maps.googleapis.com", new StaticMapHandler());
		StandInServer.register("api.flickr.com", new FlickrHandler(Paths.get(AppRun.class.getResource("/standin/photos.json").toURI())));
		hurricanes = new HurricaneTrackerHandler().load("us", "[]");
		StandInServer.register("tiles-service.example", hurricanes);

		// With lazyApplication on, the application is created only here, after every host is
		// registered. Requests it makes while being created therefore reach the handlers.
		app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
		// A device has a stable id; Robolectric's has none, and the app would then make a new one at each call
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
	}

	/**
	 * The app's singletons outlive a test in Robolectric's sandbox; a device starts each run without them
	 */
	private static void reset() throws Exception
	{
		// Each listed class keeps its singleton in a static field named instance.
		for (Class<?> singleton : new Class<?>[]{UserManager.class, CacheManager.class, ContactManager.class, DisasterManager.class,
			FeedsManager.class, FlickrAPIManager.class, ResponseManager.class, ToolkitManager.class, AlertsAPIManager.class,
			DateManager.class, com.garmerex.alerts.manager.DisasterManager.class, ZonesManager.class,
			com.garmerex.crowdsourcing.helper.CacheManager.class, MapOverlayManager.class})
		{
			clear(singleton, "instance");
		}
		clear(Configuration.class, "config");
		clear(Crowdsourcing.class, "requestQueue");
		clear(IncidentHelper.class, "fallbackIncidentData");
		clear(IncidentHelper.class, "isFetchingIncidents");
		AlertsAPIManager.CUSTOM_HEADERS.clear();
		ShadowPlaces.places.clear();
		// The bus's registrations live in the app bus's instance maps. Clearing them drops
		// subscribers left over from the last test's activities.
		clear(Bus.class, "handlersByType");
		clear(Bus.class, "producersByType");
	}

	private static void clear(Class<?> type, String name) throws Exception
	{
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		// Only the Bus fields are read from an instance; all the others are static and read with
		// null.
		Object value = field.get(type == Bus.class ? BusHelper.getInstance() : null);
		// An AtomicReference or a Map is emptied in place, so the field keeps its object. Any
		// other field is set to null, or to false for a boolean. A field of any other primitive
		// type cannot take null and throws.
		if (value instanceof AtomicReference) ((AtomicReference<?>) value).set(null);
		else if (value instanceof Map) ((Map<?, ?>) value).clear();
		else field.set(null, field.getType() == boolean.class ? (Object) false : null);
	}

	/**
	 * A place to monitor, as the geocoder gives it
	 */
	public static Address place(String locality, double latitude, double longitude)
	{
		Address address = new Address(Locale.UK);
		address.setLocality(locality);
		address.setLatitude(latitude);
		address.setLongitude(longitude);
		return address;
	}

	/**
	 * Makes this a returning user's device: the account is created at the alerts stand-in (through the app's
	 * AlertsAPIManager) with this device and a monitored location, with default settings, at each place, and
	 * stored as the app stores it after setup. Call before {@link #launch()}.
	 */
	public User returningUser(Address... places) throws Exception
	{
		User user = new User();
		Device device = new Device();
		device.setName(Build.MODEL);
		device.setSystem(ContentSettings.getInstance().getAppId());
		device.setIdentifier(DeviceUtils.getAndroidId(app));
		device.setToken("");
		user.setDevices(new Device[]{device});
		MonitoredLocation[] locations = new MonitoredLocation[places.length];
		for (int index = 0; index < places.length; index++)
		{
			locations[index] = MonitoredLocationHelper.createMonitoredLocationFromAddress(places[index]);
			MonitoredLocationHelper.addDefaultSettingsToLocation(locations[index]);
		}
		user.setLocations(locations);

		// An array, so the anonymous handler can set the flag that await polls on this thread.
		final boolean[] done = {false};
		UserResponseHandler created = new UserResponseHandler()
		{
			@Override
			public void onFinish(boolean failed)
			{
				// super.onFinish runs before the flag is set, so what it stores on the handler is
				// in place when the wait ends.
				super.onFinish(failed);
				done[0] = true;
			}
		};
		AlertsAPIManager.getInstance().createUser(user, created);
		// await keeps the main looper and the services running while the request is answered.
		await("the returning user's account", () -> done[0]);

		UserManager.getInstance().setUser(created.getUser());
		UserManager.getInstance().save(app);
		// The stored user id and completed_startup are what the launch reads as a finished setup.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("user_id", created.getUser().getId())
			.putBoolean("completed_startup", true).apply();
		return created.getUser();
	}

	/**
	 * Launches the app as the launcher does (BootActivity with the launcher intent), waits until BootActivity has
	 * done its part, then follows each activity the app starts; returns the one left on screen
	 */
	public Activity launch() throws Exception
	{
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(app, BootActivity.class)
			.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		show(Robolectric.buildActivity(BootActivity.class, launcher));
		// After BootActivity finishes, each activity the app started is shown in turn until none
		// of its own is pending.
		await("BootActivity to finish", () -> activity.isFinishing());
		while (next() != null) ;
		return activity;
	}

	/**
	 * Shows the next activity the app has started, as the system would: the one on screen is paused and stopped,
	 * or destroyed when it finished. Returns it, or null when the app started none of its own activities
	 */
	public Activity next() throws Exception
	{
		// Peeked, not taken, so an intent for another package stays queued for the test to read.
		Intent intent = shadowOf(app).peekNextStartedActivity();
		if (intent == null || intent.getComponent() == null || !intent.getComponent().getPackageName().equals(app.getPackageName()))
		{
			return null;
		}
		shadowOf(app).getNextStartedActivity();
		show(Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent));
		return activity;
	}

	private void show(ActivityController<? extends Activity> next) throws Exception
	{
		if (controller != null)
		{
			// The old activity is paused and stopped before the next is created. It is destroyed
			// only when finishing, so one left on the back stack stays alive.
			controller.pause().stop();
			if (activity.isFinishing()) controller.destroy();
		}
		controller = next.setup();
		activity = controller.get();
		// Work posted by onCreate and onResume runs before shown() and before the test looks.
		idle();
		shown(activity);
	}

	/**
	 * The app's next start, as after its process has ended: the application is created again, with none of the last
	 * run's singletons, and launched
	 */
	public Activity nextStart() throws Exception
	{
		// Only the singletons are cleared. Preferences and files stay, so the next start sees what
		// the last run stored.
		reset();
		app.onCreate();
		return launch();
	}

	/**
	 * Called with each activity once it is on screen; does nothing unless overridden
	 */
	protected void shown(Activity activity) throws Exception
	{
	}

	/**
	 * Runs what is due on the main looper and each service the app has started (a service is created once, and
	 * destroyed once it is stopped)
	 */
	public void idle()
	{
		// The looper runs first, so services started by posted work are found below.
		shadowOf(Looper.getMainLooper()).idle();
		for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; )
		{
			ResolveInfo resolved = app.getPackageManager().resolveService(intent, 0);
			// An intent that matches no declared service is dropped.
			if (resolved == null) continue;
			String name = resolved.serviceInfo.name;
			if (!services.containsKey(name))
			{
				try
				{
					services.put(name, Robolectric.buildService(Class.forName(name).asSubclass(Service.class), intent).create());
				}
				catch (ClassNotFoundException e)
				{
					throw new IllegalStateException(e);
				}
			}
			// Each start gets onStartCommand with flags 0 and startId 0. The looper then runs what
			// it posted, and services it starts are picked up by this same loop.
			services.get(name).withIntent(intent).startCommand(0, 0);
			shadowOf(Looper.getMainLooper()).idle();
		}
		for (Intent intent; (intent = shadowOf(app).getNextStoppedService()) != null; )
		{
			// A stop without a component names no service here and is ignored.
			ServiceController<? extends Service> service = intent.getComponent() == null ? null : services.remove(intent.getComponent().getClassName());
			if (service != null) service.destroy();
		}
		// A service that stopped itself is destroyed and dropped. destroy() returns its
		// controller, so the && serves only to call it.
		services.values().removeIf(service -> shadowOf(service.get()).isStoppedBySelf() && service.destroy() != null);
	}

	/**
	 * Lets time pass on the main looper, running what comes due there and in the services, until the condition
	 * holds; fails after 30 seconds
	 */
	public void await(String what, BooleanSupplier condition) throws Exception
	{
		// Thirty seconds of wall time. Each round sleeps 10 ms and advances the looper by 10 ms,
		// so looper time roughly follows real time while network threads answer.
		long end = System.currentTimeMillis() + 30000;
		while (!condition.getAsBoolean())
		{
			if (System.currentTimeMillis() > end) throw new AssertionError("Timed out waiting for " + what);
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
			idle();
		}
	}

	/**
	 * Lets the given time pass, as {@link #await(String, BooleanSupplier)} does, for async work with no end to wait on
	 */
	public void settle(long millis) throws Exception
	{
		long end = System.currentTimeMillis() + millis;
		// The condition is wall time, so the looper and services keep running for the whole span.
		await("time to pass", () -> System.currentTimeMillis() >= end);
	}
}
