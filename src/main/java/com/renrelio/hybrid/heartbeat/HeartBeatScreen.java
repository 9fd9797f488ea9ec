package com.renrelio.hybrid.heartbeat;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.renrelio.hybrid.BaseFragment;
import com.renrelio.hybrid.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The QBeats: the places whose arrival is shared with their recipients (tag "qbeats", page call
 * showQBeatsScreen). The screen on show is kept in sHeartBeatScreen, so that HomeScreen can end the
 * running watches in its list (stopAllMonitoring) and have the arrivals shown again.
 */
public class HeartBeatScreen extends BaseFragment {

    public static HeartBeatScreen sHeartBeatScreen;

    public List<HeartBeat> rydeObjList = new ArrayList<>();

    private ArrayAdapter<String> mAdapter;

    public static HeartBeatScreen newInstance() {
        return new HeartBeatScreen();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_heartbeat_screen, container, false);
        ((TextView) view.findViewById(R.id.tvScreenTitle)).setText(R.string.txt_qbeats_title);
        mAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, new ArrayList<String>());
        ((ListView) view.findViewById(R.id.lvQBeats)).setAdapter(mAdapter);
        sHeartBeatScreen = this;
        updateArrival();
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mAdapter = null;
        if (sHeartBeatScreen == this) {
            sHeartBeatScreen = null;
        }
    }

    /**
     * Shows each place of rydeObjList again: its label (or address) and, while it is watched, its
     * arrival time.
     */
    public void updateArrival() {
        if (mAdapter == null) {
            return;
        }
        mAdapter.clear();
        for (HeartBeat heartBeat : rydeObjList) {
            String name = heartBeat.getLabel() != null && heartBeat.getLabel().length() > 0 ? heartBeat.getLabel() : heartBeat.getAddressName();
            if (heartBeat.isMonitoring() && heartBeat.getETA() != null && heartBeat.getETA().length() > 0) {
                name = getString(R.string.txt_qbeat_arrival, name, heartBeat.getETA());
            }
            mAdapter.add(name);
        }
        mAdapter.notifyDataSetChanged();
    }
}
