/*
 * Downloads one trip from the server and draws its points on a map as markers joined by a red
 * polyline. onCreate adds the map fragment and wires the buttons, and onResume gets the map,
 * applies its UI settings and loads the latest trip. loadTrip sends the adid and an optional id.
 * On success it stores the returned id and passes the points array to parsePoints. That builds
 * TripPoint objects for drawPoints, which clears the map, adds markers and the line, and fits the
 * camera. Tapping a marker finds its point through markerTrips to fill the two text views.
 */
package com.albelio.launcher.ext.ui.debug;

import android.graphics.Color;
import android.os.Bundle;
import android.os.RemoteException;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.androidmapsextensions.Marker;
import com.androidmapsextensions.SupportMapFragment;
import com.albelio.launcher.R;
import com.albelio.libraries.http.Client;
import com.albelio.libraries.http.AdidLookup;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.RuntimeRemoteException;
import com.loopj.android.http.RequestParams;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ApiConfig;
import unnamed.BackgroundExecutor;
import unnamed.CameraUpdates;
import unnamed.ExtendedMap;
import com.loopj.android.http.JsonHttpResponseHandler;
import unnamed.MapMarker;
import unnamed.MapUiSettings;
import unnamed.MarkerIconFactory;
import unnamed.MarkerSettings;
import unnamed.ParseUtils;
import unnamed.PolylineSettings;
import unnamed.SignificantLocation;
import unnamed.TripDataHandler;
import unnamed.TripPoint;

public class TripActivity extends FragmentActivity {
	/**
	 * Stays null until onResume gets a map from mapFragment; every map call in this class goes
	 * through this field.
	 */
	protected ExtendedMap map;
	private SupportMapFragment mapFragment;

    /**
     * an array to collect all trip points.
     */
	private ArrayList<TripPoint> points;
	/**
	 * Reset to 0 each time loadTrip starts a request.
	 */
	int pointIndex;

	/**
	 * Starts at 0. It is set from the server's "id" on success, or to the requested id when the
	 * response is empty, and the trip-step buttons count from it.
	 */
	private int tripId;

