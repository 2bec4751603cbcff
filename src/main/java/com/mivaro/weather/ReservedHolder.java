/*
 * Declares an empty final class with no fields or methods.
 */
package com.mivaro.weather;

public final class ReservedHolder {
}
