// Stand-in for the hamiapps SDK: one product of the store's catalogue.
package net.emome.hamiapps.sdk.store;

public class Product {
	private final String mIdentifier, mType, mLocale, mTitle, mDescription, mPrice;

	public Product(String identifier, String type, String locale, String title,
			String description, String price) {
		mIdentifier = identifier;
		mType = type;
		mLocale = locale;
		mTitle = title;
		mDescription = description;
		mPrice = price;
	}

	public String getIdentifier() {
		return mIdentifier;
	}

	public String getType() {
		return mType;
	}

	public String getLocale() {
		return mLocale;
	}

	public String getTitle() {
		return mTitle;
	}

	public String getDescription() {
		return mDescription;
	}

	public String getPrice() {
		return mPrice;
	}
}
