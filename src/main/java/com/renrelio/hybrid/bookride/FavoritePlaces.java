/*
 * Stores and shows the user's favourite places. The static methods read the whole list from
 * preferences as JSON, and addFavoritePlace writes it back with one item appended;
 * AddFavoritePlace uses the same helpers. The view builds a name list in the same order as the
 * stored items, so a tapped position maps straight to its item. The view also puts the
 * frequent-items fragment in its own child container.
 */
package com.renrelio.hybrid.bookride;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.renrelio.hybrid.BaseActivity;
import com.renrelio.hybrid.BaseFragment;
import com.renrelio.hybrid.FrequentItemsFragment;
import com.renrelio.hybrid.HomeScreenFragment;
import com.renrelio.hybrid.R;
import com.renrelio.hybrid.bookride.objects.FavoritePlaceItem;
import com.renrelio.hybrid.utils.AppUtils;
import com.renrelio.hybrid.utils.PreferencesManager;

import java.util.ArrayList;

/**
 * The favourites panel over the home map (a child of HomeScreenFragment): the saved places and,
 * below them, the favourite pages (FrequentItemsFragment). A tapped place becomes the destination
 * and the booking goes on to the pickup step, as a place picked in the destination search does.
 * The places are kept as JSON in the preferences under FAVORITEPLACESKEY.
 */
public class FavoritePlaces extends BaseFragment {

    /**
     * The preference key under which the whole list is kept as one JSON array.
     */
    public static final String FAVORITEPLACESKEY = "FavoritePlaces";

    @BindView(R.id.lvFavoritePlaces)
    ListView lvFavoritePlaces;
    @BindView(R.id.tvNoFavoritePlaces)
    TextView tvNoFavoritePlaces;
    private ArrayList<FavoritePlaceItem> mFavoritePlaces;

    public static FavoritePlaces newInstance(Bundle bundle) {
        FavoritePlaces fragment = new FavoritePlaces();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * An empty or missing value gives a new empty list, so callers can always append to the
     * result. Any other value is parsed by Gson as an array of FavoritePlaceItem.
     */
    public static ArrayList<FavoritePlaceItem> getFavoritePlaces(Context context) {
        String favoritePlaces = PreferencesManager.getInstance(context).getStringValue(FAVORITEPLACESKEY, "");
        if (favoritePlaces.length() <= 0) {
            return new ArrayList<>();
        }
        return new Gson().fromJson(favoritePlaces, new TypeToken<ArrayList<FavoritePlaceItem>>() {
        }.getType());
    }

    /**
     * The whole list is read, appended to and rewritten on every call. Nothing checks for
     * duplicates, so a place added twice is listed twice.
     */
    public static void addFavoritePlace(Context context, FavoritePlaceItem favoritePlaceItem) {
        ArrayList<FavoritePlaceItem> favoritePlaces = getFavoritePlaces(context);
        favoritePlaces.add(favoritePlaceItem);
        PreferencesManager.getInstance(context).setValue(FAVORITEPLACESKEY, new Gson().toJson(favoritePlaces));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_favorite_places, container, false);
        ButterKnife.bind(this, view);

        // Kept in a field so the click listener can map a row position back to its saved address.
        mFavoritePlaces = getFavoritePlaces(getActivity());
        ArrayList<String> placeNames = new ArrayList<>();
        for (FavoritePlaceItem favoritePlaceItem : mFavoritePlaces) {
            // Each stored item must carry an address, because its name is the row text.
            placeNames.add(favoritePlaceItem.getAddress().getAddressName());
        }
        lvFavoritePlaces.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, placeNames));
        // The "no favourites" text shows only when the list is empty.
        tvNoFavoritePlaces.setVisibility(placeNames.size() > 0 ? View.GONE : View.VISIBLE);
        lvFavoritePlaces.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // The row position indexes mFavoritePlaces, because placeNames was built from it
                // in the same order.
                AppUtils.aDestinationAddress = mFavoritePlaces.get(position).getAddress();
                ((BaseActivity) getActivity()).loadFragment(null, "setlocation");
            }
        });

        // The commit skips the saved-state check, so it does not throw if the state is already
        // saved.
        getChildFragmentManager().beginTransaction().replace(R.id.recentItemsContainer, FrequentItemsFragment.newInstance(null)).commitAllowingStateLoss();
        return view;
    }

    /**
     * Opens the add screen as a sibling child of the same parent, chosen by the ADDFAVORITE tag.
     */
    @OnClick(R.id.ibAddFavorite)
    public void onAddFavoriteClick() {
        ((HomeScreenFragment) getParentFragment()).loadChildFragment(null, HomeScreenFragment.ADDFAVORITE);
    }

    @OnClick(R.id.ibCross)
    public void onCloseClick() {
        ((HomeScreenFragment) getParentFragment()).removeChildFragment();
    }
}
