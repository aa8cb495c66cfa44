package com.rendaro.nethospital;

/**
 * Marker for classes whose names and members must survive obfuscation (Gson models, JS and RN
 * bridges, web clients).
 */
public interface NoProguard {
}
