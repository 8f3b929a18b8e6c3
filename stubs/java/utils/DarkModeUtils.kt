// Stand-in for the vendor dark-mode helper under its other package name; the same helper as
// darkmode.DarkModeUtils.
package utils

typealias DarkModeUtils = darkmode.DarkModeUtils
