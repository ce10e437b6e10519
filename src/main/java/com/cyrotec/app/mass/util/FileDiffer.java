/*
 * JNI bindings for bsdiff and bspatch, loaded from the bsdiffjni native library when the class
 * initializes.
 */
package com.cyrotec.app.mass.util;

public class FileDiffer {
    static {System.loadLibrary("bsdiffjni");}
    native static public String bsdiff(String oldPath, String newPath, String patchPath);
    native static public String bspatch(String oldPath, String newPath, String patchPath)
            throws Exception;
}
