// Stand-in for Firebase's ComponentContainer: what a component's factory is given to build from
// (the fragments here ask it for nothing).
package com.google.firebase.components;

public interface ComponentContainer {
}
