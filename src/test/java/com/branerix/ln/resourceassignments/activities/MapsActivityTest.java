/*
 * Lets MapsActivity run without Play services by replacing the map and the camera and marker
 * factories with dynamic proxies that record each method called. The test grants the location
 * permission and feeds a network location through Robolectric's location-manager shadow. It then
 * checks that a marker and a camera move were requested and reads the coordinates the register
 * button returns. Finally, pausing, stopping and destroying the activity must leave no location
 * listener registered.
 */
package com.branerix.ln.resourceassignments.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.branerix.ln.resourceassignments.R;
import com.branerix.ln.resourceassignments.TestSupport;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

/** Play services (the map) are absent on the host: the map and its factories get recording fakes. */
@RunWith(RobolectricTestRunner.class)
public class MapsActivityTest {

    @Rule
    public final TestSupport.AppProcess process = new TestSupport.AppProcess(false);

    /**
     * Method names in call order from every fake, nested fakes included.
     */
    private final List<String> calls = new ArrayList<>();

    private Object fake(Class<?> type) {
        return Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            calls.add(method.getName());
            Class<?> result = method.getReturnType();
            // An interface result gets another recording fake, so chained calls keep working; a
            // primitive result gets its default by reading slot 0 of a new one-element array, such
            // as 0 for int or false for boolean; void and object results are null.
            if (result.isInterface())
                return fake(result);
            return result.isPrimitive() && result != void.class ? Array.get(Array.newInstance(result, 1), 0) : null;
        });
    }

    @Test
    public void registersTheNetworkLocationAfterThePermission() throws Exception {
        ActivityController<MapsActivity> controller = Robolectric.buildActivity(MapsActivity.class).setup();
        MapsActivity activity = controller.get();
        // Each factory's static one-parameter method named zza is called with a fake of its
        // parameter type before the map is used.
        for (Class<?> factory : new Class<?>[]{CameraUpdateFactory.class, BitmapDescriptorFactory.class})
            for (Method init : factory.getMethods())
                if (init.getName().equals("zza") && init.getParameterCount() == 1)
                    init.invoke(null, fake(init.getParameterTypes()[0]));
        Constructor<?> constructor = GoogleMap.class.getConstructors()[0];
        // GoogleMap is built through its first public constructor around a fake of that
        // constructor's parameter type, and onMapReady then requests fine location.
        activity.onMapReady((GoogleMap) constructor.newInstance(fake(constructor.getParameterTypes()[0])));
        String[] fine = {Manifest.permission.ACCESS_FINE_LOCATION};
        assertEquals(fine[0], shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(fine);
        // The grant is recorded in the shadow and also reported through the callback with the same
        // permission array.
        activity.onRequestPermissionsResult(256, fine, new int[]{PackageManager.PERMISSION_GRANTED});
        Location here = new Location(LocationManager.NETWORK_PROVIDER);
        here.setLatitude(52.37);
        here.setLongitude(4.89);
        shadowOf(activity.getSystemService(LocationManager.class)).simulateLocation(here);
        // The simulated location is delivered on the main looper, so idling runs the activity's
        // listener before the check.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(calls.contains("addMarker") && calls.contains("moveCamera"));

        activity.findViewById(R.id.registerLocation).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The returned coordinates must equal the simulated ones within 1e-9.
        assertEquals(52.37, shadowOf(activity).getResultIntent().getDoubleExtra("latitude", 0), 1e-9);
        assertEquals(4.89, shadowOf(activity).getResultIntent().getDoubleExtra("longitude", 0), 1e-9);
        // Leaving the screen stops the updates.
        controller.pause().stop().destroy();
        assertTrue(shadowOf(activity.getSystemService(LocationManager.class)).getLocationUpdateListeners().isEmpty());
    }
}
