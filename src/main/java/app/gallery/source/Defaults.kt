/*
 * Holds one mutable, app-wide limit value that starts at 3.
 */
package app.gallery.source

class Defaults {
    companion object {
        var limit = 3
    }
}
