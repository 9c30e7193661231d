// Stand-in for Firebase's ValueEventListener (short names as MyMainActivity calls them):
// a(snapshot) is onDataChange, a(error) is onCancelled.
package com.google.firebase.b;

public interface n {

    void a(a_2 snapshot);

    void a(b_2 error);
}
