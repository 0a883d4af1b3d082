// Stand-in for Firebase's ComponentRuntime, the container that the runtime fragments e_2, h_2 and
// i_2 belong to.
package com.google.firebase.components;

public class ComponentRuntime implements ComponentContainer {
    ComponentRuntime() {
    }
}
