package com.velviza.invoice;

import com.velviza.common.HomeViews;
import com.velviza.followups.data.DropDown;

import java.util.List;

/**
 * The enabled recurring invoice and billing lists of res/raw/home_views.json. The data file is
 * read by the first HomeViews, which ListOptionTabList creates before this.
 */
public class InvoiceConstants {

	private static InvoiceConstants invoiceConstants;

	public static InvoiceConstants getInvoiceConstantsInstance() {
		if (invoiceConstants == null) {
			invoiceConstants = new InvoiceConstants();
		}
		return invoiceConstants;
	}

	public List<DropDown> getRecurringInvoicesListEnabled() {
		return HomeViews.getRecurringList("recurringInvoices");
	}

	public List<DropDown> getRecurringBillingListEnabled() {
		return HomeViews.getRecurringList("recurringBilling");
	}
}
