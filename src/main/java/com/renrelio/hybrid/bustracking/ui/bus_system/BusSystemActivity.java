/*
 * Shows a searchable list of transit systems. onCreate sets the layout and title, then builds the
 * list adapter from a one-item list. Every edit to the search field reapplies the adapter's filter
 * to the field's full text. The hamburger button opens the navigation drawer provided by
 * DrawerActivity.
 */
package com.renrelio.hybrid.bustracking.ui.bus_system;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.OnClick;

import com.renrelio.hybrid.R;
import com.renrelio.hybrid.bustracking.ui.common.DrawerActivity;

import java.util.ArrayList;
import java.util.List;

public class BusSystemActivity extends DrawerActivity {

  private void initializeAdapter(List<BusSystemViewModel> systems) {
    ListView listView = findViewById(R.id.lv_transit_systems);
    BusSystemAdapter transitSystemAdapter = new BusSystemAdapter(this, systems);
    listView.setAdapter(transitSystemAdapter);
    final EditText searchField = findViewById(R.id.et_search);
    searchField.addTextChangedListener(new TextWatcher() {
      public void onTextChanged(CharSequence s, int start, int before, int count) {
      }

      public void beforeTextChanged(CharSequence s, int start,
          int count, int after) {
      }

      // The filter always receives the whole current text rather than the changed span, so each
      // edit restarts filtering from the field's contents.
      public void afterTextChanged(Editable s) {
        transitSystemAdapter.getFilter().filter(searchField.getText().toString());
      }
    });
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_transit_system);

    TextView title = findViewById(R.id.tv_title);
    title.setText(R.string.title_transit_system);

    // This must follow setContentView, since initializeAdapter looks up the list and search views
    // in that layout.
    initializeAdapter(stubSystems());
  }

  @OnClick(R.id.ib_hamburger)
  public void hamburgerClicked() {
    openDrawer2();
  }

  /**
   * Builds the list shown on this screen, holding a single system named CCRTA.
   */
  private ArrayList<BusSystemViewModel> stubSystems() {
    BusSystemViewModel systemViewModel = new BusSystemViewModel("CCRTA");
    ArrayList<BusSystemViewModel> systems = new ArrayList<>();
    systems.add(systemViewModel);
    return systems;
  }
}
