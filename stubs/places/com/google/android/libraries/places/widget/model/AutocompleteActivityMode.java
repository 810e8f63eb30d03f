// Stand-in for the Places SDK (com.google.android.libraries.places), which no registry serves: called members only.
package com.google.android.libraries.places.widget.model;

public enum AutocompleteActivityMode {FULLSCREEN, OVERLAY}
