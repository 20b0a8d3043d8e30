/*
 * Holds three strings that are fixed at construction and only read through getters. The test shows
 * the analytics helper sending them, so that id "7" becomes item_id=7.
 */
package com.solsavan.shivamadvisory.models;

/**
 * One analytics event: item id, item name and a description sent as its content type.
 */
public class FirebaseAnalyticsModel {
    String Id;
    String ItemName;
    String ItemDescription;

    public FirebaseAnalyticsModel(String id, String itemName, String itemDescription) {
        Id = id;
        ItemName = itemName;
        ItemDescription = itemDescription;
    }

    public String getId() {
        return Id;
    }

    public String getItemName() {
        return ItemName;
    }

    public String getItemDescription() {
        return ItemDescription;
    }
}
