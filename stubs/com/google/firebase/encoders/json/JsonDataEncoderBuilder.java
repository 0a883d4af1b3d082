// Stand-in for Firebase's JsonDataEncoderBuilder; only the static that the first commit's fallback
// encoder (com.google.firebase.encoders.json.a) reads.
package com.google.firebase.encoders.json;

public final class JsonDataEncoderBuilder {
    /** Read by the fallback encoder, which does not use its value. */
    static int a_4;

    private JsonDataEncoderBuilder() {
    }
}
