/*
 * Fixed set of three page values, kept in declaration order.
 */
package com.example.transparentreminder

enum class AppPage {
    Home,
    History,
    Settings
}
