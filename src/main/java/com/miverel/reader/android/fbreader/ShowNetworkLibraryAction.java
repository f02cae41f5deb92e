/*
 * Declares an empty package-private class with no members.
 */
package com.miverel.reader.android.fbreader;

class ShowNetworkLibraryAction {
}
