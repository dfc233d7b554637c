package it.sylenix.PhotographerDEMO;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
