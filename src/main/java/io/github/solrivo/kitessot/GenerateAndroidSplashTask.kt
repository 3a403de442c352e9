/*
 * Declares names, dp sizes and a validation pattern used for Android splash-screen resources.
 */
package io.github.solrivo.kitessot

private const val SPLASH_CANVAS_DP = 288

private const val SPLASH_SAFE_CIRCLE_DP = 192

const val ANDROID_SPLASH_STYLE: String = "KiteSplash"

private const val SPLASH_COLOR_NAME: String = "kite_splash_bg"

private const val SPLASH_ICON_NAME: String = "kite_splash_icon"

private const val SPLASH_RESOURCE_FILE = "kitessot_splash.xml"

/**
 * Covers runs of 1 to 120 letters, digits, underscores, dots, colons, at signs or slashes.
 */
internal val ANDROID_STYLE_PARENT = Regex("[A-Za-z0-9_.:@/]{1,120}")
