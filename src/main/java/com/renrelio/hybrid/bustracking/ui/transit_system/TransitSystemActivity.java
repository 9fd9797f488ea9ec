package com.renrelio.hybrid.bustracking.ui.transit_system;

import com.renrelio.hybrid.bustracking.ui.bus_system.BusSystemActivity;

/**
 * The transit system picker the map opens while no system is selected: the system list of
 * BusSystemActivity.
 */
public class TransitSystemActivity extends BusSystemActivity {
}
