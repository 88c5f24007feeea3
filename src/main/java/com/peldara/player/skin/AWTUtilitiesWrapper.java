/*
 * Looks up the com.sun.awt.AWTUtilities translucency, shape and opacity methods by reflection
 * once, when the class loads, and exposes them as static calls. If a lookup fails, loadedCorrectly
 * stays false, and any method left null makes its call return or give false instead of
 * dereferencing null.
 */
package com.peldara.player.skin;

import com.peldara.player.Log;

import java.awt.Shape;
import java.awt.Window;
import java.lang.reflect.Method;

public class AWTUtilitiesWrapper {
    	
	private static final String TAG = "AWTUtilitiesWrapper";
    private static Class<?> awtUtilities;
    private static Class<?> translucency;
    
    private static Method mIsTranslucencySupported;
    private static Method mSetWindowShape;
    private static Method mSetWindowOpacity;
    
    private static String awtUtilities_name = "com.sun.awt.AWTUtilities";
    private static String translucency_name = "com.sun.awt.AWTUtilities$Translucency";
    private static String mSetWindowOpacity_name = "setWindowOpacity";
    private static String mIsTranslucencySupported_name = "isTranslucencySupported";
    private static String mSetWindowShape_name = "setWindowShape";
    
    private static boolean loadedCorrectly = false;
   	
    static {
        try {
            init();
            // This is reached only after all three methods resolve; an earlier field may still be
            // assigned when a later lookup throws.
            loadedCorrectly = true;
        } catch (Exception ex) {
            loadedCorrectly = false;
        }
    }
    
    public static boolean isLoadedCorrectly() {
        return loadedCorrectly;
    }

    /**
     * It throws the first ClassNotFoundException or NoSuchMethodException it meets, and being
     * public it can be run again.
     */
    public static void init() throws Exception {
        // Get the needed classes
        awtUtilities = Class.forName(awtUtilities_name);
        translucency = Class.forName(translucency_name);
        
        // Get the methods needed
        mIsTranslucencySupported = awtUtilities.getMethod(mIsTranslucencySupported_name, new Class<?>[] { translucency });
        mSetWindowShape = awtUtilities.getMethod(mSetWindowShape_name, new Class<?>[] { Window.class, Shape.class });
        mSetWindowOpacity = awtUtilities.getMethod(mSetWindowOpacity_name, new Class<?>[] { Window.class, float.class });
    }

    /**
     * obj is passed straight to the static method as its Translucency argument, and a result that
     * is not a Boolean counts as false.
     */
    public static boolean isTranslucencySupported(Object obj) throws Exception {
        if (translucency == null || mIsTranslucencySupported == null) {
            return false;
        }
        
        // The receiver is null because the looked-up methods are static.
        final Object ret = mIsTranslucencySupported.invoke(null, new Object[] { obj });
        if (ret instanceof Boolean) {
            return (Boolean) ret;
        }
        return false;
    }

    private static void invokeMethod(Method method, Window window, Object value) throws Exception {
        if (awtUtilities == null || method == null) {
            return;
        }
        
        // value arrives boxed, e.g. the float alpha as a Float, and Method.invoke unwraps it to
        // match the float parameter.
        method.invoke(null, new Object[] { window, value });
    }

    public static void setWindowShape(Window window, Shape shape) throws Exception {
        invokeMethod(mSetWindowShape, window, shape);
    }
    
    /**
     * Unlike setWindowShape, reflection failures here are caught and logged, not thrown.
     */
    public static void setWindowOpacity(Window window, float alpha) {
        try {
            invokeMethod(mSetWindowOpacity, window, alpha);
        }
        catch (Exception e) {
        	Log.e(TAG, "Translucency is not supported");
        }
    }
}
