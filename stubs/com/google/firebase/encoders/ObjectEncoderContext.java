// Stand-in for Firebase's com.google.firebase.encoders.ObjectEncoderContext: where an
// ObjectEncoder writes an object's fields (the fallback encoder json.a writes none).
package com.google.firebase.encoders;

public interface ObjectEncoderContext {
}
