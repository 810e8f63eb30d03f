// Stand-in for AppUpdater 2.7 (com.github.javiersantos:AppUpdater), which no registry serves.
package com.github.javiersantos.appupdater.enums;

public enum Display {
    /**
     * Only DIALOG here; the library also has SNACKBAR and NOTIFICATION.
     */
    DIALOG
}
