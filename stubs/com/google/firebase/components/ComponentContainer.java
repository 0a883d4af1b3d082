// Stand-in for Firebase's ComponentContainer: what a component's factory is given to build from
// (the first commit's fragments ask it for nothing).
package com.google.firebase.components;

public interface ComponentContainer {
}
