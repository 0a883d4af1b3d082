// Stand-in for Firebase's com.google.firebase.encoders.ObjectEncoderContext: where an
// ObjectEncoder writes an object's fields (the first commit's fallback encoder writes none).
package com.google.firebase.encoders;

public interface ObjectEncoderContext {
}
