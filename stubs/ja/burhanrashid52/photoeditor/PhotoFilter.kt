// Stand-in for PhotoEditor (ja.burhanrashid52.photoeditor.PhotoFilter): the served library is
// androidx-only. Written from this app's calls; not the library's code.
package ja.burhanrashid52.photoeditor

/**
 * Filter kinds named by FilterListener.
 */
enum class PhotoFilter {
    NONE
}
