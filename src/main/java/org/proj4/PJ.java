package org.proj4;

import o.NativeLibraries;

public class PJ {
    public enum Type {
        /**
         * Latitude/Longitude Coordinate System
         */
        GEOGRAPHIC,
        /**
         * Cartesian 3D coordinate system about geocenter
         */
        GEOCENTRIC,
        /**
         * Cartesian 2D coordinate system about projection center
         */
        PROJECTED
    }
    
    static {
    	// The native finalize and toString need the library, so it is loaded once when the class
    	// initializes.
    	NativeLibraries.INSTANCE.loadProj();
    }
    
    /** frees native resources */
    @Override
	protected final native void finalize();
    
    @Override
    public native String toString();
}
