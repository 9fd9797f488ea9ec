package com.renrelio.hybrid.communitytracking;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.renrelio.hybrid.BaseFragment;
import com.renrelio.hybrid.HomeScreen;
import com.renrelio.hybrid.R;
import com.renrelio.hybrid.sqlite.DataSource;
import com.renrelio.hybrid.utils.AppUtils;

import java.util.ArrayList;

/**
 * The community route list screen ("communityroutelist"): the routes that 601R listed for the
 * current community service, each with a check mark for the routes the user tracks. Checking a
 * route stores it as tracked and asks for its polyline and stops, which the tracker map then
 * draws; unchecking only stores it as not tracked.
 */
public class RoutesToggleFragment extends BaseFragment {

    public static RoutesToggleFragment newInstance() {
        return new RoutesToggleFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_community_routes, container, false);
        ((TextView) view.findViewById(R.id.fragment_title)).setText(R.string.title_routes);
        setRequireActionBar(true);

        final DataSource dataSource = DataSource.getInstance(getActivity());
        final ArrayList<RouteToggleViewModel> routes = dataSource.getBustrackerRouteList(AppUtils.mCommunitySupplierId, AppUtils.mCommunityServiceId, false);
        ArrayList<String> routeNames = new ArrayList<>();
        for (RouteToggleViewModel route : routes) {
            routeNames.add(route.getRouteName());
        }
        final ListView listView = view.findViewById(R.id.lv_community_routes);
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        listView.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_multiple_choice, routeNames));
        for (int i = 0; i < routes.size(); i++) {
            listView.setItemChecked(i, routes.get(i).isEnabled());
        }
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
                RouteToggleViewModel route = routes.get(position);
                route.setEnabled(listView.isItemChecked(position));
                dataSource.setBustrackerRouteEnabled(route);
                if (route.isEnabled()) {
                    HomeScreen.sHomeScreen.getPolyAndStops(route.getRouteId());
                }
            }
        });
        return view;
    }
}
