/*
 * Empty helper class with no fields or methods.
 */
package com.ic.bzbs.aisprivilege.helper;

public class KeyboardIconHelper {
}
