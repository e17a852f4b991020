/*
 * Callback that receives a deal item on purchase; DealManager implements it to store the item's
 * UID.
 */
package com.obbetix.units.home;

public interface DealPurchaseListener
{
    void purchased(UAModelDealItem deal);
}
