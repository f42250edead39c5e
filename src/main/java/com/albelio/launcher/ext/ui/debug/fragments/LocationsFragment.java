/*
 * Draws the stored location history on a map and lets the user step through it. onCreateView
 * inflates the layout and binds the views and LocationHistory in initMapFragment. It waits for the
 * first layout pass, then showLocations turns each record into a half-transparent marker on a
 * shared polyline, with a hidden red circle and hidden black circles for the record's nearby
 * points. Extra points are drawn as small grey circles. markerMap ties each marker to its
 * LocationOverlay, so a click can toggle the highlight, description and circles, while points and
 * selectedPoint back the previous and next buttons.
 */
package com.albelio.launcher.ext.ui.debug.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.os.RemoteException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.androidmapsextensions.Marker;
import com.albelio.launcher.R;
import com.albelio.launcher.ext.ui.debug.BaseFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.RuntimeRemoteException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import unnamed.CameraUpdates;
import unnamed.CircleSettings;
import unnamed.DisplayFormat;
import unnamed.ExtendedMap;
import unnamed.LocationHistory;
import unnamed.LocationOverlay;
import unnamed.LocationPoint;
import unnamed.LocationRecord;
import unnamed.MapCircle;
import unnamed.MapsInitializer;
import unnamed.MapMarker;
import unnamed.MapShape;
import unnamed.MapUiSettings;
import unnamed.MarkerIconFactory;
import unnamed.MarkerSettings;
import unnamed.PolylineSettings;

/**
 * AWESOME DEBUG FRAGMENT that 
 * displays maps, locations of user
 * and other stuff ;)
 */
@SuppressLint("ValidFragment")
public class LocationsFragment extends BaseFragment
{
	View rootView;
	
	TextView infoTextView;
	CheckBox satelliteCheckBox;
	CheckBox sigCheckBox;

	private CheckBox zoomCheckBox;
	
	/**
	 * Key is the marker added to the map and value is its record with its circles; showLocations
	 * fills it, findMarker searches it, and refresh and onDestroyView empty it.
	 */
	private HashMap<Marker, LocationOverlay> markerMap;

	private LocationHistory locationLoader;
	
	/**
	 * Positions of the drawn records in list order, rebuilt on each showLocations call; the
	 * previous and next buttons cycle through it.
	 */
	private ArrayList<LatLng> points = new ArrayList<LatLng>();
	/**
	 * Stays null until the first camera fit finishes, so until then the previous and next buttons
	 * move nothing.
	 */
	private LatLng selectedPoint;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		MapsInitializer.initialize(getActivity().getApplicationContext());
		
		rootView = inflater.inflate(R.layout.layout_recent_points, container, false);

		initMapFragment();

		rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
		{
			@Override
			public void onGlobalLayout()
			{
				// Removing the listener first makes the drawing run once; waiting for a layout
				// pass lets the map view have its size before showLocations fits the camera to the
				// bounds with padding.
				rootView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				
				showLocations(locationLoader.getLocations(), locationLoader.getPoints());

			}
		});

		satelliteCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				map.setMapType(isChecked ? 2 : 1);
			} 

		});

		zoomCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				// Only checking the box moves the camera, at once and to zoom 15; unchecking
				// leaves the camera where it is.
				if (buttonView.isChecked() && selectedPoint != null)
				{
					map.moveCamera(CameraUpdates.newLatLngZoom(selectedPoint, 15.0f));
				}

			}
		});

		rootView.findViewById(R.id.refreshButtion).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				refresh();
			}

		});
		rootView.findViewById(R.id.previousButton).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// indexOf finds the first equal position, so with repeated coordinates the step
				// starts from the first copy; -1 (nothing selected, or not in the list) leaves the
				// selection as it is.
				int index = points.indexOf(selectedPoint);

				if (index >= 0)
				{
					// Adding size keeps the left operand non-negative so the step wraps: with 5
					// points, index 0 gives (5 + 0 - 1) % 5 = 4, the last point.
					selectedPoint = points.get((points.size() + index - 1) % points.size());
				}
				zoomToSelected(15f);
			}

		});

		rootView.findViewById(R.id.nextButton).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				int index = points.indexOf(selectedPoint);

				if (index >= 0)
				{
					// Wraps forward: with 5 points, index 4 gives (4 + 1) % 5 = 0, the first
					// point.
					selectedPoint = points.get((index + 1) % points.size());
				}

				zoomToSelected(15f);
			}
		});

		return rootView;
	}

	private void initMapFragment() {

		infoTextView = (TextView) rootView.findViewById(R.id.locationInformationTextView);
		satelliteCheckBox = (CheckBox) rootView.findViewById(R.id.isSatellite);
		sigCheckBox = (CheckBox) rootView.findViewById(R.id.sig);
		zoomCheckBox = (CheckBox) rootView.findViewById(R.id.isZoomed);

		markerMap = new HashMap<Marker, LocationOverlay>();

		locationLoader = new LocationHistory(getActivity().getApplicationContext());
	}

	private void zoomToSelected(float zoom)
	{
		// Animates to the selected point at zoom level 15 and does nothing while no point is
		// selected.
		if (selectedPoint != null)
		{
			map.animateCamera(
					CameraUpdates.newLatLngZoom(selectedPoint, 15.0f),
							new ExtendedMap.CameraCallback()
					{
						@Override
						public void onFinish()
						{
						}
					});
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	private void refresh()
	{

		// markerMap and the map are both cleared before reloading, so old markers neither stay
		// drawn nor stay as keys; selectedPoint keeps its old value until the new camera fit
		// finishes.
		if (!markerMap.isEmpty())
		{
			markerMap.clear();
		}

		if (map != null)
		{

			map.clear();

		}

		showLocations(locationLoader.getLocations(), locationLoader.getPoints());
	}

	private void showLocations(final ArrayList<LocationRecord> locations, ArrayList<LocationPoint> otherPoints)
	{

		final int count;
		// Rebuilt from scratch so it matches the markers drawn in this call.
		points.clear();

		// Prepare bounds.
		if ((count = locations.size()) > 0)
		{
			PolylineSettings polyline = new PolylineSettings();
			LatLngBounds.Builder boundsBuilder = new LatLngBounds.Builder();

			for (int i = 0; i < count; i++)
			{
				LocationRecord point = locations.get(i);

				LatLng latLng = new LatLng(point.latitude, point.longitude);
				points.add(latLng);
				boundsBuilder.include(latLng);
				polyline.options.points.add(latLng);

				// Stays of at least ten minutes get marker type 12.
				int type = point.type;
				if (point.duration >= 600000L)
				{
					type = 12;
				}

				// The record index i and the type go to the icon factory; the flag is true exactly
				// for long stays.
				MarkerSettings mo = new MarkerIconFactory(getResources()).create(
						i,
						type,
						type == 12);
				mo.options.position = latLng;
				mo.options.title = DisplayFormat.format(point.time);
				// Written as "latitude,longitude", for example "48.1,11.6", which is the form
				// InfoWindowAdapter splits on the comma.
				mo.options.snippet = point.latitude + "," + point.longitude;

				Marker m = map.addMarker(mo);

				CircleSettings circleSettings = new CircleSettings();
				circleSettings.options.center = latLng;
				circleSettings.options.radius = 150.0;
				circleSettings.options.strokeColor = Color.RED;
				circleSettings.options.strokeWidth = 6.0f;
				// The record's radius 150 red circle and its nearby points' radius 75 black
				// circles start hidden; LocationOverlay.setVisible shows them when the marker is
				// selected.
				circleSettings.options.visible = false;
				MapCircle circle = map.addCircle(circleSettings);

				ArrayList<MapShape> nearbyCircles = new ArrayList<MapShape>();

				if (point.nearbyPoints != null)
				{
					for (LocationPoint wifiPoint : point.nearbyPoints)
					{
						CircleSettings tmpCircle = new CircleSettings();
						tmpCircle.options.center = new LatLng(wifiPoint.latitude, wifiPoint.longitude);
						tmpCircle.options.radius = 75.0;
						tmpCircle.options.strokeColor = Color.BLACK;
						tmpCircle.options.strokeWidth = 4.0f;
						tmpCircle.options.visible = false;

						nearbyCircles.add(map.addCircle(tmpCircle));
					}

				}

				LocationOverlay pointInfo = new LocationOverlay(point, circle, nearbyCircles);

				// Alpha doubles as selection state: 0.5 means unselected and 1.0 means selected,
				// and the click listener flips between them.
				m.setAlpha(0.5f);
				markerMap.put(m, pointInfo);

				// Set inside the loop, so each iteration replaces the previous listener; they are
				// identical, so the last one serves every marker.
				map.setOnMarkerClickListener(new ExtendedMap.OnMarkerClickListener()
				{

					@Override
					public boolean onMarkerClick(MapMarker marker)
					{
						// A click toggles alpha, text and circles together but does not change
						// selectedPoint.
						if (marker.getAlpha() == 1.0f)
						{

							marker.setAlpha(0.5f);
							infoTextView.setText("");
						}
						else
						{
							marker.setAlpha(1.0f);
							infoTextView.setText(markerMap.get(marker).location.getDescription());
						}

						marker.showInfoWindow();

						LocationOverlay pointInfo = markerMap.get(marker);

						pointInfo.setVisible(!pointInfo.visible);

						// Returning false leaves the click unconsumed by this listener.
						return false;
					}
				});

			}

			// Black at alpha 88 of 255, so the route line is translucent.
			int colour = Color.argb(88, 0, 0, 0);
			polyline.options.color = colour;
			map.addPolyline(polyline);

			// Fits all records with padding 300. On finish it highlights the first record: full
			// alpha, its info window, its description and its circles toggled. It also sets
			// selectedPoint to that record so the buttons have a starting point.
			map.animateCamera(CameraUpdates.newLatLngBounds(boundsBuilder.build(), 300),
					new ExtendedMap.CameraCallback()
			{
						@Override
						public void onFinish()
						{
							if (count > 0)
							{

								LocationRecord point = locations.get(0);
								// Scans markerMap for the overlay whose location equals this
								// record.
								Marker marker = findMarker(markerMap, point);
								LocationOverlay pointInfo = markerMap.get(marker);

								marker.setAlpha(1.0f);
								marker.showInfoWindow();
								infoTextView.setText(point.getDescription());
								
								pointInfo.setVisible(!pointInfo.visible);
								selectedPoint = marker.getPosition();
							}

						}

					});
		}
		else
		{
			// The extra points below are still drawn when there are no records.
			Toast.makeText(getActivity(), "No location data available.", Toast.LENGTH_LONG).show();
		}

		// Each extra point becomes a visible dark grey circle of radius 1.
		for (LocationPoint p : otherPoints)
		{
			CircleSettings cto = new CircleSettings();
			cto.options.center = new LatLng(p.latitude, p.longitude);
			cto.options.radius = 1.0;
			cto.options.strokeColor = Color.DKGRAY;
			cto.options.strokeWidth = 4.0f;
			cto.options.visible = true;

			map.addCircle(cto);

		}

	}

	@Override
	public void onDestroy() {		
		super.onDestroy();
		
		// Views are dropped here; markerMap is cleared in onDestroyView.
		rootView = null;
		infoTextView = null;
		satelliteCheckBox = null;
	}

	/**
	 * Each RemoteException from the settings delegate is rethrown as the unchecked
	 * RuntimeRemoteException. The info window adapter built at the end needs the fragment attached
	 * to an activity.
	 */
	@Override
	protected final void onMapReady()
	{
		map.setMyLocationEnabled(true);
		MapUiSettings uiSettings = map.getUiSettings();
		try
		{
			uiSettings.delegate.setZoomControlsEnabled(false);
		}
		catch (RemoteException e)
		{
			throw new RuntimeRemoteException(e);
		}
		MapUiSettings uiSettings2 = map.getUiSettings();
		try
		{
			uiSettings2.delegate.setMyLocationButtonEnabled(false);
		}
		catch (RemoteException e)
		{
			throw new RuntimeRemoteException(e);
		}

		map.setInfoWindowAdapter(new InfoWindowAdapter());

	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroyView()
	{
		super.onDestroyView();
		
		// markerMap is null if initMapFragment never ran, hence the check.
		if (markerMap != null)
		{
			markerMap.clear();
		}
	}

	/**
	 * Linear scan comparing the record with equals against each overlay's location; returns the
	 * first match, or null if there is none.
	 */
	public static Marker findMarker(HashMap<Marker, LocationOverlay> map, LocationRecord point)
	{
		for (Map.Entry<Marker, LocationOverlay> e : map.entrySet())
		{
			if (point.equals(e.getValue().location))
			{
				return e.getKey();
			}
		}

		return null;
	}
	
	/**
	 * Inflates one view in the constructor and refills it for every marker instead of inflating
	 * anew.
	 */
	final class InfoWindowAdapter implements ExtendedMap.InfoWindowProvider
	{
		private PackageManager pm;
		private final View infoView;

		InfoWindowAdapter()
		{
			pm = getActivity().getPackageManager();

			infoView = getActivity().getLayoutInflater().inflate(R.layout.layout_infowindow, null);
		}

		@Override
		public View getInfoContents(MapMarker marker)
		{
			((TextView) infoView.findViewById(R.id.title)).setText(marker.getTitle());
			((TextView) infoView.findViewById(R.id.snippet)).setText(marker.getSnippet());

			// For the snippet "48.1,11.6" this gives latitude 48.1 and longitude 11.6.
			double latitude = Double.parseDouble(marker.getSnippet().split(",")[0]);
			double longitude = Double.parseDouble(marker.getSnippet().split(",")[1]);

			LinearLayout layout;
			layout = (LinearLayout) infoView.findViewById(R.id.apps);
			// Emptying the apps container each time keeps children from the previous marker out of
			// the reused view.
			layout.removeAllViews();

			return infoView;
		}
	}

}
