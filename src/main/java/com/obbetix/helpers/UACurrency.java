package com.obbetix.helpers;

import android.content.Context;

import com.obbetix.model.CurrencyModel;
import com.obbetix.model.UAModel;

import java.text.NumberFormat;

/**
 * Formats prices with the store's currency symbol, e.g. "€ 1.234,50" in a Dutch locale.
 */
public class UACurrency {

	public static String getFormattedCurrency(Context context, double amount) {
		NumberFormat format = NumberFormat.getNumberInstance();
		format.setMinimumFractionDigits(2);
		format.setMaximumFractionDigits(2);
		return getSymbol(context) + " " + format.format(amount);
	}

	/**
	 * @param amount price as sent by the server ("12.50", "12,50"); shown as is when it is no number
	 */
	public static String getFormattedCurrency(Context context, String amount) {
		try {
			return getFormattedCurrency(context, Double.parseDouble(amount.trim().replace(",", ".")));
		} catch (NumberFormatException e) {
			return getSymbol(context) + " " + amount;
		}
	}

	private static String getSymbol(Context context) {
		CurrencyModel currency = UAModel.getInstance(context).getCurrencyModel();
		String symbol = currency != null ? currency.getCurrencySymbol() : null;
		return symbol != null ? symbol : NumberFormat.getCurrencyInstance().getCurrency().getSymbol();
	}
}
