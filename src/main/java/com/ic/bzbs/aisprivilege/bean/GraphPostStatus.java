/*
 * Declares an empty class; it has no fields or methods.
 */
package com.ic.bzbs.aisprivilege.bean;

public class GraphPostStatus {
}
