// Stand-in for FirebaseDatabase: getInstance(), and getReference() to the root. No database
// service here: the tree is read locally from the JSON file DATABASE_FILE in the app's files
// directory (context from FirebaseApp).
package com.google.firebase.database;

import java.io.File;

import com.google.firebase.FirebaseApp;

public class FirebaseDatabase {

    public static final String DATABASE_FILE = "firebase_database.json";

    private static FirebaseDatabase instance;

    public static FirebaseDatabase getInstance() {
        if (instance == null) {
            instance = new FirebaseDatabase();
        }
        return instance;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(new File(FirebaseApp.getApplicationContext().getFilesDir(), DATABASE_FILE), "");
    }
}
