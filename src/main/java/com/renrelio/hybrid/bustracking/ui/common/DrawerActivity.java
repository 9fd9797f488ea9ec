/*
 * Base activity for drawer screens. It opens the left drawer and binds views with ButterKnife on
 * each resume. It also builds favorite-stop and favorite-route view models by matching favorites
 * from RealmManager against the routes of the system selected in shared preferences. For stops it
 * computes the minutes until the next arrival from that stop's ETA strings.
 */
package com.renrelio.hybrid.bustracking.ui.common;

import android.os.Bundle;
import android.view.Gravity;

import androidx.appcompat.app.AppCompatActivity;
import androidx.drawerlayout.widget.DrawerLayout;

import butterknife.ButterKnife;

import com.renrelio.hybrid.R;
import com.renrelio.hybrid.bustracking.application.RealmManager;
import com.renrelio.hybrid.bustracking.application.SharedPreferencesManager;
import com.renrelio.hybrid.bustracking.application.StringUtils;
import com.renrelio.hybrid.bustracking.model.FavoriteRoute;
import com.renrelio.hybrid.bustracking.model.FavoriteStop;
import com.renrelio.hybrid.bustracking.model.Route;
import com.renrelio.hybrid.bustracking.model.RouteStop;
import com.renrelio.hybrid.bustracking.model.TransitSystem;
import com.renrelio.hybrid.bustracking.ui.favorite_routes.FavoriteRouteViewModel;
import com.renrelio.hybrid.bustracking.ui.favorite_stops.FavoriteStopViewModel;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class DrawerActivity extends AppCompatActivity {

  protected DrawerLayout drawerLayout;

  RealmManager realmManager = RealmManager.getInstance();
  SharedPreferencesManager sharedPreferencesManager = SharedPreferencesManager.getInstance();

  private boolean containsViewModel(List<FavoriteStopViewModel> viewModels, String stopName) {
    boolean contains = false;

    for (FavoriteStopViewModel viewModel : viewModels) {
      if (viewModel.getStopName().equals(stopName)) {
        contains = true;
        break;
      }
    }

    return contains;
  }

  /**
   * A favorite stop's id is compared with "routeId address", e.g. route 5 and stop "A" give "5 A".
   * A stop name already added from another route is skipped, so each name appears once, carrying
   * the ETA from the first route that matched it.
   */
  private ArrayList<FavoriteStopViewModel> getFavoriteStops() {
    List<FavoriteStop> favoriteStops = realmManager.getFavoriteStops();
    String systemName = sharedPreferencesManager.getSelectedSystem(this);
    TransitSystem transitSystem = realmManager.getTransitSystem(systemName);

    ArrayList<FavoriteStopViewModel> viewModels = new ArrayList<>();
    // Returns an empty list when the selected system is not found, has no routes, or there are no
    // favorite stops.
    if (transitSystem != null && !transitSystem.getRoutes().isEmpty() && favoriteStops.size() > 0) {
      for (Route route : transitSystem.getRoutes()) {
        String routeId = route.getRouteId();

        for (RouteStop stop : route.getStops()) {
          String stopName = stop.getAddress();

          for (FavoriteStop favoriteStop : favoriteStops) {
            if (favoriteStop.getId().equals(String.format("%s %s", routeId, stopName))) {
              FavoriteStopViewModel viewModel = new FavoriteStopViewModel(stopName,
                  nextStopEta(route, stopName));

              if (!containsViewModel(viewModels, viewModel.getStopName())) {
                viewModels.add(viewModel);
              }
            }
          }
        }
      }
    }

    return viewModels;
  }

  /**
   * After StringUtils.padLeft, the first two characters are read as hours and the next two as
   * minutes. The result is the minutes from now to the first ETA in list order that is at or after
   * the current minute. Example: at 14:10 (850), ETAs "1405", "1430" give 845 (skipped), then 870,
   * so it returns 20.
   */
  private int nearestEta(List<String> etas) {
    Calendar calendar = Calendar.getInstance();

    int targetHour = calendar.get(Calendar.HOUR_OF_DAY);
    int targetMinute = calendar.get(Calendar.MINUTE);
    int time = targetHour * 60 + targetMinute;

    Integer lastEta = null;
    for (String stringEta : etas) {
      String paddedEta = StringUtils.padLeft(stringEta);
      int etaHour = Integer.parseInt(paddedEta.substring(0, 2));
      int etaMinute = Integer.parseInt(paddedEta.substring(2, 4));
      int eta = etaHour * 60 + etaMinute;

      // Only the first ETA is kept here; it becomes the wrap-around target when no later ETA
      // exists today.
      if (lastEta == null) {
        lastEta = eta;
      }

      if (eta >= time) {
        return eta - time;
      }
    }

    // If no eta is later than the current time, sum up the minutes until
    // midnight and the minutes between midnight and the first eta
    return 24 * 60 - time + lastEta;
  }

  /**
   * Returns -1 when the route has no stop with this address. getFavoriteStops passes a name taken
   * from the same route, so it always gets a computed ETA.
   */
  private int nextStopEta(Route route, String stopName) {
    for (RouteStop stop : route.getStops()) {
      if (stop.getAddress().equals(stopName)) {
        return nearestEta(stop.getEtas());
      }
    }

    return -1;
  }

  /**
   * Each route whose id equals a favorite's id becomes one view model, with all its stop addresses
   * in route order and a fixed black color. Two favorites with the same id add that route twice.
   */
  public ArrayList<FavoriteRouteViewModel> getFavoriteRoutes() {
    List<FavoriteRoute> favoriteRoutes = realmManager.getFavoriteRoutes();
    String systemName = sharedPreferencesManager.getSelectedSystem(this);
    TransitSystem transitSystem = realmManager.getTransitSystem(systemName);

    ArrayList<FavoriteRouteViewModel> viewModels = new ArrayList<>();
    if (transitSystem != null && !transitSystem.getRoutes().isEmpty() &&
        favoriteRoutes.size() > 0) {
      for (Route route : transitSystem.getRoutes()) {
        for (FavoriteRoute favoriteRoute : favoriteRoutes) {
          if (favoriteRoute.getId().equals(route.getRouteId())) {
            String routeId = route.getRouteId();
            String routeName = route.getRouteName();
            ArrayList<String> stopNames = new ArrayList<>();
            for (RouteStop stop : route.getStops()) {
              stopNames.add(stop.getAddress());
            }
            viewModels.add(new FavoriteRouteViewModel(routeId, routeName, stopNames, "#000000"));
          }
        }
      }
    }

    return viewModels;
  }

  protected void openDrawer2() {
    // The drawer is looked up on each call, so the subclass layout must contain
    // R.id.drawer_layout.
    drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
    drawerLayout.openDrawer(Gravity.LEFT);
  }

  protected void applySlideRightTransition() {
    overridePendingTransition(R.anim.animation_slide_right_in,
        R.anim.animation_slide_right_out);
  }

  @Override
  public void onBackPressed() {
    super.onBackPressed();
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }

  @Override
  public void onResume() {
    super.onResume();
    // Binding here runs after subclasses have set their content view in onCreate, and it repeats
    // on every resume.
    ButterKnife.bind(this);
  }
}
