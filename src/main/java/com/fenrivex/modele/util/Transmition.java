/*
 * Declares an enum with no constants, so it has no values.
 */
package com.fenrivex.modele.util;

public enum Transmition
{
}
