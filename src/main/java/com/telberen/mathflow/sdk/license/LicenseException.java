/*
 * Keeps a numeric code beside the message, fixed at construction, so callers can tell why a
 * license was refused without parsing text.
 */
package com.telberen.mathflow.sdk.license;

/**
 * Thrown when the license for a product cannot be used. The code is 0 when the license is invalid
 * or could not be checked out, and 1 when it has expired.
 */
public class LicenseException extends Exception
{
	private final int code;

	public LicenseException(String message, int code)
	{
		super(message);
		this.code = code;
	}

	public int getCode()
	{
		return code;
	}
}
