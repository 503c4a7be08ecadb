package com.evnoren.syna.model;

/**
 * Share links of V2RayModel profiles.
 */
final class ShareLinks {

    private ShareLinks() {
    }

    static void parse(V2RayModel model, String link) throws Exception {
        throw new IllegalArgumentException("Unsupported link");
    }

    static String toLink(V2RayModel model, boolean full) throws Exception {
        throw new IllegalArgumentException("Unsupported protocol: " + model.getProtocol());
    }
}
