package org.cocos2dx.crazyChampion;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
