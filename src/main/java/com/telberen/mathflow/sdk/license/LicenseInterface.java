package com.telberen.mathflow.sdk.license;

/**
 * A license held for a product.
 */
public interface LicenseInterface
{
	/**
	 * Returns 3 when the product is licensed, 0 when the license is invalid, 2 when it could not
	 * be checked out; any other value means the license has expired.
	 */
	int getLicenseStatus(String product);

	/** Gives the product's license back. */
	void checkInLicense(String product);
}
