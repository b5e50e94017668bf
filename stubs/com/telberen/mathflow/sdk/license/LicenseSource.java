// Stand-in for the license server client: no license server can be reached, so it refuses every key.
package com.telberen.mathflow.sdk.license;

public class LicenseSource implements LicenseInterface
{
	private final String key;

	public LicenseSource(String key, int licenseType)
	{
		this.key = key;
	}

	public String getLicenseString()
	{
		return key;
	}

	public LicenseInterface getLicenseInstance()
	{
		return this;
	}

	/** Always 2: the license could not be checked out, for every key and product. */
	public int getLicenseStatus(String product)
	{
		return 2;
	}

	public void checkInLicense(String product)
	{
		// nothing was checked out, so nothing is given back
	}
}
