package de.cyverix.app.common.dom;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/** An in-app product: its store id, the features it unlocks and its lock screen texts. */
public class IAPContent {
    public enum IAPFeatures { MAP, PUSH }

    @Expose @SerializedName("product_id") public String productID;
    @Expose public List<IAPFeatures> features;
    @Expose public Strings strings;

    public static class Strings {
        @Expose public String lockscreenTitle = "";
        @Expose public String lockscreenDescription;
        @Expose public String lockscreenButtonBuyTitle;
        @Expose public String placeholderPrice;
        @Expose public String placeholderPackageName;
    }
}
