// Stand-in for Firebase Remote Config (firebase-config, not served): a real-time config update.
package com.google.firebase.remoteconfig;

public abstract class ConfigUpdate {
}
