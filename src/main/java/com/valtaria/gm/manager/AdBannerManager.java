/*
 * Declares an empty class with no fields, methods or state.
 */
package com.valtaria.gm.manager;

public class AdBannerManager {
}
