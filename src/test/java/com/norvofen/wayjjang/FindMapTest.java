/*
 * Robolectric tests of the map screen in its two uses. In the first, the user picks a point, which
 * is returned with its geocoded address; in the second, a point passed as addressX and addressY is
 * only shown. The helpers reach the GoogleMap through the activity's MapFragment, tap the map
 * surface with raw touch events and seed the location service with a last known GPS fix. The tests
 * also cover the location request with code 310, its denial and grant, and that updates stop on
 * destroy.
 */
package com.norvofen.wayjjang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.LatLng;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Collections;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class FindMapTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private static GoogleMap map(Activity activity) {
        // A one-element array lets the lambda hand back the map, since it cannot assign a local.
        // The helper relies on getMapAsync calling back before it returns; otherwise it returns
        // null.
        GoogleMap[] map = new GoogleMap[1];
        ((MapFragment) activity.getFragmentManager().findFragmentById(R.id.mapb)).getMapAsync(m -> map[0] = m);
        return map[0];
    }

    private static void tap(View view, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // A down and an up 50 ms later at one point form a tap; idling the looper for a second
        // afterwards lets the map's delayed click handling run.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private LocationManager lastLocationAt(double latitude, double longitude) {
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(latitude);
        here.setLongitude(longitude);
        // Enables the GPS provider and sets its last fix, so code asking for the last known
        // location gets these coordinates.
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        return locationManager;
    }

    @Test
    public void aTappedPointIsSavedWithItsAddress() throws Exception {
        findMap activity = Robolectric.buildActivity(findMap.class).setup().get();
        // setup() has already asked for location permission; the test answers by hand with a
        // denial and expects the permission toast.
        assertEquals(310, shadowOf(activity).getLastRequestedPermission().requestCode);
        activity.onRequestPermissionsResult(310, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("권한이 필요합니다.", ShadowToast.getTextOfLatestToast());

        // Confirming before any point is picked shows a toast and leaves the activity open.
        activity.findViewById(R.id.mapokbtn).performClick();
        assertEquals("적용하실 위치를 선택해주세요", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());

        Address address = new Address(Locale.KOREA);
        address.setAddressLine(0, "서울특별시 중구 세종대로 110");
        // The private geocoder field is reached by reflection so that its shadow returns this
        // single address for any lookup.
        Field geocoder = findMap.class.getDeclaredField("geocoder");
        geocoder.setAccessible(true);
        shadowOf((Geocoder) geocoder.get(activity)).setFromLocation(Collections.singletonList(address));

        View surface = activity.getFragmentManager().findFragmentById(R.id.mapb).getView();
        // 10 px right of the centre at the initial zoom 2: 10 * 360 / (256 * 4) degrees east
        tap(surface, surface.getWidth() / 2f + 10, surface.getHeight() / 2f);
        // The marker placed at the tap takes the geocoded address as its title.
        assertEquals("서울특별시 중구 세종대로 110", map(activity).getMarkers().get(0).getTitle());
        activity.findViewById(R.id.mapokbtn).performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        LatLng location = result.getParcelableExtra("location");
        assertEquals(0, location.latitude, 1e-9);
        // 10 * 360 / 1024 = 3.515625 degrees east; the tap was on the centre row, so the latitude
        // stays 0.
        assertEquals(3.515625, location.longitude, 1e-9);
        assertEquals("서울특별시 중구 세종대로 110", result.getStringExtra("address"));
    }

    @Test
    public void grantingLocationCentresTheMapAndClosingStopsUpdates() {
        LocationManager locationManager = lastLocationAt(35.1, 129.0);
        ActivityController<findMap> controller = Robolectric.buildActivity(findMap.class).setup();
        // Granted on the app as well, so permission checks made after the callback see them.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        controller.get().onRequestPermissionsResult(310, new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION}, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});

        GoogleMap map = map(controller.get());
        assertTrue(map.isMyLocationEnabled());
        assertEquals(35.1, map.getCameraTarget().latitude, 0);
        // Exactly one listener is registered for updates, and destroying the activity must remove
        // it.
        assertEquals(1, shadowOf(locationManager).getLocationUpdateListeners().size());

        controller.destroy();
        assertTrue(shadowOf(locationManager).getLocationUpdateListeners().isEmpty());
    }

    @Test
    public void viewOnlyModeMarksAndCentresTheGivenPoint() {
        Intent intent = new Intent(app, findMap.class).putExtra("addressX", 37.5665).putExtra("addressY", 126.978);
        // with no location permission the given point is still shown
        GoogleMap denied = map(Robolectric.buildActivity(findMap.class, intent).setup().get());
        assertEquals(37.5665, denied.getMarkers().get(0).getPosition().latitude, 0);
        assertEquals(126.978, denied.getCameraTarget().longitude, 0);

        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        lastLocationAt(35.1, 129.0);
        findMap activity = Robolectric.buildActivity(findMap.class, intent).setup().get();
        // In view-only mode the confirm button is hidden and, with permission already held, no
        // request is made.
        assertEquals(View.GONE, activity.findViewById(R.id.mapokbtn).getVisibility());
        assertNull(shadowOf(activity).getLastRequestedPermission());

        GoogleMap map = map(activity);
        assertTrue(map.isMyLocationEnabled());
        // Only the given point has a marker; the current location shows through the my-location
        // layer instead.
        assertEquals(1, map.getMarkers().size());
        assertEquals(37.5665, map.getMarkers().get(0).getPosition().latitude, 0);
        assertEquals(126.978, map.getCameraTarget().longitude, 0);
        // The camera centres on the given point at zoom 15, not on the last known fix at 35.1,
        // 129.0.
        assertEquals(15, map.getCameraZoom(), 0);
    }
}
