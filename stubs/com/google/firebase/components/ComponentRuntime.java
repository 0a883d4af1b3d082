// Stand-in for Firebase's ComponentRuntime, the container that the first commit's runtime
// fragments (e_2, h_2, i_2) belong to.
package com.google.firebase.components;

public class ComponentRuntime implements ComponentContainer {
    /** Read by the fragments h_2 and i_2, which do not use its value. */
    static int a;

    ComponentRuntime() {
    }
}
