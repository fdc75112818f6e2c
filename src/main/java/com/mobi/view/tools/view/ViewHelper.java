/*
 * Declares a class with no members.
 */
package com.mobi.view.tools.view;

public class ViewHelper {
}
