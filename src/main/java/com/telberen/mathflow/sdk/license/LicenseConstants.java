package com.telberen.mathflow.sdk.license;

/**
 * Implemented by the Style Editor windows. They use no constant from it, so it declares none.
 */
public interface LicenseConstants
{
}
