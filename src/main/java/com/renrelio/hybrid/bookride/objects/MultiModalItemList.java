package com.renrelio.hybrid.bookride.objects;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * The legs of a multi-modal trip, read by Gson from {"MultiModalItem":[...]}.
 */
public class MultiModalItemList implements Serializable {

    @SerializedName("MultiModalItem")
    private List<MultiModalItem> multiModalItem;

    public List<MultiModalItem> getMultiModalItem() {
        return multiModalItem;
    }
}
