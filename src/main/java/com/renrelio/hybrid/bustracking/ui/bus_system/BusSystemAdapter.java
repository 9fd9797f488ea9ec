/*
 * Lists transit systems by name through the standard one-line row layout. On a tap it records the
 * system and closes the screen holding the list.
 */
package com.renrelio.hybrid.bustracking.ui.bus_system;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.renrelio.hybrid.bustracking.application.SharedPreferencesManager;

import java.util.List;

/**
 * Transit system list, filtered by name. Tapping a system stores it as the selected system and
 * closes the list.
 */
public class BusSystemAdapter extends ArrayAdapter<BusSystemViewModel> {
    private Context context;

    public BusSystemAdapter(Context context, List<BusSystemViewModel> systems) {
        // The built-in row shows each item's toString, which is the system name.
        super(context, android.R.layout.simple_list_item_1, systems);
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        final BusSystemViewModel system = getItem(position);
        // Set again on every getView, so a recycled row always acts for the system now at its
        // position.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The name is stored as the system id.
                SharedPreferencesManager.getInstance().setSelectedSystem(context, system.getName());
                ((Activity) context).finish();
            }
        });
        return view;
    }
}
