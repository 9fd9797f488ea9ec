/*
 * Binds each route row's name, extra info line and switch. A switch change updates the row model
 * and the toggles in RealmManager. Switching a route on also reports progress through
 * RouteToggleCallback while the activity fetches that route.
 */
package com.renrelio.hybrid.bustracking.ui.routes_toggle;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.renrelio.hybrid.R;
import com.renrelio.hybrid.bustracking.application.RealmManager;

import java.util.ArrayList;

/**
 * Route rows with a switch each, filtered by route name. Switching a route on stores the toggle
 * and has the activity load its polyline (and stops); switching it off only removes the toggle.
 */
public class RouteToggleAdapter extends ArrayAdapter<RouteToggleViewModel> {
    private RoutesToggleActivity activity;
    private RouteToggleCallback callback;
    /**
     * Shared store, so toggles set here are visible to every screen that reads RealmManager.
     */
    private RealmManager realmManager = RealmManager.getInstance();

    public RouteToggleAdapter(Context context, RoutesToggleActivity activity, ArrayList<RouteToggleViewModel> routes, RouteToggleCallback callback) {
        super(context, R.layout.layout_route_toggle_item, routes);
        this.activity = activity;
        this.callback = callback;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        // Reuses a recycled row when the list offers one and inflates only otherwise, so every
        // field below must be set again.
        if (view == null) {
            view = LayoutInflater.from(getContext()).inflate(R.layout.layout_route_toggle_item, parent, false);
        }
        final RouteToggleViewModel route = getItem(position);
        TextView tvRouteName = view.findViewById(R.id.tv_route_name);
        TextView tvRouteInfo = view.findViewById(R.id.tv_route_info);
        CheckBox cbRoute = view.findViewById(R.id.cb_route_toggle);

        tvRouteName.setText(route.getRouteName());
        // extraInfo is "start-end^stops^driver^vehicle"
        String[] info = route.getExtraInfo() == null ? new String[0] : route.getExtraInfo().split("\\^", -1);
        if (info.length >= 4) {
            tvRouteInfo.setText(getContext().getString(R.string.route_toggle_info, info[0], info[1], info[2], info[3]));
            // Set explicitly because a recycled row may have been hidden for an earlier route.
            tvRouteInfo.setVisibility(View.VISIBLE);
        } else {
            // Fewer than four parts, including null extra info, hides the line instead of
            // formatting partial data.
            tvRouteInfo.setVisibility(View.GONE);
        }

        // Clears the old listener first; otherwise setChecked on a recycled row would fire the
        // previous route's listener and toggle that route.
        cbRoute.setOnCheckedChangeListener(null);
        cbRoute.setChecked(route.isEnabled());
        cbRoute.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                route.setEnabled(isChecked);
                // Runs for both on and off, so the store always matches the switch.
                realmManager.toggleRoute(route.getRouteId(), isChecked);
                if (isChecked) {
                    // Only switching on loads data; switching off only removes the toggle.
                    callback.onRouteToggled();
                    try {
                        activity.getPolyLinesAndStopsWithETA(route.getRouteId() + ",");
                        // Called as soon as the call returns; anything the activity does later is
                        // not waited for.
                        callback.onRouteFetched();
                    } catch (Exception e) {
                        e.printStackTrace();
                        // onRouteFetched runs on the error path too, before onError, so whatever
                        // onRouteToggled began is always ended.
                        callback.onRouteFetched();
                        callback.onError();
                    }
                }
            }
        });
        return view;
    }
}
