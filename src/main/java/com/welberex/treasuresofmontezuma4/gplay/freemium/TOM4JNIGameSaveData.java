/*
 * Carries a snapshot name and its bytes into the background save task.
 */
package com.welberex.treasuresofmontezuma4.gplay.freemium;

public class TOM4JNIGameSaveData {
    public String name;
    public byte[] data = null;
}
