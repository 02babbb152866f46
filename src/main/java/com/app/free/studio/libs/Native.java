/*
 * Bridges to the native library "studio": the native methods return strings or ints computed in
 * native code, and public wrappers expose them outside the package. The string getters are static;
 * the int getters are instance methods, so callers need a Native object. In the shown callers,
 * getLegalBuffer supplies ShaderRenderer's vertex shader and the getLegal wrappers from
 * getLegalLikeone to getLegalPop supply its fragment shaders. getLegalParv and getLegalParf supply
 * ParticleRenderer's vertex and fragment shaders.
 */
package com.app.free.studio.libs;

import android.content.Context;

public class Native {

    static {
        // Runs once when the class is initialized; if the library can't be found or loaded,
        // System.loadLibrary throws UnsatisfiedLinkError and the class fails to initialize.
        System.loadLibrary("studio");
    }

    /**
     * The natives are package-private; code outside com.app.free.studio.libs reaches them only
     * through the public wrappers below.
     */
    native static String getLet();

    native static String getTil();

    native static String getSign();

    native static String getHelp();

    native static String getTime();

    native static String getVi(Context context);

    native static String getFi(Context context);
    
    native static String getBuffer(Context context);

    native static String getLikeone(Context context);

    native static String getLikeSecond(Context context);
    
    native static String getLikeUone(Context context);

    native static String getLikeUSecond(Context context);
    
    native static String getLikeUThree(Context context);
    
    native static String getLikeUFour(Context context);
    
    native static String getLikeUFive(Context context);
    
    native static String getLikeLig(Context context);
    
    native static String getLikeBut(Context context);
    
    native static String getLikeFir(Context context);
    
    native static String getLikeBug(Context context);
    
    native static String getLikeSta(Context context);
    
    native static String getLikePop(Context context);
    
    native static String getParvOne(Context context);
    
    native static String getParFOne(Context context);
    
    /**
     * As instance natives, these receive the Native object on the native side as well as the
     * Context.
     */
    native int getFormat(Context context);
    
    native int getFlag1(Context context);
    
    native int getFlag2(Context context);
    
    native int getType(Context context);
    
    native int getFlag3(Context context);
   
    public static String getLegalSign() {
        return getSign();
    }

    public static String getRealHelp() {
        return getHelp();
    }

    public static String getRealTime() {
        return getTime();
    }

    public static String getVis(Context context) {
        return getVi(context);
    }

    public static String getFis(Context context) {
        return getFi(context);
    }

    public static String getIntLet() {
        return getLet();
    }

    public static String getInTil() {
        return getTil();
    }
    
    /**
     * Needs an instance; Native declares no constructor, so the default one serves.
     */
    public int getRFormat(Context context) {
        return getFormat(context);
    }
    
    public int getRFlag1(Context context) {
        return getFlag1(context);
    }
    
    public int getRFlag2(Context context) {
        return getFlag2(context);
    }
    
    public int getRType(Context context) {
        return getType(context);
    }
    
    public int getRFlag3(Context context) {
        return getFlag3(context);
    }
    
    /**
     * ShaderRenderer uses this string as the vertex shader for every program it builds.
     */
    public static String getLegalBuffer(Context context) {
        return getBuffer(context);
    }
    
    public static String getLegalLikeone(Context context) {
        return getLikeone(context);
    }
    
    public static String getLegalLikeSecond(Context context) {
        return getLikeSecond(context);
    }
    
    public static String getLegalUone(Context context) {
        return getLikeUone(context);
    }
    
    public static String getLegalUSecond(Context context) {
        return getLikeUSecond(context);
    }
    
    public static String getLegalUThree(Context context) {
        return getLikeUThree(context);
    }
    
    public static String getLegalUFour(Context context) {
        return getLikeUFour(context);
    }
    
    public static String getLegalUFive(Context context) {
        return getLikeUFive(context);
    }
    
    public static String getLegalLig(Context context) {
        return getLikeLig(context);
    }
    
    public static String getLegalBut(Context context) {
        return getLikeBut(context);
    }
    
    public static String getLegalFir(Context context) {
        return getLikeFir(context);
    }
    
    public static String getLegalBug(Context context) {
        return getLikeBug(context);
    }
    
    public static String getLegalSta(Context context) {
        return getLikeSta(context);
    }
    
    public static String getLegalPop(Context context) {
        return getLikePop(context);
    }
    
    /**
     * ParticleRenderer compiles this as its vertex shader and getLegalParf as its fragment shader.
     */
    public static String getLegalParv(Context context) {
        return getParvOne(context);
    }
    
    public static String getLegalParf(Context context) {
        return getParFOne(context);
    }
}
