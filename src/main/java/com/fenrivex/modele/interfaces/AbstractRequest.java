/*
 * Declares a public class with no fields and only an empty no-argument constructor.
 */
package com.fenrivex.modele.interfaces;

public class AbstractRequest
{
	public AbstractRequest()
	{
	}
}
