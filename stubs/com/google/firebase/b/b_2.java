// Stand-in for Firebase's DatabaseError: why the local database file could not be read.
package com.google.firebase.b;

public class b_2 {

    private final String message;

    b_2(String message) {
        this.message = message;
    }

    @Override
    public String toString() {
        return message;
    }
}
