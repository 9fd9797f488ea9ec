/*
 * Builds the whole map once, in onCreateView. It reads the tracked routes of the current supplier
 * and service from DataSource and parses each stored JSON into Route objects with Gson. drawRoute
 * and addLine draw them on the shared MapView and collect every drawn point in one list, which
 * then fits the camera after the first layout. onResume and onPause pass the fragment's lifecycle
 * on to the MapView.
 */
package com.renrelio.hybrid.communitytracking;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.renrelio.hybrid.BaseActivity;
import com.renrelio.hybrid.BaseFragment;
import com.renrelio.hybrid.R;
import com.renrelio.hybrid.sqlite.DataSource;
import com.renrelio.hybrid.utils.AppUtils;

import java.util.ArrayList;
import java.util.List;

import org.osmdroid.tileprovider.tilesource.TileSourceFactory;
import org.osmdroid.util.BoundingBox;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.Marker;
import org.osmdroid.views.overlay.Polyline;

/**
 * Community bus tracker: draws the routes the user tracks for the current community service,
 * with their stops and scheduled ETAs, as 601R stored them in DataSource (one JSON route list per
 * route header, the route id). Its Routes button opens the route list, where routes are tracked.
 */
public class BusTrackerMapFragment extends BaseFragment {
    /**
     * Put after each polyline segment in Route points, see HomeScreen.processPayloadPolyAndStops_601R.
     */
    private static final LatLng SEGMENT_SEPARATOR = new LatLng(0.111111, 0.111111);

    /**
     * Shared by drawRoute and addLine, which add their overlays to it; it is set in onCreateView
     * before any drawing starts.
     */
    private MapView mMapView;

    public static BusTrackerMapFragment newInstance(Bundle bundle) {
        BusTrackerMapFragment fragment = new BusTrackerMapFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_bus_tracker_map, container, false);
        ((TextView) view.findViewById(R.id.fragment_title)).setText(R.string.title_bus_tracker);
        setRequireActionBar(true);
        view.findViewById(R.id.bt_community_routes).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((BaseActivity) getActivity()).loadFragment(null, BaseActivity.COMMUNITYROUTELIST);
            }
        });

        mMapView = view.findViewById(R.id.osmBusTrackerMap);
        mMapView.setTileSource(TileSourceFactory.MAPNIK);
        mMapView.setMultiTouchControls(true);

        DataSource dataSource = DataSource.getInstance(getActivity());
        // Reads only the enabled rows, which are the routes whose check mark RoutesToggleFragment
        // stored as on.
        ArrayList<RouteToggleViewModel> trackedRoutes = dataSource.getAllEnabledBustrackerRouteList(AppUtils.mCommunitySupplierId, AppUtils.mCommunityServiceId);
        ArrayList<GeoPoint> allPoints = new ArrayList<>();
        for (RouteToggleViewModel trackedRoute : trackedRoutes) {
            String routesJson = dataSource.getBustrackerPolyStopList(trackedRoute.getRouteId());
            // A route with no stored JSON is skipped rather than handed to Gson.
            if (routesJson == null || routesJson.length() == 0) {
                continue;
            }
            // The TypeToken keeps the element type, so Gson builds Route objects instead of
            // generic maps.
            List<Route> routes = new Gson().fromJson(routesJson, new TypeToken<List<Route>>() {
            }.getType());
            for (Route route : routes) {
                drawRoute(route, allPoints);
            }
        }

        // With nothing drawn there is no box to fit, so the map keeps its default view.
        if (allPoints.size() > 0) {
            final BoundingBox boundingBox = BoundingBox.fromGeoPoints(allPoints);
            // Zooming needs the view's size, which is only known after layout; 100 is the border
            // in pixels that osmdroid keeps around the box.
            mMapView.addOnFirstLayoutListener(new MapView.OnFirstLayoutListener() {
                @Override
                public void onFirstLayout(View v, int left, int top, int right, int bottom) {
                    mMapView.zoomToBoundingBox(boundingBox, false, 100);
                }
            });
        }
        return view;
    }

    /**
     * One polyline per segment of the route, and a marker per stop titled with its address, the
     * ETAs in the snippet.
     */
    private void drawRoute(Route route, ArrayList<GeoPoint> allPoints) {
        // Points are gathered until a separator closes the segment. For A, B, S, C, D, S (S the
        // separator) this draws A to B and C to D as two lines. The separator never enters
        // allPoints, so it never stretches the zoom box. Both coordinates must match exactly for a
        // point to count as a separator.
        ArrayList<GeoPoint> segment = new ArrayList<>();
        for (LatLng point : route.getPoints()) {
            if (point.latitude == SEGMENT_SEPARATOR.latitude && point.longitude == SEGMENT_SEPARATOR.longitude) {
                addLine(route, segment);
                segment = new ArrayList<>();
            } else {
                GeoPoint geoPoint = new GeoPoint(point.latitude, point.longitude);
                segment.add(geoPoint);
                allPoints.add(geoPoint);
            }
        }
        // Closes the last segment when the list does not end with a separator; when it does, this
        // segment is empty and addLine skips it.
        addLine(route, segment);

        for (RouteStop stop : route.getStops()) {
            Marker marker = new Marker(mMapView);
            marker.setPosition(new GeoPoint(stop.getLatitude(), stop.getLongitude()));
            marker.setTitle(stop.getAddress());
            // With ETAs "08:10" and "08:40" the joined text is "08:10, 08:40"; with none it is
            // empty.
            marker.setSnippet(getString(R.string.bus_stop_etas, TextUtils.join(", ", stop.getEtas())));
            mMapView.getOverlays().add(marker);
        }
    }

    /**
     * Fewer than two points cannot form a line, so an empty segment between two separators, or a
     * lone point, draws nothing.
     */
    private void addLine(Route route, ArrayList<GeoPoint> segment) {
        if (segment.size() < 2) {
            return;
        }
        Polyline line = new Polyline(mMapView);
        line.setPoints(segment);
        line.setTitle(route.getRouteName());
        line.setColor(Color.BLUE);
        line.setWidth(8);
        mMapView.getOverlays().add(line);
    }

    /**
     * osmdroid's MapView expects this call to restart its work when the screen returns.
     */
    @Override
    public void onResume() {
        super.onResume();
        mMapView.onResume();
    }

    /**
     * Pauses the MapView together with the fragment.
     */
    @Override
    public void onPause() {
        super.onPause();
        mMapView.onPause();
    }
}