    CheckBox satelliteCheckBox;
	ImageView nextButton;
	ImageView previousButton;
	ImageButton nextDayButton;
	ImageButton previousDayButton;
	TextView infoTextView;
	TextView paramsTextView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_fullscreen);

        setupMapFragment();

        satelliteCheckBox = (CheckBox) findViewById(R.id.isSatellite);
		infoTextView = (TextView) findViewById(R.id.trip_information_text_view);
		paramsTextView = (TextView) findViewById(R.id.tv_params);
        previousDayButton = (ImageButton) findViewById(R.id.btn_pre_day);
        nextDayButton = (ImageButton) findViewById(R.id.btn_next_day);

        setupListeners();
	}

    private void setupListeners() {
        satelliteCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                map.setMapType(isChecked ? 2 : 1);
            }
        });

        findViewById(R.id.refreshButtion).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                paramsTextView.setText("");
                infoTextView.setText("");
                loadTrip(-1); // load the latest trip
            }
        });

        previousButton = (ImageView) findViewById(R.id.previousButton);
        nextButton = (ImageView) findViewById(R.id.nextButton);
        nextButton.setEnabled(false);
        previousButton.setEnabled(false);


        // day backward
        previousDayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                // At tripId 0 this requests -1, which loadTrip sends without an id. Other values
                // step down, e.g. 5 requests 4, and -1 after an empty latest-trip response
                // requests -2, which also goes out without an id.
                loadTrip(TripActivity.this.tripId != 0 ? tripId - 1 : -1);
            }
        });

        // day forward
        nextDayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                // No upper bound is checked: an id past the last trip gets an empty response,
                // which clears the map and still stores that id, so the next press goes one
                // further.
                loadTrip(tripId + 1);
            }
        });

    }

	@Override
	public void onResume() {
		super.onResume();
		// The map is fetched only once, but settings and loadTrip(-1) run on every resume while a
		// map exists, so returning to the activity reloads the latest trip.
		if (map == null) {
			map = mapFragment.getExtendedMap();
		}

		if (map != null) {
			applyMapSettings();
		}
	}



    private void setupMapFragment() {
        FragmentManager fm = getSupportFragmentManager();
        // get the fragment and if it is not existing then create one
        mapFragment = (SupportMapFragment) fm
                .findFragmentById(R.id.map_container);
        // Reusing a fragment already in the container after recreation avoids adding a second map
        // fragment.
        if (mapFragment == null) {
            mapFragment = SupportMapFragment.newInstance();
            FragmentTransaction ft = fm.beginTransaction();
            ft.add(R.id.map_container, mapFragment);
            ft.commit();
        }
    }

	private void applyMapSettings(){

		map.setMyLocationEnabled(false);

		MapUiSettings mapSettings = map.getUiSettings();
		// Each setter goes through the settings' delegate, and its checked RemoteException is
		// rethrown unchecked as RuntimeRemoteException.
		try {
			mapSettings.delegate.setMyLocationButtonEnabled(false);
		} catch (RemoteException e) {
			throw new RuntimeRemoteException(e);
		}


		mapSettings = map.getUiSettings();
		try {
			mapSettings.delegate.setAllGesturesEnabled(false);
		} catch (RemoteException e) {
			throw new RuntimeRemoteException(e);
		}

		mapSettings = map.getUiSettings();
		try {
			mapSettings.delegate.setZoomControlsEnabled(false);
		} catch (RemoteException e) {
			throw new RuntimeRemoteException(e);
		}

		mapSettings = map.getUiSettings();
		try {
			// Zoom gestures are switched back on after all gestures were turned off, so zooming
			// stays the one enabled gesture.
			mapSettings.delegate.setZoomGesturesEnabled(true);
		} catch (RemoteException e) {
			throw new RuntimeRemoteException(e);
		}

		// The first trip load waits until a map exists and is configured, because drawPoints and
		// the response handler use it.
		loadTrip(-1);
	}

	
	private void drawPoints(ArrayList<TripPoint> points) {

		try {
			// An exception while clearing is printed and drawing continues.
			map.clear();
		} catch (Exception e) {
			e.printStackTrace();
		}

		LatLngBounds.Builder mapBoundBuilder = new LatLngBounds.Builder();
		PolylineSettings polyline = new PolylineSettings();
		// Each point adds one polyline vertex, one bounds entry and one marker in array order, so
		// the line follows the order the server sent.
		for (int i = 0; i < points.size(); i++) {

			// add every marker in the trip to the bound builder
			TripPoint point = points.get(i);
			LatLng coordinates = new LatLng(point.latitude, point.longitude);
			polyline.options.points.add(coordinates);
			mapBoundBuilder.include(coordinates);

			// create marker settings
			MarkerSettings settings = new MarkerIconFactory(this.getResources())
			.create(point.id, point.significant ? 12 : 0, point.significant);

			// add the marker to the map
			// and add it to markerTrips, in order to retrieve it in
			// onMarkerClickListener
			settings.options.position = coordinates;
			settings.options.visible = true;
			// The title is the raw coordinates, e.g. "52.5,13.4", shown by the info window the
			// click listener opens.
			settings.options.title = point.latitude + "," + point.longitude;

			MapMarker tripMarker = map.addMarker(settings);
			markerTrips.put(tripMarker, point);

			// The listener reads markerTrips when a marker is tapped, not when it is set, so it
			// resolves any marker added in this loop.
			map.setOnMarkerClickListener(new ExtendedMap.OnMarkerClickListener() {
				@Override
				public final boolean onMarkerClick(MapMarker marker) {
                    marker.showInfoWindow();

					TripPoint point = markerTrips.get(marker);


					// A marker with no entry leaves both text views unchanged.
					if (point != null) {

						paramsTextView.setText("");
						infoTextView.setText(point.getInfoText());

						// Only significant points get the second text, taken from tripDataHandler
						// by point id.
						if (point.significant) {
							// display the significant info
                            SignificantLocation sl = tripDataHandler.getSignificantLocation(point.id);
                            // retrieve
                            String infoString = sl.getInfoText();

                            paramsTextView.setText(infoString);
						}
					}

					// Returning false reports the click as not consumed.
					return false;
				}
			});
		}

    	// create paths between markers
		polyline.options.color = Color.RED;
		// Added once after the loop, so all points form a single connected line.
		map.addPolyline(polyline);

		// open up window to show all the marks
		try {
			// The bounds get 100 of padding. build() throws when no point was included, e.g. an
			// empty points array, and that is printed here, so an empty trip leaves only a cleared
			// map.
			map.moveCamera(CameraUpdates.newLatLngBounds(mapBoundBuilder.build(), 100));
		} catch (Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * A negative tripId sends no "id" parameter, leaving the choice of trip to the server; 0 or
	 * more is sent as "id". The point buttons and both texts are reset before the request goes
	 * out.
	 */
	public final void loadTrip(final int tripId) {

		nextButton.setEnabled(false);
		previousButton.setEnabled(false);
		pointIndex = 0;
		infoTextView.setText("");
		paramsTextView.setText("");
		Client client = Client.getInstance(this);
		RequestParams rp = new RequestParams();
		// Client.appContext must be set before any trip is loaded.
		if (Client.appContext == null) {
			throw new RuntimeException("please init the client first");
		}
		Client.loadAdid(Client.appContext);
		// If Client.adid is still empty after loadAdid, an AdidLookup starts in the background.
		// This request does not wait for it and sends the current value.
		if (TextUtils.isEmpty(Client.adid)) {
			BackgroundExecutor.runInBackground(new AdidLookup());
		}
		rp.put("adid", Client.adid);

		if (tripId >= 0)
			rp.put("id", tripId);

		client.get(null, ApiConfig.buildUrl("trip"),
				rp, new JsonHttpResponseHandler() {
					@Override
					public final void onSuccess(int statusCode, Header[] headers,
									   JSONObject result) {
						// An empty JSON object means there is no such trip: the map is cleared and
						// the requested id is stored, e.g. -1 when the latest trip was asked for.
						if (result.length() == 0) {
							map.clear();
							Toast.makeText(TripActivity.this,
									"No trip with id=" + tripId, Toast.LENGTH_LONG).show();
							TripActivity.this.tripId = tripId;
						} else {
							try {
                                    // tripId is set before "points" is read, so a response with an
                                    // id but no points array updates tripId, prints the
                                    // JSONException and leaves the earlier drawing.
                                    TripActivity.this.tripId = result.getInt("id");
								JSONArray tripArray = result
										.getJSONArray("points");
                                parsePoints(tripArray);
								Toast.makeText(TripActivity.this,
                                        "TripId=" + TripActivity.this.tripId, Toast.LENGTH_LONG).show();
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}

					@Override
					public final void onFailure(int statusCode,
									   Header[] headers, Throwable e,
									   JSONObject result) {
						// This overload only defers to the base handler and shows no toast.
						super.onFailure(statusCode, headers, e,
								result);

					}

					@Override
					public final void onFailure(int statusCode, Header[] headers,
							String result, Throwable e) {
						Toast.makeText(TripActivity.this,
								"Error in downloading trip data from sever",
								Toast.LENGTH_LONG).show();
					}
				});
	}

	/**
	 * Called when the server responds with the trip points; parses them and draws them.
	 * 
	 * @param tripArray
	 */
	private void parsePoints(JSONArray tripArray) {

		// create a new array list to contain all points from the server
		points = new ArrayList<TripPoint>();

		// loop through all points to create parse them
		for (int i = 0; i < tripArray.length(); i++) {
			// A point whose fields fail to parse is printed and skipped while the loop goes on, so
			// fewer points than the array holds may be drawn.
			try {

				JSONObject pointObject = tripArray.getJSONObject(i);
				// collect all information
				int id = pointObject.getInt("id");
				double latitude = pointObject.getDouble("latitude");
				double longitude = pointObject.getDouble("longitude");
				boolean is_significant = pointObject
						.getBoolean("is_significant");
				// The times and the activity list arrive as strings for ParseUtils; a
				// ParseException drops the point just as a JSON error does.
				Date arrivedTime = ParseUtils
						.parseDate(pointObject
								.getString("arrived_time"));
				Date leftTime = ParseUtils.parseDate(pointObject.getString("left_time"));
				int[] activityArray = ParseUtils
						.parseIntArray(pointObject
								.getString("activity_array"));

				// create a trip point object
				TripPoint point = new TripPoint(id, latitude,
										longitude, arrivedTime, leftTime,
										is_significant, activityArray);

				points.add(point);

			} catch (JSONException e) {
				e.printStackTrace();
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		// points is replaced by a new list on every parse, so drawPoints gets only the current
		// trip.
		drawPoints(points);
	}




    /**
     * a hashmap to store the marker with its coresponding trip point.
     */
	private HashMap<Marker, TripPoint> markerTrips = new HashMap<Marker, TripPoint>();
    public final int defaultLimit = 1000;
	/**
	 * Built with this activity when it is constructed; the marker listener asks it for a
	 * significant location by point id.
	 */
	private TripDataHandler tripDataHandler = new TripDataHandler(this);

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);

	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

}
