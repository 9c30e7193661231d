// Stand-in for Firebase's ValueEventListener: onDataChange gets the snapshot, onCancelled the
// error.
package com.google.firebase.database;

public interface ValueEventListener {

    void onDataChange(DataSnapshot snapshot);

    void onCancelled(DatabaseError error);
}
