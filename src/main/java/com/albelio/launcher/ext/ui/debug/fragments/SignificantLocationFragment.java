/*
 * Shows only the long stays from the location history on a map, each as a marker with no route
 * line or circles. onCreateView binds the views and LocationHistory and waits for the first layout
 * pass. Then showLocations skips records shorter than ten minutes, adds a marker for each
 * remaining record and fits the camera to them. markerMap links each marker straight to its
 * LocationRecord for click descriptions and findMarker, while points and selectedPoint drive the
 * previous and next buttons.
 */
package com.albelio.launcher.ext.ui.debug.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.pm.PackageManager;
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
import unnamed.DisplayFormat;
import unnamed.ExtendedMap;
import unnamed.LocationHistory;
import unnamed.LocationPoint;
import unnamed.LocationRecord;
import unnamed.MapsInitializer;
import unnamed.MapMarker;
import unnamed.MapUiSettings;
import unnamed.MarkerIconFactory;
import unnamed.MarkerSettings;

/**
 * AWESOME DEBUG FRAGMENT that 
 * displays maps, locations of user
 * and other stuff ;)
 */
@SuppressLint("ValidFragment")
public class SignificantLocationFragment extends BaseFragment
{
	View rootView;
	
	TextView infoTextView;
	CheckBox satelliteCheckBox;
	CheckBox sigCheckBox;

	private CheckBox zoomCheckBox;
	
	/**
	 * Maps each marker to the record it was drawn for; only records that passed the duration
	 * filter are present.
	 */
	private HashMap<Marker, LocationRecord> markerMap;

	private LocationHistory locationLoader;
	
	/**
	 * Only the shown positions, in list order; the previous and next buttons wrap over these.
	 */
	private ArrayList<LatLng> points = new ArrayList<LatLng>();
	/**
	 * Null until the first camera fit selects a marker, and it stays null if the first record was
	 * filtered out.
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
				// Removed at once so the drawing runs on a single layout pass, after the map view
				// has its size.
				rootView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				
				ArrayList<LocationRecord> locations = locationLoader.getLocations();
				
				locationLoader.getPoints();
				
				showLocations(locations);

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
				// Only checking the box moves the camera, at once and to zoom 15.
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
				int index = points.indexOf(selectedPoint);

				if (index >= 0)
				{
					// Wraps backwards: with 3 shown points and index 0, (3 + 0 - 1) % 3 = 2, the
					// last one; index -1 leaves the selection unchanged.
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
					// Wraps forward: index 2 of 3 gives (2 + 1) % 3 = 0.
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
		// Shown disabled; the duration filter in showLocations cannot be switched from the view.
		sigCheckBox.setEnabled(false);
		zoomCheckBox = (CheckBox) rootView.findViewById(R.id.isZoomed);

		markerMap = new HashMap<Marker, LocationRecord>();

		locationLoader = new LocationHistory(getActivity().getApplicationContext());
	}

	private void zoomToSelected(float zoom)
	{
		// Each step clears the description; moving to a point neither highlights it nor fills the
		// text.
		infoTextView.setText("");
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

		// Markers and the map are cleared before reloading, so markers from the last draw neither
		// remain on screen nor remain as keys.
		if (!markerMap.isEmpty())
		{
			markerMap.clear();
		}

		if (map != null)
		{

			map.clear();

		}

		ArrayList<LocationRecord> locations = locationLoader.getLocations();
		
		locationLoader.getPoints();
		
		showLocations(locations);
	}

	private void showLocations(final ArrayList<LocationRecord> locations)
	{

		final int count;
		points.clear();
		
		// Prepare bounds.
		if ((count = locations.size()) > 0)
		{
			LatLngBounds.Builder boundsBuilder = new LatLngBounds.Builder();

			for (int i = 0; i < count; i++)
			{
				// Typed as LocationPoint, a supertype of the record; it is cast back to
				// LocationRecord when stored in markerMap.
				LocationPoint point = locations.get(i);
				
				// Only stays of at least ten minutes are shown.
				if (point.duration < 600000L)
				{
					continue;
				}

				LatLng latLng = new LatLng(point.latitude, point.longitude);
				points.add(latLng);
				boundsBuilder.include(latLng);

				int type = point.type;
				// Past the filter this check always holds, so every shown marker gets type 12 and
				// the flag true.
				if (point.duration >= 600000L)
				{
					type = 12;
				}

				// i is the index in the full list, so icon indices can have gaps: with durations
				// of 5, 20 and 15 minutes, the markers get indices 1 and 2.
				MarkerSettings mo = new MarkerIconFactory(getResources()).create(
						i,
						type,
						type == 12);
				mo.options.position = latLng;
				mo.options.title = DisplayFormat.format(point.time);
				mo.options.snippet = point.latitude + "," + point.longitude;

				Marker m = map.addMarker(mo);

				m.setAlpha(0.5f);
				markerMap.put(m, (LocationRecord) point);

				// Re-set for each shown record, with each call replacing the last; the last
				// listener serves every marker.
				map.setOnMarkerClickListener(new ExtendedMap.OnMarkerClickListener()
				{

					@Override
					public boolean onMarkerClick(MapMarker marker)
					{
						// Alpha 1.0 marks the selected marker and 0.5 the others; a click flips
						// the alpha and the text but not selectedPoint.
						if (marker.getAlpha() == 1.0f)
						{

							marker.setAlpha(0.5f);
							infoTextView.setText("");
						}
						else
						{
							marker.setAlpha(1.0f);
							infoTextView.setText(markerMap.get(marker).getDescription());
						}

						marker.showInfoWindow();

						return false;
					}
				});

			}

			// Every stay was shorter than ten minutes: there are no bounds to fit.
			if (points.isEmpty())
			{
				return;
			}

			// Fits the shown points with padding 300, then highlights the first record if it
			// passed the filter.
			map.animateCamera(CameraUpdates.newLatLngBounds(boundsBuilder.build(), 300),
					new ExtendedMap.CameraCallback()
			{
						@Override
						public void onFinish()
						{
							if (count > 0)
							{

								LocationRecord point = locations.get(0);
								// findMarker compares the record with each stored value by equals
								// and returns the matching key as Object, hence the cast.
								Marker marker = (Marker) findMarker(markerMap, point);

								// The first location has no marker when it was too short to be shown.
								if (marker != null)
								{
									marker.setAlpha(1.0f);
									marker.showInfoWindow();
									infoTextView.setText(point.getDescription());

									selectedPoint = marker.getPosition();
								}
							}

						}

					});
		}
		else
		{
			Toast.makeText(getActivity(), "No location data available.", Toast.LENGTH_LONG).show();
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
	 * RuntimeRemoteException; the adapter built at the end needs an attached activity.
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
	 * Works on any map, comparing the point with each value by equals; returns the first matching
	 * key, or null.
	 */
	public static Object findMarker(HashMap<?, ?> map, LocationRecord point)
	{
		for (Map.Entry<?, ?> e : map.entrySet())
		{
			if (point.equals(e.getValue()))
			{
				return e.getKey();
			}
		}

		return null;
	}
	
	/**
	 * Inflates one view once and refills it for each marker with title and snippet; the apps
	 * container is emptied each time so old children do not carry over.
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

			LinearLayout layout;
			layout = (LinearLayout) infoView.findViewById(R.id.apps);
			layout.removeAllViews();

			return infoView;
		}
	}

}
