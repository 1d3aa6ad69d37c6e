/*
 * Shows a Google map in one of two modes, chosen by the addressX intent extra. With no addressX,
 * or 0.0, the user taps or long-taps to place a single marker. That point is reverse-geocoded for
 * a title, and the save button returns the LatLng and the address text to the caller with
 * RESULT_OK. With a non-zero addressX, the buttons are hidden and the point (addressX, addressY)
 * is marked and centred. Once the map is ready and location permission is held, it turns on the
 * my-location layer, requests GPS updates and connects a GoogleApiClient, whose onConnected moves
 * the camera through displayLocation.
 */
package com.norvofen.wayjjang;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

public class findMap extends Activity implements LocationListener, OnMapReadyCallback,
		GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

	private MapFragment				mapFragment;
	private GoogleMap				googleMap;
	private GoogleApiClient 		googleApiClient;
	/**
	 * Holds this activity for the anonymous listeners, which use it to set the result and to show
	 * a toast.
	 */
	private findMap				activity;
	/**
	 * Becomes true once a tap places a marker; the save button returns nothing until then.
	 */
	private boolean					ismarker;
	private Geocoder				geocoder;
	private LatLng					location;
	/**
	 * Text returned to the caller. It stays "this" when no tap has been geocoded or the last
	 * lookup found nothing.
	 */
	private String					address;
	
	private Button					mapsave;
	private Button					mapclose;
	
	/**
	 * showLastLocation reads the last location only when both of these are granted.
	 */
	private static final String[] PERMISSIONS = {
			Manifest.permission.ACCESS_COARSE_LOCATION,
			Manifest.permission.ACCESS_FINE_LOCATION
	};

	/**
	 * Used only by showLastLocation's request. onRequestPermissionsResult acts on
	 * REQUEST_LOCATION_PERMISSION_CODE alone, so a result for this code passes through with only
	 * the super call.
	 */
	private static final int REQCODE_PERMISSIONS = 2222;
	private static final int REQUEST_LOCATION_PERMISSION_CODE = 310;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_map);
		
		// The views must be found before init, which hides the buttons, and before setListener
		// attaches to them.
		setFindViewById();
		init();
		setListener();
	}
	
	protected void setFindViewById() {
		mapFragment = (MapFragment) getFragmentManager().findFragmentById(R.id.mapb);
		
		mapsave = findViewById(R.id.mapokbtn);
		mapclose = findViewById(R.id.mapclosebtn);
	}
	
	protected void init() {

		// A non-zero addressX means view-only mode, where there is nothing to save. A latitude of
		// exactly 0.0 counts as no point given.
		if(getIntent().getDoubleExtra("addressX", 0.0) != 0.0) {
			
			mapsave.setVisibility(View.GONE);
			mapclose.setVisibility(View.GONE);
		}
		
		activity = this;
		address = "this";
		
		ismarker = false;
		
		// Reverse-geocoded address lines come back for the Korean locale.
		geocoder = new Geocoder(this, Locale.KOREA);
		
		setMapFragment();
	}
	
	protected void setListener() {
		mapsave.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// The result carries the LatLng under "location" and the text under "address".
				if(ismarker) {
					Intent  addressIntent = new Intent();
					addressIntent.putExtra("location", location);
					addressIntent.putExtra("address", address);
					activity.setResult(RESULT_OK, addressIntent);
					finish();
					
				} else {
					Toast.makeText(getApplicationContext(), "적용하실 위치를 선택해주세요", Toast.LENGTH_SHORT).show();
				}
			}
		});

		mapclose.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void setMapFragment() {
		// The client is only built here. It is connected later, once location permission is known
		// to be held.
		googleApiClient = new GoogleApiClient.Builder(this)
				.addConnectionCallbacks(this)
				.addOnConnectionFailedListener(this)
				.addApi(LocationServices.API)
				.build();

		// This anonymous callback, not the activity's own onMapReady, receives the map from this
		// call.
		mapFragment.getMapAsync(new OnMapReadyCallback() {
			@Override
			public void onMapReady(GoogleMap map) {
				googleMap = map;
				
				if(getIntent().getDoubleExtra("addressX", 0.0) == 0.0) {
					
					googleMap.setOnMapLongClickListener(new GoogleMap.OnMapLongClickListener() {
						
						@Override
						public void onMapLongClick(LatLng latLng) {
							List<Address> listAddress = null;
							try {
								// getFromLocation throws IOException when the lookup fails, for
								// example with no network. The list then stays null and the marker
								// is titled "this".
								listAddress = geocoder.getFromLocation(latLng.latitude, latLng.longitude, 1);
							} catch (IOException e) {
								e.printStackTrace();
							}
							
							// Clearing first keeps at most one marker on the map.
							googleMap.clear();
							
							if(listAddress != null && listAddress.size() > 0) {
								address = listAddress.get(0).getAddressLine(0);
								googleMap.addMarker(new MarkerOptions().position(latLng).title(address)).showInfoWindow();
								
							} else {
								address = "this";
								googleMap.addMarker(new MarkerOptions().position(latLng).title("this")).showInfoWindow();
							}
							
							location = latLng;
							ismarker = true;
						}
					});

					// A tap does the same as a long-tap, so either gesture picks a point.
					googleMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
						@Override
						public void onMapClick(LatLng latLng) {
							List<Address> listAddress = null;
							try {
								listAddress = geocoder.getFromLocation(latLng.latitude, latLng.longitude, 1);
							} catch (IOException e) {
								e.printStackTrace();
							}

							googleMap.clear();

							if (listAddress != null && listAddress.size() > 0) {
								address = listAddress.get(0).getAddressLine(0);
								googleMap.addMarker(new MarkerOptions().position(latLng)
										.title(address)).showInfoWindow();

							} else {
								address = "this";
								googleMap.addMarker(new MarkerOptions().position(latLng)
										.title("this")).showInfoWindow();
							}

							location = latLng;
							ismarker = true;
						}
					});
				} else {
					// View-only mode shows the given point at once, with or without a device location.
					displayLocation(null);
				}

				// Permissions are requested only when neither fine nor coarse location is held;
				// with either one, tracking starts at once. The answer returns to
				// onRequestPermissionsResult under code 310.
				if (ActivityCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
						&& ActivityCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

					ActivityCompat.requestPermissions(findMap.this, new String[] {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, REQUEST_LOCATION_PERMISSION_CODE);
				} else {
					googleMap.setMyLocationEnabled(true);
					LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
					// GPS updates arrive at most every 2000 ms with no minimum distance. The map's
					// my-location layer draws the position on its own.
					locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 2000, 0, findMap.this);
					googleApiClient.connect();
				}
			}
		});
	}

	/**
	 * 런타임 퍼미션 처리를 위한 콜백
	 * @param requestCode 퍼미션 요청시 지정한 요청 코드
	 * @param permissions 요청한 퍼미션
	 * @param grantResults 퍼미션 결과
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// An empty result, such as from a dismissed dialog, does nothing. One denied permission
		// shows the toast and leaves tracking off.
		if (requestCode == REQUEST_LOCATION_PERMISSION_CODE && grantResults.length > 0) {
			boolean allowed = true;
			for (int result : grantResults) {
				if (result != PackageManager.PERMISSION_GRANTED) {
					allowed = false;
					break;
				}
			}
			if (!allowed) {
				Toast.makeText(activity, "권한이 필요합니다.", Toast.LENGTH_SHORT).show();
			} else {
				// The same start as in setMapFragment once the permissions are held.
				googleMap.setMyLocationEnabled(true);
				LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
				locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 2000, 0, this);
				googleApiClient.connect();
			}
			return;
		}
	}

	/**
	 * Same listeners as the callback in setMapFragment, except that taps here leave address
	 * unchanged. Missing permissions return here without a request.
	 */
	@Override
	public void onMapReady(GoogleMap map) {
		googleMap = map;

		if (getIntent().getDoubleExtra("addressX", 0.0) == 0.0) {

			googleMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
				@Override
				public void onMapClick(LatLng latLng) {
					List<Address> listAddress = null;
					try {
						listAddress = geocoder.getFromLocation(latLng.latitude, latLng.longitude, 1);
					} catch (IOException e) {
						e.printStackTrace();
					}

					googleMap.clear();

					if (listAddress != null && listAddress.size() > 0) {
						googleMap.addMarker(new MarkerOptions().position(latLng)
								.title(listAddress.get(0).getAddressLine(0))).showInfoWindow();

					} else {
						googleMap.addMarker(new MarkerOptions().position(latLng).title("this")).showInfoWindow();
					}

					location = latLng;
					ismarker = true;
				}
			});

			googleMap.setOnMapLongClickListener(new GoogleMap.OnMapLongClickListener() {

				@Override
				public void onMapLongClick(LatLng latLng) {
					List<Address> listAddress = null;
					try {
						listAddress = geocoder.getFromLocation(latLng.latitude, latLng.longitude, 1);
					} catch (IOException e) {
						e.printStackTrace();
					}

					googleMap.clear();

					if (listAddress != null && listAddress.size() > 0) {
						googleMap.addMarker(new MarkerOptions().position(latLng)
								.title(listAddress.get(0).getAddressLine(0))).showInfoWindow();

					} else {
						googleMap.addMarker(new MarkerOptions().position(latLng).title("this")).showInfoWindow();
					}

					location = latLng;
					ismarker = true;
				}
			});
		}

		if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
				&& ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
			return;
		}
		this.googleMap.setMyLocationEnabled(true);
		LocationManager locationManager = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);
		locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 2000, 0, this);
		googleApiClient.connect();
	}

	@Override
	protected void onDestroy() {
		// The GPS updates and the client connection started when the map was ready end here.
		((LocationManager) getSystemService(Context.LOCATION_SERVICE)).removeUpdates(this);
		googleApiClient.disconnect();
		super.onDestroy();
	}

	/**
	 * Fixes from the GPS request arrive here and are not used.
	 */
	@Override
	public void onLocationChanged(Location location) {
	}
	
	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}
	@Override
	public void onProviderEnabled(String provider) {
	}
	@Override
	public void onProviderDisabled(String provider) {
	}

	@Override
	public void onConnected(@Nullable Bundle bundle) {
		// Passing true means a missing permission is requested again instead of being skipped
		// silently.
		showLastLocation(true);
	}

	private void showLastLocation(boolean requestOnFail) {
		Location lastLocation = null;

		// Every entry in PERMISSIONS must be granted. At the first missing one, the method
		// optionally requests both and returns without moving the camera.
		for (String per : PERMISSIONS) {
			if (ContextCompat.checkSelfPermission(this, per) != PackageManager.PERMISSION_GRANTED) {
				if (requestOnFail)
					ActivityCompat.requestPermissions(this, PERMISSIONS, REQCODE_PERMISSIONS);
				return;
			}
		}
		// This can be null when no location is known yet; the camera then stays where it is.
		lastLocation = LocationServices.FusedLocationApi.getLastLocation(googleApiClient);
		if (lastLocation != null)
			displayLocation(lastLocation);
	}

	private void displayLocation(Location lastLocation) {
		// Removes every marker, including one the user placed, before the camera moves.
		googleMap.clear();

		// In view-only mode the given point is marked and centred instead of the device location,
		// which may be null there.
		if(getIntent().getDoubleExtra("addressX", 0.0) != 0.0) {

			// addressX is the latitude and addressY the longitude of the point being shown.
			googleMap.addMarker(new MarkerOptions()
					.position(new LatLng(
							getIntent().getDoubleExtra("addressX", 0.0),
							getIntent().getDoubleExtra("addressY", 0.0))
					));
			googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(
					new LatLng(
							getIntent().getDoubleExtra("addressX", 0.0),
							getIntent().getDoubleExtra("addressY", 0.0)
					), 15));
			googleMap.animateCamera(CameraUpdateFactory.zoomTo(15), 2000, null);

		} else {
			// lastLocation is non-null here, because in pick mode only showLastLocation calls
			// this, and only with a non-null value.
			LatLng curLocation = new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude());
			googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(curLocation, 15));
			googleMap.animateCamera(CameraUpdateFactory.zoomTo(15), 2000, null);
		}
	}

	/**
	 * No reconnect is attempted after a suspension or a failed connection, so the camera keeps its
	 * last position.
	 */
	@Override
	public void onConnectionSuspended(int i) {
	}

	@Override
	public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
	}

}
