/*
 * Shows the predictions of one Places autocomplete query in a two-line drop-down and keeps the
 * filter from narrowing them. The constructor gives the same list to ArrayAdapter and to
 * mPredictions. getView draws each prediction's primary and secondary text. The filter returns
 * that whole list for any typed text and then asks the list to redraw, and a picked row fills the
 * field with the prediction's full text.
 */
package com.renrelio.hybrid.heartbeat;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.TextView;

import com.google.android.libraries.places.api.model.AutocompletePrediction;

import java.util.List;

/**
 * Drop-down rows of the place suggestions of one search: the place's name and, below it, the
 * rest of its address. The list is the answer of the Places search as it is, so the filter keeps
 * every row.
 */
public class PlaceAutocompleteAdapter extends ArrayAdapter<AutocompletePrediction> {

    /**
     * This is the same list object the base adapter shows, so the filter's count always matches
     * the rows on screen.
     */
    private final List<AutocompletePrediction> mPredictions;

    public PlaceAutocompleteAdapter(Context context, List<AutocompletePrediction> predictions) {
        super(context, android.R.layout.simple_list_item_2, android.R.id.text1, predictions);
        this.mPredictions = predictions;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        // A row is inflated only when no recycled view is offered. A recycled row has both of its
        // texts overwritten below, so no old text stays.
        if (row == null) {
            row = LayoutInflater.from(getContext()).inflate(android.R.layout.simple_list_item_2, parent, false);
        }
        AutocompletePrediction item = getItem(position);
        ((TextView) row.findViewById(android.R.id.text1)).setText(item.getPrimaryText(null));
        ((TextView) row.findViewById(android.R.id.text2)).setText(item.getSecondaryText(null));
        return row;
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                // The constraint is ignored: typing "a" or nothing at all gives every prediction,
                // with a count equal to the list size.
                FilterResults results = new FilterResults();
                results.values = mPredictions;
                results.count = mPredictions.size();
                return results;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // The results are not copied into the adapter. A redraw is enough, because they
                // are already the list the adapter shows.
                notifyDataSetChanged();
            }

            @Override
            public CharSequence convertResultToString(Object resultValue) {
                // A picked row puts its full text, name and address together, into the text field.
                return ((AutocompletePrediction) resultValue).getFullText(null);
            }
        };
    }
}
