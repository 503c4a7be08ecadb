// Stand-in for Firebase Remote Config (firebase-config, not served): removes an update listener.
package com.google.firebase.remoteconfig;

public interface ConfigUpdateListenerRegistration {
    void remove();
}
