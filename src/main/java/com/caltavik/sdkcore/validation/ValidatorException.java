/*
 * Checked exception for validation failures, with the four standard Exception constructors; the
 * fixed serialVersionUID keeps serialized forms compatible.
 */
package com.caltavik.sdkcore.validation;

public class ValidatorException extends Exception
{
	private static final long serialVersionUID = 1L;


	public ValidatorException(String detailMessage, Throwable throwable)
	{
		super(detailMessage, throwable);
	}


	public ValidatorException(String detailMessage)
	{
		super(detailMessage);
	}


	public ValidatorException(Throwable throwable)
	{
		super(throwable);
	}


	public ValidatorException()
	{
		super();
	}

}
